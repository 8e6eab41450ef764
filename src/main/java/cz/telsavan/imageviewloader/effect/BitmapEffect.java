package cz.telsavan.imageviewloader.effect;

import android.graphics.Bitmap;

/**
 * Processes a loaded bitmap before it is cached and shown. The postfix is appended to the image
 * tag, so each effect's result is cached apart from the unprocessed image.
 */
public abstract class BitmapEffect {

    public abstract Bitmap processBitmap(Bitmap inBitmap);

    public abstract String getImageTagPostfix();
}
