/*
 * Holds one search as a category, a user, a raw text, or nothing. getSearchQueryType decides which
 * of these it is, and getQueryFromObject flattens it into a SearchHistory row for storing.
 */
package cz.obrirel.sbazar.model;

public class SearchQuery {

    public enum SearchQueryType {
        EMPTY,
        RAW_QUERY,
        CATEGORY,
        SAME_USER
    }

    public SearchQuery(Category category) {
        this.mCategory = category;
    }

    public SearchQuery(String rawQuery) {
        this.mRawQuery = rawQuery;
    }

    public SearchQuery(User user) {
        this.mUser = user;
    }

    public SearchQuery() {
        mEmpty = true;
    }

    public Category getCategory() {
        return mCategory;
    }

    public String getRawQuery() {
        return mRawQuery;
    }

    public User getUser() {
        return mUser;
    }

    public boolean isEmpty() {
        return mEmpty;
    }

    /**
     * When more than one target is set, user wins over category and category wins over raw text.
     */
    public SearchQueryType getSearchQueryType() {

        if (isEmpty()) return SearchQueryType.EMPTY;

        if (mUser != null) {
            return SearchQueryType.SAME_USER;
        } else if (mCategory != null) {
            return SearchQueryType.CATEGORY;
        } else if (mRawQuery != null) {
            return SearchQueryType.RAW_QUERY;
        }
        return SearchQueryType.EMPTY;
    }

    public SearchHistory getQueryFromObject() {
        SearchHistory history = new SearchHistory();
        history.searchQueryType = getSearchQueryType();

        // The type is set before this check, but an empty query still yields null and no row.
        if (isEmpty()) return null;
        if (mUser != null) {
            history.modelId = mUser.userId;
            history.text = mUser.name;
        } else if (mCategory != null) {
            history.text = mCategory.name;
            history.modelId = mCategory.categoryId;
        } else if (mRawQuery != null) {
            // A raw query keeps modelId at its default 0.
            history.text = mRawQuery;
        }

        return history;
    }
    private Category mCategory;
    private String mRawQuery;
    private User mUser;
    private boolean mEmpty = false;
}
