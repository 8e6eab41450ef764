/*
 * Shows one advert handed in through the intent's "object" extra, first from its list data and
 * then from a detail record loaded in the background. mAdvertDetail is the shared state: it stays
 * null until the detail load succeeds or fails, and calling, messaging, sharing and the gallery
 * all read it. A tap on the title image before then is stored in mUrlScheduledToOpenGallery and
 * replayed by whichever loader callback runs. A Stat records calls, gallery visits, shares, the
 * next-adverts choice and time on screen. It is saved when the screen is left by back, up or next
 * adverts.
 */
package cz.obrirel.sbazar.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;

import com.android.volley.toolbox.NetworkImageView;
import com.google.inject.Inject;

import cz.obrirel.sbazar.Helper;
import cz.obrirel.sbazar.PriceEnum;
import cz.obrirel.sbazar.R;
import cz.obrirel.sbazar.account.AccountController;
import cz.obrirel.sbazar.cache.MemoryBasedPictureCache;
import cz.obrirel.sbazar.config.Config;
import cz.obrirel.sbazar.loader.LoaderFactory;
import cz.obrirel.sbazar.loader.PublicAdvertLoader;
import cz.obrirel.sbazar.loader.base.IAdvanceLoaderCallback;
import cz.obrirel.sbazar.loader.base.IFailLoaderCallback;
import cz.obrirel.sbazar.loader.base.ILoader;
import cz.obrirel.sbazar.loader.param.AdvertDetailParams;
import cz.obrirel.sbazar.loader.param.PublicAdvertParams;
import cz.obrirel.sbazar.model.AdvertDetail;
import cz.obrirel.sbazar.model.Advertisement;
import cz.obrirel.sbazar.model.Favourite;
import cz.obrirel.sbazar.model.PublicAdvert;
import cz.obrirel.sbazar.model.SearchQuery;
import cz.obrirel.sbazar.model.Stat;
import cz.obrirel.sbazar.model.User;
import cz.obrirel.sbazar.stats.Stats;
import cz.obrirel.sbazar.util.ToastWrapper;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;
import roboguice.util.Ln;
import roboguice.util.RoboAsyncTask;

public class AdvertDetailActivity extends RoboActionBarActivity {

    @InjectView(R.id.title)
    private TextView mTitle;

    @InjectView(R.id.text)
    private TextView mText;

    @InjectView(R.id.nootheritem)
    private TextView mTextNoOtherItems;

    @InjectView(R.id.price_sign)
    private TextView mTextPriceSign;

    @InjectView(R.id.text_sell_for)
    private TextView mTextSellFor;

    @InjectView(R.id.price_value)
    private TextView mPrice;

    private MenuItem mFavouriteMenu;

    @InjectView(R.id.date)
    private TextView mDate;

    @InjectView(R.id.contact_name)
    private TextView mContactName;

    @InjectView(R.id.location)
    private TextView mLocation;

    private List<View> mViewContainer;

    @InjectView(R.id.loader)
    private ProgressBar mLoader;

    @InjectView(R.id.gallery_linear)
    private LinearLayout galleryLinear;

    @InjectView(R.id.next_adverts)
    private Button mNextAdverts;

    @InjectView(R.id.load_next)
    private Button mShowNextPhotos;

    @InjectView(R.id.small_image_container)
    private LinearLayout mSmallImageContainer;

    /**
     * Screen width in pixels, read once in onCreate; thumbnail sizes in the detail callback are
     * derived from it.
     */
    private int mDisplayWidth;
    private int mSmallImageWidth;

    /**
     * Formats the advert start date as zero-padded day.month.four-digit-year.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
    @InjectView(R.id.imagedetail)
    private NetworkImageView mImage;

    @InjectView(R.id.image_envelope)
    private View mImageEnvelope;

    @Inject
    private MemoryBasedPictureCache mMemoryBasedPictureCache;

    @InjectView(R.id.call)
    private Button mCall;

    @InjectView(R.id.send)
    private Button mSend;

    /**
     * Last favourite state reported by ToggleTask; the next toggle starts from its inverse.
     */
    private boolean starSelected;

    /**
     * List data from the intent extra; it may be null, and every later use depends on that check.
     */
    private PublicAdvert mPublicAdvert;

    /**
     * Null until loadDetail reports back; on failure it holds a record built from the list image
     * alone.
     */
    private AdvertDetail mAdvertDetail;

    /**
     * Title-image URL clicked before the detail arrived; the loader callbacks open the gallery
     * with it and then clear it.
     */
    private String mUrlScheduledToOpenGallery = null;

    private ShareActionProvider mShareActionProvider;

    /**
     * Holds the start time in milliseconds until saveStat turns it into the elapsed duration.
     */
    private long mDurationMs;
    private Stat mStatObject;

    /**
     * Request code for SendMessageActivity, matched again in onActivityResult.
     */
    public static final int REQUEST_CODE = 1111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before any setup so the saved duration covers the whole visit.
        mDurationMs = System.currentTimeMillis();
        Helper.manageRotation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advert_detail);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.back_to_list);

        mViewContainer = new ArrayList<View>();

        mDisplayWidth = Helper.getDisplayWidth(this);
        mSmallImageWidth = mDisplayWidth / 5;


        // When no advert is passed, the title, price, image, detail loading, the call button and
        // the seller's other adverts are all skipped, and no stat is kept.
        mPublicAdvert = (PublicAdvert) getIntent().getSerializableExtra("object");
        if (mPublicAdvert != null) {
            mStatObject = new Stat(mPublicAdvert);
            mTitle.setText(mPublicAdvert.title);
            mText.setText(mPublicAdvert.text);
            showPriceViewsBasedOnPriceType(mPublicAdvert);
            mContactName.setText(mPublicAdvert.contactName);

            loadTitleImage(mPublicAdvert);
            loadDetail(mPublicAdvert);
        }

        mCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeCall();
            }
        });

        // This first visibility uses the list phone; the detail callback later shows or hides the
        // button from the detail phone.
        if (mPublicAdvert != null && mPublicAdvert.phone != null && mPublicAdvert.phone.length() > 0) {
            mCall.setVisibility(View.VISIBLE);
        } else {
            mCall.setVisibility(View.INVISIBLE);
        }

        // View.findViewById returns the view itself when its id matches, so the listener lands on
        // mNextAdverts.
        mNextAdverts.findViewById(R.id.next_adverts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // click on other advert
                Stats.logShowAdDetail();
                // mStatObject cannot be null here, because without an advert this button is set to
                // GONE below.
                mStatObject.nextAdvert = true;
                Intent returnIntent = new Intent();
                // The caller receives the advert owner, taken from the detail when loaded and
                // otherwise from the list data.
                returnIntent.putExtra("user", getAdvertOwner());
                setResult(RESULT_OK, returnIntent);
                saveStat();
                finish();
            }
        });

        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountController accountController = new AccountController(AdvertDetailActivity.this);
                // A user who is not logged in goes through login first; the message screen opens
                // only from the logged-in callback, and a cancel does nothing.
                if (!accountController.isLogged()) {
                    accountController.setOnUserLoggedInListener(new AccountController.OnUserLoggedInListener() {
                        @Override
                        public void OnUserLoggedIn() {
                            runSendMessageActivity();
                        }

                        @Override
                        public void OnLoginCancelled() {
                        }
                    });
                    accountController.login();
                } else {
                    runSendMessageActivity();
                }
            }
        });

        if (mPublicAdvert != null) {
            mNextAdverts.setText(getString(R.string.next_adv, mPublicAdvert.contactName));
        } else {
            mNextAdverts.setVisibility(View.GONE);
        }
        Stats.logShowAdDetail();

    }


    private void runSendMessageActivity() {
        // The message screen needs the shop name from the detail; without it the detail is
        // requested again and the user must tap once more.
        if (mAdvertDetail != null) {
            Intent intent = new Intent(this, SendMessageActivity.class);
            intent.putExtra("advert", mPublicAdvert);
            intent.putExtra("name", mAdvertDetail.shopName);
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            loadDetail(mPublicAdvert);
        }
    }

    private void makeCall() {
        // Only the detail phone is dialed, so before the detail loads, or after it fails, a tap
        // does nothing.
        if (mAdvertDetail != null && mAdvertDetail.phone != null && !mAdvertDetail.phone.isEmpty()) {
            try {
                // The flag is set before the dialer starts, so it stays set even when the toast
                // below is shown.
                mStatObject.call = true;
                String url = "tel:" + mAdvertDetail.phone.trim();
                // ACTION_DIAL opens the dialer with the number filled in; the user still confirms
                // the call there.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (ActivityNotFoundException activityException) {
                ToastWrapper.makeText(this, getString(R.string.call_not_available), ToastWrapper.Style.ALERT);
            }
        }
    }

    private User getAdvertOwner() {
        User user = new User();
        // Detail data wins; the fallback requires mPublicAdvert to be non-null.
        if (mAdvertDetail != null) {
            user.name = mAdvertDetail.shopName;
            user.userId = mAdvertDetail.userId;
        } else {
            user.name = mPublicAdvert.contactName;
            user.userId = mPublicAdvert.userId;
        }
        return user;
    }

    private void showPriceViewsBasedOnPriceType(Advertisement advertisement) {
        String priceString = "";
        // The numeric price is shown only for price type 0, not by agreement and above zero; every
        // other case shows the agreement label if that flag is set, or else the free label.
        if (advertisement.priceType == 0 && !advertisement.priceByAgreement && advertisement.price > 0) {
            mTextSellFor.setVisibility(View.VISIBLE);
            mTextPriceSign.setVisibility(View.VISIBLE);
            int price = advertisement.price;
            try {
                // Uses the default locale's grouping without fractions, so 12500 becomes "12,500"
                // under an English locale. If formatting throws, the text stays empty while the
                // sign stays visible.
                NumberFormat numberFormatter = NumberFormat.getNumberInstance();
                numberFormatter.setGroupingUsed(true);
                numberFormatter.setParseIntegerOnly(true);
                numberFormatter.setMaximumFractionDigits(0);

                priceString = numberFormatter.format(price);

            } catch (Exception e) {
                Ln.e(e);
            }
        } else {
            if (advertisement.priceByAgreement) {
                priceString = PriceEnum.DOHODOU.getLabel();
            } else {
                priceString = PriceEnum.ZDARMA.getLabel();
            }
            mTextPriceSign.setVisibility(View.GONE);
            mTextSellFor.setVisibility(View.GONE);
        }
        mPrice.setText(priceString);
    }

    private void loadTitleImage(PublicAdvert advert) {
        // With no list image there is nothing to show or enlarge, so the whole image area is
        // removed.
        if (advert == null || advert.getImageUrl() == null) {
            // Hide image envelope
            mImageEnvelope.setVisibility(View.GONE);
            return;
        }

        String imageUrl = advert.getDetailImageUrl();

        Helper.loadPicture(this, mImage, imageUrl);

        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click before the detail exists is only remembered; loadDetail's success or
                // fail callback opens the gallery later.
                if (mAdvertDetail != null) {
                    openGallery(mAdvertDetail, imageUrl);
                } else {
                    mUrlScheduledToOpenGallery = imageUrl;
                }
            }
        });
    }

    private void loadDetail(final PublicAdvert publicAdvert) {
        if (publicAdvert == null) {
            return;
        }

        ILoader loader = LoaderFactory
                .getInstance(LoaderFactory.LoaderEnum.Advert_Detail_Loader);

        // The second argument is passed through to AdvertDetailParams as given.
        loader.setParams(new AdvertDetailParams(publicAdvert.advertId, true));
        loader.setLoaderCallback(new IAdvanceLoaderCallback<AdvertDetail>() {
            @Override
            public void onSuccessLoad(final AdvertDetail advertDetail) {
                // The stored click is replayed with the fresh detail before mAdvertDetail is
                // assigned.
                if (mUrlScheduledToOpenGallery != null) {
                    openGallery(advertDetail, mUrlScheduledToOpenGallery);
                    mUrlScheduledToOpenGallery = null;
                }
                // This callback uses mStatObject without a check, which holds because loadDetail
                // returns early for a null advert.
                mStatObject.districtId = advertDetail.districtId;
                mAdvertDetail = advertDetail;
                // The owner is built only after mAdvertDetail is set, so the count query uses the
                // detail's shop name and user id.
                findoutUserAdvertCount(getAdvertOwner());
                mContactName.setText(advertDetail.shopName);
                mNextAdverts.setText(getString(R.string.next_adv, advertDetail.shopName));
                if (advertDetail.advertSince != null)
                    mDate.setText(sdf.format(advertDetail.advertSince));
                else
                    mDate.setText("");
                mLocation.setText(advertDetail.locality);
                mTitle.setText(mPublicAdvert.title);
                mText.setText(advertDetail.description);
                if (advertDetail.phone != null && advertDetail.phone.length() != 0) {

                    String formatedPhone;

                    String advertPhone = advertDetail.phone;
                    try {
                        // A leading "420" is cut off before formatting; "420602123456" becomes
                        // "602123456" and is shown as "602,123,456" under an English locale.
                        if (advertPhone.startsWith("420")) {
                            advertPhone = advertPhone
                                    .substring(3, advertPhone.length());
                        }

                        NumberFormat numberFormatter = NumberFormat
                                .getNumberInstance();
                        numberFormatter.setGroupingUsed(true);
                        numberFormatter.setParseIntegerOnly(true);
                        formatedPhone = numberFormatter.format(Integer
                                .valueOf(advertPhone));
                    } catch (Exception e) {
                        // Non-digits, or a number beyond int range such as ten digits above
                        // 2147483647, make valueOf throw, and the raw phone is shown instead.
                        formatedPhone = advertDetail.phone;
                    }

                    mCall.setVisibility(View.VISIBLE);
                    mCall.setText(getString(R.string.call) + formatedPhone);
                } else {
                    mCall.setVisibility(View.GONE);
                }


                // The same object is shared as advertDetail, so the share intent and any gallery
                // opened from here carry the title as the description. The text view already shows
                // the real description.
                mAdvertDetail.description = mPublicAdvert.title;
                // The provider is null until the options menu has been inflated, which then takes
                // this detail.
                if (mShareActionProvider != null) {
                    mShareActionProvider.setShareIntent(Helper.shareAdvert(mAdvertDetail));
                }

                // On a 1080-pixel-wide screen each thumbnail is 360 by 240.
                final int imageWitdh = mDisplayWidth / 3;
                final int imageHeight = (int) (imageWitdh / 1.5);
                if (advertDetail.photos.size() > 1) {
                    final List<String> photos = advertDetail.photos;
                    // Index 0 is skipped, so thumbnails start at the second photo.
                    for (int i = 1; i < photos.size(); i++) {
                        // With 2 to 4 photos, every photo after the first gets a thumbnail. With 5
                        // or more, photos 1 and 2 get thumbnails, and at index 3 a "more photos"
                        // tile is added instead and the callback ends.
                        if (i != photos.size() - 1 && i > 2) {
                            RelativeLayout last = (RelativeLayout) getLayoutInflater().inflate(R.layout.advert_detail_next_photo, null);
                            TextView nextPhotos = last.findViewById(R.id.image_next_text);
                            // The count passed to the plural is the total photo count, including
                            // the photos already shown.
                            int count = photos.size();
                            nextPhotos.getLayoutParams().width = imageWitdh;
                            nextPhotos.getLayoutParams().height = imageHeight;
                            nextPhotos.setText(getResources().getQuantityString(R.plurals.next_photos, count, count));
                            last.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(AdvertDetailActivity.this, GalleryGridActivity.class);
                                    intent.putExtra("advert_detail", advertDetail);
                                    // The grid opens on the fourth photo, the first one without a
                                    // thumbnail.
                                    intent.putExtra("selected_photo", advertDetail.photos.get(3));
                                    startActivity(intent);
                                }
                            });

                            mSmallImageContainer.addView(last);
                            // This ends the whole onSuccessLoad call, not just the loop.
                            return;
                        }
                        View gallery = getLayoutInflater().inflate(R.layout.advert_detail_photo, null);
                        NetworkImageView image = gallery.findViewById(R.id.image);
                        image.getLayoutParams().width = imageWitdh;
                        image.getLayoutParams().height = imageHeight;

                        final String url = photos.get(i);
                        // Only the thumbnail request adds the image parameters; the gallery
                        // receives the bare URL.
                        String imageUrl = url + Config.IMAGE_PARAMS;

                        image.setTag(imageUrl);

                        Helper.loadPicture(AdvertDetailActivity.this, image, imageUrl);

                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openGallery(advertDetail, url);
                            }
                        });

                        mSmallImageContainer.addView(gallery);
                    }
                } else {
                    // With one photo or none, the title image gets a fixed height and the
                    // thumbnail row is removed. requestLayout is needed because the params were
                    // changed in place.
                    mImage.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.image_height);
                    mSmallImageContainer.setVisibility(View.GONE);
                    mImage.requestLayout();
                }
            }
        });
        loader.setFailLoaderCallback(new IFailLoaderCallback() {
            @Override
            public void onFailLoad(Throwable ex) {
                // The record holds just the list image as its one photo, so the gallery and the
                // send button still work. The call button stays inert because no phone is set.
                AdvertDetail detail = new AdvertDetail();
                ArrayList<String> photos = new ArrayList<>();
                photos.add(publicAdvert.getImageUrl());
                detail.photos = photos;
                mAdvertDetail = detail;
                if (mUrlScheduledToOpenGallery != null) {
                    openGallery(detail, mUrlScheduledToOpenGallery);
                    mUrlScheduledToOpenGallery = null;
                }


                // The layout collapses the same way as for a single-photo detail.
                mImage.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.image_height);
                mSmallImageContainer.setVisibility(View.GONE);
                mImage.requestLayout();

            }
        });
        loader.run();
    }

    private void openGallery(AdvertDetail advertDetail, String selectedPhoto) {
        // Every path that opens the gallery passes through here, so the flag is set on each entry.
        mStatObject.enterGallery = true;
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("advert_detail", advertDetail);
        intent.putExtra("selected_photo", selectedPhoto);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            saveStat();
            finish();
        }
        // The up item is still passed to the superclass after finish.
        return super.onOptionsItemSelected(item);
    }

    private void toggleStar(MenuItem item) {
        // ToggleTask inverts the passed state, so the task works toward the opposite of what is
        // shown now.
        new ToggleTask(item, this, starSelected).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.advert_detail, menu);

        // The provider exists only after inflation, which is why the detail callback checks it for
        // null.
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.action_share));

        // When the detail has not arrived yet, a plain image send intent is used until the detail
        // callback replaces it.
        mShareActionProvider.setShareIntent(mAdvertDetail != null ? Helper.shareAdvert(mAdvertDetail) : getDefaultIntent());

        mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
            @Override
            public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                // The listener only marks the share in the stat, if one is kept.
                if (mStatObject != null) {
                    mStatObject.share = true;
                }
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    private Intent getDefaultIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        return intent;
    }

    private void findoutUserAdvertCount(User user) {
        ILoader loader = LoaderFactory
                .getInstance(LoaderFactory.LoaderEnum.Public_Advert_Load);
        SearchQuery query = new SearchQuery(user);
        // Only the first page of ten adverts is needed; the count alone decides what is shown.
        loader.setParams(new PublicAdvertParams(1, 10, query));
        loader.setLoaderCallback(new IAdvanceLoaderCallback<PublicAdvertLoader.ResultObject>() {
            @Override
            public void onSuccessLoad(PublicAdvertLoader.ResultObject resultObject) {
                // One result or none means the owner has no other advert besides this one, so the
                // button gives way to the no-other-items text.
                if (resultObject.publicAdverts.size() <= 1) {
                    mNextAdverts.setVisibility(View.GONE);
                    mTextNoOtherItems.setVisibility(View.VISIBLE);
                    mTextNoOtherItems.setText(getString(R.string.next_adv_no, user.name));
                } else {
                    mNextAdverts.setVisibility(View.VISIBLE);
                }
            }

        });
        loader.run();
    }

    @Override
    public void onBackPressed() {
        // The stat is saved before super, because super finishes the activity.
        saveStat();
        super.onBackPressed();

    }

    /**
     * Called once from back, up and next-adverts, each time just before the activity finishes.
     * Without an advert there is no stat to save.
     */
    private void saveStat() {
        if (mStatObject == null) {
            return;
        }
        // For a screen opened at 10,000 ms and left at 25,000 ms, the saved duration is 15,000 ms.
        mStatObject.duration = System.currentTimeMillis() - mDurationMs;
        mStatObject.save();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from SendMessageActivity are handled here.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                mSend.setText(getString(R.string.message_sent));
                // The check drawable goes in the right-hand slot of the button.
                mSend.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.fajfka, 0);
                // After two seconds the button returns to its normal text with no icon; the
                // runnable runs on the button's UI thread.
                mSend.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSend.setText(getString(R.string.respond));
                        mSend.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }, 2000);

            } else {
                mSend.setText(getString(R.string.respond));
            }
        }
    }

    /**
     * Reads or flips the favourite row for this advert off the UI thread, then updates the star
     * icon and starSelected on the UI thread.
     */
    private class ToggleTask extends RoboAsyncTask<Boolean> {

        private boolean mStart;
        private boolean mSelected;

        private ToggleTask(MenuItem item, Context context) {
            super(context);
            mStart = true;
        }

        /**
         * With this constructor mStart stays false, so call() changes the stored favourites
         * instead of only reading them.
         */
        private ToggleTask(MenuItem item, Context context, boolean selected) {
            super(context);
            mSelected = !selected;
        }

        @Override
        public Boolean call() throws Exception {
            // Every favourite row for this advert id is matched.
            List starList = Favourite.getByQuery(Favourite.class, "advertId=" + mPublicAdvert.advertId);
            if (mStart) {
                // Read-only mode: the state simply mirrors whether a row exists.
                mSelected = !(starList.size() == 0);
            } else {
                // With no row, a favourite is saved whatever mSelected is. With rows present, all
                // of them are deleted only when the target state is unselected.
                if (starList.size() == 0) {
                    new Favourite(mPublicAdvert).save();
                } else {
                    if (!mSelected) {
                        Favourite.deleteByQuery(Favourite.class, "advertId=" + mPublicAdvert.advertId);
                    }
                }
            }
            return true;
        }

        @Override
        protected void onSuccess(Boolean aBoolean) throws Exception {
            // The icon and starSelected both follow mSelected, not the stored rows.
            mFavouriteMenu.setIcon(mSelected ? R.drawable.ic_action_rating_important : R.drawable.ic_action_rating_not_important);
            starSelected = mSelected;
        }
    }


}
