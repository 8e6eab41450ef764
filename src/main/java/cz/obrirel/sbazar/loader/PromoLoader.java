/*
 * Fetches ad content from the promo server and builds a Banner, ProductList or PromoAndroid from
 * it. getUrl makes count identical request URLs from the inherited mPromoParams. Each response is
 * HTML that wraps JSON. parseJson strips the HTML comments and takes the first src attribute as
 * the impression link. If that link contains "miss", parseJson sends a request to it and returns
 * null. Otherwise it strips all remaining tags, parses what is left as JSON, picks the promo class
 * from "type", and stores the unescaped link as impressUrl.
 */
package cz.obrirel.sbazar.loader;

import cz.obrirel.sbazar.config.Config;
import cz.obrirel.sbazar.loader.base.BaseJsonLoader;
import cz.obrirel.sbazar.promo.Banner;
import cz.obrirel.sbazar.promo.BasicPromo;
import cz.obrirel.sbazar.promo.ProductList;
import cz.obrirel.sbazar.promo.PromoAndroid;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.util.Ln;

public class PromoLoader extends BaseJsonLoader<BasicPromo> {

    @Override
    protected URL[] getUrl() throws MalformedURLException {

        // A count of 0 gives an empty array; a negative count throws NegativeArraySizeException.
        int count = mPromoParams.getCount();
        URL[] ret = new URL[count];
        for (int i = 0; i < count; i++) {
            // Every entry is the same URL, with only gflag taken from the requested width flag.
            ret[i] = new URL(Config.PROMO_SERVER + "/bare?zoneId=seznam.m.floating.rectangle-android&section=/sbazar&gflag=" + mPromoParams.getWidthFlag().getWidth());
        }
        return ret;
    }

    @Override
    protected BasicPromo parseJson(String response) throws JSONException {
        // Comments are removed first, so a src inside a comment is never taken as the impression
        // link.
        response = removeHtmlComment(response);
        String urlLink = getUrlLink(response);
        // When no src is found, the link is "", which does not contain "miss", so parsing goes on.
        if (urlLink.contains("miss")) {
            callMiss(urlLink);
            return null;
        }

        BasicPromo promoObject = null;
        // The pattern is lazy and does not cross line breaks, so
        // "<div>{\"type\":\"banner\"}</div>" becomes "{\"type\":\"banner\"}", while a tag split
        // over lines is left in place.
        String cleanedJson = removeHtml(response);
        JSONObject json = new JSONObject(cleanedJson);
        // A missing "type" throws JSONException; an unknown type yields null, which skips the
        // switch and makes the method return null.
        PromoType promoType = PromoType.getPromoTypeByCode(json.getString("type"));
        if (promoType != null) {
            switch (promoType) {

                case BANNER:
                    Banner banner = new Banner();
                    banner.click = json.getString("click");
                    banner.image = json.getString("image");
                    promoObject = banner;
                    break;

                // The three product-list types share one parser; each block may carry an optional
                // "detail".
                case PRODUCT_LIST_3_DETAIL:
                case PRODUCT_LIST_3:
                case PRODUCT_LIST_2:

                    ProductList productList = new ProductList();
                    JSONObject footer = json.getJSONObject("footer");

                    ProductList.Footer pLFooter = new ProductList.Footer();
                    pLFooter.click = footer.getString("click");
                    pLFooter.text = footer.getString("text");
                    productList.footer = pLFooter;

                    JSONObject logo = json.getJSONObject("logo");
                    ProductList.Logo pLLogo = new ProductList.Logo();
                    pLLogo.click = logo.getString("click");
                    pLLogo.image = logo.getString("image");
                    productList.logo = pLLogo;
                    productList.header = json.getString("header");

                    JSONArray array = json.getJSONArray("blocks");
                    int blockCount = array.length();
                    ProductList.PromoBlock[] blocks = new ProductList.PromoBlock[blockCount];
                    for (int i = 0; i < blockCount; i++) {
                        // A block missing any required key is skipped, and its slot stays null, so
                        // the array length still equals blockCount.
                        try {
                            JSONObject block = array.getJSONObject(i);
                            ProductList.PromoBlock promoBlock = new ProductList.PromoBlock();
                            if (block.has("detail")) {
                                promoBlock.detail = block.getString("detail");
                            }
                            promoBlock.image = block.getString("image");
                            promoBlock.price = block.getString("price");
                            promoBlock.title = block.getString("title");
                            promoBlock.click = block.getString("click");
                            blocks[i] = promoBlock;
                        } catch (JSONException ignore) {
                        }
                    }
                    productList.blocks = blocks;
                    promoObject = productList;
                    break;

                case PROMO_AND:
                    PromoAndroid promoAndroid = new PromoAndroid();
                    promoAndroid.appDetail = json.getString("appdetail");
                    promoAndroid.appIcon = json.getString("appIcon");
                    promoAndroid.appId = json.getString("appId");
                    promoAndroid.appName = json.getString("appName");
                    promoAndroid.click = json.getString("click");
                    promoAndroid.image = json.getString("image");
                    promoAndroid.text = json.getString("text");
                    promoObject = promoAndroid;
                    break;
            }
        }
        if (promoObject == null) {
            return null;
        }
        // HTML-escaped ampersands are restored, e.g. "a?x=1&amp;y=2" becomes "a?x=1&y=2".
        promoObject.impressUrl = urlLink.replaceAll("&amp;", "&");
        return promoObject;
    }

    private void callMiss(String impress) {
        try {
            // The miss link is unescaped the same way as impressUrl before it is requested.
            impress = impress.replaceAll("&amp;", "&");
            URL url = new URL(impress);
            HttpURLConnection con = getConnection(url);
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Ln.i("PROMO >> Miss sent: " + impress);
            } else {
                Ln.w("PROMO >> Problem while sending a miss to url: " + url);
            }
            con.disconnect();
        } catch (Exception ex) {
            // Failures are only logged, and parseJson still returns null for a miss.
            Ln.e(ex);
        }
    }

    private String removeHtmlComment(String text) {
        return text.replaceAll("<!--.*?-->", "");
    }

    private String removeHtml(String text) {
        return text.replaceAll("<.*?>", "");
    }

    private String getUrlLink(String text) {
        Pattern urlPattern = Pattern
                .compile("src\\s*=\\s*([\"'])?([^ \"']*)");
        Matcher m = urlPattern.matcher(text);
        return m.find() ? m.group(2) : "";
    }

    public enum PromoType {
        PROMO_AND("promoAnd"),
        PRODUCT_LIST_3_DETAIL("productlist3detail"),
        PRODUCT_LIST_3("productlist3"),
        PRODUCT_LIST_2("productlist2"),
        BANNER("banner");

        private String code;

        PromoType(String code) {
            this.code = code;
        }

        /**
         * Matching is an exact, case-sensitive linear scan; a null or unknown code returns null.
         */
        public static PromoType getPromoTypeByCode(String promoTypeCode) {

            for (PromoType promoType : values()) {
                if (promoType.code.equals(promoTypeCode)) {
                    return promoType;
                }
            }
            return null;
        }
    }
}
