package cz.telsavan.imageviewloader.fetcher;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes the image at a file path. The file is already on disk, so it is not file-cached.
 */
public class FileImageFetcher extends ImageFetcherInterface {

    @Override
    public Bitmap loadBitmap(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }

    @Override
    public boolean isFileCacheSupported() {
        return false;
    }
}
