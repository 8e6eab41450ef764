/*
 * Sends an email verification request to /emails/verification and maps the server's answer to an
 * EmailValidatePinResult. createRequest posts the address from mPinLoaderParams and adds the pin
 * only when one is set, so the same loader can post just the email or the email together with its
 * pin. The URL also carries the query from getParams(true), which BasePinLoader provides. The
 * first error_code in the response picks the result: no errors means OK, and an unlisted code
 * gives null.
 */
package cz.obrirel.sbazar.loader;

import cz.obrirel.sbazar.config.Config;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidateEmailPinLoader extends BasePinLoader<ValidateEmailPinLoader.EmailValidatePinResult> {

    public static enum EmailValidatePinResult {
        OK("ok"),
        NotValid("not_valid"),
        EmailVerificationFailed("email_verification_failed"),
        EmaiIsAlreadyVerified("email_is_already_verified"),
        VerificationPinExpired("verification_pin_expired"),
        PinLimitReached("pin_limit_reached");

        private String result;

        private EmailValidatePinResult(String result) {
            this.result = result;
        }

        /**
         * Static lookup from server code to constant; the instance getResult below goes the other
         * way and returns a constant's code.
         */
        public static EmailValidatePinResult getResult(String value) {
            for (EmailValidatePinResult inst : EmailValidatePinResult.values()) {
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
        return "/emails/verification";
    }

    @Override
    protected String getLoaderName() {
        return "ValidateEmailPinLoader";
    }

    @Override
    protected Request createRequest(String server) {
        String url = server + getMethod() + getParams();

        // create json object
        JSONObject data = new JSONObject();
        try {
            data.put("email", mPinLoaderParams.getValidationValue());
            // Both null and empty pins are skipped, so in those cases the body holds only "email".
            if (mPinLoaderParams.getPin() != null && !mPinLoaderParams.getPin().isEmpty()) {
                data.put("pin", mPinLoaderParams.getPin());
            }
            RequestBody body = RequestBody.create(Config.JSON, data.toString());
            return new Request.Builder().url(url).post(body).build();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable t) {
        }
        return null;
    }

    @Override
    public EmailValidatePinResult mapStruct2Object(JSONObject root) {
        JSONArray errors = root.optJSONArray("errors");
        if (errors != null && errors.length() > 0) {
            JSONObject err = errors.optJSONObject(0);
            String code = err.optString("error_code");
            if (code != null) {
                return EmailValidatePinResult.getResult(code);
            }
        }
        return EmailValidatePinResult.OK;
    }
}
