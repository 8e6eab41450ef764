/*
 * Base for the app's fragments: it injects RoboGuice members when the fragment is created, then
 * fills @InjectView fields by reflection once the view exists. It also keeps a sliding-menu
 * adapter for subclasses. Its authorization fail callback wraps a loader failure handler. When the
 * error is an authorization error, it raises a single unauthorized-account dialog before passing
 * the error on. At most one dialog is ever built per fragment instance, because
 * mUnauthorizedDialog is only ever set, never cleared.
 */
package cz.obrirel.sbazar.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.inject.Inject;

import cz.obrirel.auth.SznUser;
import cz.obrirel.auth.app.accountdialog.SznAccountUnauthorizedDialog;
import cz.obrirel.auth.exception.SznAccountUnauthorizedException;
import cz.obrirel.auth.exception.SznRequestUnauthorized;
import cz.obrirel.sbazar.FragmentEnum;
import cz.obrirel.sbazar.R;
import cz.obrirel.sbazar.SbazarApplication;
import cz.obrirel.sbazar.account.SbazarAccountDialogListener;
import cz.obrirel.sbazar.activity.MainActivity;
import cz.obrirel.sbazar.adapter.SlidingMenuAdapter;
import cz.obrirel.sbazar.loader.base.IFailLoaderCallback;
import cz.obrirel.sbazar.util.PersistentConfig;

import kotlin.Unit;

import roboguice.RoboGuice;

public class AbstractFragment extends Fragment {

    protected SlidingMenuAdapter mSlidingMenuAdapter;

    private SznAccountUnauthorizedDialog mUnauthorizedDialog = null;

    @Inject
    protected PersistentConfig mPersistentConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only non-view members are injected here because no view exists yet, so @Inject fields
        // such as mPersistentConfig are usable from onCreate onward.
        RoboGuice.getInjector(requireActivity()).injectMembersWithoutViews(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // @InjectView fields in subclasses stay null until this loop has set them. RoboGuice injects
        // views only into native and support-library fragments, so it is not asked here.
        try {
            // getDeclaredFields sees only the fields of one class, so the loop climbs from the
            // concrete class up to Fragment, which it excludes; for MessageFragment it visits
            // MessageFragment, then AbstractFragment, then stops.
            for (Class<?> c = getClass(); c != Fragment.class; c = c.getSuperclass()) {
                for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                    roboguice.inject.InjectView injectView = field.getAnnotation(roboguice.inject.InjectView.class);
                    if (injectView != null) {
                        field.setAccessible(true);
                        // findViewById returns null for an id missing from the inflated layout, so
                        // such a field silently stays null.
                        field.set(this, view.findViewById(injectView.value()));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setSlidingMenuAdapter(SlidingMenuAdapter slidingMenuAdapter) {
        mSlidingMenuAdapter = slidingMenuAdapter;
    }

    public void showUserUnauthorized() {
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        SznUser sznUser = SbazarApplication.Companion.getSznUser();
        // The dialog is built only when a user is signed in and this fragment has not built one
        // yet; later calls do nothing.
        if (sznUser != null && mUnauthorizedDialog == null) {
            mUnauthorizedDialog = new SznAccountUnauthorizedDialog(
                    activity,
                    sznUser,
                    new SbazarAccountDialogListener(activity),
                    R.string.account_unauthorized_sbazar,
                    null,
                    (dismissSource) -> {
                        // Only a cancel dismissal navigates away: MainActivity switches to the
                        // public list, and any other host activity is finished.
                        if (dismissSource == SznAccountUnauthorizedDialog.DismissSource.Cancelled) {
                            if (activity instanceof MainActivity) {
                                ((MainActivity) activity).showFragment(FragmentEnum.PUBLIC_LIST, null);
                            } else {
                                activity.finish();
                            }
                        }
                        // The listener implements a Kotlin function type returning Unit, so the
                        // Java lambda must return Unit.INSTANCE.
                        return Unit.INSTANCE;
                    }
            );
            mUnauthorizedDialog.showDialog();
        }
    }

    public IFailLoaderCallback createAuthorizationFailCallback(IFailLoaderCallback failLoaderCallback) {
        return e -> {
            // The getActivity check matters because showUserUnauthorized calls requireActivity,
            // which throws when the fragment is detached.
            if ((e instanceof SznRequestUnauthorized || e instanceof SznAccountUnauthorizedException) && getActivity() != null) {
                showUserUnauthorized();
            }

            // The wrapped callback runs for every failure, including after the dialog is shown.
            failLoaderCallback.onFailLoad(e);
        };
    }
}
