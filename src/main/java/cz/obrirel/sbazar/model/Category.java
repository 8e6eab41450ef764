/*
 * Stored category tree in the table "category", where categoryId is the unique server id and
 * parentId links each category to its parent. Static helpers find categories by server id and
 * rebuild the chain of ancestors into one shared static list. Each getFullPath call therefore
 * clears and refills the list that earlier callers were given. Equality and hash code use
 * categoryId alone.
 */
package cz.obrirel.sbazar.model;

import eu.janmuller.android.dao.api.BaseDateModel;
import eu.janmuller.android.dao.api.GenericModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@GenericModel.TableName(name = "category")
@GenericModel.IdType(type = GenericModel.IdTypeEnum.LONG)
public class Category extends BaseDateModel<Category> implements Serializable {

    /**
     * Shared buffer that getPath fills; getFullPath clears it first and then returns this same
     * list object, not a copy.
     */
    private static List<Category> mCategories = new ArrayList<>();

    /**
     * default constructor for DAO system
     */
    public Category() {
    }

    /**
     * @param name category name
     */
    public Category(String name) {
        this.name = name;
    }

    @DataType(type = DataTypeEnum.INTEGER)
    @Index
    @Unique
    public int categoryId;

    @DataType(type = DataTypeEnum.INTEGER)
    @Index
    public int parentId;

    @DataType(type = DataTypeEnum.INTEGER)
    @Index
    public int categoryOrder;

    @DataType(type = DataTypeEnum.BOOLEAN)
    public boolean hasChilds;

    @DataType(type = DataTypeEnum.TEXT)
    public String name;

    @DataType(type = DataTypeEnum.TEXT)
    public String normalizedName;

    public static Category getCategoryByServerId(long serverId) {
        Category category;
        // The id is joined into a where clause; the first matching row is returned, or null when
        // no row matches.
        List<Category> byQuery = getByQuery(Category.class, "categoryId=" + serverId);
        if (byQuery.size() > 0) {
            category = byQuery.get(0);
        } else {
            category = null;
        }
        return category;
    }

    public static Category deleteByServerId(long serverId) {
        deleteByQuery(Category.class, "categoryId=" + serverId);
        return null;
    }

    /**
     * The id must name a stored category, because getPath reads parentId from the result. Example:
     * category 30 has parent 20, and 20 has parent 10; the result is [10, 20], with the root first
     * and category 30 itself not included.
     */
    public static List<Category> getFullPath(long categoryId) {
        mCategories.clear();
        getPath(getCategoryByServerId(categoryId));
        return mCategories;
    }

    /**
     * Recurses once for each ancestor and inserts it at the front, so the root ends up first; it
     * stops when parentId matches no stored category.
     */
    public static void getPath(Category category) {
        Category cat = getCategoryByServerId(category.parentId);
        if (cat != null) {
            mCategories.add(0, cat);
            getPath(cat);
        }
    }

    /**
     * Returns only the category's own name, without any of its parents.
     */
    public static String getFullPathToCategory(Category category) {
        return category.name;
    }

    private static String getFullPathToCategoryInternal(Category category, String prefix) {
        Category cat = getCategoryByServerId(category.parentId);
        if (cat == null) {
            return prefix;
        }

        return getFullPathToCategoryInternal(cat, category + " > " + prefix);
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Only categoryId is compared, so two new categories that both still have the default id 0
     * count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Category category = (Category) o;
        return categoryId == category.categoryId;
    }

    @Override
    public int hashCode() {
        return categoryId;
    }
}
