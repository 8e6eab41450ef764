/*
 * Lets the user pick the category that filters adverts. onCreate takes the category list from the
 * intent, puts an all-categories entry with id 0 at its front unless an equal entry is already
 * there, and finds which entry to tick from the user's stored category id. CategoryListAdapter
 * draws each row with its name and tick, and tapping a row saves that category's id on the User
 * and closes the screen.
 */
package cz.obrirel.sbazar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import cz.obrirel.sbazar.Helper;
import cz.obrirel.sbazar.R;
import cz.obrirel.sbazar.model.Category;
import cz.obrirel.sbazar.model.User;

import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Activity responsible for handling category filtering
 */
@ContentView(R.layout.filtering)
public class FilterCategoryActivity extends RoboActionBarActivity {

    @InjectView(R.id.filtering)
    private ListView filtering;

    /**
     * Entry whose row gets the tick; rows are matched to it by name.
     */
    private Category mSelectedCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Helper.manageRotation(this);
        super.onCreate(savedInstanceState);

        // enable the way back
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // set up the name of back button
        actionBar.setTitle(getString(R.string.back_to_ads));

        Intent myIntent = getIntent();

        // The list is read from the "categories" extra.
        if (myIntent.hasExtra("categories")) {

            List<Category> categories = (List<Category>) myIntent.getSerializableExtra("categories");
            // An empty list returns early and leaves the list view without an adapter.
            if (categories.size() == 0) {
                return;
            }

            // Null when the stored id matches no category; the check below then ticks the
            // all-categories entry.
            mSelectedCategory = Category.getCategoryByServerId(User.getUser().categoryId);
            Category category = new Category(getString(R.string.all_categories));

            // Equality comes from Category.equals; if an equal entry is already present this
            // object is not added and its categoryId is not set, yet it may still become the
            // selected entry.
            if (!categories.contains(category)) {

                // Id 0 is what saveCategoryAndFinish stores when this row is tapped.
                category.categoryId = 0;
                categories.add(0, category);
            }

            if (mSelectedCategory == null) {

                mSelectedCategory = category;
            }

            // set up the list view
            filtering.setAdapter(new CategoryListAdapter(this, R.layout.categorylistview, categories));
        }
    }

    /**
     * Set selected category to the user and close acivity.
     *
     * @param category selected category.
     */
    private void saveCategoryAndFinish(Category category) {

        User user = User.getUser();
        user.categoryId = category.categoryId;
        user.save();

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // happens when clicked back on home
            case android.R.id.home:
                // Going back through the home button leaves the saved category unchanged.
                setResult(RESULT_OK);
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Class handles category list creation.
     */
    public class CategoryListAdapter extends ArrayAdapter<Category> {

        public CategoryListAdapter(Context context, int layoutItemId, List<Category> categories) {
            super(context, layoutItemId, categories);
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {

            // Recycled rows are reused; listeners and text are set again on every call, so a
            // reused row never keeps the previous item's click target.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.categorylistview, parent, false);
            }

            final Category category = getItem(pos);

            // -manage touches-----------------------------//
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    saveCategoryAndFinish(category);
                }

            });

            // Returns true to mark the touch consumed after the helper updates the row highlight.
            convertView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Helper.manageHighlightingWhileTouching(CategoryListAdapter.this.getContext(), event, v);
                    return true;
                }
            });
            //---------------------------------------------//

            // fill the text view, which is in our converview element
            TextView textCategoryRight = convertView.findViewById(R.id.text);
            // The tick check below compares names, not ids, so categories sharing a name would all
            // be ticked.
            textCategoryRight.setText(category.name);

            // tick only the currently selected category
            convertView.findViewById(R.id.fajfka).setVisibility(
                    category.name.equals(mSelectedCategory.name) ? View.VISIBLE : View.GONE);

            return convertView;
        }
    }
}
