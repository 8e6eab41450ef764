/*
 * Shows the signed-in user's profile and lets the bazaar name and the profile URL each be edited
 * and saved on their own. On start the stored user is shown at once if both fields are filled;
 * otherwise a get-profile loader runs and the screen is filled from the stored user when it
 * answers. A save disables only the edited field and its button, sends the one value through a
 * set-profile loader, and writes it into the cached user only on success. Once the loader
 * finishes, both pairs of controls are re-enabled and their labels restored; if the server call
 * fails, the edited field goes back to the cached value.
 */
package cz.obrirel.sbazar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import cz.obrirel.auth.SznUser;
import cz.obrirel.sbazar.Helper;
import cz.obrirel.sbazar.R;
import cz.obrirel.sbazar.SbazarApplication;
import cz.obrirel.sbazar.activity.MainActivity;
import cz.obrirel.sbazar.loader.LoaderFactory;
import cz.obrirel.sbazar.loader.SetProfileLoader;
import cz.obrirel.sbazar.loader.base.IAdvanceLoaderCallback;
import cz.obrirel.sbazar.loader.base.ILoader;
import cz.obrirel.sbazar.loader.base.ISimpleLoaderCallback;
import cz.obrirel.sbazar.loader.param.SetProfileParams;
import cz.obrirel.sbazar.model.User;
import cz.obrirel.sbazar.util.ToastWrapper;

import roboguice.inject.InjectView;

/**
 * Needs a host activity that is a MainActivity, because its support action bar is taken to set the
 * title.
 */
public class UserFragment extends AbstractFragment {
    @InjectView(R.id.text_email)
    private TextView mInfoEmail;
    @InjectView(R.id.bazarek)
    private TextView mTextBazarek;
    @InjectView(R.id.url)
    private TextView mTextUrl;
    @InjectView(R.id.saveUrl)
    private Button mSaveUrl;
    @InjectView(R.id.saveBazarek)
    private Button mSaveBazarek;

    private ActionBar mActionBar;
    /**
     * The user the screen edits. Successful saves write into it and failed saves restore field
     * text from it, so it must be set by loadUserInfo before a save finishes.
     */
    private User mCurrenctUser;

    public interface IUserEditCallback {
        void onLogout();
    }

    private IUserEditCallback mUserEditCallback;

    /**
     * The callback is only stored here.
     */
    public UserFragment(IUserEditCallback callback) {
        super();
        mUserEditCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // get actionbar
        mActionBar = ((MainActivity) getActivity()).getSupportActionBar();
        // change title
        mActionBar.setTitle(R.string.profile);


        // Both buttons share saveUserInfo; the flag picks the URL field (true) or the name field
        // (false).
        mSaveUrl.setOnClickListener(v -> saveUserInfo(true));
        mSaveBazarek.setOnClickListener(v -> saveUserInfo(false));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the fields are reloaded when the fragment becomes visible again.
        loadUserInfo();
    }

    public void saveUserInfo(boolean isUrl) {
        // Locks the edited pair first, so a second tap cannot start another save for the same
        // field while this one runs.
        setButtonStateWhileUpdating(isUrl);


        ILoader loader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Set_Profile_Loader);
        // Only the chosen field's text is sent. For example, isUrl true sends the URL text with
        // the flag true, and the name text is ignored.
        loader.setParams(new SetProfileParams(isUrl ? mTextUrl.getText().toString() : mTextBazarek.getText().toString(), isUrl));
        // The screen may be gone by the time the server answers; then only the model is saved.
        loader.setLoaderCallback((IAdvanceLoaderCallback<SetProfileLoader.Result>) result -> {
            // A result marked failed shows the state text from the result and leaves the cached
            // user unchanged, so the edited text stays in the field.
            if (result.fail) {
                if (getActivity() != null) ToastWrapper.makeText(
                        getActivity(),
                        result.state.getText(),
                        ToastWrapper.Style.ALERT);

            } else {
                saveCurrentUser(isUrl);
            }
            // Runs on both branches, so controls are unlocked even after a rejected save.
            setStateAfterUpdate();
        });

        loader.setFailLoaderCallback(createAuthorizationFailCallback(error -> {
            if (getActivity() == null) return;
            ToastWrapper.makeText(
                    getActivity(),
                    getActivity().getString(R.string.error_saving),
                    ToastWrapper.Style.ALERT);
            // Puts the last saved value back into only the field that was being edited.
            if (isUrl) mTextUrl.setText(mCurrenctUser.url);
            else mTextBazarek.setText(mCurrenctUser.name);
            setStateAfterUpdate();
        }));
        loader.run();
    }


    /**
     * Disables only the edited field and its button and shows the saving label on that button; the
     * other pair stays usable.
     */
    public void setButtonStateWhileUpdating(boolean isUrl) {
        if (isUrl) {
            mTextUrl.setEnabled(false);
            mSaveUrl.setText(requireContext().getString(R.string.saving));
            mSaveUrl.setEnabled(false);
        } else {
            mTextBazarek.setEnabled(false);
            mSaveBazarek.setText(requireContext().getString(R.string.saving));
            mSaveBazarek.setEnabled(false);
        }
    }

    public void setStateAfterUpdate() {
        // requireContext throws when the fragment is detached, so the reset is skipped once the
        // screen is gone.
        if (getActivity() == null) return;
        // Resets both pairs whichever one was saving, restoring the change-URL and change-name
        // labels.
        mTextUrl.setEnabled(true);
        mSaveUrl.setText(requireContext().getString(R.string.change_url));
        mTextBazarek.setEnabled(true);
        mSaveBazarek.setText(requireContext().getString(R.string.change_name));

        mSaveBazarek.setEnabled(true);
        mSaveUrl.setEnabled(true);
    }

    public void hideKeyboard() {
        // Uses the name field's window token for the whole screen. getActivity must be non-null
        // here.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null && mTextBazarek != null) {
            inputManager.hideSoftInputFromWindow(mTextBazarek.getWindowToken(), 0);
        }
    }

    private void loadUserInfo() {
        // pokud se uzivatele nepovede nacist pak se neda nic delat
        User user = User.getUser();
        if (user == null) return;
        // A save made before the fetch below answers, or after it failed, goes to the stored user.
        mCurrenctUser = user;


        // Both url and name must be non-empty to skip the network fetch. A user with a name but an
        // empty url still triggers the get-profile loader.
        if (user.url != null && !user.url.isEmpty() && user.name != null && !user.name.isEmpty()) setUser(user);
        else {

            ILoader loader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Get_Profile_Loader);
            loader.setLoaderCallback((ISimpleLoaderCallback) () -> {
                // Re-reads the stored user rather than using a loader result, then fills the
                // screen only if the fragment is still attached.
                if (getActivity() != null) setUser(User.getUser());

            });

            loader.setFailLoaderCallback(createAuthorizationFailCallback(error -> {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), R.string.get_profile_error, Toast.LENGTH_SHORT).show();

            }));
            loader.run();

        }
    }

    private void setUser(User user) {
        // ulozim si aktualni objekt pouzivatele
        mCurrenctUser = user;
        // doplnit udaje uzivatele
        if (user.name != null) {
            mTextBazarek.setText(user.name);
        }
        if (user.url != null) {
            mTextUrl.setText(user.url);
        }

        SznUser sznUser = SbazarApplication.Companion.getSznUser();
        // The email line shows the account name when an SznUser is available, and otherwise falls
        // back to the user's name.
        if (sznUser != null) mInfoEmail.setText(sznUser.getAccountName());
        else mInfoEmail.setText(user.name);
    }


    /**
     * Copies only the edited field's text into the cached user and persists it. Returns true on
     * every path.
     */
    public boolean saveCurrentUser(boolean isUrl) {
        // populate data
        if (isUrl) mCurrenctUser.url = mTextUrl.getText().toString();
        else mCurrenctUser.name = mTextBazarek.getText().toString();


        // ulozit data
        mCurrenctUser.save();
        // The model is saved before this check, so a save that finishes after the screen closes is
        // still persisted.
        if (getActivity() == null) return true;


        // The message is a label plus the was-changed text, for example the URL label followed by
        // was_changed.
        ToastWrapper.makeText(getActivity(), (isUrl ? requireContext().getString(R.string.url) : requireContext().getString(R.string.bazaar_name)) + requireContext().getString(R.string.was_changed), ToastWrapper.Style.CONFIRM);

        Helper.hideKeyboard(requireActivity(), mTextBazarek);

        return true;
    }


}
