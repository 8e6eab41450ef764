/*
 * Checks, under Robolectric, the app's helper classes on their own, without the screens around
 * them. It covers the price field's drawn suffix against the text it returns, a pager whose
 * swiping can be switched off, the bitmap and picture caches, the MD5 helper, the town-folding
 * task's published array, the connectivity check, and view injection into a fragment. Each test
 * builds its object from the application context or from a set-up activity. The private helpers at
 * the end lay a view out, record the strings it draws, or feed it a synthetic left swipe.
 */
package cz.obrirel.sbazar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import cz.obrirel.sbazar.activity.RoboActionBarActivity;
import cz.obrirel.sbazar.cache.MemoryBasedPictureCache;
import cz.obrirel.sbazar.component.CustomViewPager;
import cz.obrirel.sbazar.fragment.MessageFragment;
import cz.obrirel.sbazar.model.Advertisement;
import cz.obrirel.sbazar.util.ConnectivityUtil;
import cz.obrirel.sbazar.util.Towns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import roboguice.RoboGuice;

/**
 * The rules of the app's own helper classes that the screens rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    /**
     * The Robolectric application context; every view, cache and utility built here is created
     * from it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void priceFieldDrawsItsSuffixApartFromTheTextItGivesBack() {
        // The attribute set is null, so the field starts with no suffix until setSuffix gives it
        // one.
        ExtendedEditText price = new ExtendedEditText(context, null);
        // as EditAdvertFragment.finishCalc fills the price and merges it into the advert
        String suffix = " " + context.getString(R.string.kc);
        price.setText("1500");
        price.setSuffix(suffix);
        Advertisement advertisement = new Advertisement();
        // The text is read back after the suffix is set, so 1500 parsing cleanly proves the suffix
        // is not part of getText(). A plain number is expected to give price type 0.
        Helper.convertAndMergePriceToAdvertisement(advertisement, price.getText().toString());
        assertEquals(1500, advertisement.price);
        assertEquals(0, advertisement.priceType);

        // The text is changed after the suffix so the suffix has to survive a text change and
        // still be drawn beside it.
        price.setText("2000");
        assertTrue(drawnStrings(price).contains(suffix));
        price.setSuffix("");
        // An empty suffix must stop the drawing, not leave the previous suffix painted.
        assertFalse(drawnStrings(price).contains(suffix));
    }

    @Test
    public void pagerWithPagingOffIgnoresSwipes() {
        // a ViewPager fills its pages only once attached to a window
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The pager gets a three-page adapter, so a swipe from page 0 has a page 1 to move to.
        CustomViewPager pager = new CustomViewPager(activity, null);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        // A 200×200 layout fits the swipe below: x goes from 180 to 20, well past half the page
        // width.
        activity.setContentView(pager, new ViewGroup.LayoutParams(200, 200));
        // Running the main looper lets the attached pager measure, lay out and instantiate its
        // pages before any touch arrives.
        shadowOf(Looper.getMainLooper()).idle();

        // With paging off, the same swipe that later turns the page must leave it on item 0.
        pager.setPagingEnabled(false);
        swipeLeft(pager);
        assertEquals(0, pager.getCurrentItem());

        pager.setPagingEnabled(true);
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void bitmapCacheKeepsItsSizeDroppingTheLeastRecentlyUsed() {
        Bitmap a = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Bitmap c = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // Capacity 2: after a, b, get(a) and put(c), a is the most recently used, so b is the
        // entry evicted. The cache ends as {a, c}.
        BitmapCache cache = new BitmapCache(2);
        cache.putBitmap("a", a);
        cache.putBitmap("b", b);
        // This read is what makes b, not a, the least recently used entry when c arrives.
        cache.getBitmap("a");
        cache.putBitmap("c", c);

        assertSame(a, cache.getBitmap("a"));
        assertNull(cache.getBitmap("b"));
        assertSame(c, cache.getBitmap("c"));

        // the app's picture cache keeps no picture of an entity without a cache id
        MemoryBasedPictureCache pictures = RoboGuice.getInjector(context).getInstance(MemoryBasedPictureCache.class);
        pictures.putBitmap(() -> null, a);
        assertNull(pictures.getBitmap(() -> null));
    }

    @Test
    public void md5IsTheStandardDigestOfTheWholeText() {
        assertEquals("1ded9cec11e81c7f577f0035e68badaa", Helper.md5("Kočárek"));
        assertEquals("0018fe0e797cdfe6aee72520e1180625", Helper.md5("foto86"));
        // The String and byte[] overloads must agree. The text is ASCII, so the platform charset
        // used by getBytes() gives the same bytes.
        assertEquals("0018fe0e797cdfe6aee72520e1180625", Helper.md5("foto86".getBytes()));
    }

    @Test
    public void foldedTownsAreGivenOutOnlyOnceFilled() throws Exception {
        // The normalizing task runs on its own thread so the test can read Towns.getNormalized()
        // while the array is still being built.
        FutureTask<Void> folding = new FutureTask<>(new Towns.TownNormalizingTask(context));
        new Thread(folding).start();
        String[] folded = null;
        // Spins until the array is published or the task ends, catching the first moment a caller
        // can see it.
        while (folded == null && !folding.isDone()) {
            folded = Towns.getNormalized();
        }
        // what the first caller to get the array finds in it then
        List<String> seen = Arrays.asList(folded == null ? Towns.getNormalized() : folded.clone());
        // get() waits for the task and rethrows any failure it had, so a crash in folding fails
        // the test here.
        folding.get();
        assertFalse(seen.contains(null));
    }

    @Test
    public void connectivityIsWhatThePlatformReports() {
        ShadowConnectivityManager connectivity =
                shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // A connected Wi-Fi network is the true case. A disconnected one and no active network at
        // all must both give false.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(ConnectivityUtil.isConnected(context));

        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(ConnectivityUtil.isConnected(context));

        connectivity.setActiveNetworkInfo(null);
        assertFalse(ConnectivityUtil.isConnected(context));
    }

    @Test
    public void fragmentViewsAreInjectedBeforeTheFragmentUsesThem() {
        RoboActionBarActivity host = Robolectric.buildActivity(RoboActionBarActivity.class).setup().get();
        // The fragment is built for the no-connection state with a null second argument, so only
        // its state drives the text it shows.
        MessageFragment fragment = new MessageFragment(MessageFragment.States.NO_CONNECTION, null);
        // commitNow attaches the fragment and creates its view synchronously, so the view can be
        // read on the next line without idling.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // MessageFragment.setState writes through its @InjectView fields
        TextView text = fragment.requireView().findViewById(R.id.text);
        assertEquals(MessageFragment.States.NO_CONNECTION.getText(), text.getText().toString());
    }

    /**
     * Measures with EXACTLY specs and lays out at the origin, so drawing does not depend on any
     * parent or window.
     */
    private static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static List<String> drawnStrings(View view) {
        layOut(view, 400, 100);
        List<String> drawn = new ArrayList<>();
        // A Canvas subclass records each drawText string and then still draws it, so the view
        // draws exactly as it would on a plain canvas.
        view.draw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
                super.drawText(text, x, y, paint);
            }
        });
        return drawn;
    }

    private static void swipeLeft(View view) {
        long down = SystemClock.uptimeMillis();
        // Four events over the same gesture: down at 180, moves to 100 and 20, up at 20, all at y
        // 100. That is 160 pixels leftward.
        float[] xs = {180, 100, 20, 20};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            // Event times step 20 ms apart from the shared down time, giving the pager a velocity
            // and a consistent gesture to read.
            MotionEvent event = MotionEvent.obtain(down, down + 20 * i, actions[i], xs[i], 100, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
