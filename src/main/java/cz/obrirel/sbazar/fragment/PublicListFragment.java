/*
 * Shows a paged list of public adverts, with a header of region, sorting and category buttons and
 * a footer that loads the next page. Setup resolves the user, builds header and footer and loads
 * an unfiltered first page. loadData resets paging and stores non-empty searches in history;
 * loadPublicAdverts then runs a loader whose success callback appends adverts and promo slots
 * through showData and advances the page. The persisted user record (region, sorting, category)
 * and mLastSearchQuery are shared state: search submits, suggestion clicks, closing the search
 * view and activity results update the user, save it, then reload through loadData.
 */
package cz.obrirel.sbazar.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;

import com.google.inject.Inject;

import cz.obrirel.sbazar.FragmentEnum;
import cz.obrirel.sbazar.R;
import cz.obrirel.sbazar.activity.FilterCategoryActivity;
import cz.obrirel.sbazar.activity.MainActivity;
import cz.obrirel.sbazar.activity.RoboActionBarActivity;
import cz.obrirel.sbazar.activity.SelectCategoryActivity;
import cz.obrirel.sbazar.activity.SelectRegionActivity;
import cz.obrirel.sbazar.activity.SortingActivity;
import cz.obrirel.sbazar.adapter.FulltextSuggestionAdapter;
import cz.obrirel.sbazar.adapter.PublicListAdapter;
import cz.obrirel.sbazar.cache.MemoryBasedPictureCache;
import cz.obrirel.sbazar.component.RecognitionService;
import cz.obrirel.sbazar.loader.LoaderFactory;
import cz.obrirel.sbazar.loader.PublicAdvertLoader;
import cz.obrirel.sbazar.loader.base.IAdvanceLoaderCallback;
import cz.obrirel.sbazar.loader.base.IFailLoaderCallback;
import cz.obrirel.sbazar.loader.base.ILoader;
import cz.obrirel.sbazar.loader.param.PromoParams;
import cz.obrirel.sbazar.loader.param.PublicAdvertParams;
import cz.obrirel.sbazar.model.Category;
import cz.obrirel.sbazar.model.FulltextSuggestion;
import cz.obrirel.sbazar.model.Location;
import cz.obrirel.sbazar.model.PublicAdvert;
import cz.obrirel.sbazar.model.SearchHistory;
import cz.obrirel.sbazar.model.SearchQuery;
import cz.obrirel.sbazar.model.User;
import cz.obrirel.sbazar.promo.BasicPromo;
import cz.obrirel.sbazar.stats.Stats;
import cz.obrirel.sbazar.util.ConnectivityUtil;

import eu.janmuller.android.dao.api.LongId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

/**
 * Fragment displaying list of public adverts
 */
public class PublicListFragment extends AbstractFragment implements SearchView.OnQueryTextListener {

    /**
     * onActivityResult switches on these codes, so each screen started from the header is routed
     * back to its own refresh branch.
     */
    public static final int REGION_REQUEST_CODE = 11;
    public static final int SORTING_REQUEST_CODE = 22;
    public static final int CATEGORY_REQUEST_CODE = 33;
    private static final String ADVERT_SECTION = "/bazar";
    private static final String ADVERT_ZONE = "seznam.bazar.app.rectangle-android";

    private MenuItem searchItem;
    private SearchView mSearchView;

    private ListView mListView;
    private View mFooterView;
    private View mHeaderView;
    private Button mSelectRegion;
    private Button mSelectSorting;
    private Button mSelectCategory;
    private Button mButtonLoadNext;
    private TextView mTextNoOtherAdvert;
    private ProgressBar mProgressBar;
    private PublicListAdapter mPublicListAdapter;
    private User mUser;
    /**
     * Categories returned with the last page; whether this list is empty decides which screen the
     * category button opens.
     */
    private List<Category> mFilteringCategory;
    private TextView mUserSearchText;
    /**
     * Query of the most recent load; the load-next button and the region, sorting and category
     * results reload with it.
     */
    private SearchQuery mLastSearchQuery;
    /**
     * One-based page sent to the loader: loadData resets it to 1 and each successful page
     * increments it, so load-next fetches the following page.
     */
    private int mCurrentPage;
    private ActionBar mActionBar;
    public ArrayAdapter<SearchHistory> mSearchHistoryAdapter;
    /**
     * Tracks which adapter the search field currently holds, so onSuggestionClick reads the
     * clicked position from the matching adapter.
     */
    boolean mIsHistory = true;
    @Inject
    private MemoryBasedPictureCache mMemoryBasedPictureCache;
    @Inject
    private RecognitionService mRecognitionService;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.public_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Casts the host activity, so the fragment must live in a RoboActionBarActivity.
        mActionBar = ((RoboActionBarActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.public_adv);
        mActionBar.setDisplayShowTitleEnabled(true);


        // With no current user the first stored user is used; the code expects at least one stored
        // user, since get(0) on an empty list throws.
        mUser = User.getUser();
        if (mUser == null) {
            List<User> userList = User.getAllObjects(User.class);
            mUser = userList.get(0);
        }
        // Starts non-null so load-next and isLastSearchQueryEmpty have a query before any load
        // finishes.
        mLastSearchQuery = new SearchQuery();

        // Paging here is driven by the footer button, not by this end-of-page callback.
        mPublicListAdapter = new PublicListAdapter(getActivity(), new PublicListAdapter.IEndOfPageListener() {
            @Override
            public void onPageEnd() {

            }
        }, mPersistentConfig);
        mPublicListAdapter.setMemoryBasedPictureCache(mMemoryBasedPictureCache);

        mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.footer, null);

        mProgressBar = mFooterView.findViewById(R.id.progress);
        mButtonLoadNext = mFooterView.findViewById(R.id.button_refresh);
        mTextNoOtherAdvert = mFooterView.findViewById(R.id.no_other_adverts);

        mButtonLoadNext.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reuses the last query with the current page, so results are appended rather than
                // replacing the list.
                mButtonLoadNext.setText(R.string.loading);
                loadPublicAdverts(mLastSearchQuery);
            }
        });

        mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.header_select_region, null);
        mUserSearchText = mHeaderView.findViewById(R.id.user_search_text);
        mSelectSorting = mHeaderView.findViewById(R.id.sorting);
        mSelectSorting.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SortingActivity.class);
                startActivityForResult(intent, SORTING_REQUEST_CODE);
            }
        });

        mSelectRegion = mHeaderView.findViewById(R.id.button_select_region);
        mSelectRegion.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectRegionActivity.class);
                startActivityForResult(intent, REGION_REQUEST_CODE);
            }
        });

        mSelectCategory = mHeaderView.findViewById(R.id.category);
        mSelectCategory.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // With no categories from the last result the full category picker opens;
                // otherwise the filter screen gets the first category and the whole list, and the
                // cast relies on the list being serializable.
                if (mFilteringCategory == null || mFilteringCategory.size() == 0) {
                    Intent intent = new Intent(getActivity(), SelectCategoryActivity.class);
                    intent.putExtra("withNodeButton", true);
                    startActivityForResult(intent, CATEGORY_REQUEST_CODE);
                } else {
                    Intent intent = new Intent(getActivity(), FilterCategoryActivity.class);
                    intent.putExtra("category", mFilteringCategory.get(0));
                    intent.putExtra("categories", (Serializable) mFilteringCategory);
                    startActivityForResult(intent, CATEGORY_REQUEST_CODE);
                }


            }
        });

        // getView returns the layout inflated in onCreateView.
        mListView = getView().findViewById(R.id.main_list);

        // Header and footer are added before setAdapter, which older platform versions require for
        // header and footer views.
        mListView.addHeaderView(mHeaderView);
        mListView.addFooterView(mFooterView);
        mListView.setAdapter(mPublicListAdapter);

        // Starts empty; loadSearchHistory fills it.
        mSearchHistoryAdapter = new ArrayAdapter<>(getActivity(), R.layout.drawer_list_item, new ArrayList<SearchHistory>());
        // Needed for onCreateOptionsMenu to run, which is where the search view is built.
        setHasOptionsMenu(true);

        refreshSelectRegionButton();
        refreshSelectSortingButton();
        loadSearchHistory();
        // Category -1 means no category filter, and it is saved before the first load so the
        // loader and isLastSearchQueryEmpty see an unfiltered state.
        mUser.categoryId = -1;
        mUser.save();
        loadData(new SearchQuery());
    }

    private void refreshSelectRegionButton() {
        // Shows the stored location name for the user's locationId, or the select-region prompt
        // when no location matches.
        Location location = Location.findObjectById(Location.class, new LongId(mUser.locationId));
        mSelectRegion.setText(location != null ? location.localityName : getString(R.string.select_region));
    }

    private void refreshSelectSortingButton() {
        // A null sorting is shown as most recent.
        mSelectSorting.setText(mUser.sorting != null ? mUser.sorting.getLabel() : User.Sorting.MOST_RECENT.getLabel());
    }

    /**
     * A positive categoryId with a stored match shows that category's name; otherwise a positive
     * count shows "specify category (n)", e.g. 3 gives "... (3)", and 0 or -1 shows the
     * all-categories label.
     */
    private void refreshSelectCategoryButton(int count) {
        if (mUser.categoryId > 0) {
            List<Category> categories = Category.getByQuery(Category.class, "categoryId=" + mUser.categoryId);

            if (categories.size() > 0) {
                Category category = categories.get(0);
                mSelectCategory.setText(category.name);
                return;
            }
        }
        if (count > 0) {
            mSelectCategory.setText(getActivity().getString(R.string.specify_category) + " (" + String.valueOf(count) + ")");
        } else {
            mSelectCategory.setText(getActivity().getString(R.string.all_categories));
        }

    }

    private void loadSearchHistory() {
        // Fetches the ten most recently modified history entries, newest first.
        List<SearchHistory> searchHistories = SearchHistory.getByQuery(SearchHistory.class, "1=1 order by modifiedDate desc limit 10");
        mSearchHistoryAdapter.clear();
        for (SearchHistory search : searchHistories) {
            mSearchHistoryAdapter.add(search);
        }
        mSearchHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * Loads asynchronously data
     */
    public void loadData(SearchQuery searchQuery) {
        // Resets to page 1 and empties the adapter, so every loadData replaces the list; the
        // footer shows only progress until the load ends.
        mProgressBar.setVisibility(View.VISIBLE);
        mButtonLoadNext.setVisibility(View.GONE);
        mTextNoOtherAdvert.setVisibility(View.GONE);
        mCurrentPage = 1;
        mPublicListAdapter.clear();
        mPublicListAdapter.notifyDataSetChanged();

        // Only non-empty queries are logged, enable the up arrow that returns to the unfiltered
        // list, and are saved to history.
        if (!searchQuery.isEmpty()) {
            Stats.logSearch(mUser.locationId, mUser.categoryId, mUser.sorting);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            SearchHistory searchHistory = searchQuery.getQueryFromObject();

            try {
                // Same-user searches show the searched user's text in the header; other searches
                // hide it.
                if (searchQuery.getSearchQueryType() == SearchQuery.SearchQueryType.SAME_USER) {
                    mUserSearchText.setVisibility(View.VISIBLE);
                    mUserSearchText.setText(searchHistory.toString());
                } else {
                    mUserSearchText.setVisibility(View.GONE);
                }

                searchHistory.saveSearchHistory();
            } catch (Exception e) {
                Ln.w(e);
            }
            // Reloads the history so the suggestion list includes the query just saved.
            loadSearchHistory();
        }
        loadPublicAdverts(searchQuery);
    }

    @Override
    public void onStop() {
        // After a successful load mCurrentPage is one past the last page shown, so this logs how
        // far paging reached.
        Stats.logPageSeen(mCurrentPage);
        super.onStop();
    }

    private void loadPublicAdverts(SearchQuery searchQuery) {
        setButtonsState();
        // Stored before the loader runs, so load-next and the result handlers reuse it even if
        // this load fails.
        mLastSearchQuery = searchQuery;
        ILoader loader = LoaderFactory.getInstance(LoaderFactory.LoaderEnum.Public_Advert_Load);
        // The same page size is passed to showData, where a shorter page marks the last one.
        final int pageSize = getResources().getInteger(R.integer.public_cards_per_page);
        loader.setParams(new PublicAdvertParams(mCurrentPage, pageSize, searchQuery, mUser));
        loader.setLoaderCallback(new IAdvanceLoaderCallback<PublicAdvertLoader.ResultObject>() {
            @Override
            public void onSuccessLoad(PublicAdvertLoader.ResultObject object) {
                // The callback may arrive after the fragment is detached, so the result is dropped
                // when there is no activity.
                if (getActivity() != null) {
                    PromoParams.WidthFlag.values()[getResources().getInteger(R.integer.resolution)].getWidth();
                    showData(object, pageSize);
                }
            }
        });
        loader.setFailLoaderCallback(new IFailLoaderCallback() {
            @Override
            public void onFailLoad(Throwable e) {
                // Failure handling is posted 250 ms later on the footer button.
                mButtonLoadNext.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            mProgressBar.setVisibility(View.GONE);
                            // When the fragment is no longer added or there is no connection, the
                            // host switches to the no-connection message; otherwise the footer
                            // offers load-next and the no-more-adverts text.
                            if ((isAdded() == false && getActivity() != null) || !ConnectivityUtil.isConnected(getActivity())) {
                                ((MainActivity) getActivity()).showFragment(FragmentEnum.MESSAGE, MessageFragment.States.NO_CONNECTION);
                            } else {
                                mButtonLoadNext.setText(R.string.load_next);
                                mTextNoOtherAdvert.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, 250);
            }
        });
        loader.run();
    }

    /**
     * Fewer adverts than pageSize marks the last page: load-next hides and the no-more-adverts
     * text shows. Promos are added by adapter count, which includes earlier promos: after the
     * fifth item, then whenever the count is above 10 and count+5 is a multiple of 10, i.e. at 15,
     * 25, 35, so a promo follows every ninth advert after the first.
     */
    private void showData(PublicAdvertLoader.ResultObject object, int pageSize) {
        Stats.logShowAdverts();
        List<Category> categories = object.categories;
        refreshSelectCategoryButton(categories.size());
        mFilteringCategory = categories;
        mButtonLoadNext.setVisibility((object.publicAdverts.size() < pageSize) ? View.GONE : View.VISIBLE);
        mTextNoOtherAdvert.setVisibility((object.publicAdverts.size() < pageSize) ? View.VISIBLE : View.GONE);
        for (PublicAdvert publicAdvert : object.publicAdverts) {
            mPublicListAdapter.add(publicAdvert);
            if (mPublicListAdapter.getCount() == 5) {

                BasicPromo basicPromo = new BasicPromo();
                mPublicListAdapter.add(basicPromo);
            } else if (mPublicListAdapter.getCount() > 10 && (mPublicListAdapter.getCount() + 5) % 10 == 0) {
                BasicPromo promo = new BasicPromo();
                mPublicListAdapter.add(promo);
            }
        }
        // Advances only on success, so a failed page is requested again by the next load-next.
        mCurrentPage++;
        mProgressBar.setVisibility(View.GONE);
        mPublicListAdapter.notifyDataSetChanged();
        // Restores the label that the footer click changed to loading.
        mButtonLoadNext.setText(R.string.load_next);

    }

    /**
     * Same as the two-argument showData, but promos come from the front of basicPromos at the same
     * positions; a null list adds none and null entries are skipped.
     */
    private void showData(PublicAdvertLoader.ResultObject object, int pageSize, List<BasicPromo> basicPromos) {
        List<Category> categories = object.categories;
        refreshSelectCategoryButton(categories.size());
        mFilteringCategory = categories;
        mButtonLoadNext.setVisibility((object.publicAdverts.size() < pageSize) ? View.GONE : View.VISIBLE);
        mTextNoOtherAdvert.setVisibility((object.publicAdverts.size() < pageSize) ? View.VISIBLE : View.GONE);
        for (PublicAdvert publicAdvert : object.publicAdverts) {
            mPublicListAdapter.add(publicAdvert);
            if (basicPromos != null) {
                if (mPublicListAdapter.getCount() == 5) {
                    BasicPromo promo = basicPromos.remove(0);
                    if (promo != null)
                        mPublicListAdapter.add(promo);
                } else if (mPublicListAdapter.getCount() > 10 && (mPublicListAdapter.getCount() + 5) % 10 == 0 && basicPromos.size() > 0) {
                    BasicPromo promo = basicPromos.remove(0);
                    if (promo != null)
                        mPublicListAdapter.add(promo);
                }
            }
        }
        mCurrentPage++;
        mProgressBar.setVisibility(View.GONE);
        mPublicListAdapter.notifyDataSetChanged();
        mButtonLoadNext.setText(R.string.load_next);
    }

    private void setButtonsState() {
        // With focus in touch mode off, a tap on these buttons acts as a click instead of first
        // taking focus.
        mSelectRegion.setFocusableInTouchMode(false);
        mSelectSorting.setFocusableInTouchMode(false);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.public_list_menu, menu);
        searchItem = menu.findItem(R.id.menu_search);
        // mSearchView exists only after the menu is created, which is why clearSearchQuery checks
        // it for null.
        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setIconified(true);
        setupSearchView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up returns to the unfiltered list and hides the arrow again; loadData with an empty
        // query does not re-enable it.
        if (item.getItemId() == android.R.id.home) {

            loadData(new SearchQuery());
            mActionBar.setDisplayHomeAsUpEnabled(false);
        }
        return super.onOptionsItemSelected(item);
    }

    private void closeDrawer() {
        // Assumes the host is MainActivity; the flag is set before closeDrawers so it is in place
        // when the drawer closes.
        MainActivity activity = (MainActivity) getActivity();
        if (activity.mDrawerLayout.isShown()) {
            activity.doNothingOnDrawerClose = true;
            activity.mDrawerLayout.closeDrawers();
        }
    }

    private void setupSearchView() {

        mSearchView.setIconifiedByDefault(true);
        mSearchView.clearFocus();
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setQueryHint(getActivity().getString(R.string.what_are_you_looking_for));
        final FulltextSuggestionAdapter fulltextSuggestionAdapter = new FulltextSuggestionAdapter(getActivity(), R.layout.suggestion_town);
        // Closing the search clears the category and reloads the unfiltered list; returning false
        // lets the search view also do its default collapse.
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                mActionBar.setDisplayUseLogoEnabled(true);
                mUser.categoryId = -1;
                mUser.save();
                refreshSelectSortingButton();
                loadData(new SearchQuery());
                closeDrawer();
                return false;
            }
        });
        // Opening search hides the logo, which the close listener restores.
        mSearchView.setOnSearchClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeDrawer();
                mActionBar.setDisplayUseLogoEnabled(false);
            }
        });

        mSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            // The position indexes the history list or the fulltext suggestions depending on
            // mIsHistory, which the text watcher keeps in step with the field's adapter.
            public boolean onSuggestionClick(int position) {
                SearchQuery searchQuery;
                if (mIsHistory) {
                    SearchHistory searchHistory = mSearchHistoryAdapter.getItem(position);
                    searchQuery = searchHistory.getSearchQuery();
                } else {
                    if (fulltextSuggestionAdapter != null) {
                        // With no fulltext suggestions the click is consumed without searching.
                        if (fulltextSuggestionAdapter.getCount() == 0) {
                            return true;
                        }
                    }
                    FulltextSuggestion fulltextSuggestion = fulltextSuggestionAdapter.getItem(position);
                    searchQuery = new SearchQuery(fulltextSuggestion.text);
                }

                closeDrawer();
                // submit is false so onQueryTextSubmit does not fire; the search runs once through
                // loadData below.
                mSearchView.setQuery(searchQuery.getRawQuery(), false);
                mSearchView.clearFocus();
                // Every new search resets sorting to most recent and clears the category, saving
                // before loadData so the loader params built from mUser reflect it.
                mUser.sorting = User.Sorting.MOST_RECENT;
                mUser.categoryId = -1;
                mUser.save();
                refreshSelectSortingButton();
                loadData(searchQuery);
                return true;
            }
        });
        // The search field is found by an id from the cz.obrirel.auth resources.
        final AutoCompleteTextView searchAutoComplete = mSearchView.findViewById(cz.obrirel.auth.R.id.search_src_text);
        searchAutoComplete.setThreshold(0);
        searchAutoComplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text shows search history, any text shows fulltext suggestions.
                if (s.length() == 0) {
                    mIsHistory = true;
                    searchAutoComplete.setAdapter(mSearchHistoryAdapter);
                } else {
                    mIsHistory = false;
                    searchAutoComplete.setAdapter(fulltextSuggestionAdapter);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The field starts empty, so history is shown first.
        mIsHistory = true;
        searchAutoComplete.setAdapter(mSearchHistoryAdapter);


    }

    public boolean isLastSearchQueryEmpty() {
        // True only for an empty query with no category filter, -1 being the value every reset
        // path stores.
        return mLastSearchQuery.isEmpty() && mUser.categoryId == -1;
    }

    @Override
    public boolean onQueryTextChange(String s) {

        // Returning false leaves text changes to the search view's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        mSearchView.clearFocus();
        // A submitted text resets sorting and category like a suggestion click, then loads from
        // page 1.
        mUser.sorting = User.Sorting.MOST_RECENT;
        mUser.categoryId = -1;
        mUser.save();
        closeDrawer();
        refreshSelectSortingButton();
        loadData(new SearchQuery(s));
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the recognition service first, whatever its request code.
        mRecognitionService.setResult(getActivity(), requestCode, resultCode, data);

        switch (requestCode) {
            case REGION_REQUEST_CODE:
                // The picker changed the stored user, so it is read again before the button
                // refresh and the reload from page 1.
                mUser = User.getUser();
                refreshSelectRegionButton();
                loadData(mLastSearchQuery);
                break;
            case SORTING_REQUEST_CODE:
                mUser = User.getUser();
                refreshSelectSortingButton();
                loadData(mLastSearchQuery);
                break;
            case CATEGORY_REQUEST_CODE:
                mUser = User.getUser();
                // Passing -1 shows the selected category's name or the all-categories label until
                // the reload supplies the real count.
                refreshSelectCategoryButton(-1);
                loadData(mLastSearchQuery);
                break;
            case MainActivity.REQUEST_CODE_SHOW_ADVERT_DETAIL:
                // Only on RESULT_OK: the returned user becomes a same-user query, which loadData
                // shows in the header.
                if (resultCode == Activity.RESULT_OK) {
                    User searchUser = (User) data.getSerializableExtra("user");
                    SearchQuery searchQuery = new SearchQuery(searchUser);
                    mUser.sorting = User.Sorting.MOST_RECENT;
                    mUser.categoryId = -1;
                    mUser.save();
                    refreshSelectSortingButton();
                    loadData(searchQuery);
                }
                break;
            default:
        }
    }

    public void clearSearchQuery() {
        // MainActivity then detaches and attaches this fragment in one transaction, which keeps its
        // view, so the unfiltered list is loaded here.
        mUser.categoryId = -1;
        mUser.save();
        loadData(new SearchQuery());
        // The search view exists only once the options menu has been created.
        if (mSearchView != null) {
            mSearchView.onActionViewCollapsed();
        }
    }


}
