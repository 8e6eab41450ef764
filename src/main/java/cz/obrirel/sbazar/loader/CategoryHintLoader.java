/*
 * Suggests a category for a piece of text. The text is posted as JSON to the suggest endpoint, and
 * the first suggested id is resolved against the locally stored categories. The request is secure
 * and never cached, and setParams must supply CategoryHintParams before the request is built.
 */
package cz.obrirel.sbazar.loader;

import cz.obrirel.sbazar.config.Config;
import cz.obrirel.sbazar.loader.base.AbstractFrpcObjectLoader;
import cz.obrirel.sbazar.loader.base.ILoaderParams;
import cz.obrirel.sbazar.loader.param.CategoryHintParams;
import cz.obrirel.sbazar.model.Category;

import java.util.List;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryHintLoader extends AbstractFrpcObjectLoader<Category> {
    private CategoryHintParams mCategoryHintParams;

    @Override
    public void setParams(ILoaderParams params) {
        mCategoryHintParams = (CategoryHintParams) params;
    }

    @Override
    public Category mapStruct2Object(JSONObject json) {
        // Only the first suggestion is used. The result is null when there are no results or when
        // the id matches no stored Category.
        JSONArray array = json.optJSONArray("results");
        if (array != null && array.length() > 0) {
            JSONObject obj = array.optJSONObject(0);
            if (obj != null) {
                // A missing id reads as 0 and is looked up like any other value.
                int categoryId = obj.optInt("id");
                List<Category> list = Category.getByQuery(Category.class, "categoryId=" + categoryId);
                if (list.size() > 0) {
                    return list.get(0);
                }
            }
        }
        return null;
    }

    @Override
    protected Request createRequest(String host) {
        String url = host + getMethod();

        // The body is a JSON object with the hint text under "name". For example, the text "kolo"
        // is sent as {"name":"kolo"}.
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("name", mCategoryHintParams.getText());
            RequestBody body = RequestBody.create(Config.JSON, jsonData.toString());

            return new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
        } catch (JSONException ex) {
            // Any failure while building the request makes it return null instead of throwing.
            ex.printStackTrace();
            return null;
        } catch (Throwable ex) {
            return null;
        }
    }

    @Override
    protected String getParams() {
        return "";
    }

    @Override
    protected boolean isSecure() {
        return true;
    }

    @Override
    protected boolean useCache() {
        return false;
    }

    @Override
    protected String getMethod() {
        return "/categories/suggest";
    }

    @Override
    protected String getLoaderName() {
        return "CategoryHintLoader";
    }
}
