/*
 * Shows every photo of an advert as a thumbnail in a three-column grid sized from the display
 * width. Each thumbnail loads its URL with the thumbnail parameters appended, and a tap opens
 * GalleryActivity with the same advert detail and the photo's bare URL, which that activity looks
 * up to choose its starting page. The home button closes the screen.
 */
package cz.obrirel.sbazar.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.gridlayout.widget.GridLayout;

import com.android.volley.toolbox.NetworkImageView;

import cz.obrirel.sbazar.Helper;
import cz.obrirel.sbazar.R;
import cz.obrirel.sbazar.config.Config;
import cz.obrirel.sbazar.model.AdvertDetail;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Activity for viewing advert detail photos in grid layout
 */
@ContentView(R.layout.gallery_grid_activity)
public class GalleryGridActivity extends RoboActionBarActivity {

    /**
     * Number of grid columns; also divides the display width to give each thumbnail's width.
     */
    public static final int COLUMN_COUNT = 3;

    @InjectView(R.id.gridlayout)
    private GridLayout mGridLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Helper.manageRotation(this);
        super.onCreate(savedInstanceState);

        // enable the way back
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // set up the name of back button
        actionBar.setTitle(getString(R.string.back_to_detail));

        final AdvertDetail advertDetail = (AdvertDetail) getIntent().getSerializableExtra("advert_detail");

        mGridLayout.setColumnCount(COLUMN_COUNT);

        final int itemWidth = getDisplayWidth() / COLUMN_COUNT;
        // Height keeps a 3:2 ratio; e.g. a 1080 px wide display gives 360 x 240 px thumbnails.
        final int itemHeight = (int) (itemWidth / 1.5);

        for (final String originUrl : advertDetail.photos) {

            // Only the thumbnail request uses the parameters; originUrl is kept for the click so
            // GalleryActivity can find it in the photo list.
            final String url = originUrl + Config.IMAGE_PARAMS;

            // Inflated without a parent, so the size is set directly on the image view's own
            // layout params below.
            View view = getLayoutInflater().inflate(R.layout.gallery_grid_item_view, null);
            final NetworkImageView imageView = view.findViewById(R.id.imageview);
            imageView.getLayoutParams().width = itemWidth;
            imageView.getLayoutParams().height = itemHeight;
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    openGallery(advertDetail, originUrl);
                }
            });
            imageView.setTag(url);
            Helper.loadPicture(this, imageView, url);

            mGridLayout.addView(view);
        }

        // redraw the grid once it is laid out
        mGridLayout.post(new Runnable() {

            @Override
            public void run() {

                if (mGridLayout != null) {
                    mGridLayout.invalidate();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * @param advertDetail detail containing all photos.
     * @param selectedUrl  selected photo URL.
     */
    private void openGallery(AdvertDetail advertDetail, String selectedUrl) {

        Intent intent = new Intent(GalleryGridActivity.this, GalleryActivity.class);
        intent.putExtra("advert_detail", advertDetail);
        intent.putExtra("selected_photo", selectedUrl);
        startActivity(intent);
    }

    /**
     * @return width of device's display.
     */
    @SuppressWarnings("deprecation")
    private int getDisplayWidth() {
        // Width in pixels for the current orientation, read through the deprecated
        // Display.getSize, hence the suppressed warning.
        final Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }
}
