/*
 * Paging and search input for loading public adverts. The three-argument constructor leaves
 * sorting and location null. The four-argument constructor also copies the user's sorting and
 * looks up a stored Location by the user's locationId through the DAO. Page number and page size
 * are kept as given, with no range check.
 */
package cz.obrirel.sbazar.loader.param;

import cz.obrirel.sbazar.loader.base.ILoaderParams;
import cz.obrirel.sbazar.model.Location;
import cz.obrirel.sbazar.model.SearchQuery;
import cz.obrirel.sbazar.model.User;

import eu.janmuller.android.dao.api.LongId;

public class PublicAdvertParams implements ILoaderParams {

    private int mPageNumber;

    private int mItemCountOnPage;

    private final SearchQuery mSearchQuery;

    private User.Sorting mSorting;

    private Location mLocation;

    public PublicAdvertParams(int pageNumber, int itemCountOnPage, SearchQuery searchQuery) {
        mPageNumber = pageNumber;
        mItemCountOnPage = itemCountOnPage;
        mSearchQuery = searchQuery;
    }

    /**
     * The user must be non-null, because its sorting and locationId are read at once; building
     * this object runs a database lookup, so it costs more than a plain holder.
     */
    public PublicAdvertParams(int pageNumber, int itemCountOnPage, SearchQuery searchQuery, User user) {
        this(pageNumber, itemCountOnPage, searchQuery);
        mSorting = user.sorting;
        mLocation = Location.findObjectById(Location.class, new LongId(user.locationId));
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    public int getItemCountOnPage() {
        return mItemCountOnPage;
    }

    public SearchQuery getSearchQuery() {
        return mSearchQuery;
    }

    public User.Sorting getSorting() {
        return mSorting;
    }

    public Location getLocation() {
        return mLocation;
    }
}
