/*
 * Keeps the loader and one target view. Each constructor sets only one of mImageView and
 * mIImageView, so the other stays null.
 */
package cz.telsavan.imageviewloader;

import android.widget.ImageView;

/**
 * A request for one target view, started by ImageViewLoader.into(view).
 */
public class ImageRequestBuilder {

    private ImageViewLoader mLoader;
    private ImageView mImageView;
    private IImageView mIImageView;

    public ImageRequestBuilder(ImageViewLoader loader, ImageView imageView) {
        mLoader = loader;
        mImageView = imageView;
    }

    public ImageRequestBuilder(ImageViewLoader loader, IImageView imageView) {
        mLoader = loader;
        mIImageView = imageView;
    }
}
