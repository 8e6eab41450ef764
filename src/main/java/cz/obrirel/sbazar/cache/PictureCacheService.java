/*
 * Hands out one shared file-based IPictureCache, created when the class loads.
 */
package cz.obrirel.sbazar.cache;

public final class PictureCacheService {

    private static IPictureCache cacheInstance = new FileBasedPictureCache();

    private PictureCacheService() {
    }

    public static IPictureCache getPictureCache() {
        return cacheInstance;
    }
}
