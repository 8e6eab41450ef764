/*
 * Shows one fixed message state, made of text, a picture and a button label, and reports a button
 * press to the callback together with that state. The text, image and button views are filled by
 * AbstractFragment's reflection in super.onViewCreated, so setState has to run after that call.
 * The states are enum constants whose strings come from the application context.
 */
package cz.obrirel.sbazar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cz.obrirel.sbazar.R;
import cz.obrirel.sbazar.SbazarApplication;

import roboguice.inject.InjectView;

public class MessageFragment extends AbstractFragment {
    private IOnClickCallback mOnClickCallback;
    @InjectView(R.id.text)
    private TextView mTextView;
    @InjectView(R.id.image)
    private ImageView mImageView;
    @InjectView(R.id.button)
    private Button mButton;

    private States mState;

    /**
     * State and callback live only in fields, not in fragment arguments; either may be null.
     */
    public MessageFragment(States state, IOnClickCallback callback) {
        mState = state;
        mOnClickCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_fragment, container, false);
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);

        // Must follow the super call, because mTextView, mImageView and mButton are still null
        // until it returns.
        setState();
    }

    /**
     * Nastavi konkretni stav
     */
    private void setState() {
        // With a null state the layout keeps its defaults and the button gets no listener.
        if (mState != null) {
            mTextView.setText(mState.getText());
            mImageView.setImageResource(mState.getImageResourceId());
            mButton.setText(mState.getButtonText());

            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null callback makes the press a no-op.
                    if (mOnClickCallback != null) {
                        mOnClickCallback.onClick(mState);
                    }
                }
            });

        }
    }

    /**
     * Mozne zpravy, ktere se zobrazuji
     */
    public static enum States {

        //uloženo
        SAVE_COMPLETE(
                SbazarApplication.Companion.getAppContext().getString(R.string.ad_inserted),
                SbazarApplication.Companion.getAppContext().getString(R.string.see_ad),
                R.drawable.pes_ulozeno),

        //Bez spojeni
        NO_CONNECTION(
                SbazarApplication.Companion.getAppContext().getString(R.string.no_connectivity),
                SbazarApplication.Companion.getAppContext().getString(R.string.try_again),
                R.drawable.pes_bez_internetu_a_zakazany_uzivatel),

        //Nejaka chyba
        GENERAL_FAILURE(
                SbazarApplication.Companion.getAppContext().getString(R.string.something_went_wrong),
                SbazarApplication.Companion.getAppContext().getString(R.string.try_again),
                R.drawable.pes_neco_se_rozbilo);

        /**
         * The text and button strings are read from the application context once, when the enum
         * class is first initialised, so that context must exist before any use of States.
         */
        private String mText;
        private String mButtonText;
        private int mImageResourceId;


        States(String text, String buttonText, int imageResourceId) {
            mText = text;
            mButtonText = buttonText;
            mImageResourceId = imageResourceId;
        }

        public String getText() {
            return mText;
        }

        public String getButtonText() {
            return mButtonText;
        }

        public int getImageResourceId() {
            return mImageResourceId;
        }
    }

    /**
     * Receives the state whose button was pressed, so one callback can tell, for example, a
     * NO_CONNECTION retry from SAVE_COMPLETE.
     */
    public interface IOnClickCallback {
        void onClick(States state);
    }
}
