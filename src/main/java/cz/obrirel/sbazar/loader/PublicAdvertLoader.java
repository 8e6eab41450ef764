/*
 * Searches public adverts one page at a time and returns a ResultObject of adverts plus, for
 * phrase searches, suggested categories. setParams must supply a PublicAdvertParams before the
 * request is built. getParams turns the page, page size, phrase, the stored user's category, the
 * author, the sort and the location into a query string for "/adverts/search", and createRequest
 * sends it as a GET. mapStruct2Object fills each advert with defaults for absent fields and maps
 * "subCategory" server ids to local categories, dropping ids with no local match.
 */
package cz.obrirel.sbazar.loader;

import android.net.Uri;

import cz.obrirel.sbazar.Helper;
import cz.obrirel.sbazar.loader.base.AbstractFrpcObjectLoader;
import cz.obrirel.sbazar.loader.base.ILoaderParams;
import cz.obrirel.sbazar.loader.param.PublicAdvertParams;
import cz.obrirel.sbazar.model.Category;
import cz.obrirel.sbazar.model.Location;
import cz.obrirel.sbazar.model.PublicAdvert;
import cz.obrirel.sbazar.model.SearchQuery;
import cz.obrirel.sbazar.model.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicAdvertLoader extends AbstractFrpcObjectLoader<PublicAdvertLoader.ResultObject> {

    /**
     * Set by setParams and read by both getParams and mapStruct2Object.
     */
    PublicAdvertParams mPublicAdvertParams;

    @Override
    public ResultObject mapStruct2Object(JSONObject jsonObject) {

        ResultObject resultObject = new ResultObject();
        List<PublicAdvert> allAdverts = new ArrayList<>();
        List<Category> categories = new ArrayList<>();

        if (jsonObject.has("results")) {
            JSONArray jsonArray = jsonObject.optJSONArray("results");
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                // Only array entries that are JSON objects become adverts; others are skipped.
                JSONObject currentAdvert = jsonArray.optJSONObject(i);
                if (currentAdvert != null) {
                    PublicAdvert newAdvert = new PublicAdvert();

                    String imageUrl = null;
                    if (currentAdvert.has("images")) {
                        JSONArray images = currentAdvert.optJSONArray("images");
                        if (images != null && images.length() > 0) {
                            // Only the first image's url is kept, as the list thumbnail.
                            imageUrl = images.optJSONObject(0).optString("url");
                        }
                    }

                    long id = currentAdvert.optLong("id");
                    String name = currentAdvert.optString("name");
                    // -1 marks an advert with no price.
                    int price = -1;
                    if (currentAdvert.has("price")) {
                        // The long is narrowed to int, so values above 2147483647 wrap; for
                        // example, 3000000000 becomes -1294967296.
                        price = (int) currentAdvert.optLong("price");
                    }

                    Date editDate = null;
                    if (currentAdvert.has("edit_date")) {
                        editDate = Helper.createDateFrom(currentAdvert.optString("edit_date"));
                    }

                    boolean topped = false;
                    if (currentAdvert.has("topped")) {
                        topped = currentAdvert.optBoolean("topped");
                    }

                    String localityName = "";
                    if (currentAdvert.has("locality")) {
                        // The district field of the locality object is used as the displayed
                        // locality name; without a locality the name stays "".
                        localityName = currentAdvert.optJSONObject("locality").optString("district");
                    }

                    JSONObject categoryObject = currentAdvert.optJSONObject("category");
                    int categoryId = 0;
                    if (categoryObject != null) {
                        categoryId = categoryObject.optInt("id");
                    }

                    JSONObject userObject = currentAdvert.optJSONObject("user");
                    long userId = 0;
                    if (userObject != null) {
                        userId = userObject.optLong("id");
                    }

                    boolean priceByAgreement = false;
                    if (currentAdvert.has("advert_price_type_cb")) {
                        priceByAgreement = currentAdvert.optBoolean("price_by_agreement");
                    }

                    newAdvert.advertId = id;
                    // Search results do not carry these fields, so contact name and text are empty
                    // and the price type is 0.
                    newAdvert.contactName = "";
                    newAdvert.title = name;
                    newAdvert.text = "";
                    newAdvert.imageUrl = imageUrl;
                    newAdvert.localityName = localityName;
                    newAdvert.showTime = editDate;
                    newAdvert.price = price;
                    newAdvert.priceType = 0;
                    newAdvert.userId = userId;
                    newAdvert.topped = topped;
                    newAdvert.categoryId = categoryId;
                    newAdvert.priceByAgreement = priceByAgreement;
                    allAdverts.add(newAdvert);
                }
            }
        }

        // Categories are collected only for phrase searches whose response includes "subCategory".
        if (mPublicAdvertParams.getSearchQuery() != null &&
                mPublicAdvertParams.getSearchQuery().getRawQuery() != null &&
                jsonObject.has("subCategory")) {
            JSONArray array = jsonObject.optJSONArray("subCategory");
            int arrayLen = array.length();

            for (int i = 0; i < arrayLen; i++) {

                JSONObject category = array.optJSONObject(i);
                long categoryId = category.optLong("catId");
                // "catId" is a server id; ids with no local Category are dropped.
                Category newCategory = Category.getCategoryByServerId(categoryId);
                if (newCategory != null) {
                    categories.add(newCategory);
                }
            }

        }

        resultObject.publicAdverts = allAdverts;
        resultObject.categories = categories;

        return resultObject;
    }

    @Override
    protected String getMethod() {
        return "/adverts/search";
    }

    @Override
    protected Request createRequest(String serverUrl) {
        String url = serverUrl + getMethod() + getParams();
        return new Request.Builder()
                .url(url)
                .get()
                .build();
    }

    @Override
    protected String getLoaderName() {
        return "public advert loader";
    }

    @Override
    protected String getParams() {

        StringBuilder url = new StringBuilder();
        url.append("?limit=");
        url.append(mPublicAdvertParams.getItemCountOnPage());
        url.append("&offset=");
        // Pages are 1-based; page 3 with 20 items per page gives offset (3 - 1) * 20 = 40, and
        // page 1 gives 0.
        url.append((mPublicAdvertParams.getPageNumber() - 1) * mPublicAdvertParams.getItemCountOnPage());
        if (mPublicAdvertParams.getSearchQuery() != null) {
            SearchQuery searchQuery = mPublicAdvertParams.getSearchQuery();

            if (searchQuery.getRawQuery() != null) {
                url.append("&phrase=");
                url.append(Uri.encode(searchQuery.getRawQuery()));
            }

            // The category filter comes from the stored user's categoryId, not from the query, and
            // is added only when a search query exists and the id is positive.
            User user = User.getUser();
            if (user.categoryId > 0) {
                url.append("&category_id=");
                url.append(user.categoryId);
            }

            if (searchQuery.getUser() != null) {
                url.append("&user_id=");
                url.append(searchQuery.getUser().userId);
            }
        }

        url.append("&sort=");
        // Without a sorting, the query still ends with an empty "sort=".
        url.append(mPublicAdvertParams.getSorting() != null ? mPublicAdvertParams.getSorting().getValue() : "");

        if (mPublicAdvertParams.getLocation() != null) {
            Location location = mPublicAdvertParams.getLocation();
            // A district with id 42 adds "&locality=dist,42" and a region adds
            // "&locality=regi,<regionId>"; any other type adds no locality filter.
            if (location.type == Location.LocationType.DISTRICT) {
                url.append("&locality=dist,");
                url.append(location.districtId);
            } else if (location.type == Location.LocationType.REGION) {
                url.append("&locality=regi,");
                url.append(location.regionId);
            }
        }
        return url.toString();
    }

    @Override
    public void setParams(ILoaderParams params) {
        mPublicAdvertParams = (PublicAdvertParams) params;
    }

    @Override
    protected boolean useCache() {
        return false;
    }

    /**
     * It is an inner class, so each instance is tied to the loader that created it in
     * mapStruct2Object.
     */
    public class ResultObject {
        public List<PublicAdvert> publicAdverts;
        public List<Category> categories;
    }
}
