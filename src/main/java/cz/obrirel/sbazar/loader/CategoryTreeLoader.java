package cz.obrirel.sbazar.loader;

import cz.obrirel.sbazar.loader.base.AbstractFrpcListLoader;
import cz.obrirel.sbazar.model.Category;

import eu.janmuller.android.dao.api.GenericModel;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gets all categories
 */
public class CategoryTreeLoader extends AbstractFrpcListLoader<Category> {
  
  /** Contains new category ids to be tracked while updating them. */
  ArrayList<Long> list = new ArrayList<Long>();
  
  /**
   * Categories are saved to the database instead of being returned, so callers get null here,
   * never a list.
   */
  @Override
  public List<Category> mapStruct2List(JSONObject jsonObject) {
    JSONArray result = jsonObject.optJSONArray("results");
    if (result != null) {
      try {
        // Saving the tree and pruning stale rows share one transaction; endTx in finally closes it
        // even when parsing throws.
        GenericModel.beginTx();
        parseTree(result);
        GenericModel.setTxSuccesfull();
        removeDeletedCategories(list);
      } finally {
        GenericModel.endTx();
      }
    }
    return null;
  }

  @Override
  protected String getMethod() {
    return "/categories/cached";
  }

  @Override
  protected Request createRequest(String host) {
    String url = host + getMethod() + getParams();
    return new Request.Builder().url(url).get().build();
  }

  @Override
  protected String getParams() {
    // One request of at most 1000 entries from offset 0; there is no paging, so entries past the
    // first 1000 are not fetched.
    return "?limit=1000&offset=0";
  }

  @Override
  protected String getLoaderName() {
    return "CategoryTreeLoader";
  }
  
  /**
   * Parses JSON array and saves each item as a {@link Category}.
   * 
   * @param result list of categories of JSON type
   */
  private void parseTree(JSONArray result) {
    int len = result.length();
    for (int i = 0; i < len; i++) {
      JSONObject categoryJson = result.optJSONObject(i);
      // A missing "parent_id" becomes -1; hasChildren uses the same default so both agree on which
      // entries have no parent.
      int parent = -1;
      if (categoryJson.has("parent_id")) {
        parent = categoryJson.optInt("parent_id");
      }
      int catid = categoryJson.optInt("id");
      int order = categoryJson.optInt("level");
      String name = categoryJson.optString("name");
      Category cat = new Category(name);
      // Accents are split off by NFD and non-ASCII marks dropped before lowercasing, e.g. "Ústí"
      // becomes "usti".
      cat.normalizedName = Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase();
      cat.categoryId = catid;
      cat.parentId = parent;
      cat.categoryOrder = order;
      // hasChildren scans the whole array for every item, so n categories cost up to n*n checks.
      cat.hasChilds = hasChildren(cat, result);
      cat.save(true);
      // keeps track of all the loaded items
      list.add((Long) cat.id.getId());
    }
  }
  
  /**
   * Searches through the result JSONArray for an item whose parent id equals the id of the given category. A match
   * means the category has at least one subcategory.
   * 
   * @param category Category to be checked
   * @param result Array to be checked
   * @return true when category has some children
   */
  private boolean hasChildren(Category category, JSONArray result) {
    int len = result.length();
    int parent;
    for (int i = 0; i < len; i++) {
      JSONObject categoryJson = result.optJSONObject(i);
      parent = -1;
      if (categoryJson.has("parent_id")) {
        parent = categoryJson.optInt("parent_id");
      }
      if (parent == category.categoryId) {
        return true;
      }
    }
    return false;
  }

  /**
   * Removes all categories that have not been present in update.
   * 
   * @param list the list of new categories
   */
  public void removeDeletedCategories(ArrayList<Long> list) {
    // "1=1" selects every stored category.
    ArrayList<Category> allCategories = (ArrayList<Category>) Category.getByQuery(Category.class, "1=1");
    for (Category category : allCategories) {
      if (!list.contains(category.id.getId())) {
        // removes category from db since we shouldn't be using it anymore
        Category.deleteByServerId(category.categoryId);
      } else {
        // the category is still present, stop tracking its id
        list.remove(category.id.getId());
      }
    }
  }

  @Override
  protected boolean useCache() {
    return false;
  }

}
