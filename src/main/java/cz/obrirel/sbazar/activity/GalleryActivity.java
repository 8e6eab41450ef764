/*
 * Shows an advert's photos full screen in a swipeable pager, starting at the photo whose URL was
 * passed in, with an "n/total" counter. Each page is a GestureImageView that loads its photo
 * through a Volley ImageLoader owned by this activity. A per-position map records each page's
 * scale at its first touch, and pinch callbacks compare against it to turn pager swiping off while
 * a photo is zoomed, so dragging pans the image instead of changing page. Tapping a photo fades
 * the info stripe in or out.
 */
package cz.obrirel.sbazar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.inject.Inject;
import com.polites.android.GestureImageView;
import com.polites.android.GestureImageViewListener;

import cz.obrirel.sbazar.BitmapCache;
import cz.obrirel.sbazar.R;
import cz.obrirel.sbazar.cache.MemoryBasedPictureCache;
import cz.obrirel.sbazar.component.CustomViewPager;
import cz.obrirel.sbazar.config.Config;
import cz.obrirel.sbazar.model.AdvertDetail;

import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Activity for viewing advert detail photos
 */
@ContentView(R.layout.gallery_activity)
public class GalleryActivity extends RoboSimpleActivity {

    /**
     * Photo URLs from the advert detail, without the detail image parameters; the page count and
     * counter text both come from this list.
     */
    private List<String> mPhotos;
    private RequestQueue mQueue;
    private ImageLoader mImageLoader;

    /**
     * Baseline scale per page position, written on the first touch of that page and kept even
     * after the page view is destroyed.
     */
    private SparseArray<Float> mScalesMap;

    @Inject
    private MemoryBasedPictureCache mMemoryBasedPictureCache;

    @InjectView(R.id.position)
    private TextView mTextPosition;

    @InjectView(R.id.close)
    private ImageView mClose;

    @InjectView(R.id.gallery_pager)
    private CustomViewPager mCustomViewPager;

    @InjectView(R.id.info_stripe)
    private View mInfoStripe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content view is set, so this runs ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        mQueue = Volley.newRequestQueue(this);
        // Each gallery opening creates its own request queue and bitmap cache; onDestroy stops the
        // queue.
        mImageLoader = new ImageLoader(mQueue, new BitmapCache(6));

        // Hides the status bar for full-screen viewing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final Intent intent = getIntent();
        final String photoUrl = intent.getStringExtra("selected_photo");

        final AdvertDetail detail = (AdvertDetail) intent.getSerializableExtra("advert_detail");
        mPhotos = detail.photos;

        // The selected URL must equal a list entry exactly; GalleryGridActivity passes the URL
        // before appending its thumbnail parameters, so it matches.
        int showPosition = mPhotos.indexOf(photoUrl);

        // An unknown or null URL falls back to the first photo.
        if (showPosition == -1) {
            showPosition = 0;
        }

        setTextPositionInfo(showPosition);

        mClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mScalesMap = new SparseArray<Float>();

        // Keeps three pages on each side of the current one alive, so up to seven image views and
        // their bitmaps can exist at once.
        mCustomViewPager.setOffscreenPageLimit(3);
        mCustomViewPager.setAdapter(new PagerAdapter() {

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {

                // Inflated without a parent; addView below attaches it to the pager.
                final GestureImageView view = (GestureImageView) getLayoutInflater().inflate(
                        R.layout.gallery_item_view, null);
                view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                // Adds the detail-size parameters for the request only; the scale map and pager
                // key on the bare position.
                final String url = mPhotos.get(position) + Config.IMAGE_DETAIL_PARAMS;

                loadPicture(view, url);

                container.addView(view);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchInfoBarVisibility();
                    }
                });
                view.setGestureImageViewListener(new GestureImageViewListener() {

                                                     @Override
                                                     public void onTouch(float x, float y) {

                                                         // Only the first touch stores the scale, so touches
                                                         // while zoomed do not overwrite the baseline.
                                                         if (mScalesMap.get(position) == null) {
                                                             mScalesMap.put(position, view.getScale());
                                                         }
                                                     }

                                                     @Override
                                                     public void onScale(final float scale) {

                                                         // Paging is enabled only when the scale is back at
                                                         // exactly the baseline; e.g. baseline 1.0, pinching
                                                         // to 1.8 turns swiping off and returning to 1.0
                                                         // turns it back on. The change is posted to the
                                                         // pager's message queue rather than made inside the
                                                         // gesture callback.
                                                         final float originalScale = mScalesMap.get(position);
                                                         mCustomViewPager.post(new Runnable() {

                                                                                   @Override
                                                                                   public void run() {
                                                                                       mCustomViewPager.setPagingEnabled(originalScale == scale);
                                                                                   }
                                                                               }
                                                         );
                                                     }

                                                     @Override
                                                     public void onPosition(float x, float y) {
                                                     }
                                                 }
                );

                return view;
            }

            @Override
            public int getCount() {
                return mPhotos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object obj) {
                // Each page object is the view itself, as returned by instantiateItem.
                return view == obj;
            }
        });

        mCustomViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Updates the counter for the page now shown; position is zero-based.
                setTextPositionInfo(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The pager starts at 0, so only a later position needs setting; false jumps there without
        // a scroll animation.
        if (showPosition > 0) {
            mCustomViewPager.setCurrentItem(showPosition, false);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the queue created in onCreate so its dispatcher threads end with the screen.
        mQueue.stop();
        super.onDestroy();
    }

    /**
     * Manage visibility of info bar.
     */
    private void switchInfoBarVisibility() {

        // isShown also needs every parent visible; INVISIBLE keeps the stripe's space so the photo
        // does not shift.
        if (mInfoStripe.isShown()) {
            mInfoStripe.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
            mInfoStripe.setVisibility(View.INVISIBLE);
        } else {
            mInfoStripe.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
            mInfoStripe.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param position position of the viewed photo.
     */
    private void setTextPositionInfo(int position) {
        // Turns the zero-based position into a 1-based counter; e.g. position 2 of five photos
        // shows "3/5".
        mTextPosition.setText(position + 1 + "/" + mPhotos.size());
    }

    /**
     * Loads the image from given URL.
     *
     * @param image GestureImageView which loaded image will be displayed in.
     * @param url   image URL.
     */
    public void loadPicture(final GestureImageView image, final String url) {

        // A null URL leaves the view unchanged.
        if (url == null) {
            return;
        }

        image.setImageUrl(url, mImageLoader);
    }
}
