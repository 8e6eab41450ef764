/*
 * Drives MainActivity's new-advert form under Robolectric against a local server that AppStart
 * starts, then drives the phone and e-mail PIN screens the form opens. The helpers run in a fixed
 * order. fillForm launches the app, signs in and fills the three pager pages. finish taps page 3's
 * button and returns the started screen's intent. getCode builds that screen from a parcelled copy
 * of the intent and asks for a code. enterPins reads the code from the server's outbox and enters
 * a wrong PIN, then the right one. All helpers read the shared main field, so it must be set
 * first.
 */
package cz.obrirel.sbazar;

import static cz.obrirel.sbazar.AppStart.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cz.obrirel.sbazar.activity.EmailValidationActivity;
import cz.obrirel.sbazar.activity.MainActivity;
import cz.obrirel.sbazar.activity.PinValidationActivity;
import cz.obrirel.sbazar.model.Advertisement;
import cz.obrirel.sbazar.model.Photo;
import cz.obrirel.sbazar.model.User;
import standin.server.StandInServer;

/** Phone and e-mail verification from the advert form's page 3, and images shared into the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VerificationTest {

    /**
     * Set by fillForm through AppStart.launch or by the share test itself; page(), drawer() and
     * the result assertions all read this activity.
     */
    private MainActivity main;

    @Test
    public void newPhoneIsVerifiedWithTheSmsPin() {
        // the account's address, with a '+', is verified on the server: no e-mail screen after the PIN
        Intent pinIntent = fillFormAndFinish("verify.phone+sms@example.cz", "verify.phone+sms@example.cz", "777 140 001");
        // The label shows the number exactly as typed on page 3, spaces included.
        Activity screen = getCode(PinValidationActivity.class, pinIntent);
        assertEquals("777 140 001", ((TextView) screen.findViewById(R.id.phone_label)).getText().toString());
        // The outbox entry is addressed to the number with +420 and no spaces, so the expected
        // prefix differs from what was typed.
        enterPins(screen, "SMS to +420777140001", R.string.phone_verified);
        assertTrue(User.getUser().confirmedMobile);

        // Hands the PIN screen's OK result back to the form, as the return from the screen it
        // started, so the form continues from where it stopped.
        shadowOf(main).receiveResult(pinIntent, Activity.RESULT_OK, null);
        // A null result means finish() stopped on the MESSAGE fragment and no further verification
        // screen was started.
        assertNull(finish()); // the form goes on and publishes
    }

    @Test
    public void newEmailIsVerifiedWithTheMailedPin() {
        // The sign-in account and the e-mail typed on page 3 differ, so after the phone step the
        // form also asks to verify the typed address.
        Intent pinIntent = fillFormAndFinish("verify.mail@example.cz", "verify.other@example.cz", "777 140 002");
        enterPins(getCode(PinValidationActivity.class, pinIntent), "SMS to +420777140002", R.string.phone_verified);
        shadowOf(main).receiveResult(pinIntent, Activity.RESULT_OK, null);

        Intent mailIntent = finish();
        // The "email" extra carries the page-3 address, not the signed-in account.
        assertEquals("verify.other@example.cz", mailIntent.getStringExtra("email"));
        enterPins(getCode(EmailValidationActivity.class, mailIntent), "e-mail to verify.other@example.cz", R.string.email_verified);
        User user = User.getUser();
        // The mailed PIN sets confirmedEmail but leaves emailAuthorized false, and confirmedMobile
        // from the phone step is kept.
        assertTrue(user.confirmedEmail && !user.emailAuthorized && user.confirmedMobile);

        // already verified: the address is verified on the server now, asking for a code again finishes at once
        assertTrue(getCode(EmailValidationActivity.class, mailIntent).isFinishing());
        assertEquals(main.getString(R.string.email_already_verified), ShadowToast.getTextOfLatestToast());

        shadowOf(main).receiveResult(mailIntent, Activity.RESULT_OK, null);
        assertNull(finish());
    }

    @Test
    public void pinBranches() {
        // bad format: the number check fails before any PIN screen opens
        fillForm("verify.branches@example.cz", "verify.branches@example.cz", "12345");
        // Index 2 is the third page, whose next button finishes the form.
        click(page(2).findViewById(R.id.next));
        idleUntil(() -> main.getString(R.string.wrong_phone_format).equals(ShadowToast.getTextOfLatestToast()));
        // No started activity proves the format check stopped the flow before any PIN screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        ((TextView) page(2).findViewById(R.id.mobil)).setText("777 140 003");
        // With the number corrected, the same tap now starts PinValidationActivity.
        Intent pinIntent = finish();
        // limit: three codes are sent, the fourth request is refused
        Activity third = null;
        // The same intent is reused four times: for i = 0, 1 and 2 the outbox grows by one and the
        // PIN field is visible; at i = 3 nothing is sent and the field is GONE.
        for (int i = 0; i < 4; i++) {
            int sent = outbox().size();
            Activity screen = getCode(PinValidationActivity.class, pinIntent);
            assertEquals(i < 3 ? sent + 1 : sent, outbox().size());
            assertEquals(i < 3 ? View.VISIBLE : View.GONE, screen.findViewById(R.id.pincode).getVisibility());
            // Keeps the screen from i = 2, the one whose request produced the last code actually
            // sent.
            third = i == 2 ? screen : third;
        }
        // The toast comes from the refused fourth request.
        assertEquals(main.getString(R.string.attempts_depleted), ShadowToast.getTextOfLatestToast());

        // already verified: the last code sent verifies the number; asking again finishes at once
        enterPins(third, "SMS to +420777140003", R.string.phone_verified);
        // Once the number is verified, a fresh screen finishes as soon as a code is requested.
        assertTrue(getCode(PinValidationActivity.class, pinIntent).isFinishing());
        assertEquals(main.getString(R.string.phone_already_verified), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedImagesOpenTheEditorWithANewAdvert() throws IOException {
        // This test builds MainActivity itself instead of going through AppStart.launch, so it
        // starts the server first.
        AppStart.startServer();
        Context app = RuntimeEnvironment.getApplication();
        ArrayList<Uri> images = new ArrayList<>();
        for (int color : new int[] {Color.RED, Color.BLUE}) {
            // images.size() is read before the add, giving the names shared0.png and shared1.png.
            File file = new File(app.getCacheDir(), "shared" + images.size() + ".png");
            // A 40×30 bitmap filled with one color is written as PNG, a lossless format, so the
            // quality value of 100 has no effect.
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            images.add(Uri.fromFile(file));
        }
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
        // as the sender's startActivity hands them on, the streams are in the ClipData too
        ClipData clip = ClipData.newRawUri(null, images.get(0));
        clip.addItem(new ClipData.Item(images.get(1)));
        send.setClipData(clip);
        // Resolving through the package manager checks that the manifest routes SEND_MULTIPLE to
        // MainActivity with singleTask, which is why later shares arrive through newIntent.
        ActivityInfo target = app.getPackageManager().resolveActivity(send, 0).activityInfo;
        assertEquals(MainActivity.class.getName(), target.name);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, target.launchMode);

        // setup() runs create, start and resume with the share intent as the launch intent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, send).setup();
        main = controller.get();
        signIn("verify.share@example.cz");
        View form = FragmentEnum.NEW_ADVERT.getFragment().getView();
        // Waits for one image view per shared Uri in the editor.
        idleUntil(() -> ((ViewGroup) form.findViewById(R.id.images)).getChildCount() == 2);
        assertEquals(main.getString(R.string.ad_edit), main.getSupportActionBar().getTitle().toString());
        // Two Photo rows under the newest advert show that both images were stored.
        assertEquals(2, newestAdvertPhotos());

        // one more image shared while the app runs, on "Moje inzeráty": the running screen gets it
        drawer(1);
        // Drawer position 1 opens the private list, so the next share arrives while another screen
        // is showing.
        idleUntil(() -> FragmentEnum.PRIVATE_LIST.getFragment() != null && FragmentEnum.PRIVATE_LIST.getFragment().isVisible());
        Intent one = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, images.get(1));
        one.setClipData(ClipData.newRawUri(null, images.get(1)));
        // newIntent delivers the share to the running activity, as singleTask does on a device.
        controller.newIntent(one);
        idleUntil(() -> FragmentEnum.NEW_ADVERT.getFragment().isVisible()
                && ((ViewGroup) FragmentEnum.NEW_ADVERT.getFragment().getView().findViewById(R.id.images)).getChildCount() == 1);
        // The newest advert has one photo, so the second share made a new advert instead of adding
        // to the previous one.
        assertEquals(1, newestAdvertPhotos());
        drawer(0);
        idleUntil(() -> FragmentEnum.PUBLIC_LIST.getFragment().isVisible());
        assertEquals(main.getString(R.string.public_adv), main.getSupportActionBar().getTitle().toString());

        // a shared image that can't be read: no advert is made and the editor stays closed
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        // gone.png is never written, so this Uri cannot be read.
        Intent unreadable = new Intent(Intent.ACTION_SEND).setType("image/png");
        unreadable.setClipData(ClipData.newRawUri(null, Uri.fromFile(new File(app.getCacheDir(), "gone.png"))));
        controller.newIntent(unreadable);
        // Waits until a dialog other than the last one seen has appeared and closed, which shows
        // this share was handled.
        idleUntil(() -> ShadowDialog.getLatestDialog() != shown && !ShadowDialog.getLatestDialog().isShowing());
        // The public list from drawer(0) is still showing, so the editor did not open.
        assertTrue(FragmentEnum.PUBLIC_LIST.getFragment().isVisible());
    }

    /**
     * "1=1 ORDER BY id DESC LIMIT 1" selects the advert with the highest id; get(0) throws if no
     * advert exists.
     */
    private static int newestAdvertPhotos() {
        return Photo.getByQuery(Photo.class, "advertId=" + Advertisement.getByQuery(Advertisement.class,
                "1=1 ORDER BY id DESC LIMIT 1").get(0).id).size();
    }

    /**
     * The positions used are 0 for the public list, 1 for the private list and 3 for the
     * new-advert form.
     */
    private void drawer(int position) {
        main.mDrawerLayout.openDrawer(GravityCompat.START, false);
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
        main.mDrawerLayout.closeDrawer(GravityCompat.START, false); // the closing animation's end
    }

    /** Drawer "Nový inzerát", sign in, then title, price, category hint, town, e-mail and phone. */
    private void fillForm(String account, String email, String phone) {
        // Each call launches a new MainActivity and stores it in main.
        main = AppStart.launch();
        drawer(3);
        signIn(account);
        // page(2) is non-null only after the pager has created all three pages.
        idleUntil(() -> page(2) != null);

        ((TextView) page(0).findViewById(R.id.title)).setText("Horské kolo");
        ((TextView) page(0).findViewById(R.id.text)).setText("Málo jeté, 29 palců.");
        ((TextView) page(0).findViewById(R.id.price)).setText("4500");
        click(page(0).findViewById(R.id.next));
        // Waits until the category hint no longer shows the finding_out placeholder, that is,
        // until the server has suggested a category.
        idleUntil(() -> !main.getString(R.string.finding_out).contentEquals(
                ((TextView) page(1).findViewById(R.id.magic_selected_category)).getText()));
        click(page(1).findViewById(R.id.next));

        TextView town = page(2).findViewById(R.id.town);
        town.requestFocus();
        town.setText("Brno");
        // Waits for town suggestions so page 3 holds a town the form accepts.
        idleUntil(() -> ((android.widget.AutoCompleteTextView) town).getAdapter().getCount() > 0);
        ((TextView) page(2).findViewById(R.id.emailSend)).setText(email);
        ((TextView) page(2).findViewById(R.id.mobil)).setText(phone);
        // Focus moves from the town field onto the phone field.
        page(2).findViewById(R.id.mobil).requestFocus();
    }

    /** The sign-in stand-in's dialog: an e-mail, then OK; the editor opens after it. */
    private void signIn(String account) {
        // Waits for a showing AlertDialog, the sign-in prompt.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(android.R.id.edit)).setText(account);
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The editor counts as open once the NEW_ADVERT fragment has a view.
        idleUntil(() -> FragmentEnum.NEW_ADVERT.getFragment() != null && FragmentEnum.NEW_ADVERT.getFragment().getView() != null);
    }

    private Intent fillFormAndFinish(String account, String email, String phone) {
        fillForm(account, email, phone);
        return finish();
    }

    /** Taps "finish" on page 3 and returns the verification screen the form starts, if any. */
    private Intent finish() {
        click(page(2).findViewById(R.id.next));
        // A one-element array lets the lambda store the intent that getNextStartedActivity removes
        // from the queue while polling.
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null
                || FragmentEnum.MESSAGE.getFragment() != null);
        return started[0];
    }

    /** Opens the verification screen the form asked for and taps "get code". */
    private static Activity getCode(Class<? extends Activity> screenClass, Intent intent) {
        // Fails early if the form started a different screen than the test expects.
        assertEquals(screenClass.getName(), intent.getComponent().getClassName());
        // delivered as Android delivers it to another activity: the extras (the User) are copies
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a parcel and reading it back gives the screen its own copies of
        // the extras, so changes it makes to the User don't reach the test's intent.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Activity screen = Robolectric.buildActivity(screenClass, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        // The parcel is recycled only after createFromParcel has read it.
        parcel.recycle();
        click(screen.findViewById(R.id.send));
        // The send button is disabled while the code request runs, so being enabled again marks
        // the end of the request.
        idleUntil(() -> screen.findViewById(R.id.send).isEnabled());
        return screen;
    }

    /** Enters a wrong PIN, then the one sent. */
    private void enterPins(Activity screen, String to, int verifiedText) {
        TextView info = screen.findViewById(R.id.info_text);
        EditText pin = screen.findViewById(R.id.pincode);
        // After a code is requested, the send button reads check_pin.
        assertEquals(main.getString(R.string.check_pin), ((TextView) screen.findViewById(R.id.send)).getText().toString());
        String sent = lastPin(to);
        // The wrong PIN always differs from the sent one: "0001" when the sent PIN is "0000",
        // otherwise "0000".
        pin.setText(sent.equals("0000") ? "0001" : "0000");
        click(screen.findViewById(R.id.send));
        idleUntil(() -> main.getString(R.string.pin_wrong).contentEquals(info.getText()));

        pin.setText(sent);
        click(screen.findViewById(R.id.send));
        // A correct PIN finishes the screen with RESULT_OK and a toast naming what was verified.
        idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(main.getString(verifiedText), ShadowToast.getTextOfLatestToast());
    }

    private View page(int i) {
        View form = FragmentEnum.NEW_ADVERT.getFragment().getView();
        ViewPager pager = form == null ? null : form.findViewById(R.id.viewpager_edit_form);
        // Returns null while the form has no view, no pager, or fewer than i + 1 pages.
        return pager == null || pager.getChildCount() <= i ? null : pager.getChildAt(i);
    }

    private static void click(View view) {
        // performClick is true only if the view has a click listener, so a missing listener fails
        // the test.
        assertTrue(view.performClick());
        idleUntil(() -> true);
    }

    private static List<String> outbox() {
        // The outbox lists the messages the server has sent; its size counts the codes requested.
        return StandInServer.outbox(AppStart.startServer());
    }

    private static String lastPin(String to) {
        List<String> sent = outbox();
        for (int i = sent.size() - 1; i >= 0; i--) {
            // Entries read "<to>: PIN <code>", newest searched first; ": PIN " is 6 characters, so
            // "SMS to +420777140001: PIN 1234" gives "1234".
            if (sent.get(i).startsWith(to + ": PIN ")) {
                return sent.get(i).substring(to.length() + 6);
            }
        }
        // Fails the test when no code was ever sent to the address.
        throw new AssertionError("no PIN sent to " + to);
    }
}
