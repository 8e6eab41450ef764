/*
 * Feeds a list of text-and-icon entries into list or spinner rows, inflating the actionbar_spinner
 * layout for each row and filling its text and icon views. Callers build IconAndText entries and
 * pass them in; getView hands each position to createView, which reuses a recycled row when the
 * list supplies one.
 */
package cz.obrirel.sbazar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.obrirel.sbazar.R;

import java.util.List;

public class SlidingMenuAdapter extends ArrayAdapter<SlidingMenuAdapter.IconAndText> {

    private int mResourceId;
    private Context mContext;

    public SlidingMenuAdapter(Context context, List<IconAndText> items) {
        super(context, R.layout.actionbar_spinner, items);
        mContext = context;
        mResourceId = R.layout.actionbar_spinner;
    }

    public void setItemSelected(int selectedItem) {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, mResourceId);
    }

    private View createView(int position, View convertView, int resourceId) {
        IconAndText entry = getItem(position);
        View view = convertView;

        // Inflate only when no recycled row is given; a reused row keeps its views and is just
        // refilled with the entry at this position.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(resourceId, null);
        }

        ImageView iconView = view.findViewById(R.id.icon);
        TextView titleView = view.findViewById(R.id.text);

        if (titleView != null) {
            titleView.setText(entry.text);
        }

        if (iconView != null) {
            // An icon id of zero or below counts as no icon. INVISIBLE rather than GONE keeps the
            // icon's space, so row texts stay lined up whether or not a row has an icon.
            if (entry.icon > 0) {
                iconView.setImageResource(entry.icon);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.INVISIBLE);
            }
        }

        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Immutable pair of display text and drawable resource id for one menu row.
     */
    public static class IconAndText {
        public final String text;
        public final int icon;

        public IconAndText(String text, int icon) {
            this.text = text;
            this.icon = icon;
        }
    }
}
