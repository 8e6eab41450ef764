package cz.telsavan.imageviewloader;

import android.graphics.Bitmap;

/**
 * A target that is not an ImageView. getTag(int) and setImageBitmap(Bitmap) match View's and
 * ImageView's, so an ImageView subclass only adds setTag(int, String).
 */
public interface IImageView {

    void setImageBitmap(Bitmap bitmap);

    void setTag(int id, String tag);

    Object getTag(int id);
}
