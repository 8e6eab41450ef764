/*
 * Loader input made of one text value and a flag that says whether that text is a URL; both are
 * set only in the constructor.
 */
package cz.obrirel.sbazar.loader.param;

import cz.obrirel.sbazar.loader.base.ILoaderParams;

public class SetProfileParams implements ILoaderParams {

    private String text;

    private boolean url;

    public SetProfileParams(String text, boolean url) {
        this.text = text;
        this.url = url;
    }

    public String getText() {
        return text;
    }

    public boolean isUrl() {
        return url;
    }
}
