/*
 * Pairs an advertisement with a user as loader input; the fields are set only in the constructor,
 * which takes the advertisement first.
 */
package cz.obrirel.sbazar.loader.param;

import cz.obrirel.sbazar.loader.base.ILoaderParams;
import cz.obrirel.sbazar.model.Advertisement;
import cz.obrirel.sbazar.model.User;

public class SwitchAdvertParmas implements ILoaderParams {

    private Advertisement mAdvertisement;

    private User mUser;

    public SwitchAdvertParmas(Advertisement advertisement, User user) {
        mAdvertisement = advertisement;
        mUser = user;
    }

    public Advertisement getAdvertisement() {
        return mAdvertisement;
    }

    public User getUser() {
        return mUser;
    }
}
