/*
 * Backs an autocomplete dropdown of locations looked up by the typed text. Its filter follows the
 * same path as the fulltext adapter: it stores the constraint, runs the location loader, and the
 * success callback replaces mItems and refreshes the list. getView colours the first match of the
 * stored constraint inside each locality name. Each time row 0 is drawn, getView also reports that
 * row's item to an optional callback.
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
import cz.obrirel.sbazar.model.Location;

import java.util.ArrayList;
import java.util.List;

public class LocationSuggestionAdapter extends ArrayAdapter<Location>{
	
	
	/**
	 * Receives the first suggestion each time its row is bound, which can happen many times per
	 * result set.
	 */
	public interface ISuggestionCallback{
		public void onShowSuggestion(Location object);
	}
	
	private List<Location> mItems = new ArrayList<Location>();
	private int viewResourceId;
	/**
	 * Set by performFiltering and read by getView to find the highlight. It holds the latest typed
	 * text, which can be newer than the text the current items were loaded for.
	 */
	private String mConstraints;
	private ISuggestionCallback mSuggestionCallback;
	
    public LocationSuggestionAdapter(Context context, int viewResourceId, ISuggestionCallback suggestionCallback) {
    	super(context, viewResourceId, new ArrayList<Location>());
    	
    	this.viewResourceId = viewResourceId;
    	mSuggestionCallback = suggestionCallback;
    }

    
    @Override
	public Location getItem(int position) {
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
        
        // Only position 0 is reported, so the callback sees the top suggestion. A null callback is
        // skipped.
        if(position == 0 && mSuggestionCallback != null){
        	do{
        		mSuggestionCallback.onShowSuggestion(getItem(position));
        	}while(false);
        }
		
		TextView textView = view.findViewById(R.id.suggest_town);		
		String txt = getItem(position).localityName;
		Spannable wordToSpan = new SpannableString(txt);
		// The match is case-sensitive and uses the first occurrence. E.g. "Praha 5" with "ha"
		// gives from 3 and to 5, colouring "ha"; "praha" with "Pra" gives -1.
		int from = txt.indexOf(mConstraints);
		int to = from + mConstraints.length();
		// With no match, no span is set and the name shows uncoloured.
		if(from > -1){
			wordToSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#339966")), from, to,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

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
				if (constraint != null && constraint.length() != 0) {
					ILoader loader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Location_Loader);
					loader.setParams(new SimpleTextParam(constraint.toString()));
					loader.setLoaderCallback(new IAdvanceLoaderCallback<List<Location>>() {

						@Override
						public void onSuccessLoad(List<Location> returnObj) {
							mItems.clear();
							mItems.addAll(returnObj);
							notifyDataSetChanged();
						}
					});
					loader.run();
				}
			}
		};
	}
}
