/*
 * Lets the user confirm a phone number with an SMS PIN: the one send button first asks for a PIN,
 * then submits the PIN typed in, and the activity finishes with RESULT_OK once the number is
 * confirmed or the user cancels. setLayout switches the screen between the three States and
 * rebinds the send button to the action of the state it shows. sendPinRequest and
 * validatePhoneNumber run loaders whose callbacks update and save the mUser flags and pick the
 * next state. The user and phone come in as intent extras.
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
import cz.obrirel.sbazar.loader.SendPinLoader;
import cz.obrirel.sbazar.loader.ValidatePinLoader;
import cz.obrirel.sbazar.loader.base.IAdvanceLoaderCallback;
import cz.obrirel.sbazar.loader.base.IFailLoaderCallback;
import cz.obrirel.sbazar.loader.base.ILoader;
import cz.obrirel.sbazar.loader.param.PinLoaderParams;
import cz.obrirel.sbazar.model.User;
import cz.obrirel.sbazar.util.ToastWrapper;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.pin_validation_activity)
public class PinValidationActivity extends RoboSimpleActivity {

	/**
	 * Each state pairs an info-text resource id with a button label that is already resolved. The
	 * labels are read from the application context once, when the enum class is first initialized,
	 * so they keep the language in effect at that moment.
	 */
	public enum States {
		PIN_NOT_VALIDATED(R.string.pin_not_validated_yet,
				SbazarApplication.Companion.getAppContext().getString(R.string.get_code)),
		PIN_SENT(R.string.pin_sent, SbazarApplication.Companion.getAppContext().getString(R.string.check_pin)),
		PIN_WRONG(R.string.pin_wrong, SbazarApplication.Companion.getAppContext().getString(R.string.check_pin));

		private int mInfoText;
		private String mButtonText;

		private States(int infoText, String buttonText) {
			mInfoText = infoText;
			mButtonText = buttonText;
		}

		public int getInfoText() {
			return mInfoText;
		}

		public String getButtonText() {
			return mButtonText;
		}
	}

	@InjectView(R.id.cancel)
	private Button mButtonCancel;
	@InjectView(R.id.send)
	private Button mButtonSend;
	@InjectView(R.id.pincode)
	private EditText mPinText;
	@InjectView(R.id.phone_label)
	private TextView mPhoneLabel;
	@InjectView(R.id.info_text)
	private TextView mInfoText;

	private String mPhone;
	private User mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.manageRotation(this);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Both extras are required; if either is missing, no listener is attached and mUser stays
		// null.
		if (intent.hasExtra("user") && intent.hasExtra("phone")) {
			// setLayout, called at the end of this block, replaces this listener with one bound to
			// the initial state.
			mButtonSend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendPinRequest(mUser, mButtonSend);
				}
			});
			mButtonCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// in case of unvalidated phone, drop its pending authorization
					if (!mUser.confirmedMobile && mUser.mobileAuthorized) {
						mUser.mobileAuthorized = false;
						mUser.save();
					}
					setResult(RESULT_OK);
					finish();
				}
			});
			// Assigned after the listeners are built; they read mUser only when clicked, and by
			// then it is set.
			mUser = (User) intent.getSerializableExtra("user");
			mPhone = intent.getStringExtra("phone");
			mPhoneLabel.setText(mPhone);
			// A pending authorization saved by an earlier send reopens at PIN entry instead of
			// asking for a new PIN.
			setLayout(mUser.mobileAuthorized ? States.PIN_SENT : States.PIN_NOT_VALIDATED);
		}
	}

	/**
	 * Resets the shared defaults (black text, hidden PIN field) before the state-specific switch
	 * below, so a state never inherits the red text of PIN_WRONG. For example, PIN_WRONG followed
	 * by PIN_SENT leaves the field visible but turns the text black again.
	 */
	private void setLayout(final States states) {
		mButtonSend.setText(states.getButtonText());
		mInfoText.setText(states.getInfoText());
		mInfoText.setTextColor(Color.BLACK);
		mPinText.setVisibility(View.GONE);

		// The listener captures this state; the next setLayout call replaces it.
		mButtonSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (states) {
				case PIN_NOT_VALIDATED:
					sendPinRequest(mUser, mButtonSend);
					break;
				case PIN_SENT:
				case PIN_WRONG:
					validatePhoneNumber(mUser, mPhone, mPinText.getText().toString(), mButtonSend);
					break;
				default:
					break;
				}
			}
		});
		switch (states) {
		case PIN_SENT:
			mPinText.setVisibility(View.VISIBLE);
			break;
		case PIN_WRONG:
			mPinText.setVisibility(View.VISIBLE);
			mInfoText.setTextColor(getResources().getColor(R.color.dark_red));
			break;
		default:
			break;
		}
	}

	private void validatePhoneNumber(final User user, final String tel, String pin, final Button button) {
		// An empty PIN only shows a toast: no loader starts and the button is left unchanged.
		if (pin.length() > 0) {
			button.setText(getString(R.string.working_dots));
			// Stays disabled until a callback turns it back on, so a second request can't start
			// while one is running.
			button.setEnabled(false);
			ILoader loader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Validate_Pin_Loader);
			loader.setParams(new PinLoaderParams(user, tel, pin));
			loader.setLoaderCallback(new IAdvanceLoaderCallback<ValidatePinLoader.ValidatePinResult>() {

				@Override
				public void onSuccessLoad(ValidatePinLoader.ValidatePinResult result) {
					switch (result) {
					// Clears the pending authorization, marks the number confirmed and saves both
					// before returning to the caller.
					case OK:
						ToastWrapper.makeText(PinValidationActivity.this, getString(R.string.phone_verified),
								ToastWrapper.Style.CONFIRM);
						mUser.confirmedMobile = true;
						mUser.mobileAuthorized = false;
						mUser.save();
						setResult(RESULT_OK);
						finish();
						break;
					// Any result other than OK shows the error state, which also puts the check
					// label back in place of the working dots.
					default:
						setLayout(States.PIN_WRONG);
						break;
					}
					button.setEnabled(true);
				}
			});
			loader.setFailLoaderCallback(new IFailLoaderCallback() {

				@Override
				public void onFailLoad(Throwable t) {
					// TODO What if user's input was wrong?
					setLayout(States.PIN_SENT);
					button.setEnabled(true);
				}
			});
			loader.run();
		} else {
			ToastWrapper.makeText(this, getString(R.string.enter_sms_pin), ToastWrapper.Style.CONFIRM);
		}
	}

	/**
	 * Only OK moves to PIN_SENT and records a pending authorization. PhoneIsAlreadyVerified
	 * confirms the number and finishes. The limit, invalid and empty results keep the current
	 * state and only show a toast.
	 */
	private void sendPinRequest(final User user, final Button button) {
		button.setEnabled(false);
		button.setText(getString(R.string.working_dots));
		ILoader loader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Send_Pin_Loader);
		loader.setParams(new PinLoaderParams(user, mPhone));
		loader.setLoaderCallback(new IAdvanceLoaderCallback<SendPinLoader.SendPindResults>() {

			@Override
			public void onSuccessLoad(SendPinLoader.SendPindResults result) {
				// The request state's label replaces the working dots; OK then shows PIN_SENT.
				button.setText(States.PIN_NOT_VALIDATED.getButtonText());
				switch (result) {
				case OK:
					ToastWrapper.makeText(PinValidationActivity.this, getString(R.string.pin_sent_short),
							ToastWrapper.Style.INFO);
					setLayout(States.PIN_SENT);
					// Saved so that reopening this screen starts at PIN entry (see onCreate).
					mUser.mobileAuthorized = true;
					mUser.confirmedMobile = false;
					mUser.save();
					break;
				case PinLimitReached:
					ToastWrapper.makeText(PinValidationActivity.this, getString(R.string.attempts_depleted),
							ToastWrapper.Style.INFO);
					break;
				// The number is stored as confirmed, the same as after a successful PIN check.
				case PhoneIsAlreadyVerified:
					ToastWrapper.makeText(PinValidationActivity.this,
							getString(R.string.phone_already_verified), ToastWrapper.Style.CONFIRM);
					mUser.confirmedMobile = true;
					mUser.mobileAuthorized = false;
					mUser.save();
					setResult(RESULT_OK);
					finish();
					break;
				case PhoneIsInvalid:
					ToastWrapper
							.makeText(PinValidationActivity.this, getString(R.string.bad_phone_format),
									ToastWrapper.Style.ALERT);
					break;
				case Empty:
					ToastWrapper.makeText(PinValidationActivity.this, getString(R.string.empty_number),
							ToastWrapper.Style.ALERT);
					break;
				default:
					break;
				}
				// Runs after every result, including the ones that only show a toast.
				button.setEnabled(true);
			}
		});
		loader.setFailLoaderCallback(new IFailLoaderCallback() {
			@Override
			public void onFailLoad(Throwable t) {
				// The failure path goes back to the request state, so the next click asks for a
				// new PIN.
				ToastWrapper.makeText(PinValidationActivity.this, getString(R.string.error_verifying_phone),
						ToastWrapper.Style.ALERT);
				setLayout(States.PIN_NOT_VALIDATED);
				button.setEnabled(true);
			}
		});
		loader.run();
	}

}
