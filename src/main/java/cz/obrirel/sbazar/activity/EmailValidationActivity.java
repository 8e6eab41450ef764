/*
 * Walks a user through confirming an email address with a PIN. The screen first offers to request
 * a code, then shows a field for entering it, and closes once the server accepts it. The States
 * enum pairs each screen state with its info text and button label, and setLayout rebuilds the
 * view and the send button's action from the chosen state. sendPinRequest and validateEmailPin run
 * the same loader type, disable the send button while it works, and pick the next state from the
 * result. The user's emailAuthorized and confirmedEmail flags are saved after each outcome, and
 * onCreate reads emailAuthorized to decide whether to reopen on the PIN field.
 */
package cz.obrirel.sbazar.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cz.obrirel.sbazar.Helper;
import cz.obrirel.sbazar.R;
import cz.obrirel.sbazar.SbazarApplication;
import cz.obrirel.sbazar.loader.LoaderFactory;
import cz.obrirel.sbazar.loader.ValidateEmailPinLoader;
import cz.obrirel.sbazar.loader.base.IAdvanceLoaderCallback;
import cz.obrirel.sbazar.loader.base.IFailLoaderCallback;
import cz.obrirel.sbazar.loader.base.ILoader;
import cz.obrirel.sbazar.loader.param.PinLoaderParams;
import cz.obrirel.sbazar.model.User;
import cz.obrirel.sbazar.util.ToastWrapper;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Activity that handles user email verification.
 */
@ContentView(R.layout.pin_validation_activity)
public class EmailValidationActivity extends RoboSimpleActivity {

    @InjectView(R.id.phone_label)
    private TextView mEmailLabel; // simply a phone number/email label

    @InjectView(R.id.pincode)
    private EditText mPinText; // edit text used to set pin

    @InjectView(R.id.send)
    private Button mButtonSend;

    @InjectView(R.id.cancel)
    private Button mButtonCancel;

    @InjectView(R.id.info_text)
    private TextView mInfoText;

    /**
     * User from the intent extra; its email flags are changed and saved as the flow moves on, and
     * it stays null if the intent lacked either extra.
     */
    private User mUser;

    /**
     * Email from the intent; both requests send this value.
     */
    private String mEmail;

    /**
     * Enum containing state of the activity.
     */
    public enum States {
        /**
         * Button labels are read from the application context once, when the enum class is first
         * loaded, so they keep the language of that moment; info texts are kept as resource ids
         * and resolved each time setLayout runs.
         */
        PIN_NOT_VALIDATED(R.string.email_pin_not_validated_yet,
                SbazarApplication.Companion.getAppContext().getString(R.string.get_code)),
        /**
         * Entered after a successful PIN request, or on opening with emailAuthorized set; the PIN
         * field is shown.
         */
        PIN_SENT(R.string.pin_sent,
                SbazarApplication.Companion.getAppContext().getString(R.string.check_pin)),
        /**
         * Shown after any validation result other than OK; same as PIN_SENT but with the info text
         * in dark red.
         */
        PIN_WRONG(R.string.pin_wrong, SbazarApplication.Companion.getAppContext().getString(R.string.check_pin));

        private int mInfoText;
        private String mButtonText;

        States(int infoText, String buttonText) {
            this.mInfoText = infoText;
            this.mButtonText = buttonText;
        }

        /**
         * @return info text that belongs to state.
         */
        public int getInfoText() {
            return mInfoText;
        }

        /**
         * @return text displayed on button.
         */
        public String getButtonText() {
            return mButtonText;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Helper.manageRotation(this);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Without both extras nothing is wired up: the buttons get no listeners and mUser stays
        // null.
        if (intent.hasExtra("user") && intent.hasExtra("email")) {

            // set listener for validation if necessary
            mButtonSend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Clicks only come after mUser is read below; setLayout replaces this listener
                    // in either branch anyway.
                    sendPinRequest(mUser, mButtonSend);
                }
            });

            // cancel
            mButtonCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A PIN was requested but not confirmed: clearing the flag means the saved
                    // user no longer has a pending PIN, so onCreate would start at
                    // PIN_NOT_VALIDATED.
                    if (!mUser.confirmedEmail && mUser.emailAuthorized) {

                        mUser.emailAuthorized = false;
                        mUser.save();
                    }

                    // Leaving returns RESULT_OK whether or not the email was verified.
                    setResult(RESULT_OK);
                    finish();
                }
            });

            mUser = (User) intent.getSerializableExtra("user");
            mEmail = intent.getStringExtra("email");
            mEmailLabel.setText(mEmail);

            // emailAuthorized is true only after a PIN was successfully requested, so the screen
            // resumes with the PIN field shown.
            if (mUser.emailAuthorized) {
                setLayout(States.PIN_SENT);
            } else {
                setLayout(States.PIN_NOT_VALIDATED);
            }
        }
    }

    /**
     * Set layout according to state.
     *
     * @param states state used for layout.
     */
    private void setLayout(final States states) {
        // Resets to the base look first (black info text, PIN field hidden) so a move away from
        // PIN_WRONG drops the red colour; the switch below applies the per-state differences.
        mButtonSend.setText(states.getButtonText());
        mInfoText.setText(states.getInfoText());
        mInfoText.setTextColor(Color.BLACK);
        mPinText.setVisibility(View.GONE);
        // Replaces any earlier listener, so the button always acts for the state last passed here,
        // which the listener captures.
        mButtonSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (states) {

                    // in PIN_NOT_VALIDATED button used for requesting the PIN
                    case PIN_NOT_VALIDATED:
                        sendPinRequest(mUser, mButtonSend);
                        break;

                    // in PIN_WRONG and PIN_SENT button used for PIN validation
                    case PIN_WRONG:
                    case PIN_SENT:
                        // The PIN is read at click time, not when the listener was set.
                        validateEmailPin(mUser, mEmail, mPinText.getText().toString(), mButtonSend);
                        break;
                }
            }
        });

        // PIN_NOT_VALIDATED has no case and keeps the PIN field hidden.
        switch (states) {

            case PIN_SENT:
                mPinText.setVisibility(View.VISIBLE);
                break;

            case PIN_WRONG:
                mPinText.setVisibility(View.VISIBLE);
                mInfoText.setTextColor(getResources().getColor(R.color.dark_red));
                break;
        }
    }

    /**
     * Check user validation PIN and display message accordingly.
     *
     * @param user        user trying to verify email.
     * @param email       verified email.
     * @param pin         verification code.
     * @param sendButton  button that is being disabled during execution.
     */
    private void validateEmailPin(User user, String email, final String pin, final Button sendButton) {

        // An empty PIN shows a prompt and returns before the button is disabled, so no request is
        // made.
        if (pin.length() == 0) {
            ToastWrapper.makeText(this, getString(R.string.enter_email_pin), ToastWrapper.Style.CONFIRM);
            return;
        }

        // The label becomes the working text; setLayout restores a state label on every path
        // except OK, which finishes the activity.
        sendButton.setText(getString(R.string.working_dots));
        sendButton.setEnabled(false);

        ILoader loader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Validate_Email_Pin_Loader);
        // Parameters are built from the mEmail field together with the entered PIN.
        loader.setParams(new PinLoaderParams(user, mEmail, pin));

        loader.setLoaderCallback(new IAdvanceLoaderCallback<ValidateEmailPinLoader.EmailValidatePinResult>() {

            @Override
            public void onSuccessLoad(ValidateEmailPinLoader.EmailValidatePinResult result) {

                // Any result other than OK switches to PIN_WRONG.
                switch (result) {
                    case OK:
                        ToastWrapper.makeText(EmailValidationActivity.this, getString(R.string.email_verified),
                                ToastWrapper.Style.CONFIRM);
                        // Marks the email as confirmed and clears the pending-PIN flag, so a later
                        // opening does not resume at the PIN field.
                        mUser.confirmedEmail = true;
                        mUser.emailAuthorized = false;
                        mUser.save();
                        setResult(RESULT_OK);
                        finish();
                        break;
                    default:
                        setLayout(States.PIN_WRONG);
                }

                // Runs after both branches; on OK the activity is already finishing.
                sendButton.setEnabled(true);
            }
        });

        loader.setFailLoaderCallback(new IFailLoaderCallback() {

            @Override
            public void onFailLoad(Throwable e) {
                // A failed load restores the PIN_SENT layout, which resets the button label and
                // leaves the typed PIN in place for a retry.
                setLayout(States.PIN_SENT);
                sendButton.setEnabled(true);
            }
        });

        loader.run();
    }

    /**
     * Send PIN request for given email and set layout accordingly.
     *
     * @param user        user trying to verify email.
     * @param sendButton  button that is being disabled during execution.
     */
    private void sendPinRequest(User user, final Button sendButton) {

        // Disabled first so another tap cannot start a second request while this one runs.
        sendButton.setEnabled(false);
        sendButton.setText(getString(R.string.working_dots));

        ILoader loader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Validate_Email_Pin_Loader);
        // Built without a PIN, unlike the params in validateEmailPin.
        loader.setParams(new PinLoaderParams(user, mEmail));

        loader.setLoaderCallback(new IAdvanceLoaderCallback<ValidateEmailPinLoader.EmailValidatePinResult>() {

            @Override
            public void onSuccessLoad(ValidateEmailPinLoader.EmailValidatePinResult result) {

                // The request state's label replaces the working text; OK then shows PIN_SENT.
                sendButton.setText(States.PIN_NOT_VALIDATED.getButtonText());
                switch (result) {
                    case OK:
                        ToastWrapper.makeText(EmailValidationActivity.this, getString(R.string.pin_sent_short),
                                ToastWrapper.Style.INFO);
                        setLayout(States.PIN_SENT);

                        // Saving emailAuthorized as true is what makes onCreate open at PIN_SENT
                        // next time.
                        mUser.emailAuthorized = true;
                        mUser.confirmedEmail = false;
                        mUser.save();
                        break;

                    // For this result and the two alert results below, the layout and the user
                    // flags stay as they were; the button gets its label back and is re-enabled.
                    case PinLimitReached:
                        ToastWrapper.makeText(EmailValidationActivity.this, getString(R.string.attempts_depleted),
                                ToastWrapper.Style.INFO);
                        break;

                    case EmaiIsAlreadyVerified:
                        ToastWrapper.makeText(EmailValidationActivity.this, getString(R.string.email_already_verified),
                                ToastWrapper.Style.CONFIRM);

                        // Handled like a successful validation: the flags are saved as confirmed
                        // and the activity closes with RESULT_OK.
                        mUser.confirmedEmail = true;
                        mUser.emailAuthorized = false;
                        mUser.save();
                        setResult(RESULT_OK);
                        finish();
                        break;

                    case NotValid:
                        ToastWrapper.makeText(EmailValidationActivity.this, getString(R.string.bad_email_format),
                                ToastWrapper.Style.ALERT);
                        break;

                    case EmailVerificationFailed:
                        ToastWrapper.makeText(EmailValidationActivity.this, getString(R.string.error_verifying_email),
                                ToastWrapper.Style.ALERT);
                        break;
                }

                sendButton.setEnabled(true);
            }
        });

        loader.setFailLoaderCallback(new IFailLoaderCallback() {

            @Override
            public void onFailLoad(Throwable e) {
                // A load failure returns to the request step, so the next tap requests a PIN
                // again.
                ToastWrapper.makeText(EmailValidationActivity.this, getString(R.string.error_verifying_email),
                        ToastWrapper.Style.ALERT);
                setLayout(States.PIN_NOT_VALIDATED);
                sendButton.setEnabled(true);
            }
        });

        loader.run();
    }
}
