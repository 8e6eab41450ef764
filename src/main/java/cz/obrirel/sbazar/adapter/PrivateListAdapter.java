/*
 * Fills a list with the user's own adverts as cards showing price, location, text, date, a status
 * line, an optional image and an overlay label, with edit, share, delete and publish buttons.
 * getView reuses the ViewHolder tagged on a recycled card and stores the bound advert in it, so
 * image callbacks that finish later can tell whether the card still shows their advert. The status
 * line and the overlay both come from the same advert flags (status, adminApproved, finished,
 * emailNotVerified) and from the published test in isAdvertNotPublished. Publish clicks go through
 * PublishHelper. On success the button label flips and the list is redrawn; on failure the label
 * is restored and a toast shows the reason.
 */
package cz.obrirel.sbazar.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import cz.obrirel.sbazar.Helper;
import cz.obrirel.sbazar.PublishHelper;
import cz.obrirel.sbazar.R;
import cz.obrirel.sbazar.activity.MainActivity;
import cz.obrirel.sbazar.fragment.PrivateListFragment;
import cz.obrirel.sbazar.loader.BaseSingleAdvertLoader;
import cz.obrirel.sbazar.loader.LoaderFactory;
import cz.obrirel.sbazar.loader.base.IAdvanceLoaderCallback;
import cz.obrirel.sbazar.loader.base.IFailLoaderCallback;
import cz.obrirel.sbazar.loader.base.ILoader;
import cz.obrirel.sbazar.loader.param.AdvertDetailParams;
import cz.obrirel.sbazar.model.AdvertDetail;
import cz.obrirel.sbazar.model.Advertisement;
import cz.obrirel.sbazar.util.ConnectivityUtil;
import cz.obrirel.sbazar.util.ImageLoaderTask;
import cz.obrirel.sbazar.util.ToastWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PrivateListAdapter extends ArrayAdapter<Advertisement> {

    /**
     * Shared format for the card's date line: two-digit day, month and year, then the time on a
     * 24-hour clock.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm");

    private Context mContext;

    /**
     * The same context, cast in the constructor; a context that is not a MainActivity makes
     * construction throw ClassCastException.
     */
    private MainActivity mMainActivity;

    /**
     * Receives edit clicks from any card.
     */
    private PrivateListFragment.IListFragmentCallback mListFragmentCallback;
    /**
     * Receives delete clicks; the adapter never removes the item itself.
     */
    private IMainListAdapterCallback                  mMainListAdapterCallback;

    /**
     * Button labels and failure prefixes are read once in the constructor, so each bind and each
     * publish result reuses them.
     */
    private String mTextPublish;
    private String mTextUnPublish;
    private String mTextPublishedFail;
    private String mTextUnPublishedFail;

    public PrivateListAdapter(Context context, PrivateListFragment.IListFragmentCallback listFragmentCallback, IMainListAdapterCallback action) {
        // Starts with an empty list that is filled through ArrayAdapter's add methods. The layout
        // passed here is not used for inflation, because the overridden getView inflates its own
        // layouts.
        super(context, R.layout.private_advert_card, new ArrayList<Advertisement>());
        this.mContext                 = context;
        this.mMainActivity            = (MainActivity) context;
        this.mListFragmentCallback    = listFragmentCallback;
        this.mMainListAdapterCallback = action;

        mTextPublish         = mContext.getString(R.string.publish);
        mTextPublishedFail   = mContext.getString(R.string.published_fail);
        mTextUnPublish       = mContext.getString(R.string.unpublish);
        mTextUnPublishedFail = mContext.getString(R.string.unpublished_fail);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final Advertisement adv = getItem(position);
        Log.e("TAG", "Advertisement  " + adv.text);

        // An item whose price is -100 is drawn with the no_adverts_info layout instead of a card.
        // It returns before any ViewHolder is created or tagged, so a recycled view without a tag
        // is inflated anew below.
        if (adv.price == -100) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(R.layout.no_adverts_info, null);
        } else {
            final ViewHolder viewHolder;
            // Only a view that carries a ViewHolder is reused. Otherwise a card is inflated and
            // its child views are looked up once and cached in the tag.
            if (convertView == null || convertView.getTag() == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.private_advert_card, null);

                viewHolder = new ViewHolder();
                viewHolder.imageLayout = view.findViewById(R.id.image_layout);
                viewHolder.unfinishedLayout = view.findViewById(R.id.unfinished);
                viewHolder.unfinishedText = view.findViewById(R.id.unfinished_text_2);
                viewHolder.imageView = view.findViewById(R.id.image);
                viewHolder.price = view.findViewById(R.id.price_value);
                viewHolder.date = view.findViewById(R.id.date);
                viewHolder.location = view.findViewById(R.id.location);
                viewHolder.text = view.findViewById(R.id.text);
                viewHolder.loader = view.findViewById(R.id.loader);
                viewHolder.publish = view.findViewById(R.id.publish);
                viewHolder.share = view.findViewById(R.id.share);
                viewHolder.delete = view.findViewById(R.id.delete);
                viewHolder.edit = view.findViewById(R.id.edit);
                viewHolder.priceSign = view.findViewById(R.id.price_sign);
                viewHolder.gradient = view.findViewById(R.id.gradient);
                viewHolder.textLayout = view.findViewById(R.id.text_layout);
                viewHolder.statusMsg = view.findViewById(R.id.date_text);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Records which advert the card now shows. The image callbacks below compare against
            // this and drop results for an advert the card no longer displays.
            viewHolder.advert = adv;

            showAdvertStatusMsg(viewHolder.statusMsg, adv);
            // An advert that is disabled and not approved by an admin cannot be published or
            // edited. INVISIBLE keeps the buttons' space in the layout, and the else branch
            // restores them on recycled cards.
            if (adv.adminApproved == false && adv.status == Advertisement.Status.DISABLE) {
                viewHolder.publish.setVisibility(View.INVISIBLE);
                viewHolder.edit.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.publish.setVisibility(View.VISIBLE);
                viewHolder.edit.setVisibility(View.VISIBLE);
            }

            // Edit button hands the advert to the fragment callback, if there is a connection.
            if (viewHolder.edit != null) {
                viewHolder.edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Editing needs a connection; without one, only a toast is shown.
                        if (!ConnectivityUtil.isConnected(mContext)) {
                            ToastWrapper.makeText((Activity) mContext, mContext.getString(R.string.edit_no_connection), ToastWrapper.Style.ALERT);
                        } else {
                            mListFragmentCallback.onAdvertClick(adv);
                        }
                    }
                });
            }

            // Share button loads the advert detail and shares it.

            if (viewHolder.share != null) {
                viewHolder.share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An advertId of 0 gets the cannot-share toast, and no download starts.
                        if (adv.advertId == 0) {
                            ToastWrapper.makeText((Activity) mContext, mContext.getString(R.string.cannot_share_unpublished), ToastWrapper.Style.ALERT);
                        } else {
                            // Indeterminate dialog shown while the detail loads. Both loader
                            // callbacks dismiss it, but only if it is still showing.
                            final ProgressDialog progressDialog = ProgressDialog.show(mContext, "Info", mContext.getString(R.string.downloading_ad_detail), true);
                            progressDialog.show();
                            // A new loader is made on each click and gets its params, success
                            // callback and failure callback before run starts it.
                            ILoader advertLoader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Advert_Detail_Loader);
                            advertLoader.setParams(new AdvertDetailParams(adv.advertId, true));
                            advertLoader.setLoaderCallback(new IAdvanceLoaderCallback<AdvertDetail>() {
                                @Override
                                public void onSuccessLoad(AdvertDetail item) {
                                    // The shared detail uses the advert's title as its description,
                                    // as the detail screen's share does.
                                    item.description = adv.title;
                                    // The share intent is wrapped in a system chooser with no
                                    // title and started from the adapter's context.
                                    mContext.startActivity(android.content.Intent.createChooser(Helper.shareAdvert(item), null));
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            });

                            advertLoader.setFailLoaderCallback(new IFailLoaderCallback() {
                                @Override
                                public void onFailLoad(Throwable e) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    // Any load failure shows the no-connection message.
                                    ToastWrapper.makeText((Activity) mContext, mContext.getString(R.string.edit_no_connection), ToastWrapper.Style.ALERT);
                                }
                            });
                            advertLoader.run();
                        }

                    }
                });
            }

            // Behavior for click on delete button, on which advert is deleted.
            if (viewHolder.delete != null) {
                viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting is left entirely to the callback owner, which gets the card's
                        // advert.
                        mMainListAdapterCallback.onAdvertDelete(adv);
                    }
                });
            }

            // Loads price of advert and show it to user.
            Helper.showPriceViewsBasedOnPriceType(viewHolder.priceSign, viewHolder.price, adv);

            // Loads advert location and show it to user
            if (viewHolder.location != null && adv.localityName != null) {
                String location = adv.localityName;
                // Only the part before the first comma is kept. For example, "A, B, C" is shown as
                // "A".
                if (location.contains(",")) {
                    location = location.split(",")[0];
                }

                viewHolder.location.setText(location);
            }

            // Loads advert text and show it to user
            if (viewHolder.text != null) {
                // The title and the text are joined by a space. With a null title, only the text
                // is shown.
                viewHolder.text.setText(adv.title == null ? adv.text : adv.title + " " + adv.text);
                // The line count is known only after layout, so the check runs in a posted task.
                // The gradient shows once the text reaches the configured line count.
                viewHolder.text.post(new Runnable() {
                    @Override
                    public void run() {
                        int linesCount = viewHolder.text.getLineCount();
                        viewHolder.gradient.setVisibility(linesCount >= getContext().getResources().getInteger(R.integer.public_card_text_lines_count) ? View.VISIBLE : View.INVISIBLE);
                    }
                });
            }

            // Loads advert creation date and show it to user
            if (viewHolder.date != null) {
                // An advertCreated of 0 ms since the epoch falls back to creationDate, so
                // advertCreated must not be null.
                Date date = adv.advertCreated.getTime() == 0 ? adv.creationDate : adv.advertCreated;
                viewHolder.date.setText(sdf.format(date));
            }

            // The overlay is cleared first so a recycled card does not keep the previous advert's
            // label. The branches below set it again for this advert.
            setSplashScreenVisibility(SplashScreenState.HIDE, false, viewHolder.unfinishedLayout, viewHolder.unfinishedText);

            if (viewHolder.imageView != null) {
                // Without a photo, the image area is removed and the overlay label sits at top
                // margin 0 rather than centred.
                if (adv.withoutPhoto) {
                    viewHolder.imageLayout.setVisibility(View.GONE);
                    setSplashScreenVisibility(adv, false, viewHolder.unfinishedLayout, viewHolder.unfinishedText);
                } else {
                    // A card recycled for another advert before the task ends keeps that advert's
                    // overlay and image area: the callbacks act only while the card shows adv.
                    new ImageLoaderTask(mContext, adv, viewHolder.imageView, viewHolder.loader, new ImageLoaderTask.IImageLoaderTaskCallback() {

                        @Override
                        public void onStoredImageFound(Advertisement advertisement) {
                            if (viewHolder.advert != adv) {
                                return;
                            }
                            // A stored image was found, so the image area is shown and the overlay
                            // label is centred over it.
                            viewHolder.imageLayout.setVisibility(View.VISIBLE);
                            setSplashScreenVisibility(adv, true, viewHolder.unfinishedLayout, viewHolder.unfinishedText);
                        }

                        @Override
                        public void onNoStoredImageFound(Advertisement advertisement) {
                            if (viewHolder.advert != adv) {
                                return;
                            }
                            // With a URL, the image view is tagged with it and the download
                            // starts, and the image area shows at once. The overlay is centred
                            // only when the photo arrives. With no URL, the card uses the no-image
                            // layout.
                            if (advertisement.imgUrl != null) {
                                viewHolder.imageView.setTag(advertisement.imgUrl);
                                Helper.loadPicture(getContext(), viewHolder.imageView, advertisement.imgUrl, new Helper.IPhotoLoaderCallback() {
                                    @Override
                                    public void onPhotoDownloaded(ImageLoader.ImageContainer response) {
                                        if (viewHolder.advert != adv) {
                                            return;
                                        }
                                        setSplashScreenVisibility(adv, true, viewHolder.unfinishedLayout, viewHolder.unfinishedText);
                                    }
                                });
                                viewHolder.imageLayout.setVisibility(View.VISIBLE);
                            } else {
                                setSplashScreenVisibility(adv, false, viewHolder.unfinishedLayout, viewHolder.unfinishedText);
                                viewHolder.imageLayout.setVisibility(View.GONE);
                            }
                        }
                    }).execute();
                }
            }
            // Behavior for click on advert publish button, on what there is switch between disable and active mode for adv.
            if (viewHolder.publish != null) {

                // Computed at bind time and captured by the click listener. A click therefore
                // performs the action for the advert's state at the last bind, and the success or
                // failure handler gets the same flag.
                final boolean publish = isAdvertNotPublished(adv);

                // A red Publish label for an advert that is not published, and a green Unpublish
                // label for a published one.
                viewHolder.publish.setTextColor(publish ? mContext.getResources().getColor(R.color.dark_red) : mContext.getResources().getColor(R.color.green));
                viewHolder.publish.setText(publish ? mTextPublish : mTextUnPublish);

                // An unverified e-mail forces a disabled red Publish label whatever the state. The
                // else branch re-enables buttons recycled from such a card.
                if (adv.emailNotVerified) {
                    viewHolder.publish.setText(mTextPublish);
                    viewHolder.publish.setTextColor(mContext.getResources().getColor(R.color.dark_red));
                    viewHolder.publish.setEnabled(false);
                } else {
                    viewHolder.publish.setEnabled(true);
                }

                viewHolder.publish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // An unfinished draft only gets an info toast, and nothing is sent.
                        if (!adv.finished) {
                            ToastWrapper.makeText(mMainActivity, getContext().getString(R.string.advert_not_yet_finished), ToastWrapper.Style.INFO);
                            return;
                        }
                        // The working label stays until the success or failure handler replaces
                        // it.
                        viewHolder.publish.setText(R.string.working);
                        // true leads to activateAdvert, which publishes or switches on; false
                        // switches the advert off.
                        if (publish) {
                            activateAdvert(adv, new PublishHelper.IAdvertPublishCallback() {
                                @Override
                                public void onFinish(BaseSingleAdvertLoader.StatusResult data) {
                                    handlePostPublishSuccess(viewHolder.publish, true, data);
                                }

                                @Override
                                public void onFail(BaseSingleAdvertLoader.StatusResult reason) {
                                    handlePostPublishFail(viewHolder.publish, true, reason);
                                }
                            });
                        } else {
                            deactivateAdvert(adv, new PublishHelper.IAdvertPublishCallback() {
                                @Override
                                public void onFinish(BaseSingleAdvertLoader.StatusResult data) {
                                    handlePostPublishSuccess(viewHolder.publish, false, data);
                                }

                                @Override
                                public void onFail(BaseSingleAdvertLoader.StatusResult reason) {
                                    handlePostPublishFail(viewHolder.publish, false, reason);
                                }
                            });
                        }
                    }
                });
            }
        }

        return view;

    }

    /**
     * Set adv state text (disabled, waiting for e-mail confirmation, remaining days).
     *
     * @param textView ui ref
     * @param adv item
     */
    private void showAdvertStatusMsg(TextView textView, Advertisement adv) {
        // The first branch covers adverts with status NONE, admin-approved adverts and unfinished
        // ones. It shows, in order of priority, the e-mail notice, nothing when unpublished, or
        // the remaining days. Every other case shows the hard text for DISABLE and the soft text
        // for any other status.
        if (adv.status == Advertisement.Status.NONE || adv.adminApproved || adv.finished == false) {
            if (adv.emailNotVerified) {
                textView.setText(R.string.waiting_for_email_confirmation);
                textView.setVisibility(View.VISIBLE);
            } else if (isAdvertNotPublished(adv)) {
                textView.setVisibility(View.INVISIBLE);
            } else {
                int days = adv.remainDays;
                // getQuantityString picks the plural form for days and fills days into it. For
                // example, 3 days gives the show prefix, a space, and the suffix form for a count
                // of 3.
                String remainDays = mContext.getResources().getQuantityString(R.plurals.private_advert_status_msg_suffix, days, days);
                textView.setText(mContext.getResources().getString(R.string.private_advert_status_msg_show) + " " + remainDays);
                textView.setVisibility(View.VISIBLE);
            }
        } else {
            if (adv.status == Advertisement.Status.DISABLE) {
                textView.setText(R.string.advert_hard_disable);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setText(R.string.advert_soft_disable);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True if advert is not published and false otherwise.
     */
    private boolean isAdvertNotPublished(Advertisement adv) {
        // Not published when inactive, still marked for upload, or expired is above 0. For
        // example, active true, upload false and expired 0 give false, so the advert counts as
        // published.
        return !adv.active || adv.upload || adv.expired > 0;
    }

    /**
     * Set splashscreen.
     *
     * @param advert set
     * @param centered true if centered (image layout)
     * @param unpublishLayout ref
     * @param unpublishLabel ref
     */
    private void setSplashScreenVisibility(Advertisement advert, boolean centered, View unpublishLayout, TextView unpublishLabel) {
        // Advert disable
        if (advert.status == Advertisement.Status.DISABLE && !advert.adminApproved) {
            // Checks run in priority order: admin disable, then unfinished, then unpublished or
            // unverified e-mail. For example, an unfinished advert that is also disabled and
            // unapproved gets the DISABLE label.
            setSplashScreenVisibility(SplashScreenState.DISABLE, centered, unpublishLayout, unpublishLabel);
        } else if (!advert.finished) {
            setSplashScreenVisibility(SplashScreenState.UNFINISHED, centered, unpublishLayout, unpublishLabel);
        } else if (isAdvertNotPublished(advert) || advert.emailNotVerified) {
            setSplashScreenVisibility(SplashScreenState.UNPUBLISH, centered, unpublishLayout, unpublishLabel);
        } else {
            setSplashScreenVisibility(SplashScreenState.HIDE, centered, unpublishLayout, unpublishLabel);
        }
    }


    /**
     * Use in private mode in my adverts. Advert card have enveloppe, which on can be text.
     * When drawn over the advert image, the text is shifted to the center of the image.
     *
     * @param state splash screen state to show
     * @param centered true if centered (image layout)
     * @param unpublishLayout ref
     * @param unpublishLabel ref
     */
    private void setSplashScreenVisibility(SplashScreenState state, boolean centered, View unpublishLayout, TextView unpublishLabel) {
        // HIDE only hides both views and leaves the label's text, colour and margin as they were.
        // The other states set all three and place the label.
        switch (state) {
            case UNPUBLISH:
                unpublishLayout.setVisibility(View.VISIBLE);
                unpublishLabel.setVisibility(View.VISIBLE);
                unpublishLabel.setText(mContext.getString(R.string.off));
                unpublishLabel.setTextColor(mContext.getResources().getColor(R.color.black));
                // Draft labels are dark red; UNPUBLISH and DISABLE labels are black with their own
                // strings.
                manageSplashTextPosition(centered, unpublishLabel);
                break;
            case UNFINISHED:
                unpublishLayout.setVisibility(View.VISIBLE);
                unpublishLabel.setVisibility(View.VISIBLE);
                unpublishLabel.setText(mContext.getString(R.string.draft));
                unpublishLabel.setTextColor(mContext.getResources().getColor(R.color.dark_red));
                manageSplashTextPosition(centered, unpublishLabel);
                break;
            case HIDE:
                unpublishLayout.setVisibility(View.INVISIBLE);
                unpublishLabel.setVisibility(View.INVISIBLE);
                break;
            case DISABLE:
                unpublishLayout.setVisibility(View.VISIBLE);
                unpublishLabel.setVisibility(View.VISIBLE);
                unpublishLabel.setText(mContext.getString(R.string.confused));
                unpublishLabel.setTextColor(mContext.getResources().getColor(R.color.black));
                manageSplashTextPosition(centered, unpublishLabel);
                break;
        }
    }

    /**
     * Positive margin on change span position to up
     *
     * @param centered true to center the label over the image
     * @param label ref
     */
    private void manageSplashTextPosition(boolean centered, TextView label) {
        // The label must sit in a RelativeLayout, or this cast throws ClassCastException.
        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) label.getLayoutParams());
        if (centered) {
            int fontHeight = (int) label.getTextSize();
            int imageHeightPx = getContext().getResources().getDimensionPixelSize(R.dimen.image_height);
            // Puts the label one text height above the image's middle. For example, an image
            // height of 200 px and a text size of 40 px give topMargin 100 - 40 = 60.
            params.topMargin = imageHeightPx / 2 - fontHeight;
        } else {
            params.topMargin = 0;
        }
    }


    /**
     * Sets the button text to the opposite action and reloads the list.
     *
     * @param publishButton publish button
     * @param publish true if the advert was being published
     * @param reason result from server
     */
    private void handlePostPublishSuccess(Button publishButton, boolean publish, BaseSingleAdvertLoader.StatusResult reason) {
        // publish true means the advert was just published, so the button now offers Unpublish.
        // notifyDataSetChanged rebinds the cards, which recomputes labels, status and overlay from
        // the advert fields.
        publishButton.setText(!publish ? mTextPublish : mTextUnPublish);
        notifyDataSetChanged();
    }

    private void handlePostPublishFail(Button publishButton, boolean publish, BaseSingleAdvertLoader.StatusResult reason) {
        // Restores the label and colour of the action that failed so it can be tried again. The
        // toast adds " (reason)" only when the reason is non-null and its text is not empty.
        publishButton.setTextColor(publish ? mContext.getResources().getColor(R.color.dark_red) : mContext.getResources().getColor(R.color.green));
        publishButton.setText(publish ? mTextPublish : mTextUnPublish);
        ToastWrapper.makeText(mMainActivity, (publish ? mTextPublishedFail : mTextUnPublishedFail) + (((reason != null) && (reason.toString().length() > 0)) ? (" (" + reason.toString() + ")") : ""), ToastWrapper.Style.ALERT);
    }

    /**
     * Activate or publish advert
     *
     * @param item to active or make published
     * @param callback for status feedback
     */
    private void activateAdvert(Advertisement item, PublishHelper.IAdvertPublishCallback callback) {
        // A finished local draft (still to upload, not active) is published, which creates it
        // active on the server; any other advert is switched on.
        if (item.upload && !item.active) {
            //Publish advert
            PublishHelper.publishAdvert(getContext(), item, callback);
        } else {
            //Switch advert
            PublishHelper.switchAdvert(getContext(), item, true, callback);
        }
    }

    /**
     * Deactivate advert
     *
     * @param item to disable
     * @param callback for status feedback
     */
    private void deactivateAdvert(Advertisement item, PublishHelper.IAdvertPublishCallback callback){
        //Switch advert
        PublishHelper.switchAdvert(getContext(), item, false, callback);
    }

    /**
     * State of the overlay shown on an advert card.
     */
    public static enum SplashScreenState {
        /**
         * Overlay states used by setSplashScreenVisibility: HIDE clears the overlay, and the other
         * three each show a labelled envelope.
         */
        HIDE, UNFINISHED, UNPUBLISH, DISABLE;
    }

    /**
     * Interface event on maipulate item in list of adverts
     */
    public static interface IMainListAdapterCallback {
        /**
         * Called by the delete button with the card's advert.
         */
        public void onAdvertDelete(Advertisement item);
        public void onUserProfileForced();
    }

    /**
     * Cached views of a private advert card.
     */
    static class ViewHolder {
        /**
         * The advert last bound to this card; image callbacks check it to drop stale results.
         */
        Advertisement  advert;
        View           imageLayout;
        View           unfinishedLayout;
        TextView       unfinishedText;
        NetworkImageView imageView;
        TextView       price;
        TextView       location;
        TextView       date;
        TextView       text;
        Button         edit;
        Button         delete;
        Button         publish;
        Button         share;
        View           loader;
        TextView       priceSign;
        View           gradient;
        View           textLayout;
        TextView       statusMsg;
    }
}
