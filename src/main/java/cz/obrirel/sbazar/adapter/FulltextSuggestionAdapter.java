/*
 * Backs an autocomplete dropdown with fulltext suggestions fetched for the typed text. The filter
 * stores the text and returns empty results. Its publishResults step, on the UI thread, starts a
 * fulltext suggestion loader. The loader's success callback replaces mItems and triggers a redraw.
 * getView then shows each suggestion with its from..to range coloured green.
 */
package cz.obrirel.sbazar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import cz.obrirel.sbazar.R;
import cz.obrirel.sbazar.loader.LoaderFactory;
import cz.obrirel.sbazar.loader.base.IAdvanceLoaderCallback;
import cz.obrirel.sbazar.loader.base.ILoader;
import cz.obrirel.sbazar.loader.param.SimpleTextParam;
import cz.obrirel.sbazar.model.FulltextSuggestion;

import java.util.ArrayList;
import java.util.List;

public class FulltextSuggestionAdapter extends ArrayAdapter<FulltextSuggestion> {
	
	/**
	 * Holds the shown suggestions. getItem and getCount read this list instead of the empty list
	 * passed to super, so only the loader callback changes what the dropdown shows.
	 */
	private List<FulltextSuggestion> mItems = new ArrayList<FulltextSuggestion>();
	private int viewResourceId;
	private String mConstraints;
	
    public FulltextSuggestionAdapter(Context context, int viewResourceId) {
    	super(context, viewResourceId, new ArrayList<FulltextSuggestion>());
    	
    	this.viewResourceId = viewResourceId;
    }

    
    @Override
	public FulltextSuggestion getItem(int position) {
		return mItems.get(position);
	}


	@Override
	public int getCount() {
		return mItems.size();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

        if (view == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(viewResourceId, null);
        }
		
		// The row layout must contain suggest_town. If it does not, the row is returned without
		// text.
		TextView textView = view.findViewById(R.id.suggest_town);
		String txt = getItem(position).text;
		// The server-supplied range, e.g. text "kolo" with from 0 and to 2, colours "ko".
		int from = getItem(position).from;
		// Clamps the span end to text.length(), e.g. text length 4 and to 10 give end 4. The
		// span end is exclusive, and from must not exceed it.
		int to = Math.min(getItem(position).to, getItem(position).text.length());
		Spannable wordToSpan = new SpannableString(txt);
		wordToSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#339966")), from, to,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		if (textView != null) {
			textView.setText(wordToSpan);
		}
		
		return view;
	}


	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				mConstraints = constraint.toString();
				return new FilterResults();
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {			
				// Empty or null text starts no request, so the previous suggestions stay in
				// mItems.
				if (constraint != null && constraint.length() != 0) {
					ILoader loader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Fulltext_Suggestion_Loader);
					loader.setParams(new SimpleTextParam(constraint.toString()));
					loader.setLoaderCallback(new IAdvanceLoaderCallback<List<FulltextSuggestion>>() {

						@Override
						public void onSuccessLoad(List<FulltextSuggestion> returnObj) {
							mItems.clear();
							mItems.addAll(returnObj);
							// Makes the dropdown call getCount and getView again with the new
							// list.
							notifyDataSetChanged();
						}
					});
					loader.run();
				}
			}
		};
	}
}
