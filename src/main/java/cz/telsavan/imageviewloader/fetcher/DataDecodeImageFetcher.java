package cz.telsavan.imageviewloader.fetcher;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes raw image bytes given up front. The source passed to loadBitmap is only the key.
 */
public class DataDecodeImageFetcher extends ImageFetcherInterface {

    private byte[] mData;

    public DataDecodeImageFetcher(byte[] data) {
        mData = data;
    }

    @Override
    public Bitmap loadBitmap(String key) {
        return BitmapFactory.decodeByteArray(mData, 0, mData.length);
    }

    @Override
    public boolean isFileCacheSupported() {
        return false;
    }
}
