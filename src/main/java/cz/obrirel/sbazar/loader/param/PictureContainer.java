/*
 * Pairs an Android ImageView with the URL of a picture, passed together as one loader input; both
 * are final and set only here.
 */
package cz.obrirel.sbazar.loader.param;

import android.widget.ImageView;

import cz.obrirel.sbazar.loader.base.ILoaderParams;

public class PictureContainer implements ILoaderParams {

    private final ImageView view;

    private final String url;

    public PictureContainer(ImageView view, String url) {
        this.view = view;
        this.url = url;
    }

    public ImageView getView() {
        return view;
    }

    public String getUrl() {
        return url;
    }
}
