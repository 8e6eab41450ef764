/*
 * Asks whether a phone number is already verified, with a GET to /phones/verification?phone=value
 * that takes the number from mPinLoaderParams. mapStruct2Object wraps the response's verified
 * boolean in a ValidatePhoneResult. It returns null when the response is null or has no verified
 * key.
 */
package cz.obrirel.sbazar.loader;

import okhttp3.Request;

import org.json.JSONObject;

public class ValidatePhoneLoader extends BasePinLoader<ValidatePhoneLoader.ValidatePhoneResult> {

    public class ValidatePhoneResult {

        private boolean result;

        private ValidatePhoneResult(boolean result) {
            this.result = result;
        }

        public boolean isPhoneVerified() {
            return this.result;
        }

    }


    @Override
    protected String getParams() {
        StringBuilder builder = new StringBuilder();
        // The number is concatenated into the query exactly as stored.
        builder.append("?phone=" + mPinLoaderParams.getValidationValue());
        return builder.toString();
    }

    @Override
    protected String getMethod() {
        return "/phones/verification";
    }

    @Override
    protected String getLoaderName() {
        return null;
    }

    @Override
    protected Request createRequest(String server) {
        String url = server + getMethod() + getParams();
        return new Request.Builder().url(url).get().build();
    }

    @Override
    public ValidatePhoneResult mapStruct2Object(JSONObject root) {
        ValidatePhoneResult res = null;
        if (root != null && root.has("verified")) {
            res = new ValidatePhoneResult(root.optBoolean("verified"));
        }
        return res;
    }
}
