package cz.obrirel.sbazar.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import cz.obrirel.auth.CheckedVersions;
import cz.obrirel.auth.SznAccountManager;
import cz.obrirel.auth.SznUser;
import cz.obrirel.auth.VersionCompatibilityCheck;
import cz.obrirel.sbazar.FragmentEnum;
import cz.obrirel.sbazar.R;
import cz.obrirel.sbazar.SbazarApplication;
import cz.obrirel.sbazar.activity.MainActivity;
import cz.obrirel.sbazar.fragment.MessageFragment;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * Signing in from the app's start, against the stand-in server. Each test signs in its own
 * account names.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static StandInServer server;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("sbazar.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> Boolean.TRUE.equals(SbazarApplication.Companion.isUserChecked().getValue()));
    }

    @Test
    public void loginFromMyAdvertsGoesOnToMyAdverts() {
        activity.showFragment(FragmentEnum.PRIVATE_LIST, null);
        signIn("jana@example.cz");

        waitUntil(() -> shown(FragmentEnum.PRIVATE_LIST));
        assertEquals("jana@example.cz", SbazarApplication.Companion.getSznUser().getAccountName());
        waitUntil(() -> "jana@example.cz".contentEquals(((TextView) activity.findViewById(R.id.accountName)).getText()));
    }

    @Test
    public void cancelledLoginReturnsToThePublicList() {
        activity.showFragment(FragmentEnum.MESSAGE, MessageFragment.States.NO_CONNECTION);
        waitUntil(() -> shown(FragmentEnum.MESSAGE));
        activity.showFragment(FragmentEnum.PROFILE, null);
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        waitUntil(() -> shown(FragmentEnum.PUBLIC_LIST) && !shown(FragmentEnum.MESSAGE));
        assertNull(FragmentEnum.PROFILE.getFragment());
        assertNull(SbazarApplication.Companion.getSznUser());
    }

    @Test
    public void accountDialogSwitchesAccountsAndLogsOut() {
        activity.findViewById(R.id.activeAccount).performClick();
        signIn("adam@example.cz");
        waitUntil(() -> SbazarApplication.Companion.getSznUser() != null);
        SznUser adam = SbazarApplication.Companion.getSznUser();

        activity.findViewById(R.id.activeAccount).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // add account
        signIn("bara@example.cz");
        waitUntil(() -> "bara@example.cz".equals(SbazarApplication.Companion.getSznUser().getAccountName()));
        SznUser bara = SbazarApplication.Companion.getSznUser();

        activity.findViewById(R.id.activeAccount).performClick();
        AlertDialog chooser = latestDialog();
        int position = chooser.getListView().getAdapter().getItem(0).equals("adam@example.cz") ? 0 : 1;
        chooser.getListView().performItemClick(null, position, position);
        waitUntil(() -> "adam@example.cz".contentEquals(((TextView) activity.findViewById(R.id.accountName)).getText()));

        activity.findViewById(R.id.activeAccount).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // log out
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // confirm
        waitUntil(() -> SbazarApplication.Companion.getSznUser() == null);

        SznAccountManager manager = SznAccountManager.getInstance(activity,
                new CheckedVersions(VersionCompatibilityCheck.V917.INSTANCE));
        assertNull(manager.findAccountByUserId(adam.getUserId()));
        assertNotNull(manager.findAccountByUserId(bara.getUserId()));
        assertNull(manager.getDefaultAccount());
    }

    @Test
    public void refusedSignInShowsTheUnauthorizedDialogWhoseCancelReturnsToThePublicList() {
        activity.findViewById(R.id.activeAccount).performClick();
        signIn("cyril@example.cz");
        waitUntil(() -> SbazarApplication.Companion.getSznUser() != null);
        // The sign-in expires: the stored cookie value is gone, so the server gets no cookie.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("szn_accounts.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE AccountInfo SET accessToken = NULL");
        db.close();

        activity.showFragment(FragmentEnum.PRIVATE_LIST, null);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        waitUntil(() -> shown(FragmentEnum.PUBLIC_LIST));
    }

    private void signIn(String accountName) {
        AlertDialog login = latestDialog();
        ((EditText) login.findViewById(android.R.id.edit)).setText(accountName);
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private static boolean shown(FragmentEnum fragmentEnum) {
        Fragment fragment = fragmentEnum.getFragment();
        return fragment != null && fragment.isAdded() && !fragment.isDetached();
    }

    /** Runs the main looper while loaders and the account store work on their threads. */
    private static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
