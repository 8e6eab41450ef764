/*
 * Drives MainActivity through its drawer, its login and account dialogs and its profile screen,
 * then checks which fragments are shown, the drawer header texts, the stored User and adverts, and
 * the toasts. openFromDrawer and tapHeader open the drawer and step its slide frame by frame.
 * signIn fills in and confirms whatever dialog latestDialog finds. settle runs the main looper
 * with its clock moving so that dialogs actually show and dismiss. Results that arrive later are
 * awaited through AppStart.idleUntil with a condition, not with fixed waits.
 */
package cz.obrirel.sbazar.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import cz.obrirel.auth.SznUser;
import cz.obrirel.sbazar.AppStart;
import cz.obrirel.sbazar.FragmentEnum;
import cz.obrirel.sbazar.R;
import cz.obrirel.sbazar.SbazarApplication;
import cz.obrirel.sbazar.activity.MainActivity;
import cz.obrirel.sbazar.model.Advertisement;
import cz.obrirel.sbazar.model.User;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Account, drawer header and profile from the app's start against the stand-in server. Each test
 * signs in account names of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Positions of the drawer list's items, which openFromDrawer uses as both child index and item
     * position, so they must follow the drawer's item order.
     */
    private static final int PUBLIC_ADVERTS = 0, MY_ADVERTS = 1, PROFILE = 2, NEW_ADVERT = 3;

    /**
     * The activity under test, from which the helpers look up the drawer, header and profile
     * views.
     */
    private MainActivity activity;

    @Before
    public void start() {
        // Each test gets a newly launched activity, so drawer and fragment state start as at the
        // app's start.
        activity = AppStart.launch();
    }

    @Test
    public void signingInFromASectionGoesOnToItAndCancellingReturnsToThePublicList() {
        // Opening the profile while signed out brings up the login dialog instead of the profile.
        openFromDrawer(PROFILE);
        // Cancelling that dialog must leave the app on the public list, with no profile fragment
        // and no signed-in account.
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppStart.idleUntil(() -> shown(FragmentEnum.PUBLIC_LIST));
        assertNull(FragmentEnum.PROFILE.getFragment());
        assertNull(SbazarApplication.Companion.getSznUser());

        // Signing in from the dialog shown for the new-advert section must carry on to that
        // section rather than to the public list.
        openFromDrawer(NEW_ADVERT);
        signIn("account.editor@example.cz");
        AppStart.idleUntil(() -> shown(FragmentEnum.NEW_ADVERT));
        assertFalse(shown(FragmentEnum.PUBLIC_LIST));
    }

    @Test
    public void drawerHeaderShowsTheSignedInUserAndFollowsASwitch() {
        // Before anyone signs in, the header's only visible text is the sign-in prompt.
        assertEquals("Přihlásit se", header());

        signInFromHeader("account.adam@example.cz");
        // header() joins the visible texts with " | ", so a signed-in header shows the account
        // name without its domain and then the full account name.
        assertEquals("account.adam | account.adam@example.cz", header());

        // With a user already signed in, tapping the header opens the account dialog, and
        // signInFromHeader goes through its "add" button.
        signInFromHeader("account.bara@example.cz"); // through the account dialog's "add"
        assertEquals("account.bara | account.bara@example.cz", header());
    }

    @Test
    public void signingInLoadsTheProfileIntoTheLocalUserThatMyAdvertsAndTheEditorUse() {
        openFromDrawer(MY_ADVERTS);
        signIn("account.cyril@example.cz");
        // Signing in from My adverts goes on to the private list.
        AppStart.idleUntil(() -> shown(FragmentEnum.PRIVATE_LIST));

        SznUser account = SbazarApplication.Companion.getSznUser();
        User user = User.getUser();
        // The local User takes the account's user id as both uboxId and userId, the account name
        // as rusName, and the part before "@" as name.
        assertEquals(account.getUserId(), user.uboxId);
        assertEquals(account.getUserId(), user.userId);
        assertEquals("account.cyril@example.cz", user.rusName);
        assertEquals("account.cyril", user.name);
        // Exactly one User row carries that uboxId after sign-in.
        assertEquals(1, User.getCountByQuery(User.class, "uboxId=" + account.getUserId()));

        openFromDrawer(NEW_ADVERT);
        AppStart.idleUntil(() -> shown(FragmentEnum.NEW_ADVERT));
        // A draft advert has advertId 0; opening the editor leaves exactly one, owned by the
        // signed-in user's id.
        List<Advertisement> drafts = Advertisement.getByQuery(Advertisement.class, "advertId=0");
        assertEquals(1, drafts.size());
        assertEquals(account.getUserId(), drafts.get(0).userId);
    }

    @Test
    public void accountDialogSwitchesToAStoredAccountAndLogsOut() {
        signInFromHeader("account.dana@example.cz");
        // Two accounts are now stored, and the second one is active.
        signInFromHeader("account.emil@example.cz"); // through the account dialog's "add"
        openFromDrawer(PROFILE);
        AppStart.idleUntil(() -> shown(FragmentEnum.PROFILE));

        AlertDialog chooser = tapHeader();
        // The chooser's item order isn't assumed: item 0 is compared with the first account to
        // find its index.
        int dana = chooser.getListView().getAdapter().getItem(0).equals("account.dana@example.cz") ? 0 : 1;
        // Picking the stored account switches to it and leaves the profile for the public list, as
        // the wait and assertion below check.
        chooser.getListView().performItemClick(null, dana, dana);
        AppStart.idleUntil(() -> shown(FragmentEnum.PUBLIC_LIST) && header().equals("account.dana | account.dana@example.cz"));
        assertFalse(shown(FragmentEnum.PROFILE));

        // After logout is confirmed, the header returns to the sign-in prompt.
        tapHeader().getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // log out
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // confirm
        AppStart.idleUntil(() -> header().equals("Přihlásit se"));
        assertNull(SbazarApplication.Companion.getSznUser());
        // After logout, both the signed-in account and the active-user value are null.
        assertNull(SbazarApplication.Companion.getActiveUser().getValue());
    }

    @Test
    public void profileShowsAndSavesTheShopDataAndShowsTheServersRefusal() {
        openFromDrawer(PROFILE);
        signIn("account.filip@example.cz");
        AppStart.idleUntil(() -> shown(FragmentEnum.PROFILE));
        // The shop name and URL fields are filled only once the profile data arrive, so the test
        // waits for the URL to be non-empty first.
        TextView name = activity.findViewById(R.id.bazarek);
        TextView url = activity.findViewById(R.id.url);
        AppStart.idleUntil(() -> url.getText().length() > 0);
        assertEquals("account.filip@example.cz", ((TextView) activity.findViewById(R.id.text_email)).getText().toString());
        assertEquals("account.filip", name.getText().toString());
        // The expected URL has a hyphen where the account name has a dot.
        assertEquals("account-filip", url.getText().toString());

        name.setText("Filipův obchod");
        activity.findViewById(R.id.saveBazarek).performClick();
        // The name field being enabled again marks the end of the save; the toast and the local
        // User then both show the new name.
        AppStart.idleUntil(() -> name.isEnabled());
        assertEquals("Název bazárku – změna uložena.", ShadowToast.getTextOfLatestToast());
        User user = User.getUser();
        assertEquals("Filipův obchod", user.name);
        user.name = null; // Profile then asks the server again
        user.save();
        // Leaving and reopening the profile while the local name is cleared makes it load the name
        // from the server, which must now return the saved one.
        openFromDrawer(PUBLIC_ADVERTS);
        openFromDrawer(PROFILE);
        TextView nameAgain = activity.findViewById(R.id.bazarek);
        AppStart.idleUntil(() -> "Filipův obchod".contentEquals(nameAgain.getText()));

        TextView urlAgain = activity.findViewById(R.id.url);
        // The server refuses this URL: its refusal message appears as the toast, and the stored
        // URL keeps its previous value.
        urlAgain.setText("warez-filip");
        activity.findViewById(R.id.saveUrl).performClick();
        AppStart.idleUntil(() -> urlAgain.isEnabled());
        assertEquals("Použil jste zakázané slovo.", ShadowToast.getTextOfLatestToast());
        assertEquals("account-filip", User.getUser().url);
    }

    @Test
    public void profileSavesAfterItsFetchFailedAndWhenTheServerAnswersAfterTheScreenIsGone() throws Exception {
        openFromDrawer(MY_ADVERTS);
        signIn("account.hana@example.cz");
        AppStart.idleUntil(() -> shown(FragmentEnum.PRIVATE_LIST));
        User user = User.getUser();
        user.name = null; // Profile then asks the server
        user.save();
        // While the server can't be reached, the profile fetch fails with the get_profile_error
        // toast; the save that follows must still succeed.
        AppStart.withServerUnreachable(() -> {
            openFromDrawer(PROFILE);
            AppStart.idleUntil(() -> activity.getString(R.string.get_profile_error).equals(ShadowToast.getTextOfLatestToast()));
        });
        TextView name = activity.findViewById(R.id.bazarek);
        name.setText("Hanin obchod");
        activity.findViewById(R.id.saveBazarek).performClick();
        AppStart.idleUntil(() -> name.isEnabled());
        assertEquals("Název bazárku – změna uložena.", ShadowToast.getTextOfLatestToast());
        assertEquals("Hanin obchod", User.getUser().name);

        // the server answers a save only after a configuration change has rebuilt the screen
        List<Runnable> request = new ArrayList<>();
        // The save's AsyncTask is captured in request instead of run, so it reaches the server
        // only after recreate has replaced the screen.
        ShadowPausedAsyncTask.overrideExecutor(request::add);
        name.setText("Hanin bazar");
        activity.findViewById(R.id.saveBazarek).performClick();
        // Resetting the override right after the click lets any later tasks run on the normal
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(null);
        activity.recreate();
        settle();
        // The captured request now runs, and its answer reaches a screen that is gone; the local
        // User must still get the new name.
        request.forEach(Runnable::run);
        settle();
        assertEquals("Hanin bazar", User.getUser().name);
    }

    @Test
    public void aCallTheServerRejectsShowsTheUnauthorizedDialogWhoseCancelReturnsToThePublicList() {
        openFromDrawer(PROFILE);
        signIn("account.gita@example.cz");
        AppStart.idleUntil(() -> shown(FragmentEnum.PROFILE));
        TextView name = activity.findViewById(R.id.bazarek);
        AppStart.idleUntil(() -> name.getText().length() > 0);
        // The sign-in expires: the stand-in no longer has a cookie value to send.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("szn_accounts.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        // Clearing every stored accessToken makes the next call go out without a valid sign-in, so
        // the server rejects it.
        db.execSQL("UPDATE AccountInfo SET accessToken = NULL");
        db.close();

        name.setText("Gitin obchod");
        activity.findViewById(R.id.saveBazarek).performClick();
        AppStart.idleUntil(() -> name.isEnabled());
        // The rejected save shows the failure toast and puts the previous name back into the
        // field.
        assertEquals("Uložení se nezdařilo.", ShadowToast.getTextOfLatestToast());
        assertEquals("account.gita", name.getText().toString());
        // The rejection also opens the unauthorized dialog, and its negative button leads back to
        // the public list.
        AlertDialog unauthorized = latestDialog();
        assertEquals("Vaše přihlášení vypršelo. Přihlaste se prosím znovu.",
                ((TextView) unauthorized.findViewById(android.R.id.message)).getText().toString());

        unauthorized.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppStart.idleUntil(() -> shown(FragmentEnum.PUBLIC_LIST));
        assertFalse(shown(FragmentEnum.PROFILE));
    }

    /** Opens the drawer, taps a section and lets the drawer close. */
    private void openFromDrawer(int position) {
        // The drawer must be open for its list children to exist and to be clickable.
        openDrawer();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // The item id passed is the position itself; the child view at that position is the one
        // handed to the click listener.
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        // Tapping a section closes the drawer, and that slide also needs frames to finish.
        slideDrawer();
    }

    private void openDrawer() {
        activity.mDrawerLayout.openDrawer(GravityCompat.START);
        slideDrawer();
        // Fails here if the slide didn't leave the drawer open.
        assertTrue(activity.mDrawerLayout.isDrawerOpen(GravityCompat.START));
    }

    /** Frames for the drawer's slide: nothing draws the window here, so its scroll is computed as drawing would. */
    private void slideDrawer() {
        // Runs 40 frames of 20 ms, 800 ms of looper time. Each frame calls computeScroll first so
        // the drawer's settling advances as it would during drawing.
        for (int i = 0; i < 40; i++) {
            activity.mDrawerLayout.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Taps the account header in the drawer; returns the login or account dialog it opens. */
    private AlertDialog tapHeader() {
        openDrawer();
        activity.findViewById(R.id.activeAccount).performClick();
        slideDrawer();
        // The header's click shows its dialog on a later looper pass, which latestDialog settles
        // for.
        return latestDialog();
    }

    private void signInFromHeader(String accountName) {
        AlertDialog dialog = tapHeader();
        // A visible neutral (log out) button marks the account dialog rather than the login
        // dialog, so "add" is pressed first to reach the login dialog that signIn fills.
        if (dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // the account dialog's "add"
        }
        signIn(accountName);
        // Once signed in, the account name is the header's last visible text.
        AppStart.idleUntil(() -> header().endsWith(accountName));
    }

    private void signIn(String accountName) {
        // Whichever dialog is showing must be the login dialog with an android.R.id.edit field, or
        // the cast and lookup fail.
        AlertDialog login = latestDialog();
        ((EditText) login.findViewById(android.R.id.edit)).setText(accountName);
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Settling lets the dialog dismiss and the sign-in start before the caller's waits.
        settle();
    }

    /** The drawer header's visible texts. */
    private String header() {
        ViewGroup header = activity.findViewById(R.id.activeAccount);
        List<String> texts = new ArrayList<>();
        // Only visible TextView children count, in child order. Hidden ones are skipped, so a
        // signed-out header yields just its prompt, and two visible texts "a" and "b" give "a |
        // b".
        for (int i = 0; i < header.getChildCount(); i++) {
            View child = header.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) child).getText().toString());
            }
        }
        return String.join(" | ", texts);
    }

    private static AlertDialog latestDialog() {
        // Settling first lets a dialog posted by the previous click appear before the latest one
        // is fetched.
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fails if there is no dialog at all or if the latest one has already been dismissed.
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    private static boolean shown(FragmentEnum fragmentEnum) {
        Fragment fragment = fragmentEnum.getFragment();
        // A section counts as shown only if its enum still holds a fragment that is added and not
        // detached; a null fragment means it was never opened or was dropped.
        return fragment != null && fragment.isAdded() && !fragment.isDetached();
    }

    /** Runs the main looper with its clock moving (dialogs post their showing and dismissal). */
    private static void settle() {
        // Unlike a plain idle, idleFor also moves the clock by one second, so delayed messages run
        // too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
