package cz.obrirel.sbazar.cache;

/**
 * Supplies a cache key; a null key makes lookups in MemoryBasedPictureCache return null.
 */
public interface ICacheAble {
    /**
     * Returns identifier of bitmap / entity / whatever to save it in cache. This identifier could be null.
     *
     * @return identifier or {@code null}
     */
    public String getCacheId();
}
