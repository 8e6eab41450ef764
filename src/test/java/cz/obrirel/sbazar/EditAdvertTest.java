/*
 * Drives the advert editor end to end under Robolectric. Each test signs in through the login
 * dialog, fills the three pager pages of the form, and checks both the screens and what the test
 * server holds, which it reads back through call() with the same user's cookie. The activity field
 * is set by openEditorSignedIn and read by the view helpers, so that call must come first in a
 * test. Waiting is done by running the main looper, either until it is idle or until a condition
 * holds through idleUntil. Before each test the FileProvider cache is emptied, and after each test
 * the signed-in account's adverts are deleted from the server.
 */
package cz.obrirel.sbazar;

import static cz.obrirel.sbazar.AppStart.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import cz.obrirel.sbazar.activity.MainActivity;
import cz.obrirel.sbazar.activity.SelectCategoryActivity;
import cz.obrirel.sbazar.loader.BaseSingleAdvertLoader;
import cz.obrirel.sbazar.loader.CreateAdvertLoader;
import cz.obrirel.sbazar.loader.param.AdvertParams;
import cz.obrirel.sbazar.model.Advertisement;
import cz.obrirel.sbazar.model.Photo;
import cz.obrirel.sbazar.model.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * Creating, publishing, editing and keeping drafts of adverts from the app's start, signed in,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditAdvertTest {

    /**
     * Set by openEditorSignedIn. The helpers drawer, png, assertToast and waitForCategoryHint read
     * it, so a test must open the editor before it uses them.
     */
    private MainActivity activity;

    /** FileProvider keeps the first test's files directory, and each test has its own. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is a private static map inside FileProvider. It is reached by reflection and
        // cleared in place, so a lookup in this test cannot pick up an entry made with an earlier
        // test's directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The account's adverts leave the server, so that other tests' public lists stay as they were. */
    @After
    public void deleteServerAdverts() throws Exception {
        // With nobody signed in there is no cookie to send, so an empty array is used and nothing
        // is deleted. Otherwise the first 100 of the account's adverts are fetched, newest edit
        // first.
        JSONArray mine = SbazarApplication.Companion.getSznUser() == null ? new JSONArray()
                : call("GET", "/adverts?limit=100&offset=0&sort=-edit_date", null).getJSONArray("results");
        for (int i = 0; i < mine.length(); i++) {
            // Each listed advert is deleted by its id, and the answer is not checked.
            call("DELETE", "/adverts/" + mine.getJSONObject(i).getLong("id"), null);
        }
    }

    /**
     * Walks all three pages with every optional part used: a calculator price, a refused file, a
     * gallery picture and a camera photo (the camera one is removed), a category picked in two
     * levels, a town from suggestions and a verified, shown phone. It then checks the server copy
     * and the My adverts list.
     */
    @Test
    public void createAndPublish() throws Exception {
        openEditorSignedIn("editor.create@example.cz");
        text(0, R.id.title, "Horské kolo Kellys Spider");
        text(0, R.id.text, "Málo ježděné, 26\" kola.");
        // the price calculator in the action bar, its suffix drawn apart from the text
        ExtendedEditText price = page(0).findViewById(R.id.price);
        price.requestFocus();
        ExtendedEditText calc = activity.getSupportActionBar().getCustomView().findViewById(R.id.calc);
        assertTrue(calc.isShown());
        // The DONE action is what copies the calculator's value into price and hides the
        // calculator, as the three assertions after it check.
        calc.setText("4500");
        calc.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("4500", price.getText().toString());
        assertEquals(" Kč", suffix(price));
        assertFalse(calc.isShown());
        // photos from the gallery and the camera become Photo rows and thumbnails; one is removed
        // (a picked file that is no picture is refused with a message)
        page(0).findViewById(R.id.gallery).performClick();
        // A text file in the cache directory is returned as if picked from the gallery, to reach
        // the refusal path. It adds no thumbnail, which is why the later wait expects one child.
        File notes = new File(activity.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "no picture".getBytes());
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        idleUntil(() -> activity.getString(R.string.photo_missing).equals(ShadowToast.getTextOfLatestToast()));
        page(0).findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("gallery.png", 0xff3366cc))));
        LinearLayout images = page(0).findViewById(R.id.images);
        idleUntil(() -> images.getChildCount() == 1);
        takePhoto(0xffcc3333);
        // Child 0 is the gallery picture and child 1 the camera photo, since takePhoto adds after
        // the gallery one. The positive button confirms the removal.
        images.getChildAt(1).findViewById(R.id.photo_delete).performClick();
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> images.getChildCount() == 1);
        // The removal also drops its local Photo row, so the query over all rows counts 1, not 2.
        assertEquals(1, Photo.getCountByQuery(Photo.class, "1=1"));
        next(0);
        // page 2: the category hinted from the title, then one chosen in the chooser
        TextView category = page(1).findViewById(R.id.magic_selected_category);
        // The hint is ready once the label no longer shows the finding_out text.
        idleUntil(() -> !category.getText().toString().equals(activity.getString(R.string.finding_out)));
        assertEquals("Jízdní kola", category.getText().toString());
        category.performClick();
        Intent choose = shadowOf(activity).getNextStartedActivity();
        // The chooser runs as its own activity, built from the captured intent. Its result code
        // and intent are then handed back to the editor by hand below.
        SelectCategoryActivity chooser = Robolectric.buildActivity(SelectCategoryActivity.class, choose).setup().get();
        // Page 0 of the chooser holds the top-level rows, and page 1 the rows under the one
        // tapped. tapRow matches rows by the start of their text.
        tapRow(chooser, 0, "Dětské zboží");
        tapRow(chooser, 1, "Hračky");
        shadowOf(activity).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("Hračky", category.getText().toString());
        next(1);
        // page 3: the town from the suggestions, the phone verified as on the PIN screen
        chooseTown("Kuř");
        // Three typed letters, then leaving the field, fill in the full town with its region.
        assertEquals("Kuřim, Jihomoravský kraj", ((TextView) page(2).findViewById(R.id.town)).getText().toString());
        // The email field starts filled with the signed-in account name.
        assertEquals("editor.create@example.cz", ((TextView) page(2).findViewById(R.id.emailSend)).getText().toString());
        text(2, R.id.mobil, "+420 777 123 456");
        ((CheckBox) page(2).findViewById(R.id.showMobile)).setChecked(true);
        // The verification goes through the server API, not the PIN screen, with the number
        // written without prefix or spaces.
        verifyPhoneOnServer("777123456");
        // Cleared here so the log check after publishing only sees lines written by this publish.
        ShadowLog.clear();
        next(2);
        idleUntil(() -> shown(FragmentEnum.MESSAGE));
        // the photo went up with the progress bar, the stats event was logged, the message shown
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && ((ProgressDialog) d).getMax() == 1));
        // The stats event for publishing is read from its log tag and must carry category 52 and
        // the chosen town.
        assertTrue(ShadowLog.getLogsForTag("FlurryStats").stream().anyMatch(l -> l.msg.contains("publish {categoryId=52, locality=Kuřim")));
        View message = FragmentEnum.MESSAGE.getFragment().getView();
        assertEquals(activity.getString(R.string.ad_inserted), ((TextView) message.findViewById(R.id.text)).getText().toString());
        JSONObject advert = serverAdvert("Horské kolo Kellys Spider");
        assertEquals(4500, advert.getInt("price"));
        assertEquals(52, advert.getJSONObject("category").getInt("id"));
        assertEquals("Kuřim", advert.getJSONObject("locality").getString("municipality"));
        // showMobile was checked, so the server stores dont_show_phone as false.
        assertFalse(advert.getBoolean("dont_show_phone"));
        assertEquals(1, advert.getJSONArray("images").length());
        // "see my adverts" lists it
        long id = advert.getLong("id");
        // The message's button leads to My adverts, where the new server id must appear.
        message.findViewById(R.id.button).performClick();
        idleUntil(() -> myAdverts().contains(id));
    }

    /**
     * Steps through the form checks in the order the editor applies them, each time reading the
     * latest toast. Each correction moves the error on to the next check.
     */
    @Test
    public void formChecksStopTheUserWithTheirMessages() throws Exception {
        openEditorSignedIn("editor.checks@example.cz");
        next(0);
        assertToast(R.string.enter_ad_title);
        text(0, R.id.title, "Ko");
        next(0);
        assertToast(R.string.check_title_char_count_3);
        text(0, R.id.title, "Dlouhý název inzerátu, který má padesát znaků......");
        next(0);
        assertToast(R.string.check_title_char_count_50);
        text(0, R.id.title, "Kočárek");
        // 1000 NUL characters are turned into 1000 letters a, a description the check_char_count
        // rule rejects.
        text(0, R.id.text, new String(new char[1000]).replace('\0', 'a'));
        next(0);
        assertToast(R.string.check_char_count);
        // An empty description passes, so the next message is about the price.
        text(0, R.id.text, "");
        next(0);
        assertToast(R.string.enter_price);
        // "by agreement" from the calculator's drop-down is a price
        ExtendedEditText price = page(0).findViewById(R.id.price);
        price.requestFocus();
        ExtendedEditText calc = activity.getSupportActionBar().getCustomView().findViewById(R.id.calc);
        // Focusing price opens the calculator with its drop-down already showing.
        assertTrue(calc.isPopupShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the drop-down is laid out
        // Row 1 of the drop-down puts Dohodou into price and leaves no suffix, and the form then
        // accepts it as a price.
        dropDown(calc).performItemClick(1);
        assertEquals("Dohodou", price.getText().toString());
        assertEquals("", suffix(price));
        next(0);
        // Index 1 shows that the first page passed all its checks.
        assertEquals(1, pager().getCurrentItem());
        waitForCategoryHint();
        next(1);
        // going offline on the last page slides in the bar that says so
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back right after the broadcast. The bar's
        // state has already been set by then, because the broadcast is handled during the idle.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertEquals(View.VISIBLE, page(2).findViewById(R.id.no_internet_snackbar).getVisibility());
        // Emptying the prefilled email lets the town check come first.
        text(2, R.id.emailSend, "");
        next(2);
        assertToast(R.string.no_town_entered);
        chooseTown("Blan");
        next(2);
        assertToast(R.string.no_email_entered);
        // An address without a top-level domain, and then one with an underscore in the domain,
        // both give wrong_mail_format.
        text(2, R.id.emailSend, "editor.checks@example");
        next(2);
        assertToast(R.string.wrong_mail_format);
        text(2, R.id.emailSend, "editor.checks@exa_mple.cz");
        next(2);
        assertToast(R.string.wrong_mail_format);
        text(2, R.id.emailSend, "editor.checks@example.cz");
        next(2);
        // A valid address moves the error on to the missing phone.
        assertToast(R.string.no_phone_entered);
        // a subdomain and a longer top-level domain are addresses too
        ShadowToast.reset();
        text(2, R.id.emailSend, "editor.checks@mail.example.info");
        next(2);
        assertToast(R.string.no_phone_entered);
    }

    /**
     * An empty description is sent and the server refuses it. Its reason appears in brackets after
     * the publish_problem_short text, and the editor stays open.
     */
    @Test
    public void publishRefusedByTheServerShowsItsReason() throws Exception {
        openEditorSignedIn("editor.refused@example.cz");
        fillForm("Dětské kolo Galaxy", "", "777 123 457");
        next(2);
        // the stand-in server requires a description
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(activity.getString(R.string.publish_problem_short)));
        assertEquals("Zveřejnění se nezdařilo ( Prosím vyplňte položku. )", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(FragmentEnum.NEW_ADVERT));
    }

    /**
     * Feeds CreateAdvertLoader a refusal with two errors directly, with no UI or server. The
     * result is ERROR carrying the phone error from the second entry, and the user's
     * confirmedMobile flag is cleared.
     */
    @Test
    public void errorsOfARefusalAreReadEachInTurn() throws Exception {
        User user = new User();
        // Starts as true so that the final assertion shows the phone error turned it off.
        user.confirmedMobile = true;
        CreateAdvertLoader loader = new CreateAdvertLoader();
        loader.setParams(new AdvertParams(user, new Advertisement()));
        JSONObject refusal = new JSONObject("{'status_code':422,'errors':[{'error_code':'required','field':'description'},"
                + "{'error_code':'phone_verified_error','field':'phone'}]}");
        BaseSingleAdvertLoader.StatusResult result = loader.mapStruct2Object(refusal);
        assertEquals(BaseSingleAdvertLoader.StatusResult.ResultInfo.ERROR, result.resultInfo);
        assertEquals(BaseSingleAdvertLoader.StatusResult.ErrorCodes.PhoneVerifiedError, result.errorCode);
        assertFalse(user.confirmedMobile);
    }

    /**
     * Publishes an advert with one camera photo and reopens it from My adverts. It then adds two
     * pictures, removes two, fails to remove a third while offline, and saves a new title.
     */
    @Test
    public void editAPublishedAdvert() throws Exception {
        openEditorSignedIn("editor.edit@example.cz");
        fillForm("Lyže Atomic 170 cm", "Sjezdové lyže s vázáním.", "777 123 458");
        takePhoto(0xff33aa33);
        next(2);
        idleUntil(() -> shown(FragmentEnum.MESSAGE));
        long id = serverAdvert("Lyže Atomic 170 cm").getLong("id");
        FragmentEnum.MESSAGE.getFragment().getView().findViewById(R.id.button).performClick();
        ListView mine = myAdvertsList();
        idleUntil(() -> myAdverts().contains(id));
        // myAdverts keeps header and footer rows as -1, so indexOf gives the adapter position that
        // getView expects.
        int row = myAdverts().indexOf(id);
        // getView builds a fresh row for that position, and its edit button is clicked directly.
        mine.getAdapter().getView(row, null, mine).findViewById(R.id.edit).performClick();
        idleUntil(() -> shown(FragmentEnum.NEW_ADVERT));
        // the advert's data and photo come from the server
        View form = FragmentEnum.NEW_ADVERT.getFragment().getView();
        LinearLayout images = form.findViewById(R.id.images);
        // The form is ready when the server's photo is shown and the title field is enabled.
        idleUntil(() -> images.getChildCount() == 1 && ((TextView) form.findViewById(R.id.title)).isEnabled());
        assertEquals("Lyže Atomic 170 cm", ((TextView) form.findViewById(R.id.title)).getText().toString());
        assertEquals("Sjezdové lyže s vázáním.", ((TextView) form.findViewById(R.id.text)).getText().toString());
        // photos added go up at once; the old one and an added one removed are deleted on the server
        for (int i = 1; i <= 2; i++) {
            form.findViewById(R.id.gallery).performClick();
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(png("added" + i + ".png", 0xffaaaa33 + i))));
            // Copied into an effectively final local for the lambda. It is 2 after the first
            // picture and 3 after the second.
            int count = 1 + i;
            idleUntil(() -> images.getChildCount() == count);
        }
        // With the old photo first and the two added ones after it, index 2 is the second added
        // picture. The loop below removes row 0 twice, and the end of the test expects this id to
        // be the one left.
        long kept = call("GET", "/adverts/" + id, null).getJSONObject("result").getJSONArray("images").getJSONObject(2).getLong("id");
        for (int left = 2; left >= 1; left--) {
            // Always row 0: first the old photo, then the first added one, leaving the picture
            // whose id was kept.
            images.getChildAt(0).findViewById(R.id.photo_delete).performClick();
            tapDialogButton(AlertDialog.BUTTON_POSITIVE);
            int count = left;
            idleUntil(() -> images.getChildCount() == count);
        }
        // a removal that fails (no connection) is told, and its progress dialog goes away
        AppStart.withServerUnreachable(() -> {
            images.getChildAt(0).findViewById(R.id.photo_delete).performClick();
            tapDialogButton(AlertDialog.BUTTON_POSITIVE);
            idleUntil(() -> activity.getString(R.string.could_not_delete_picture).equals(ShadowToast.getTextOfLatestToast()));
        });
        // The last dialog is the removal's ProgressDialog, now closed, and the picture row stays.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, images.getChildCount());
        ((TextView) form.findViewById(R.id.title)).setText("Lyže Atomic 170 cm, hůlky");
        // Saving an existing advert shows the same ad_inserted message as publishing a new one.
        form.findViewById(R.id.save).performClick();
        idleUntil(() -> shown(FragmentEnum.MESSAGE));
        assertEquals(activity.getString(R.string.ad_inserted),
                ((TextView) FragmentEnum.MESSAGE.getFragment().getView().findViewById(R.id.text)).getText().toString());
        JSONObject advert = call("GET", "/adverts/" + id, null).getJSONObject("result");
        assertEquals("Lyže Atomic 170 cm, hůlky", advert.getString("name"));
        assertEquals(1, advert.getJSONArray("images").length());
        assertEquals(kept, advert.getJSONArray("images").getJSONObject(0).getLong("id"));
    }

    /**
     * Leaves the editor three ways after typing a title, each keeping a local draft. It then opens
     * and leaves it without typing, which must keep no fourth draft.
     */
    @Test
    public void touchedDraftsAreKeptAndUntouchedOnesDropped() throws Exception {
        openEditorSignedIn("editor.drafts@example.cz");
        // left through the drawer
        text(0, R.id.title, "Koncept přes menu");
        // Item 1 leads to My adverts, and the draft must be both stored and listed there.
        drawer(1);
        idleUntil(() -> drafts().contains("Koncept přes menu") && listed().stream().anyMatch(a -> a != null && "Koncept přes menu".equals(a.title)));
        // left with Back
        drawer(3);
        idleUntil(() -> shown(FragmentEnum.NEW_ADVERT));
        text(0, R.id.title, "Koncept tlačítkem zpět");
        // Back from the editor goes to My adverts and keeps the draft.
        activity.onBackPressed();
        idleUntil(() -> shown(FragmentEnum.PRIVATE_LIST) && drafts().contains("Koncept tlačítkem zpět"));
        // the app paused
        drawer(3);
        idleUntil(() -> shown(FragmentEnum.NEW_ADVERT));
        text(0, R.id.title, "Koncept při pauze");
        // Pausing alone must store the draft, which is checked at once without idling. Resuming
        // returns the activity to its running state for the next step.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        assertTrue(drafts().contains("Koncept při pauze"));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        // an untouched new draft is dropped
        drawer(3);
        idleUntil(() -> shown(FragmentEnum.NEW_ADVERT));
        drawer(1);
        idleUntil(() -> shown(FragmentEnum.PRIVATE_LIST));
        // Only the three titled drafts are stored, because the untouched form added none.
        assertEquals(3, drafts().size());
        // Once loaded, the list also shows exactly three entries without a server id.
        idleUntil(() -> listed().stream().filter(a -> a != null && a.advertId == 0).count() == 3);
    }

    // ------------------------------------------------------------------ helpers

    private void openEditorSignedIn(String account) {
        // With nobody signed in, the first drawer(3) brings up the login dialog, and the account
        // name goes into its text field.
        activity = AppStart.launch();
        drawer(3);
        AlertDialog login = latestDialog();
        ((EditText) login.findViewById(android.R.id.edit)).setText(account);
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shown(FragmentEnum.NEW_ADVERT));
    }

    /** Taps a drawer item; the drawer then finishes closing. */
    private void drawer(int position) {
        // The drawer is opened and closed with animation off, so no animation is left pending. The
        // item is clicked with its position also passed as its id.
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(GravityCompat.START, false);
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
        drawerLayout.closeDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the three pages with a price of 1000, the hinted category and Brno, the phone verified. */
    private void fillForm(String title, String text, String phone) throws Exception {
        // Page 1 is filled and left first, then page 2 once its category hint has arrived, then
        // page 3.
        text(0, R.id.title, title);
        text(0, R.id.text, text);
        text(0, R.id.price, "1000");
        next(0);
        waitForCategoryHint();
        next(1);
        chooseTown("Brn");
        text(2, R.id.mobil, phone);
        // The phone is verified on the server with the same text that was typed into the field.
        verifyPhoneOnServer(phone);
    }

    private void waitForCategoryHint() {
        // Blocks until the category label on page 2 stops showing the finding_out text.
        TextView category = page(1).findViewById(R.id.magic_selected_category);
        idleUntil(() -> !category.getText().toString().equals(activity.getString(R.string.finding_out)));
    }

    private void chooseTown(String typed) {
        AutoCompleteTextView town = page(2).findViewById(R.id.town);
        town.requestFocus();
        town.setText(typed);
        // Waits until the adapter holds at least one suggestion for the typed prefix.
        idleUntil(() -> town.getAdapter().getCount() > 0);
        page(2).findViewById(R.id.mobil).requestFocus(); // leaving the field takes the first suggestion
    }

    /** The camera is started and answered with a photo written where it was asked to. */
    private void takePhoto(int color) throws Exception {
        View form = FragmentEnum.NEW_ADVERT.getFragment().getView();
        form.findViewById(R.id.camera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app chooses where the photo goes through EXTRA_OUTPUT, and the PNG bytes are written
        // there before the result is sent.
        try (OutputStream out = activity.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(png("camera.png", color).toPath()));
        }
        LinearLayout images = form.findViewById(R.id.images);
        // Counted before the result, so the wait expects exactly one more thumbnail.
        int shown = images.getChildCount();
        // The result carries no data intent, so the picture can only come from the output URI
        // written above.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        idleUntil(() -> images.getChildCount() == shown + 1);
    }

    private View page(int position) {
        // The position is used as the child index within the pager.
        return pager().getChildAt(position);
    }

    private ViewPager pager() {
        return FragmentEnum.NEW_ADVERT.getFragment().getView().findViewById(R.id.viewpager_edit_form);
    }

    private void next(int position) {
        // Clicks the page's next button, then idles so the page change or the error toast has
        // happened before returning.
        page(position).findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void text(int position, int id, String text) {
        ((TextView) page(position).findViewById(id)).setText(text);
    }

    private void assertToast(int message) {
        // Only the latest toast is compared, so an earlier toast with the same text also satisfies
        // it.
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static ListPopupWindow dropDown(AutoCompleteTextView field) throws Exception {
        // Reads the private mPopup of the framework AutoCompleteTextView, the ListPopupWindow
        // holding the drop-down rows, so a row can be clicked by position.
        Field f = AutoCompleteTextView.class.getDeclaredField("mPopup");
        f.setAccessible(true);
        return (ListPopupWindow) f.get(field);
    }

    private static String suffix(ExtendedEditText field) throws Exception {
        // The suffix is kept in mSuffix rather than in the field's text, so it is read by
        // reflection.
        Field f = ExtendedEditText.class.getDeclaredField("mSuffix");
        f.setAccessible(true);
        return (String) f.get(field);
    }

    /** Taps the row of the chooser's page that starts with the text. */
    private static void tapRow(SelectCategoryActivity chooser, int page, String text) {
        // Each page of the chooser's pager is a ListView, and rowTexts gives its rows' texts in
        // adapter order.
        ListView list = (ListView) ((ViewPager) chooser.findViewById(R.id.viewpager)).getChildAt(page);
        List<String> rows = AppStart.rowTexts(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(text)) {
                // The first row whose text starts with the given one is clicked, through a fresh
                // view from getView for that position.
                list.getAdapter().getView(i, null, list).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // With no match the test fails, naming the rows it did find.
        throw new AssertionError(text + " not in " + rows);
    }

    private ListView myAdvertsList() {
        idleUntil(() -> shown(FragmentEnum.PRIVATE_LIST));
        return FragmentEnum.PRIVATE_LIST.getFragment().getView().findViewById(R.id.main_list);
    }

    /** The adverts "My adverts" lists, its header and footer rows as nulls. */
    private List<Advertisement> listed() {
        // Every adapter position gets an entry, so indexes in the result equal list positions.
        ListView list = myAdvertsList();
        List<Advertisement> adverts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            adverts.add(item instanceof Advertisement ? (Advertisement) item : null);
        }
        return adverts;
    }

    /** The server ids of the adverts "My adverts" lists. */
    private List<Long> myAdverts() {
        List<Long> ids = new ArrayList<>();
        // -1 marks header and footer rows, so indexOf still returns list positions.
        listed().forEach(a -> ids.add(a == null ? -1 : a.advertId));
        return ids;
    }

    /** The titles of the drafts kept on the device. */
    private static List<String> drafts() {
        List<String> titles = new ArrayList<>();
        // Local rows with advertId 0, that is, adverts without a server id.
        for (Advertisement a : Advertisement.getByQuery(Advertisement.class, "advertId=0")) {
            titles.add(a.title);
        }
        return titles;
    }

    /** The signed-in user's advert of that title as the server holds it. */
    private static JSONObject serverAdvert(String title) throws Exception {
        // Searches the first 100 adverts, newest edit first, for an exact name match, then fetches
        // that advert in full.
        JSONArray mine = call("GET", "/adverts?limit=100&offset=0&sort=-edit_date", null).getJSONArray("results");
        for (int i = 0; i < mine.length(); i++) {
            if (title.equals(mine.getJSONObject(i).getString("name"))) {
                return call("GET", "/adverts/" + mine.getJSONObject(i).getLong("id"), null).getJSONObject("result");
            }
        }
        throw new AssertionError(title + " not on the server");
    }

    private File png(String name, int color) throws Exception {
        // A 64 by 48 picture of one solid color, written to the cache directory under the given
        // name.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The signed-in user verifies the phone with the stand-in server's PIN, as on the PIN screen. */
    private static void verifyPhoneOnServer(String phone) throws Exception {
        // The first request asks the server to send a PIN to the phone.
        call("POST", "/phones/verification", new JSONObject().put("phone", phone));
        // startServer gives the running server, whose outbox holds the messages sent. The last one
        // is taken as the PIN just requested.
        List<String> sent = StandInServer.outbox(AppStart.startServer());
        // The digits after PIN and a space are taken as the code.
        Matcher pin = Pattern.compile("PIN (\\d+)").matcher(sent.get(sent.size() - 1));
        assertTrue(pin.find());
        // The second request sends the code back for the same phone.
        call("POST", "/phones/verification", new JSONObject().put("phone", phone).put("pin", pin.group(1)));
    }

    /** A call to the stand-in server as the signed-in user; returns the JSON answer. */
    private static JSONObject call(String method, String path, JSONObject body) throws Exception {
        cz.obrirel.auth.SznUser user = SbazarApplication.Companion.getSznUser();
        // The server base comes from the sbazar.server system property, with /api/v1 put before
        // each path.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("sbazar.server") + "/api/v1" + path).openConnection();
        connection.setRequestMethod(method);
        // The ds cookie holds the user id and the URL-encoded account name, separated by a colon.
        connection.setRequestProperty("Cookie", "ds=" + user.getUserId() + ":" + URLEncoder.encode(user.getAccountName(), "UTF-8"));
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request. Codes below 400 are read from the input stream, and
        // 400 and above from the error stream.
        try (InputStream in = connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream()) {
            // A missing error stream or an empty body yields an empty JSONObject, as for a DELETE
            // with no answer.
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        }
    }

    private static AlertDialog latestDialog() {
        // Waits until a dialog exists and is showing, then casts it to the androidx AlertDialog
        // used for login.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the app's confirmation dialog. */
    private static void tapDialogButton(int which) {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // The confirmation dialog is cast to the framework android.app.AlertDialog, unlike the
        // androidx one in latestDialog. Idling lets the button's action, and any dialog it opens,
        // run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shown(FragmentEnum fragmentEnum) {
        Fragment fragment = fragmentEnum.getFragment();
        // A fragment counts as shown only when it exists, is added, is not detached and has a
        // view, so one not yet created is not shown.
        return fragment != null && fragment.isAdded() && !fragment.isDetached() && fragment.getView() != null;
    }
}
