/*
 * Updates one field of the current user's shop profile with a PATCH to /users/self and reports
 * whether the server rejected it. setParams must supply a SetProfileParams first. Its isUrl flag
 * selects whether the text is sent as shop_url or as shop_name, so one call changes only one of
 * the two. The response becomes a Result whose fail flag and State come from the first entry of
 * the errors array; unknown error codes are logged and folded into State.Other.
 */
package cz.obrirel.sbazar.loader;

import cz.obrirel.sbazar.config.Config;
import cz.obrirel.sbazar.loader.base.AbstractFrpcObjectLoader;
import cz.obrirel.sbazar.loader.base.ILoaderParams;
import cz.obrirel.sbazar.loader.param.SetProfileParams;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.util.Ln;

public class SetProfileLoader extends AbstractFrpcObjectLoader<SetProfileLoader.Result> {

    /**
     * Outcome of a profile update. When the server reported no errors, fail is false and state is
     * null; otherwise fail is true and state is never null.
     */
    public static class Result {
        public boolean fail;
        public State state;

        /**
         * Each state pairs the server's error_code with a user-facing Czech message; only the
         * blacklist cases for shop name and shop URL carry text, the rest are empty.
         */
        public static enum State {
            Required("required", ""),
            NotValid("not_valid", ""),
            ShopNameTooLong("shop_name_too_long", ""),
            ShopNameInBlacklist("shop_name_in_blacklist", "Použil jste zakázané slovo."),
            InvalidFormat("invalid_format", ""),
            ShopUrlTooLong("shop_url_too_long", ""),
            ShopUrlInBlacklist("shop_url_in_blacklist", "Použil jste zakázané slovo."),
            NotUnique("not_unique", ""),
            ShopDescriptionInBlacklist("shop_description_in_blacklist", ""),
            ShopDescriptionContainsUrl("shop_description_contains_url", ""),
            Other("", "");
            private String code;
            private String text;

            private State(String code, String text) {
                this.code = code;
                this.text = text;
            }

            public String getCode() {
                return code;
            }

            public String getText() {
                return text;
            }

            /**
             * Exact string match over all constants; returns null when nothing matches, which
             * mapStruct2Object then replaces with Other.
             */
            public static State getStateByCode(String code) {
                for (State state : State.values()) {
                    if (state.getCode().equals(code)) {
                        return state;
                    }
                }
                return null;
            }
        }
    }

    private SetProfileParams mParams;

    @Override
    protected Request createRequest(String server) {

        String url = server + getMethod();

        // create json object
        JSONObject data = new JSONObject();

        try {

            if (mParams.isUrl()) {
                data.put("shop_url", mParams.getText());
            } else {
                data.put("shop_name", mParams.getText());
            }
            RequestBody body = RequestBody.create(Config.JSON, data.toString());
            // Uses PATCH rather than POST, so only the field put into the body is sent for change
            // on the user resource.
            return new Request.Builder().url(url).patch(body).build();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable t) {
        }


        return null;
    }

    @Override
    public void setParams(ILoaderParams params) {
        this.mParams = (SetProfileParams) params;
    }

    @Override
    protected String getParams() {
        return "";
    }

    @Override
    public Result mapStruct2Object(JSONObject root) {
        Result res = new Result();
        // Only the first error is inspected, so when there are several errors the rest are not
        // reflected in the Result.
        JSONArray errors = root.optJSONArray("errors");
        if (errors != null && errors.length() > 0) {
            JSONObject obj = errors.optJSONObject(0);
            String code = obj.optString("error_code");
            res.state = Result.State.getStateByCode(code);

            if(res.state == null){
                Ln.w("unknown fail keyword: " + code);
                res.state = Result.State.Other;
            }
            res.fail = true;
        }
        return res;
    }

    @Override
    protected boolean useCache() {
        return false;
    }

    @Override
    protected boolean isSecure() {
        return true;
    }

    @Override
    protected String getMethod() {
        return "/users/self";
    }

    @Override
    protected String getLoaderName() {
        return "SetProfileLoader";
    }
}
