/*
 * Submits a phone number together with the PIN the user received, posting both as JSON to
 * /phones/verification with the query from getParams(true) appended. SendPinLoader uses the same
 * endpoint but posts only the phone and appends no query. The response maps to a ValidatePinResult
 * taken from the first error's error_code: OK when there are no errors, or null for a code that is
 * not listed.
 */
package cz.obrirel.sbazar.loader;

import cz.obrirel.sbazar.config.Config;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidatePinLoader extends BasePinLoader<ValidatePinLoader.ValidatePinResult> {

    public static enum ValidatePinResult {
        OK("ok"),
        PinExpired("pin_expired"),
        PhoneIsAlreadyVerified("phone_is_already_verified"),
        PhoneIsInvalid("phone_is_invalid"),
        PinLimitReached("pin_limit_reached"),
        PinInvalid("pin_invalid"),
        PinInvalidPrice("pin_invalid_price");

        private String result;

        private ValidatePinResult(String result) {
            this.result = result;
        }

        public static ValidatePinResult getResult(String value) {
            for (ValidatePinResult inst : ValidatePinResult.values()) {
                if (inst.result.equals(value)) {
                    return inst;
                }
            }
            return null;
        }

        public String getResult() {
            return result;
        }
    }

    @Override
    protected String getParams() {
        return getParams(true);
    }

    @Override
    protected String getMethod() {
        return "/phones/verification";
    }

    @Override
    protected String getLoaderName() {
        return "ValidatePinLoader";
    }

    @Override
    protected Request createRequest(String server) {
        String url = server + getMethod() + getParams();

        // create json object
        JSONObject data = new JSONObject();
        try {
            data.put("phone", mPinLoaderParams.getValidationValue());
            // The pin is put even when it is null; org.json's put with a null value removes the
            // key, so the body then carries only the phone.
            data.put("pin", mPinLoaderParams.getPin());
            RequestBody body = RequestBody.create(Config.JSON, data.toString());
            return new Request.Builder().url(url).post(body).build();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable t) {
        }
        return null;
    }

    @Override
    public ValidatePinResult mapStruct2Object(JSONObject root) {
        JSONArray errors = root.optJSONArray("errors");
        if (errors != null && errors.length() > 0) {
            JSONObject err = errors.optJSONObject(0);
            String code = err.optString("error_code");
            if (code != null) {
                // An unmatched code returns null instead of OK, so callers must handle null as
                // well as the listed failures.
                return ValidatePinResult.getResult(code);
            }
        }
        return ValidatePinResult.OK;
    }
}
