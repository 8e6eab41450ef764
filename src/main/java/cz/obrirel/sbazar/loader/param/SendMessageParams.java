/*
 * Bundles a public advert, a user and a message text as one loader input; the fields are set only
 * in the constructor.
 */
package cz.obrirel.sbazar.loader.param;

import cz.obrirel.sbazar.loader.base.ILoaderParams;
import cz.obrirel.sbazar.model.PublicAdvert;
import cz.obrirel.sbazar.model.User;

public class SendMessageParams implements ILoaderParams {

    private User mUser;

    private String mText;

    private PublicAdvert mAdvertisement;

    /**
     * The advert comes first, then the user, then the text, which differs from the order of the
     * fields.
     */
    public SendMessageParams(PublicAdvert publicAdvert, User user, String text) {
        mUser = user;
        mText = text;
        mAdvertisement = publicAdvert;
    }

    public User getUser() {
        return mUser;
    }

    public String getText() {
        return mText;
    }

    public PublicAdvert getAdvertisement() {
        return mAdvertisement;
    }
}
