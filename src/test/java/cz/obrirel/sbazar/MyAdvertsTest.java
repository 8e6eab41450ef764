/*
 * Drives the "my adverts" screen of MainActivity end to end. Each test launches the app through
 * AppStart, signs in a fresh account through the login dialog, seeds that account's adverts on the
 * server over HTTP and its drafts in the local database, then opens the list from the drawer and
 * taps its cards. The private helpers form two groups. The first holds user steps: signing in,
 * opening the list, waiting for its first page, and building card views. The second holds setup
 * calls that reach the server named by the sbazar.server system property, authenticated by the
 * account's cookie. signIn stores the account in signedIn, which the @After method needs to remove
 * that account's server adverts; a test that never calls signIn skips that cleanup.
 */
package cz.obrirel.sbazar;

import static cz.obrirel.sbazar.AppStart.idleUntil;
import static cz.obrirel.sbazar.AppStart.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import cz.obrirel.auth.SznUser;
import cz.obrirel.sbazar.activity.MainActivity;
import cz.obrirel.sbazar.adapter.PrivateListAdapter;
import cz.obrirel.sbazar.loader.BaseSingleAdvertLoader;
import cz.obrirel.sbazar.model.Advertisement;
import cz.obrirel.sbazar.model.Photo;
import cz.obrirel.sbazar.model.User;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * "My adverts" from the app's start against the stand-in server. Each test signs in an account of
 * its own and gives it its adverts on the server (by HTTP, as setup) and its local drafts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyAdvertsTest {

    /**
     * The one phone number used for verification, for created adverts and for completed drafts, so
     * the server sees the same verified phone everywhere.
     */
    private static final String PHONE = "+420777123456";
    private MainActivity activity;
    private ListView list;
    private SznUser signedIn;

    /** Takes the account's adverts off the server again, so the public list is as other tests expect it. */
    @After
    public void deleteServerAdverts() throws Exception {
        // With no signed-in account the loop runs zero times. Otherwise every advert of the
        // account, up to 100, is deleted one by one by its server id.
        JSONArray adverts = signedIn == null ? new JSONArray() : json("GET", "/adverts?limit=100", signedIn, null).getJSONArray("results");
        for (int i = 0; i < adverts.length(); i++) {
            json("DELETE", "/adverts/" + adverts.getJSONObject(i).getLong("id"), signedIn, null);
        }
    }

    @Test
    public void accountWithoutAdvertsSeesTheEmptyState() throws Exception {
        activity = AppStart.launch();
        openMyAdverts();
        // The account is signed in from the login dialog that opening the list brings up, not from
        // the drawer header.
        fillLogin("mine.empty@example.cz");
        waitForList();
        // The empty state is one row with the no-adverts text followed by an empty footer row.
        assertEquals(List.of(activity.getString(R.string.you_have_no_ads) + " |", ""), rowTexts(list));

        // the empty state's row, recycled for an advert appended after it, is not taken for a card
        View placeholder = card(0);
        PrivateListAdapter adapter = (PrivateListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The draft is saved, then read back from the database by its local id so the adapter
        // holds a stored Advertisement.
        adapter.add(Advertisement.getByQuery(Advertisement.class, "id=" + saveDraft("Koncept", false).id.getId()).get(0));
        // The recycled view must be filled as a card showing the draft's text, not kept as the
        // placeholder.
        assertTrue(((TextView) adapter.getView(1, placeholder, list).findViewById(R.id.text)).getText().toString().contains("Koncept"));
    }

    @Test
    public void listShowsDraftsFirstThenServerAdvertsWithStatusLinesAndLoadsTheNextPage() throws Exception {
        activity = AppStart.launch();
        SznUser user = signIn("mine.list@example.cz");
        verifyPhone(user);
        // Prices are 100×i. Advert 36 uses another e-mail address, 35 is switched inactive, and 34
        // gets a photo, giving three different status lines.
        for (int i = 1; i <= 36; i++) {
            long id = createOnServer(user, "Inzerát " + i, 100 * i, i == 36 ? "jiny@example.cz" : user.getAccountName());
            if (i == 35) {
                json("POST", "/adverts/status", user, new JSONObject().put("ids", new JSONArray().put(id)).put("status_active", 0));
            } else if (i == 34) {
                upload(user, id);
            }
        }
        saveDraft("Starší koncept", false);
        // The pause gives the two drafts distinct timestamps, so their order (newer first) is
        // fixed.
        Thread.sleep(5);
        saveDraft("Novější koncept", false);

        openMyAdverts();
        waitForList();
        List<String> rows = rowTexts(list);
        // 2 drafts, then 35 of the 36 server adverts on the first page, then the footer. Index 2
        // is advert 36, so index 36 is advert 2 at 200 Kč.
        assertEquals(2 + 35 + 1, rows.size());
        assertTrue(rows.get(0), rows.get(0).matches("50 \\| Kč \\| \\d\\d\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d \\| Brno \\| Novější koncept \\| Koncept \\| Zveřejnit .*"));
        assertTrue(rows.get(1), rows.get(1).contains("| Starší koncept | Koncept |"));
        assertTrue(rows.get(2), rows.get(2).matches("3,600 \\| Kč \\| .* \\| Brno \\| Inzerát 36 +\\| Čeká na potvrzení e-mailu \\| Nezveřejněno \\| Zveřejnit .*"));
        assertTrue(rows.get(3), rows.get(3).matches("3,500 \\| Kč \\| .* \\| Brno \\| Inzerát 35 +\\| Nezveřejněno \\| Zveřejnit .*"));
        assertTrue(rows.get(4), rows.get(4).matches("3,400 \\| Kč \\| .* \\| Brno \\| Inzerát 34 +\\| Zobrazeno ještě 29 dní \\| Skrýt .*"));
        assertTrue(rows.get(36), rows.get(36).startsWith("200 | Kč"));
        assertEquals(activity.getString(R.string.load_next) + " |", rows.get(37));
        // the server's photo on the card with one, none on the card without, also on a card recycled
        // for the one without while the photo's task runs
        View recycled = card(4);
        list.getAdapter().getView(5, recycled, list);
        View withPhoto = card(4);
        idleUntil(() -> withPhoto.findViewById(R.id.image_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, card(5).findViewById(R.id.image_layout).getVisibility());
        assertEquals(View.GONE, recycled.findViewById(R.id.image_layout).getVisibility());

        // Load-next on the footer brings in advert 1: 2 + 36 + 1 rows. The footer then reads
        // no-more-ads.
        card(list.getCount() - 1).findViewById(R.id.button_refresh).performClick();
        idleUntil(() -> list.getCount() == 2 + 36 + 1);
        rows = rowTexts(list);
        assertTrue(rows.get(37), rows.get(37).startsWith("100 | Kč"));
        assertEquals(activity.getString(R.string.no_more_ads) + " |", rows.get(38));
    }

    @Test
    public void publishButtonSwitchesTheAdvertOnTheServer() throws Exception {
        activity = AppStart.launch();
        SznUser user = signIn("mine.publish@example.cz");
        verifyPhone(user);
        createOnServer(user, "Zapínaný", 700, user.getAccountName());
        createOnServer(user, "Neověřený e-mail", 800, "neovereny@example.cz");
        saveDraft("Nedokončený", false);
        // The draft gets a photo and everything publishing needs, so only it can reach the server
        // among the drafts.
        Advertisement finished = complete(saveDraft("Dokončený koncept", true), "Dokončený", user);
        finished.finished = finished.upload = true; // as the editor leaves it when its publishing failed
        finished.save();
        openMyAdverts();
        waitForList();

        // Cards are drafts newest first (finished, then unfinished), then server adverts newest
        // first ("Neověřený e-mail", then "Zapínaný" at 3).
        Button publish = card(3).findViewById(R.id.publish);
        assertEquals(activity.getString(R.string.unpublish), publish.getText().toString());
        // hiding it fails on the network: the advert stays active, as on the server
        AppStart.withServerUnreachable(() -> {
            publish.performClick();
            idleUntil(() -> activity.getString(R.string.unpublished_fail).equals(ShadowToast.getTextOfLatestToast()));
        });
        assertTrue(rowTexts(list).get(3).contains("| Zobrazeno ještě 29 dní | Skrýt |"));
        // The same button object from the earlier card(3) view is clicked. The row is checked
        // through fresh views because the list rebuilds them.
        publish.performClick();
        idleUntil(() -> "inactive".equals(serverAdvert(user, "Zapínaný").optString("status")));
        idleUntil(() -> rowTexts(list).get(3).contains("| Nezveřejněno | Zveřejnit |"));
        card(3).findViewById(R.id.publish).performClick();
        idleUntil(() -> "active".equals(serverAdvert(user, "Zapínaný").optString("status")));
        idleUntil(() -> rowTexts(list).get(3).contains("| Zobrazeno ještě 29 dní | Skrýt |"));

        Button unverified = card(2).findViewById(R.id.publish);
        // An advert whose e-mail is not the verified account's cannot be published from the card:
        // its button is disabled.
        assertFalse(unverified.isEnabled());
        assertEquals(activity.getString(R.string.publish), unverified.getText().toString());

        card(1).findViewById(R.id.publish).performClick();
        assertEquals(activity.getString(R.string.advert_not_yet_finished), ShadowToast.getTextOfLatestToast());

        // the finished draft is created on the server with its photo, once, and no progress stays up
        // (the card reads "Skrýt" once the advert is created, before its photo is sent)
        card(0).findViewById(R.id.publish).performClick();
        // The row turns to "Skrýt" once the advert exists on the server. Waiting also for no
        // dialog to show covers the photo upload that follows.
        idleUntil(() -> rowTexts(list).get(0).contains("| Skrýt |")
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // Exactly one image on the server shows the photo was sent once.
        assertEquals(1, serverAdvert(user, "Dokončený").getJSONArray("images").length());
    }

    @Test
    public void publishingWhosePhotosAllHaveServerIdsFinishes() throws Exception {
        activity = AppStart.launch();
        SznUser user = signIn("mine.uploaded@example.cz");
        verifyPhone(user);
        Advertisement draft = complete(saveDraft("Nahraný", true), "Nahraný", user);
        draft.save();
        List<Photo> photos = Photo.getByQuery(Photo.class, "advertId=" + draft.id);
        // A server id of 7 on the only photo marks it as uploaded already, so the upload step has
        // nothing to send.
        photos.get(0).photoId = 7;
        photos.get(0).save();
        List<String> done = new ArrayList<>();
        PublishHelper.IAdvertPublishCallback callback = new PublishHelper.IAdvertPublishCallback() {
            public void onFinish(BaseSingleAdvertLoader.StatusResult result) {
                done.add("finished");
            }

            public void onFail(BaseSingleAdvertLoader.StatusResult result) {
                done.add("failed");
            }
        };
        // Both publishing paths report to the same callback. Two "finished" entries and no dialog
        // left showing are the expected outcome.
        PublishHelper.uploadPhotosAsync(photos, activity, draft, callback, User.getUser(), null);
        PublishHelper.publishAdvert_old(activity, draft, callback);
        idleUntil(() -> done.size() == 2);
        assertEquals(List.of("finished", "finished"), done);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void deleteConfirmsThenDeletesOnTheServerOrLocallyAndShowsAFailure() throws Exception {
        activity = AppStart.launch();
        SznUser user = signIn("mine.delete@example.cz");
        verifyPhone(user);
        long kept = createOnServer(user, "Smazaný jinde", 300, user.getAccountName());
        createOnServer(user, "Mazaný", 400, user.getAccountName());
        // Cards are the draft, then "Mazaný", then "Smazaný jinde"; deleting index 1 removes the
        // server advert.
        Advertisement draft = saveDraft("Mazaný koncept", true);
        openMyAdverts();
        waitForList();

        card(1).findViewById(R.id.delete).performClick();
        confirmDelete();
        idleUntil(() -> list.getCount() == 3);
        assertNull(serverAdvert(user, "Mazaný"));

        // Deleting the local draft must remove its photo rows and the advert row from the
        // database.
        card(0).findViewById(R.id.delete).performClick();
        confirmDelete();
        idleUntil(() -> list.getCount() == 2);
        assertEquals(0, Photo.getCountByQuery(Photo.class, "advertId=" + draft.id.getId()));
        assertEquals(0, Advertisement.getCountByQuery(Advertisement.class, "id=" + draft.id.getId()));

        // The advert is deleted on the server behind the app's back, so the app's delete of card 0
        // fails. The error toast shows and the list keeps its 2 rows.
        json("DELETE", "/adverts/" + kept, user, null);
        card(0).findViewById(R.id.delete).performClick();
        confirmDelete();
        idleUntil(() -> activity.getString(R.string.error_deleting_ad).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getCount());
    }

    @Test
    public void editOpensTheEditorWithTheAdvert() throws Exception {
        activity = AppStart.launch();
        SznUser user = signIn("mine.edit@example.cz");
        verifyPhone(user);
        createOnServer(user, "Upravovaný", 500, user.getAccountName());
        openMyAdverts();
        waitForList();

        card(0).findViewById(R.id.edit).performClick();
        idleUntil(() -> shown(FragmentEnum.NEW_ADVERT));
        assertEquals(activity.getString(R.string.ad_edit), activity.getSupportActionBar().getTitle().toString());
        EditText title = FragmentEnum.NEW_ADVERT.getFragment().getView().findViewById(R.id.title);
        idleUntil(() -> "Upravovaný".equals(title.getText().toString()));
        // a pause (the account has no town of its own) keeps the advert's town, which the save sends
        TextView phone = FragmentEnum.NEW_ADVERT.getFragment().getView().findViewById(R.id.mobil);
        // The phone field is filled only from the server's detail, so this waits until the form
        // holds the loaded advert.
        idleUntil(() -> phone.length() > 0); // the server's detail has filled the form
        // Pausing and resuming must keep the advert's own town, since the account has none to fall
        // back on.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        FragmentEnum.NEW_ADVERT.getFragment().getView().findViewById(R.id.save).performClick();
        // The wait ends on either outcome, so the assert that follows fails fast if the save
        // stopped at the no-town toast.
        idleUntil(() -> shown(FragmentEnum.MESSAGE) || activity.getString(R.string.no_town_entered).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(FragmentEnum.MESSAGE));
        // The server still holds locality 5001 after the save, the town the advert was created
        // with.
        assertEquals(5001, serverAdvert(user, "Upravovaný").getJSONObject("locality").getInt("entity_id"));
    }

    @Test
    public void shareLoadsTheDetailAndStartsTheShareIntent() throws Exception {
        activity = AppStart.launch();
        SznUser user = signIn("mine.share@example.cz");
        verifyPhone(user);
        long id = createOnServer(user, "Sdílený", 600, user.getAccountName());
        saveDraft("Nesdílený koncept", false);
        openMyAdverts();
        waitForList();

        // Card 0 is the local draft, which has nothing published to share.
        card(0).findViewById(R.id.share).performClick();
        assertEquals(activity.getString(R.string.cannot_share_unpublished), ShadowToast.getTextOfLatestToast());

        card(1).findViewById(R.id.share).performClick();
        Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent that made the wait succeed, since
        // getNextStartedActivity consumes it.
        idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        Intent chooser = started[0];
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text must end in the advert's detail path with its server id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/mine-share/detail/" + id + "-sdileny"));
        assertEquals("Sdílený", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    // ---- the user's steps

    /** Signs in from the drawer's account header through the sign-in stand-in's dialog; waits for the profile. */
    private SznUser signIn(String account) {
        // activeAccount is the drawer header's account entry; tapping it opens the login dialog
        // fillLogin fills.
        activity.findViewById(R.id.activeAccount).performClick();
        fillLogin(account);
        // Sign-in completes in two steps: the application gets its SznUser, then the local User
        // record is updated to the same user id.
        idleUntil(() -> SbazarApplication.Companion.getSznUser() != null);
        SznUser user = signedIn = SbazarApplication.Companion.getSznUser();
        idleUntil(() -> User.getUser().uboxId == user.getUserId());
        return user;
    }

    private static void fillLogin(String account) {
        // The dialog appears asynchronously, so the wait is for an AlertDialog that is both the
        // latest and showing.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(android.R.id.edit)).setText(account);
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Drawer "Moje inzeráty". */
    private void openMyAdverts() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        // the item's listener starts the drawer's closing slide; no frames are drawn here, so it ends at once
        drawer.closeDrawer(GravityCompat.START, false);
    }

    /** Waits until the list has its first page: the footer shows its button or text, or the empty state shows. */
    private void waitForList() {
        idleUntil(() -> shown(FragmentEnum.PRIVATE_LIST));
        list = FragmentEnum.PRIVATE_LIST.getFragment().getView().findViewById(R.id.main_list);
        // There are three ways the first page ends. The footer shows its load-next button, or the
        // footer shows its no-more text, or there is only the empty-state row (price -100) plus
        // the footer.
        idleUntil(() -> footerShows(R.id.button_refresh) || footerShows(R.id.no_other_adverts)
                || list.getCount() == 2 && ((Advertisement) list.getItemAtPosition(0)).price == -100);
    }

    private boolean footerShows(int id) {
        // The footer is the last adapter position; the check builds a fresh view for it and reads
        // one child's visibility.
        return card(list.getCount() - 1).findViewById(id).getVisibility() == View.VISIBLE;
    }

    private View card(int position) {
        // Passing null as convertView builds a new view each call, so two calls for one position
        // give independent views.
        return list.getAdapter().getView(position, null, list);
    }

    private void confirmDelete() {
        // The delete confirmation is a platform AlertDialog, unlike the androidx login dialog.
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.really_delete_ad), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static boolean shown(FragmentEnum fragmentEnum) {
        Fragment fragment = fragmentEnum.getFragment();
        // All four conditions are needed: the enum may hold a fragment that is not added, is
        // detached, or has not created its view yet.
        return fragment != null && fragment.isAdded() && !fragment.isDetached() && fragment.getView() != null;
    }

    // ---- setup: local drafts, and the account's data on the stand-in server by HTTP

    /** A draft as the editor leaves it: local only (advertId 0), of the signed-in user. */
    private static Advertisement saveDraft(String text, boolean withPhoto) throws Exception {
        Advertisement draft = new Advertisement();
        // The draft belongs to the local user record, so it appears only after sign-in has set
        // that record.
        draft.userId = User.getUser().userId;
        draft.text = text;
        draft.price = 50;
        draft.localityName = "Brno, Brno-město";
        // Saving first gives the draft its id, which the photo below needs as its advertId.
        draft.save();
        if (withPhoto) {
            Photo photo = new Photo();
            photo.advertId = draft.id;
            photo.data = photo();
            photo.save();
        }
        return draft;
    }

    private static byte[] photo() throws Exception {
        // The PNG is read from the test classpath and used both as draft photos and as server
        // uploads.
        return MyAdvertsTest.class.getResourceAsStream("/standin/server/photos/red.png").readAllBytes();
    }

    private static JSONObject http(String method, String path, SznUser user, String type, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("sbazar.server") + "/api/v1" + path).openConnection();
        connection.setRequestMethod(method);
        // The server identifies the account by the ds cookie: user id, a colon, then the
        // URL-encoded account name.
        connection.setRequestProperty("Cookie", "ds=" + user.getUserId() + ":" + URLEncoder.encode(user.getAccountName(), "UTF-8"));
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        // Status codes of 400 and above are read from the error stream, so a failed call returns
        // the server's error body instead of throwing.
        InputStream in = connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
        String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        // An empty or missing body becomes an empty JSONObject, so DELETE calls and bodiless
        // errors still return something parseable.
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private static JSONObject json(String method, String path, SznUser user, JSONObject body) throws Exception {
        return http(method, path, user, "application/json", body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Verifies PHONE for the account with the PIN the server prints as its SMS. */
    private static void verifyPhone(SznUser user) throws Exception {
        // System.out is swapped for a buffer only during the verification request, and restored in
        // finally even if the request throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            json("POST", "/phones/verification", user, new JSONObject().put("phone", PHONE));
        } finally {
            System.setOut(out);
        }
        // The PIN is taken from the first "PIN <digits>" in what was printed, then sent back with
        // the same phone to confirm it.
        Matcher pin = Pattern.compile("PIN (\\d+)").matcher(printed.toString());
        assertTrue(pin.find());
        json("POST", "/phones/verification", user, new JSONObject().put("phone", PHONE).put("pin", pin.group(1)));
    }

    /** Fills in what publishing needs: title, category, the account's contacts and a town. */
    private static Advertisement complete(Advertisement draft, String title, SznUser user) {
        draft.title = title;
        // Category 13 and locality 5001 of type municipality are the same values createOnServer
        // sends, so drafts and server adverts look alike.
        draft.categoryId = 13;
        draft.email = user.getAccountName();
        draft.mobile = PHONE;
        draft.localityId = 5001;
        draft.localityType = "municipality";
        return draft;
    }

    private static long createOnServer(SznUser user, String name, int price, String email) throws Exception {
        // Passing an e-mail other than the account's gives an advert that waits for e-mail
        // confirmation.
        return json("POST", "/adverts", user, new JSONObject().put("category_id", 13).put("name", name)
                .put("description", name).put("price", price).put("email", email).put("phone", PHONE)
                .put("terms_of_use", true).put("locality", new JSONObject().put("entity_id", 5001)
                        .put("entity_type", "municipality"))).getLong("id");
    }

    private static void upload(SznUser user, long advertId) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The multipart body is built by hand with the boundary "xx". The headers are encoded as
        // ISO-8859-1 so each character is one byte around the raw PNG.
        body.write("--xx\r\nContent-Disposition: form-data; name=\"file\"; filename=\"image\"\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        body.write(photo());
        body.write("\r\n--xx--\r\n".getBytes(StandardCharsets.ISO_8859_1));
        http("POST", "/adverts/" + advertId + "/images", user, "multipart/form-data; boundary=xx", body.toByteArray());
    }

    /** The account's advert of that name on the server, or null. */
    private static JSONObject serverAdvert(SznUser user, String name) {
        // Checked exceptions become AssertionError so this can be called inside idleUntil
        // conditions, which cannot throw them.
        try {
            JSONArray adverts = json("GET", "/adverts?limit=100", user, null).getJSONArray("results");
            for (int i = 0; i < adverts.length(); i++) {
                if (adverts.getJSONObject(i).getString("name").equals(name)) {
                    return adverts.getJSONObject(i);
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
