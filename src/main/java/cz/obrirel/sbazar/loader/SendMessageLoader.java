/*
 * Posts a reply message to an advertisement and maps the server's answer onto a fixed set of
 * outcome codes. setParams must run first, because getMethod and createRequest read the stored
 * SendMessageParams for the advert id, the message text and the user email. The request is a JSON
 * POST to /adverts/{id}/replies. mapStruct2Object treats status_code 201, or a response with no
 * errors, as success, and otherwise translates the first error's error_code.
 */
package cz.obrirel.sbazar.loader;

import cz.obrirel.sbazar.config.Config;
import cz.obrirel.sbazar.loader.base.AbstractFrpcObjectLoader;
import cz.obrirel.sbazar.loader.base.ILoaderParams;
import cz.obrirel.sbazar.loader.param.SendMessageParams;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageLoader extends AbstractFrpcObjectLoader<SendMessageLoader.SendMessageResult> {

    public enum SendMessageResult {
        OK("ok"),
        AdvertNotActive("advert_not_active"),
        NotValid("not_valid"),
        Required("required"),
        CaptchaRequired("captcha_required"),
        CatpchaVerificationFailed("captcha_verification_failed");

        private String code;

        SendMessageResult(String code) {
            this.code = code;
        }

        /**
         * Matches the server's error_code string against each constant's code in turn; a code not
         * listed here returns null rather than a default.
         */
        public static SendMessageResult getErrorCode(String error) {
            for (SendMessageResult result : SendMessageResult.values()) {
                if (result.code.equals(error)) {
                    return result;
                }
            }
            return null;
        }
    }

    private SendMessageParams mSendMessageParams;


    @Override
    public void setParams(ILoaderParams params) {
        // The cast throws ClassCastException if any other parameter type is passed.
        mSendMessageParams = (SendMessageParams) params;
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
    protected boolean isSecure() {
        return true;
    }

    @Override
    public SendMessageResult mapStruct2Object(JSONObject root) {
        // 201 is checked before errors, so a created reply is reported as OK even if the body also
        // carries an errors array.
        if (root.optInt("status_code") == 201) {
            return SendMessageResult.OK;
        }
        JSONArray errors = root.optJSONArray("errors");
        if (errors != null && errors.length() > 0) {
            // Only the first error decides the outcome; any further entries are ignored.
            JSONObject err = errors.optJSONObject(0);
            String code = err.optString("error_code");
            if (code != null) {
                return SendMessageResult.getErrorCode(code);
            }
        }
        return SendMessageResult.OK;
    }

    @Override
    protected String getMethod() {
        return "/adverts/" + mSendMessageParams.getAdvertisement().advertId + "/replies";
    }

    @Override
    protected String getLoaderName() {
        return "SendMessageLoader";
    }

    @Override
    protected Request createRequest(String server) {
        String url = server + getMethod() + getParams();

        // create json object
        JSONObject data = new JSONObject();
        try {
            data.put("message", mSendMessageParams.getText());
            data.put("user_email", mSendMessageParams.getUser().email);
            // The body is serialized with the shared Config.JSON media type; any exception while
            // building the JSON or the request ends in the null return below.
            RequestBody body = RequestBody.create(Config.JSON, data.toString());
            return new Request.Builder().url(url).post(body).build();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable t) {
        }
        return null;
    }
}
