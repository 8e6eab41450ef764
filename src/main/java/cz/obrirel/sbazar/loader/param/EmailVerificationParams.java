/*
 * Loader input naming a user and an e-mail address, with an optional pin added for a later step.
 */
package cz.obrirel.sbazar.loader.param;

import cz.obrirel.sbazar.loader.base.ILoaderParams;
import cz.obrirel.sbazar.model.User;

public class EmailVerificationParams implements ILoaderParams {

    private final User mUser;

    private final String mEmail;

    private String mPin;

    public EmailVerificationParams(User user, String email) {
        mUser = user;
        mEmail = email;
    }

    /**
     * Delegates to the two-argument form and then sets the pin; with the two-argument form the pin
     * stays null, so getPin returns null.
     */
    public EmailVerificationParams(User user, String email, String pin) {
        this(user, email);
        mPin = pin;
    }

    public User getUser() {
        return mUser;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPin() {
        return mPin;
    }
}
