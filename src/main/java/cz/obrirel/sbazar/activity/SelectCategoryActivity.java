/*
 * Lets the user step down a category tree and pick one; the choice is returned with RESULT_OK and
 * its id is stored on the user. A ViewPager with swiping turned off holds one list per tree level.
 * Page 0 lists the top-level categories, and tapping a category that has children loads those
 * children into the next page and moves there. Pages are created lazily, cached in
 * mListViewSparseArray by position and never destroyed, so going back shows the earlier level as
 * it was left.
 */
package cz.obrirel.sbazar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cz.obrirel.sbazar.Helper;
import cz.obrirel.sbazar.R;
import cz.obrirel.sbazar.component.CustomViewPager;
import cz.obrirel.sbazar.model.Category;
import cz.obrirel.sbazar.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.select_category)
public class SelectCategoryActivity extends RoboActionBarActivity {

	/**
	 * Holds one page's list together with its header's breadcrumb text and parent-select button,
	 * so a later tap can refill that page.
	 */
	private static class Container {
		private Container(ListView listView, Button selectParentCategoryButton, TextView parentCategoryText) {
			this.listView = listView;
			this.selectParentCategoryButton = selectParentCategoryButton;
			this.mTextViewParentCategory = parentCategoryText;
		}

		public ListView listView;
		public Button selectParentCategoryButton;
		public TextView mTextViewParentCategory;
	}

	/*
	 * Members
	 */
	@InjectView(R.id.viewpager)
	private CustomViewPager mViewPager;

	/**
	 * Index of the last selected page. onPageSelected compares it with the new index to detect
	 * backward moves, and onBackPressed uses it to detect the first level.
	 */
	private int mLastPosition = 0;

	/**
	 * Category passed in by the caller: its row gets the check mark, and the home button returns
	 * it unchanged.
	 */
	private Category mSelectedCategory;

	/**
	 * Set by the withNodeButton extra; shows the header button on deeper levels so that a parent
	 * category itself can be chosen.
	 */
	private boolean mShowNodeButton;

	@InjectView(R.id.root_view)
	private View mRootView;

	private ActionBar mActionBar;

	private SparseArray<Container> mListViewSparseArray;

	// this list will track current breadcrumb
	private List<Category> mBreadCrumbList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.manageRotation(this);
		super.onCreate(savedInstanceState);
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setTitle(getString(R.string.back_to_edit));
		mActionBar.setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();

		if (intent.hasExtra("category")) {
			Category selectedCategory = (Category) intent.getSerializableExtra("category");
			if (selectedCategory != null) {
				mSelectedCategory = selectedCategory;
			}
		}

		if (intent.hasExtra("withNodeButton")) {
			mRootView.setBackgroundResource(R.drawable.app_background);
			mShowNodeButton = true;
			mActionBar.setTitle(R.string.back_to_list);
		}
		mListViewSparseArray = new SparseArray<Container>();
		mBreadCrumbList = new ArrayList<Category>();

		// With paging off, levels change only through taps and back, which keeps pages and
		// breadcrumb in step.
		mViewPager.setPagingEnabled(false);
		mViewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				// The page count is fixed; pages after the top level start empty and are filled
				// only when a parent row is tapped.
				return 100;
			}

			@SuppressWarnings("deprecation")
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Container listViewContainer = mListViewSparseArray.get(position);
				ListView listView;
				// The first visit builds the list and its header and adds them to the pager. Later
				// visits reuse the cached view, which is still attached because destroyItem
				// removes nothing.
				if (listViewContainer == null) {
					listView = (ListView) getLayoutInflater().inflate(R.layout.categorylist, null);
					View header = getLayoutInflater().inflate(R.layout.category_header, null);
					TextView parentCategoryText = header.findViewById(R.id.breadcrumb);
					Button selectParentCategoryButton = header.findViewById(R.id.button);
					listView.addHeaderView(header);
					mListViewSparseArray.put(position, new Container(listView, selectParentCategoryButton,
							parentCategoryText));
					populateEmptyListView(listView, position == 0, selectParentCategoryButton);
					container.addView(listView);
				} else {
					listView = listViewContainer.listView;
				}

				return listView;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
			}

		});

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Only a move to a lower index pops the breadcrumb; the row click handler pushes
				// on forward moves.
				if (position < mLastPosition) {
					removeCategoryFromBreadCrumb();
				}
				mLastPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	/**
	 * Deeper pages start with an empty list. The first page always hides the button, overriding
	 * mShowNodeButton, because top-level categories have no parent to select.
	 */
	private void populateEmptyListView(final ListView listView, boolean isFirstItem, Button selectParentCategoryButton) {
		List<Category> list = new ArrayList<Category>();
		if (mShowNodeButton) {
			selectParentCategoryButton.setVisibility(View.VISIBLE);
		}
		if (isFirstItem) {
			list = alphabeticallySort(Category.getByQuery(Category.class, "parentId=0 order by categoryOrder asc"));
			selectParentCategoryButton.setVisibility(View.GONE);
		}
		listView.setAdapter(new CategoryListAdapter(SelectCategoryActivity.this, R.layout.categorylistview, list));
	}

	private void addCategory2BreadCrumb(Category category) {
		mBreadCrumbList.add(category);
	}

	private void removeCategoryFromBreadCrumb() {
		if (mBreadCrumbList.size() != 0) {
			mBreadCrumbList.remove(mBreadCrumbList.size() - 1);
		}
	}

	/**
	 * Finds the parent through the first child's parentId. An empty list or an unknown parent
	 * shows the generic prompt and leaves in place any button listener set on an earlier visit.
	 */
	private void actualizeBreadCrumb(Container container, List<Category> list) {
		TextView parentCategoryText = container.mTextViewParentCategory;
		final Category category = list.size() > 0 ? Category.getCategoryByServerId(list.get(0).parentId) : null;
		if (category == null) {
			parentCategoryText.setText(getString(R.string.choose_category));
			return;
		}

		container.selectParentCategoryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveCategoryAndFinish(category);
			}
		});
		parentCategoryText.setText(category.name);

	}

	/**
	 * Home returns the category the screen was opened with, or finishes without a result if there
	 * was none. Every item is reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if (mSelectedCategory != null) {
				saveCategoryAndFinish(mSelectedCategory);
			} else {
				finish();
			}
			return true;
		default:
		}
		return true;
	}

	/**
	 * Stores the id on the current user (-1 for null) and returns the category in the result
	 * intent under the same "category" key it was received with.
	 */
	private void saveCategoryAndFinish(Category selectedCategory) {
		User user = User.getUser();
		user.categoryId = selectedCategory == null ? -1 : selectedCategory.categoryId;
		user.save();
		Intent resultIntent = new Intent();
		resultIntent.putExtra("category", selectedCategory);
		this.setResult(RESULT_OK, resultIntent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// On the first level, back leaves the screen. On a deeper level, it moves one page left,
		// which fires onPageSelected and pops the breadcrumb.
		if (mLastPosition == 0) {
			super.onBackPressed();
		} else {
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
		}
	}

	/**
	 * Sorts the given list in place and returns it, using plain String comparison of
	 * normalizedName, which is case-sensitive and goes by UTF-16 code units. Collections.sort is
	 * stable, so categories with equal names keep the categoryOrder order from the query.
	 */
	private static List<Category> alphabeticallySort(List<Category> list) {
		Collections.sort(list, new Comparator<Category>() {
			public int compare(Category o1, Category o2) {
				return String.valueOf(o1.normalizedName).compareTo(o2.normalizedName);
			}
		});
		return list;
	}

	public class CategoryListAdapter extends ArrayAdapter<Category> {

		public CategoryListAdapter(Context context, int textViewResourceId, List<Category> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, but both listeners are set again below, so they always refer to
			// the category at this position.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.categorylistview, parent, false);
			}

			final Category category = getItem(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!category.hasChilds) {
						saveCategoryAndFinish(category);
					} else {
						// Relies on the next page already being created and cached, which the
						// pager does for the page next to the current one.
						int position = mViewPager.getCurrentItem() + 1;
						Container listViewContainer = mListViewSparseArray.get(position);
						ListView nextListView = listViewContainer.listView;
						// query db for category childrens
						List<Category> nextCategories = alphabeticallySort(Category.getByQuery(Category.class,
								"parentId=" + category.categoryId + " order by categoryOrder asc"));
						nextListView.setAdapter(new CategoryListAdapter(SelectCategoryActivity.this,
								R.layout.categorylistview, nextCategories));
						mViewPager.setCurrentItem(position);
						addCategory2BreadCrumb(category);
						actualizeBreadCrumb(listViewContainer, nextCategories);
					}
				}
			});
			convertView.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		        	// Returning true reports every touch as consumed by this listener.
		        	Helper.manageHighlightingWhileTouching(getContext(), event, v);
		            return true;
		        }
		    });

			TextView title = convertView.findViewById(R.id.text);
			title.setText(category.name);
			View fajfka = convertView.findViewById(R.id.fajfka);
			// Categories are equal by their server id, so a passed-in category marks its row.
			fajfka.setVisibility(category.equals(mSelectedCategory) ? View.VISIBLE : View.GONE);
			View arrow = convertView.findViewById(R.id.arrow);
			// The arrow marks rows that open another level.
			arrow.setVisibility(category.hasChilds ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}

}
