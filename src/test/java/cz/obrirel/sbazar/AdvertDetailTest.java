/*
 * Robolectric tests that launch the app, tap a card in the public list to open
 * AdvertDetailActivity, and then check the detail's fields, gallery, grid, dialing, sharing, the
 * seller's other adverts, the reply form and the stat saved on leaving. openDetail sets the shared
 * fields main and detailIntent, and advertId and the result hand-off read them later, so every
 * test calls it first. Robolectric only records started activities, so each test builds them from
 * the recorded intent and hands results back with receiveResult. Every wait runs the main looper
 * until a condition holds.
 */
package cz.obrirel.sbazar;

import static cz.obrirel.sbazar.AppStart.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.viewpager.widget.ViewPager;

import cz.obrirel.sbazar.activity.AdvertDetailActivity;
import cz.obrirel.sbazar.activity.GalleryActivity;
import cz.obrirel.sbazar.activity.GalleryGridActivity;
import cz.obrirel.sbazar.activity.MainActivity;
import cz.obrirel.sbazar.activity.SendMessageActivity;
import cz.obrirel.sbazar.adapter.PhotoListAdapter;
import cz.obrirel.sbazar.cache.MemoryBasedPictureCache;
import cz.obrirel.sbazar.model.Photo;
import cz.obrirel.sbazar.model.PublicAdvert;
import cz.obrirel.sbazar.model.Stat;
import cz.obrirel.sbazar.model.User;

import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;
import standin.server.StandInServer;

/**
 * Advert detail, its photos, call, share, the seller's other adverts and the reply, from the app's
 * start against the stand-in server. Eva Malá's wardrobe (five photos) is her only advert.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertDetailTest {

    /**
     * Matched with contains against each card's row text, so the first card whose text includes
     * this title is opened.
     */
    private static final String WARDROBE = "Šatní skříň s posuvnými dveřmi";

    /**
     * Set by openDetail. The other-adverts test hands the detail's result back to main.
     */
    private MainActivity main;
    /**
     * The intent main started the detail with. The advert travels in it as the serializable extra
     * "object".
     */
    private Intent detailIntent;

    @Test
    public void cardOpensTheDetailWithItsPhotosAndSeller() {
        AdvertDetailActivity detail = openDetail(WARDROBE);
        assertEquals(WARDROBE, text(detail, R.id.title));
        // Formatted with the run's default number format, so the check holds whatever grouping the
        // locale uses.
        assertEquals(NumberFormat.getNumberInstance().format(3000), text(detail, R.id.price_value));
        assertEquals("Eva Malá", text(detail, R.id.contact_name));
        // Only the form dd.mm.yyyy is checked, not a fixed date.
        assertTrue(text(detail, R.id.date).matches("\\d\\d\\.\\d\\d\\.\\d{4}"));
        assertEquals("Kladno", text(detail, R.id.location));
        assertEquals("Dub, šířka 180 cm, zrcadlo na dveřích.", text(detail, R.id.text));
        ViewGroup thumbs = detail.findViewById(R.id.small_image_container);
        // Two photo thumbnails plus a third tile that shows the photo count.
        assertEquals(3, thumbs.getChildCount());
        assertEquals("5 fotek", text(thumbs.getChildAt(2), R.id.image_next_text));
        // Needs waitFor, not idleUntil: the images arrive only once the looper clock has moved on.
        waitFor(() -> hasBitmap(detail.findViewById(R.id.imagedetail))
                && hasBitmap(thumbs.getChildAt(0).findViewById(R.id.image))
                && hasBitmap(thumbs.getChildAt(1).findViewById(R.id.image)));
        // The notice shows only after the seller's other adverts have been loaded and found empty.
        idleUntil(() -> detail.findViewById(R.id.nootheritem).getVisibility() == View.VISIBLE);
        assertEquals("Eva Malá nemá žádné další inzeráty", text(detail, R.id.nootheritem));
        assertEquals(View.GONE, detail.findViewById(R.id.next_adverts).getVisibility());
    }

    @Test
    public void photosOpenThePagerAndTheGrid() {
        AdvertDetailActivity detail = openDetail(WARDROBE);
        ViewGroup thumbs = detail.findViewById(R.id.small_image_container);
        // Tapping the second thumbnail opens the pager at photo 3 of 5.
        thumbs.getChildAt(1).findViewById(R.id.image).performClick();
        // The started intent is taken from the detail's shadow and built into a real activity.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("3/5", text(gallery, R.id.position));

        ViewPager pager = gallery.findViewById(R.id.gallery_pager);
        View stripe = gallery.findViewById(R.id.info_stripe);
        ImageView photo = currentPage(pager);
        waitFor(() -> hasBitmap(photo));
        // A single tap hides the info stripe, and a second one shows it again.
        photo.performClick();
        assertEquals(View.INVISIBLE, stripe.getVisibility());
        photo.performClick();
        assertEquals(View.VISIBLE, stripe.getVisibility());

        doubleTap(photo); // zoomed in: a swipe pans the photo, the page stays
        swipeLeft(pager);
        assertEquals("3/5", text(gallery, R.id.position));
        doubleTap(photo); // zoomed out again
        swipeLeft(pager);
        assertEquals("4/5", text(gallery, R.id.position));
        gallery.findViewById(R.id.close).performClick();
        // Close finishes the gallery, so the later taps act on the detail again.
        assertTrue(gallery.isFinishing());

        thumbs.getChildAt(2).performClick(); // "5 photos"
        GalleryGridActivity grid = Robolectric.buildActivity(GalleryGridActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ViewGroup tiles = grid.findViewById(R.id.gridlayout);
        // The grid has one tile per photo, five here.
        assertEquals(5, tiles.getChildCount());
        // The fifth tile opens the pager at 5/5.
        tiles.getChildAt(4).findViewById(R.id.imageview).performClick();
        gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(grid).getNextStartedActivity()).setup().get();
        assertEquals("5/5", text(gallery, R.id.position));

        // a row of the photo list shows the photo it downloads
        PhotoListAdapter photoList = new PhotoListAdapter(detail, null);
        // The adapter gets the cache instance from the activity's RoboGuice injector before any
        // row is built.
        photoList.setMemoryBasedPictureCache(RoboGuice.getInjector(detail).getInstance(MemoryBasedPictureCache.class));
        // The row's photo is the card advert's image URL, read from the detail intent.
        photoList.add(new Photo(((PublicAdvert) detailIntent.getSerializableExtra("object")).getImageUrl()));
        ImageView row = photoList.getView(0, null, thumbs).findViewById(R.id.image);
        waitFor(() -> hasBitmap(row));
    }

    @Test
    public void callDialsTheSellersNumber() {
        AdvertDetailActivity detail = openDetail(WARDROBE);
        detail.findViewById(R.id.call).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        // Dial, not call: the number only fills the dialer.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+420605999000", dial.getDataString());
    }

    @Test
    public void shareGivesTheTitleAndLink() throws Exception {
        AdvertDetailActivity detail = openDetail(WARDROBE);
        // The share intent is not reachable through a public API, so shareIntent reads it by
        // reflection.
        Intent share = shareIntent(detail);
        assertEquals("text/plain", share.getType());
        assertEquals(WARDROBE, share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The link ends in the seller's slug, the advert id and the slugged title: "Šatní skříň s
        // posuvnými dveřmi" loses its accents, is lower-cased and gets hyphens for spaces, which
        // gives "satni-skrin-s-posuvnymi-dvermi".
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/eva-mala/detail/" + advertId() + "-satni-skrin-s-posuvnymi-dvermi"));
    }

    @Test
    public void sellersOtherAdvertsFilterThePublicList() {
        // A different advert, whose seller has other adverts, so the button appears.
        AdvertDetailActivity detail = openDetail("Horské kolo Author 29\"");
        View next = detail.findViewById(R.id.next_adverts);
        // The button becomes visible only once the seller's other adverts have loaded.
        idleUntil(() -> next.getVisibility() == View.VISIBLE);
        String seller = text(detail, R.id.contact_name);
        next.performClick();
        assertTrue(detail.isFinishing());
        // The tap finishes the detail and sets nextAdvert on the first stored stat.
        assertTrue(Stat.getAllObjects(Stat.class).get(0).nextAdvert);
        // Delivers the detail's result to main, as Android would on return, so main can filter its
        // list by this seller.
        shadowOf(main).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());

        ListView cards = main.findViewById(R.id.main_list);
        // Waits until the list has been filled again after the filter.
        idleUntil(() -> cards.getAdapter().getCount() > 2);
        TextView header = main.findViewById(R.id.user_search_text);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertTrue(header.getText().toString().contains(seller));
        String rows = AppStart.rowTexts(cards).toString();
        assertTrue(rows.contains("Horské kolo Author 29\""));
        // A card from another seller is missing, which shows the list is filtered and not just
        // scrolled.
        assertFalse(rows.contains("Kočárek trojkombinace")); // another seller's
    }

    @Test
    public void replySignsInSendsAndTheDetailSaysSent() {
        AdvertDetailActivity detail = openDetail(WARDROBE);
        // Sending asks for sign-in first, and the form opens only after the dialog is confirmed.
        detail.findViewById(R.id.send).performClick();
        signIn("detail.reply@example.cz");
        SendMessageActivity form = openForm(detail);
        assertEquals("Eva Malá", text(form, R.id.recipient));
        ((EditText) form.findViewById(R.id.responseemail)).setText("detail.reply@example.cz");
        ((EditText) form.findViewById(R.id.responsetext)).setText("Is it still for sale?");
        form.findViewById(R.id.responsebutton).performClick();
        idleUntil(form::isFinishing);
        // The server's outbox records the e-mail to the seller with the advert id, the reply
        // address and the text.
        assertTrue(StandInServer.outbox(AppStart.startServer()).contains("e-mail to eva.mala@example.com: reply to advert "
                + advertId() + " from detail.reply@example.cz: Is it still for sale?"));

        // Hands the form's result code back under the intent the detail started, and the send
        // button's label changes in response.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
                shadowOf(form).getResultCode(), null);
        assertEquals("Zpráva odeslána", text(detail, R.id.send));
    }

    @Test
    public void replyFormRefusesEmptyTextAndMalformedEmail() {
        AdvertDetailActivity detail = openDetail(WARDROBE);
        detail.findViewById(R.id.send).performClick();
        signIn("detail.checks@example.cz");
        SendMessageActivity form = openForm(detail);
        // The outbox size before any attempt, so the refused attempts can be shown to have sent
        // nothing.
        int sent = StandInServer.outbox(AppStart.startServer()).size();
        EditText email = form.findViewById(R.id.responseemail);
        EditText message = form.findViewById(R.id.responsetext);

        email.setText("detail.checks@example.cz");
        // The address is valid but the message is empty, and this refusal comes first.
        form.findViewById(R.id.responsebutton).performClick();
        assertEquals("Napište zprávu.", ShadowToast.getTextOfLatestToast());

        message.setText("Hello");
        // An address with no top-level part is refused even with a message present.
        email.setText("detail.checks@example");
        form.findViewById(R.id.responsebutton).performClick();
        assertEquals("Zadejte platnou e-mailovou adresu.", ShadowToast.getTextOfLatestToast());
        // After both refusals the form stays open and the outbox is unchanged.
        assertFalse(form.isFinishing());
        assertEquals(sent, StandInServer.outbox(AppStart.startServer()).size());

        // with no stored user a valid reply is sent all the same
        User.deleteByQuery(User.class, "1=1");
        // Sent even though the stored user was just deleted.
        email.setText("detail.checks@example.cz");
        form.findViewById(R.id.responsebutton).performClick();
        idleUntil(form::isFinishing);
        // Exactly one more message than before.
        assertEquals(sent + 1, StandInServer.outbox(AppStart.startServer()).size());
    }

    @Test
    public void leavingTheDetailSavesItsStat() {
        // Clears the log so the later check finds only entries written during this test.
        ShadowLog.clear();
        AdvertDetailActivity detail = openDetail(WARDROBE);
        detail.findViewById(R.id.call).performClick();
        // Tapping the main image opens the gallery, which counts as entering it.
        detail.findViewById(R.id.imagedetail).performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Back saves one stat for the visit.
        detail.onBackPressed();

        List<Stat> stats = Stat.getAllObjects(Stat.class);
        assertEquals(1, stats.size());
        Stat stat = stats.get(0);
        // Only the actions taken are flagged: call and gallery, but not share or other adverts.
        assertTrue(stat.call && stat.enterGallery && !stat.share && !stat.nextAdvert);
        assertTrue(stat.duration >= 0);
        // Price and category are copied from the opened advert.
        assertEquals(3000, stat.price);
        assertEquals(21, stat.categoryId);
        // The visit is also reported under the analytics log tag.
        assertTrue(ShadowLog.getLogsForTag("FlurryStats").stream().anyMatch(l -> l.msg.contains("advertDetail")));

        // opened without an advert: no seller's adverts to offer, and leaving keeps no stat
        AdvertDetailActivity empty = Robolectric.buildActivity(AdvertDetailActivity.class, new Intent(main, AdvertDetailActivity.class)).setup().get();
        // With no advert in the intent there is no seller, so the button stays hidden.
        assertEquals(View.GONE, empty.findViewById(R.id.next_adverts).getVisibility());
        empty.onBackPressed();
        // Still one stat: leaving the empty detail adds none.
        assertEquals(1, Stat.getAllObjects(Stat.class).size());
    }

    // ---------------------------------------------------------------- steps

    /** Starts the app and taps the public list's card with this title. */
    private AdvertDetailActivity openDetail(String title) {
        // Every call launches the app again and replaces main.
        main = AppStart.launch();
        ListView cards = main.findViewById(R.id.main_list);
        // More than three rows means the card list has loaded, not just its fixed rows.
        idleUntil(() -> cards.getAdapter() != null && cards.getAdapter().getCount() > 3);
        List<String> rows = AppStart.rowTexts(cards);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(title)) {
                // Builds the row's view from the adapter and clicks it. Only the first matching
                // row is clicked.
                cards.getAdapter().getView(i, null, cards).performClick();
                break;
            }
        }
        // The detail is started for result, so main's shadow records it with its request.
        detailIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        AdvertDetailActivity detail = Robolectric.buildActivity(AdvertDetailActivity.class, detailIntent).setup().get();
        // A non-empty date shows the detail has filled in its fields from the advert.
        idleUntil(() -> text(detail, R.id.date).length() > 0);
        return detail;
    }

    private static void signIn(String account) {
        // The sign-in dialog is shown asynchronously, so this waits until it is on screen.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(account);
        // The positive button confirms the account typed into the dialog's edit field.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static SendMessageActivity openForm(AdvertDetailActivity detail) {
        // Peek leaves the intent queued, so the reply test can later take it with
        // getNextStartedActivityForResult and hand the result back.
        idleUntil(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(detail).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SendMessageActivity.class, intent).setup().get();
    }

    /** The wardrobe's id on the stand-in server, from the card's advert. */
    private long advertId() {
        // Read from the card's advert in the detail intent, so it matches whatever id the server
        // gave it.
        return ((PublicAdvert) detailIntent.getSerializableExtra("object")).advertId;
    }

    /** The intent the action bar's share provider hands to the chosen app (its model is package-private). */
    private static Intent shareIntent(AdvertDetailActivity detail) throws Exception {
        // The chooser model is package-private. Its static get, called with the activity and the
        // default history file name, returns the model the action bar's provider uses.
        Method get = Class.forName("androidx.appcompat.widget.ActivityChooserModel").getMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Object model = get.invoke(null, detail, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        Method getIntent = model.getClass().getMethod("getIntent");
        getIntent.setAccessible(true);
        // The intent the activity gave the share provider.
        return (Intent) getIntent.invoke(model);
    }

    private static ImageView currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's scroll offset;
            // for example, 480-px pages scrolled to 960 give the child whose left is 960.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (ImageView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page in view");
    }

    private static void doubleTap(View view) {
        // Down, up, down, up at one point, 40 ms apart: a double tap that toggles the zoom.
        touch(view, 40, new float[] {50, 50, 50, 50}, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP,
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
    }

    private static void swipeLeft(View view) {
        // x goes 200, 120, 40, 20 over 60 ms, a 180-px drag to the left.
        touch(view, 20, new float[] {200, 120, 40, 20}, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
    }

    /** Touch events at xs, step ms apart, then a second for what they set going. */
    private static void touch(View view, int step, float[] xs, int... actions) {
        // Every event shares this down time, so together they form one gesture.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // Event i is at time down + step·i, with y fixed at 100 and no meta state.
            MotionEvent event = MotionEvent.obtain(down, down + step * i, actions[i], xs[i], 100, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // One second of looper time lets timers and animations the gesture started run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.computeScroll(); // the frames that move a pager's pages to where a swipe left them
        view.computeScroll();
    }

    /** Runs the main looper with its clock moving on (Volley hands images over after a delay) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        idleUntil(() -> {
            // Each round moves the looper clock on by 100 ms before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static boolean hasBitmap(ImageView view) {
        // A placeholder drawable of another type, or one without a bitmap, does not count.
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
