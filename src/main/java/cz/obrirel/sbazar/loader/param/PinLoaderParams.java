package cz.obrirel.sbazar.loader.param;

import cz.obrirel.sbazar.loader.base.ILoaderParams;
import cz.obrirel.sbazar.model.User;

public class PinLoaderParams implements ILoaderParams {

    private final User mUser;

    private final String mValue;

    private String mPin;

    /**
     * Stores the email as the validation value. The pin stays null unless the three-argument
     * constructor is used.
     */
    public PinLoaderParams(User user, String email) {
        mUser = user;
        mValue = email;
    }

    public PinLoaderParams(User user, String email, String pin) {
        this(user, email);
        mPin = pin;
    }

    public User getUser() {
        return mUser;
    }

    public String getValidationValue() {
        return mValue;
    }

    public String getPin() {
        return mPin;
    }
}
