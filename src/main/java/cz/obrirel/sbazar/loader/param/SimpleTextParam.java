/*
 * Wraps one immutable string as loader input, with the same shape as CategoryHintParams.
 */
package cz.obrirel.sbazar.loader.param;

import cz.obrirel.sbazar.loader.base.ILoaderParams;

public class SimpleTextParam implements ILoaderParams {

    private final String mText;

    public SimpleTextParam(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
