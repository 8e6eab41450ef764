/*
 * Loader input for an advert image, built in one of two ways. Either it points at an existing
 * photo, in which case the photo id is set and the data is null, or it carries raw image bytes, in
 * which case the photo id is Long.MIN_VALUE. Both forms take the advert id from the advertisement.
 */
package cz.obrirel.sbazar.loader.param;

import cz.obrirel.sbazar.loader.base.ILoaderParams;
import cz.obrirel.sbazar.model.Advertisement;
import cz.obrirel.sbazar.model.Photo;
import cz.obrirel.sbazar.model.User;

public class ImageLoaderParams implements ILoaderParams {

    private final long photoId;

    private final long advertId;

    private final byte[] mData;

    private final User mUser;

    public ImageLoaderParams(User user, Photo photo, Advertisement advertisement) {
        photoId = photo.photoId;
        mUser = user;
        mData = null;
        advertId = advertisement.advertId;

    }

    /**
     * Long.MIN_VALUE marks that no photo id exists, so a reader can tell this form apart by that
     * id or by non-null data.
     */
    public ImageLoaderParams(User user, Advertisement advertisement, byte[] data) {
        advertId = advertisement.advertId;
        mUser = user;
        mData = data;
        photoId = Long.MIN_VALUE;
    }

    public long getPhotoId() {
        return photoId;
    }

    public long getAdvertId() {
        return advertId;
    }

    /**
     * Returns the stored array reference itself, so changes made through it are visible to every
     * holder.
     */
    public byte[] getData() {
        return mData;
    }

    public User getUser() {
        return mUser;
    }
}
