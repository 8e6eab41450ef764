/*
 * Asks the server to send a verification PIN to a phone number by posting {"phone": value} to
 * /phones/verification, using the mPinLoaderParams held by BasePinLoader. The response becomes a
 * SendPindResults value: OK when there is no error, otherwise the constant whose code equals the
 * first error's error_code, or null if none matches.
 */
package cz.obrirel.sbazar.loader;

import cz.obrirel.sbazar.config.Config;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendPinLoader extends BasePinLoader<SendPinLoader.SendPindResults> {

    @Override
    protected String getParams() {
        return getParams(false);
    }

    @Override
    protected String getMethod() {
        return "/phones/verification";
    }

    @Override
    protected String getLoaderName() {
        return "SendPinLoader";
    }

    @Override
    protected Request createRequest(String server) {
        // Unlike the URL in ValidatePinLoader, no query from getParams is appended here, so only
        // the phone in the body goes with the request.
        String url = server + getMethod();

        // create json object
        JSONObject data = new JSONObject();

        try {
            data.put("phone", mPinLoaderParams.getValidationValue());
            RequestBody body = RequestBody.create(Config.JSON, data.toString());
            return new Request.Builder().url(url).post(body).build();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable t) {
        }
        return null;
    }

    @Override
    public SendPindResults mapStruct2Object(JSONObject root) {
        // Only the first entry of errors is examined; a missing or empty array counts as success.
        JSONArray errors = root.optJSONArray("errors");
        if (errors != null && errors.length() > 0) {
            JSONObject err = errors.optJSONObject(0);
            String code = err.optString("error_code");
            if (code != null) {
                return SendPindResults.getSendPinResult(code);
            }
        }
        return SendPindResults.OK;
    }

    public enum SendPindResults {
        OK("ok"),
        PinExpired("pin_expired"),
        PhoneIsAlreadyVerified("phone_is_already_verified"),
        PhoneIsInvalid("phone_is_invalid"),
        PinLimitReached("pin_limit_reached"),
        PinInvalid("pin_invalid"),
        Empty("empty"),
        PinInvalidPrice("pin_invalid_price");

        private final String result;

        SendPindResults(String value) {
            this.result = value;
        }

        /**
         * Returns null for an unrecognized code, so callers must handle null as well as the listed
         * constants.
         */
        public static SendPindResults getSendPinResult(String value) {
            for (SendPindResults item : SendPindResults.values()) {
                if(item.result.equals(value)){
                    return item;
                }
            }
            return null;
        }
    }
}
