/*
 * Shows a paged list of public adverts as cards with image, price, location and text; tapping a
 * card opens the detail screen for a result. A PublicAdvert priced at -100 is drawn with a
 * placeholder layout instead, and only PublicAdvert items are filled with content. When an item
 * four positions from the end is bound, the listener is asked for the next page. Cards with and
 * without an image swap the order of the price and text children in the main layout.
 */
package cz.obrirel.sbazar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import cz.obrirel.sbazar.Helper;
import cz.obrirel.sbazar.R;
import cz.obrirel.sbazar.activity.AdvertDetailActivity;
import cz.obrirel.sbazar.activity.MainActivity;
import cz.obrirel.sbazar.cache.MemoryBasedPictureCache;
import cz.obrirel.sbazar.model.PublicAdvert;
import cz.obrirel.sbazar.util.PersistentConfig;

import java.util.ArrayList;

public class PublicListAdapter extends ArrayAdapter<IPublicListAble> {

    private IEndOfPageListener mEndOfPageListener;

    private Context mContext;

    public PublicListAdapter(Context context, IEndOfPageListener listener, final PersistentConfig config) {
        // Starts empty; pages are appended through ArrayAdapter's methods.
        super(context, R.layout.private_advert_card, new ArrayList<IPublicListAble>());
        this.mEndOfPageListener = listener;
        this.mContext = context;
    }

    /**
     * Only clears the given cache; the adapter keeps no reference to it.
     */
    public void setMemoryBasedPictureCache(MemoryBasedPictureCache cache) {
        cache.clearCache();
    }

    public static enum ContentType {
        ADVERT, PROMO_ANDROID, BANNER, PRODUCT_LIST;
    }

    @Override
    public int getViewTypeCount() {
        // Four view types are declared, one per ContentType, though getItemViewType returns ADVERT
        // for every position.
        return PublicListAdapter.ContentType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return ContentType.ADVERT.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        IPublicListAble item = getItem(position);
        PublicAdvert adv = null;

        if (item instanceof PublicAdvert) {
            adv = (PublicAdvert) item;
            // An advert whose price is -100 is drawn with the no_public_adverts_info layout, and
            // the method returns before any ViewHolder is created, so a recycled view without a
            // tag is inflated anew below.
            if (adv.price == -100) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.no_public_adverts_info, null);
                return view;
            }
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Maps the ordinal back to the enum; only ADVERT has a case.
        ContentType type = PublicListAdapter.ContentType.values()[getItemViewType(position)];
        switch (type) {
            case ADVERT:
                // A recycled card with a tag is reused as it is. A null or untagged view, such as
                // the placeholder, is replaced by a new card.
                if (convertView == null || convertView.getTag() == null) {
                    view = inflater.inflate(R.layout.public_advert_card, null);

                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.imageEnevelope = view.findViewById(R.id.image_envelope);
                    viewHolder.imageView = view.findViewById(R.id.image);
                    viewHolder.price = view.findViewById(R.id.price_value);
                    viewHolder.location = view.findViewById(R.id.location);
                    viewHolder.text = view.findViewById(R.id.text);
                    viewHolder.priceSign = view.findViewById(R.id.price_sign);
                    viewHolder.gradient = view.findViewById(R.id.gradient);

                    view.setTag(viewHolder);
                }
                break;
        }

        if (adv != null) {
            // The tag is present here, because it was either just set or carried by the reused
            // card.
            final ViewHolder viewHolder = (ViewHolder) view.getTag();
            final PublicAdvert clickedAdvert = adv;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, AdvertDetailActivity.class);
                    // The advert goes in the "object" extra that the detail activity receives.
                    intent.putExtra("object", clickedAdvert);
                    ((MainActivity) mContext).startActivityForResult(intent, MainActivity.REQUEST_CODE_SHOW_ADVERT_DETAIL);
                }
            });

            Helper.showPriceViewsBasedOnPriceType(viewHolder.priceSign, viewHolder.price, adv);

            if (viewHolder.location != null) {
                // The literal "no-location" is shown as empty text; localityName must not be null
                // here.
                if (adv.localityName.equals("no-location")) {
                    viewHolder.location.setText("");
                } else {
                    viewHolder.location.setText(adv.localityName);
                }
            }

            if (viewHolder.text != null) {
                viewHolder.text.setText(adv.title + " " + adv.text);
                viewHolder.text.post(new Runnable() {
                    @Override
                    public void run() {
                        int linesCount = viewHolder.text.getLineCount();
                        viewHolder.gradient.setVisibility(linesCount >= getContext().getResources().getInteger(R.integer.public_card_text_lines_count) ? View.VISIBLE : View.INVISIBLE);
                    }
                });
            }

            if (viewHolder.category != null) {
                viewHolder.category.setText(adv.categoryName);
            }

            if (viewHolder.imageView != null) {
                // With an image, the envelope shows and swap false puts the price back as child 1.
                // Without one, the price and text are swapped and the envelope is removed.
                if (adv.getImageUrl() != null) {
                    viewHolder.imageEnevelope.setVisibility(View.VISIBLE);
                    swapPriceAndText(view, false);

                    viewHolder.imageView.setTag(adv.getImageUrl());
                    Helper.loadPicture(getContext(), viewHolder.imageView, adv.getImageUrl());
                } else {
                    swapPriceAndText(view, true);

                    viewHolder.imageEnevelope.setVisibility(View.GONE);
                }
            }

            View toppedView = view.findViewById(R.id.toppedImg);
            // The topped badge is looked up on each bind, since it is not cached in the
            // ViewHolder.
            if (adv.topped) {
                toppedView.setVisibility(View.VISIBLE);
            } else {
                toppedView.setVisibility(View.GONE);
            }

        }

        // Fires while the item four from the end is bound. For example, with 20 items it fires at
        // position 16, and again every time that position is rebound.
        if (position == getCount() - 4) {
            //Notify on 4 backward
            mEndOfPageListener.onPageEnd();
        }
        return view;

    }

    public void swapPriceAndText(View adverRow, boolean swap) {
        LinearLayout parent = adverRow.findViewById(R.id.main);
        View child1 = parent.getChildAt(1);

        // Children 1 and 2 are the price and text blocks in either order. A swap happens only when
        // child 1 is the price and swap is wanted, or child 1 is not the price and no swap is
        // wanted. Repeated calls with the same flag therefore keep one order. For example, [X,
        // price, text] with swap true becomes [X, text, price].
        if ((swap && child1.getId() == R.id.price) || (!swap && child1.getId() != R.id.price)) {
            View child2 = parent.getChildAt(2);
            parent.removeViewAt(1);
            parent.removeViewAt(1);
            // addView appends at the end, so these two must be the last children of the main
            // layout.
            parent.addView(child2);
            parent.addView(child1);
        }
    }

    /**
     * Cached child views of a public advert card, stored as the card's tag.
     */
    static class ViewHolder {
        View imageEnevelope;
        NetworkImageView imageView;
        TextView price;
        TextView location;
        TextView text;
        TextView category;
        TextView priceSign;
        View gradient;
    }

    /**
     * Notified when the list is four items from its end.
     */

    public static interface IEndOfPageListener {
        /**
         * Called from getView, possibly many times for the same page end.
         */
        public void onPageEnd();
    }
}
