/*
 * Carries one text string, fixed at construction, as the input of a loader.
 */
package cz.obrirel.sbazar.loader.param;

import cz.obrirel.sbazar.loader.base.ILoaderParams;

public class CategoryHintParams implements ILoaderParams {

    private final String mText;

    public CategoryHintParams(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
