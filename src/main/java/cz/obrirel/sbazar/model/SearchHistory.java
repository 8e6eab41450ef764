/*
 * Persists one saved search as a row: its query kind, the id of the category or user it targets,
 * and its display text. toString turns a row into a label for showing, and it looks up categories
 * to decide whether a bare name is enough. getSearchQuery rebuilds a SearchQuery from the row, the
 * reverse of SearchQuery.getQueryFromObject. saveSearchHistory writes the row only when no row
 * with the same text and modelId already exists.
 */
package cz.obrirel.sbazar.model;

import eu.janmuller.android.dao.api.BaseDateModel;
import eu.janmuller.android.dao.api.GenericModel;

import java.util.List;

@GenericModel.IdType(type = GenericModel.IdTypeEnum.LONG)
@GenericModel.TableName(name = "search_history")
public class SearchHistory extends BaseDateModel<SearchHistory> {

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.ENUM)
    public SearchQuery.SearchQueryType searchQueryType;

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.LONG)
    public long modelId;

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.TEXT)
    public String text;

    @Override
    public String toString() {
        List<Category> pCat;

        // Cases with no return fall through to the generic "TYPE: text" form below. EMPTY always
        // does, and so does a CATEGORY whose parent can't be found.
        switch (searchQueryType) {
            case CATEGORY:

                List<Category> categ;

                categ = Category.getByQuery(Category.class, "categoryId=" + modelId);
                // An unknown category id yields an empty label rather than the stored text.
                if (categ.size() == 0) return "";
                // quotes are doubled so the name cannot break the SQL literal
                String escapedName = categ.get(0).name == null ? null : categ.get(0).name.replace("'", "''");
                // A name used by exactly one category is shown alone; a shared name gets its
                // parent's name as a prefix. For example, three categories named "Ostatní" under a
                // parent "Auto" give "Auto > Ostatní".
                if (Category.getCountByQuery(Category.class, "name='" + escapedName + "'") == 1) {
                    return categ.get(0).name;
                } else {
                    pCat = Category.getByQuery(Category.class, "categoryId=" + categ.get(0).parentId);
                    if (pCat.size() > 0) return pCat.get(0).name + " > " + categ.get(0).name;
                }
                break;

            case SAME_USER:

                return "Od u\u017eivatele: " + text;

            case RAW_QUERY:

                return text;
        }
        return searchQueryType.name() + ": " + text;
    }

    /**
     * Returns coresponding search query canonical object
     */
    public SearchQuery getSearchQuery() {

        Category cat;
        User user;

        // Only the id and name are filled in on the rebuilt Category or User, since those are all
        // the row holds.
        switch (searchQueryType) {
            case CATEGORY:
                cat = new Category();
                // Category ids are int, so the stored long is narrowed here.
                cat.categoryId = (int)modelId;
                cat.name = text;
                return new SearchQuery(cat);

            case SAME_USER:

                user = new User();
                user.userId = modelId;
                user.name = text;
                return new SearchQuery(user);

            case RAW_QUERY:

                return new SearchQuery(text);
        }
        // EMPTY rows have no query to rebuild.
        return null;
    }

    /**
     * Saves query to search history
     */
    public void saveSearchHistory() {
        // quotes are doubled so the text cannot break the SQL literal
        String escapedText = text == null ? null : text.replace("'", "''");
        // Raw queries are stored with modelId 0, so for them this match is effectively by text
        // alone.
        List<SearchHistory> histories = getByQuery(SearchHistory.class, "text='" + escapedText + "' AND modelId=" + modelId);
        if (histories.size() == 0) {
            save();
        } else {
            // The stored row is saved again instead of inserting a duplicate.
            histories.get(0).save();
        }
    }
}
