/*
 * Immutable holder that passes an advert id and a boolean size flag to a loader; both values are
 * fixed in the constructor and only read back.
 */
package cz.obrirel.sbazar.loader.param;

import cz.obrirel.sbazar.loader.base.ILoaderParams;

@SuppressWarnings("unused")
public final class AdvertDetailParams implements ILoaderParams {

    private final long advertId;

    private final boolean small;

    public AdvertDetailParams(long advertId, boolean small) {
        this.advertId = advertId;
        this.small = small;
    }

    public long getAdvertId() {
        return advertId;
    }

    public boolean isSmall() {
        return small;
    }

}
