/*
 * Form for replying to an advert. The advert and the recipient name arrive as the intent extras
 * advert and name, and the sender email is filled in from the stored user. Pressing send checks
 * the text and the email, saves the email on the user, shows an indeterminate progress dialog and
 * runs the send-message loader. Both of its callbacks end in afterMessageSent. Success logs a
 * statistic and closes with RESULT_OK, failure leaves the form open for another try, and Cancel
 * closes with RESULT_CANCELED.
 */
package cz.obrirel.sbazar.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import cz.obrirel.sbazar.Helper;
import cz.obrirel.sbazar.R;
import cz.obrirel.sbazar.loader.LoaderFactory;
import cz.obrirel.sbazar.loader.SendMessageLoader;
import cz.obrirel.sbazar.loader.base.IAdvanceLoaderCallback;
import cz.obrirel.sbazar.loader.base.IFailLoaderCallback;
import cz.obrirel.sbazar.loader.base.ILoader;
import cz.obrirel.sbazar.loader.param.SendMessageParams;
import cz.obrirel.sbazar.model.PublicAdvert;
import cz.obrirel.sbazar.model.User;
import cz.obrirel.sbazar.stats.Stats;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.reply_form)
public class SendMessageActivity extends RoboActionBarActivity {

    @InjectView(R.id.responsebuttonCancel)
    private Button mResponseButtonCancel;
    @InjectView(R.id.responsebutton)
    private Button mResponseButton;
    @InjectView(R.id.responseemail)
    private EditText mReponseEmail;
    @InjectView(R.id.responsetext)
    private EditText mResponseText;
    @InjectView(R.id.recipient)
    private EditText mRecipient;

    /**
     * Read from the advert extra. The loader receives it whole, and afterMessageSent reads its
     * categoryName and localityName.
     */
    private PublicAdvert mPublicAdvert;
    /**
     * Kept so that afterMessageSent can close it. That method checks it for null and for showing
     * because it is set only once a send starts.
     */
    private ProgressDialog mProgressDialog;
    private String mName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Helper.manageRotation(this);

        final ActionBar ab = getSupportActionBar();
        ab.setTitle(getString(R.string.back_to_detail));
        ab.setDisplayHomeAsUpEnabled(true);

        Intent i = getIntent();

        // The cast assumes the extra holds a serialized PublicAdvert.
        mPublicAdvert = (PublicAdvert) i.getSerializableExtra("advert");
        mName = i.getStringExtra("name");

        mResponseButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        mResponseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendMessage();
            }
        });

        User user = User.getUser();

        // Filled in only when a stored user has an email; otherwise the field keeps its layout
        // default.
        if (user != null && user.email != null) {
            mReponseEmail.setText(user.email);
        }

        mRecipient.setText(mName);
        mResponseText.requestFocus();
    }

    /**
     * Common ending for both loader callbacks. The dialog is closed first, on either outcome.
     */
    private void afterMessageSent(boolean success) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        if (success) {
            Stats.logSendReply(mPublicAdvert.categoryName, mPublicAdvert.localityName);
            setResult(RESULT_OK);
            finish();
        } else {
            // On failure the form keeps its content, so the user can press send again.
            Toast.makeText(this, getString(R.string.error_sending), Toast.LENGTH_SHORT).show();
        }
    }

    private void sendMessage() {
        User user = User.getUser();
        String email = mReponseEmail.getText().toString();
        String text = mResponseText.getText().toString();

        // Only empty text is rejected. Whitespace, such as three spaces, passes this check.
        if (text.length() == 0) {
            Toast.makeText(this, getString(R.string.enter_text), Toast.LENGTH_SHORT).show();
            mResponseText.requestFocus();
            return;
        }

        // Validity is judged by Helper.validateEmailAddress. An invalid address sends nothing and
        // moves focus to the email field.
        if (Helper.validateEmailAddress(email)) {

            // The email is saved on the user before sending, so it is kept even if the send fails.
            // Without a stored user an unsaved one carries the email.
            if (user == null) {
                user = new User();
                user.email = email;
            } else {
                user.email = email;
                user.save();
            }

            // Stays on screen until afterMessageSent dismisses it.
            mProgressDialog = ProgressDialog.show(this, "", getString(R.string.sending_message), true);

            ILoader loader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Send_Message_Loader);
            // The user passed here carries the email just typed, whether or not that user is
            // stored.
            loader.setParams(new SendMessageParams(mPublicAdvert, user, text));
            loader.setLoaderCallback(new IAdvanceLoaderCallback<SendMessageLoader.SendMessageResult>() {
                @Override
                public void onSuccessLoad(SendMessageLoader.SendMessageResult loadedData) {
                    afterMessageSent(true);
                }
            });
            loader.setFailLoaderCallback(new IFailLoaderCallback() {
                @Override
                public void onFailLoad(Throwable err) {
                    afterMessageSent(false);
                }
            });
            loader.run();
        } else {
            Toast.makeText(this, getString(R.string.enter_correct_email), Toast.LENGTH_SHORT).show();
            mReponseEmail.requestFocus();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up only finishes the screen, leaving the default result RESULT_CANCELED unless one was
        // set.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
