/*
 * Fetches one advert by id with a GET request and maps the JSON "result" object into an
 * AdvertDetail. It fills the phone, title, description, edit date, seller id and shop name,
 * district, photo URLs and a public detail URL. setParams must supply AdvertDetailParams before
 * the request is built, and responses are never cached.
 */
package cz.obrirel.sbazar.loader;

import cz.obrirel.sbazar.Helper;
import cz.obrirel.sbazar.config.Config;
import cz.obrirel.sbazar.loader.base.AbstractFrpcObjectLoader;
import cz.obrirel.sbazar.loader.base.ILoaderParams;
import cz.obrirel.sbazar.loader.param.AdvertDetailParams;
import cz.obrirel.sbazar.model.AdvertDetail;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertDetailLoader extends AbstractFrpcObjectLoader<AdvertDetail> {
    private AdvertDetailParams mAdvertDetailParams;

    @Override
    public AdvertDetail mapStruct2Object(JSONObject json) {
        // Every field below is read from this nested object.
        JSONObject result = json.optJSONObject("result");
        AdvertDetail ret = new AdvertDetail();

        // get phone if exists
        if (result.has("phone"))
            ret.phone = result.optString("phone");

        // get title
        ret.title = result.optString("name");

        // get description
        ret.description = result.optString("description");

        // get advert since
        String created = result.optString("edit_date");
        if (created != null) {
            ret.advertSince = Helper.createDateFrom(created);
        }

        // get infos about shop
        JSONObject user = result.optJSONObject("user");
        String shopUrl = null;
        // Seller data is optional. Without a user object, userId and shopName stay unset and
        // shopUrl stays null.
        if (user != null) {
            // get user id
            ret.userId = user.optLong("id");

            // get user service
            JSONObject userService = user.optJSONObject("user_service");

            if (userService != null) {
                ret.shopName = userService.optString("shop_name");
                // optString gives an empty string for a missing key, so shopUrl is non-null
                // whenever user_service exists.
                shopUrl = userService.optString("shop_url");
            }
        }


        // ziskat jmeno detailu
        ret.urlTitle = "";

        // get locality
        JSONObject localityJson = result.optJSONObject("locality");
        // Locality name comes from the district field; a missing district id gives 0.
        if (localityJson != null) {
            ret.locality = localityJson.optString("district");
            ret.districtId = localityJson.optLong("district_id");
        }

        // get photos url
        JSONArray photos = result.optJSONArray("images");
        List<String> photosUrl = new ArrayList<>();
        if (photos != null) {
            for (int i = 0; i < photos.length(); i++) {
                JSONObject photoObject = photos.optJSONObject(i);
                // Image URLs come without a scheme, so Config.PROTOCOL is prefixed to each one.
                String url = Config.PROTOCOL + photoObject.optString("url");
                photosUrl.add(url);
            }
        }
        // Always a list, which is empty when the response has no images.
        ret.photos = photosUrl;

        // get detail url
        String seoName = result.optString("seo_name");
        // The public URL is built only when shopUrl was read, meaning the user_service object was
        // present; it joins the shop URL and the seo name around a detail segment.
        if (seoName != null && shopUrl != null) {
            ret.fullUrl = "https://www.sbazar.cz/" + shopUrl + "/detail/" + seoName;
        }

        return ret;
    }

    @Override
    protected String getMethod() {
        // The advert id goes into the path, and getParams adds nothing after it.
        return "/adverts/" + mAdvertDetailParams.getAdvertId();
    }

    @Override
    protected Request createRequest(String host) {
        // postavit vsechny parametry pro http request
        String url = host + getMethod() + getParams();

        // vygenerovat http request na dane url
        return new okhttp3.Request.Builder()
                .url(url)
                .get()
                .build();
    }

    @Override
    protected String getParams() {
        return "";
    }

    @Override
    protected boolean useCache() {
        return false;
    }

    @Override
    public void setParams(ILoaderParams params) {
        mAdvertDetailParams = (AdvertDetailParams) params;
    }

    @Override
    protected String getLoaderName() {
        return "AdvertDetailLoader";
    }
}
