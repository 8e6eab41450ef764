package cz.obrirel.sbazar.loader.param;

import cz.obrirel.sbazar.loader.base.ILoaderParams;
import cz.obrirel.sbazar.model.User;

public class PinLoaderParams implements ILoaderParams {

    private final User mUser;

    private final String mValue;

    private String mPin;

    /**
     * Stores the e-mail or phone being validated as the validation value. The pin stays null
     * unless the three-argument constructor is used.
     */
    public PinLoaderParams(User user, String validationValue) {
        mUser = user;
        mValue = validationValue;
    }

    public PinLoaderParams(User user, String validationValue, String pin) {
        this(user, validationValue);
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
