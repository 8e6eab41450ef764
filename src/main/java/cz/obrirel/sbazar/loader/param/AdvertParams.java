/*
 * Immutable pair of a user and an advertisement, passed together as one loader input.
 */
package cz.obrirel.sbazar.loader.param;

import cz.obrirel.sbazar.loader.base.ILoaderParams;
import cz.obrirel.sbazar.model.Advertisement;
import cz.obrirel.sbazar.model.User;

public final class AdvertParams implements ILoaderParams {

    private final Advertisement mAdvertisement;

    private final User mUser;

    /**
     * The user comes first here, while SwitchAdvertParmas takes the advertisement first, so check
     * the order at call sites.
     */
    public AdvertParams(User user, Advertisement advertisement) {
        mAdvertisement = advertisement;
        mUser = user;
    }

    public User getUser() {
        return mUser;
    }

    public Advertisement getAdvertisement() {
        return mAdvertisement;
    }
}
