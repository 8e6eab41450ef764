/*
 * Sends an edited advert as a PUT to "/adverts/<advertId>", with the getParamMap entries
 * serialized as a JSON body, then reads the outcome from the response's "result" object. Any
 * status other than 200 marks the result as ERROR, and per-field error strings are mapped to an
 * error code. A phone-verification error also clears the user's mobile flags and saves the user.
 * getParams contributes nothing.
 */
package cz.obrirel.sbazar.loader;

import cz.obrirel.sbazar.config.Config;
import cz.obrirel.sbazar.model.User;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import roboguice.util.Ln;

public class ModifyAdvertLoader extends BaseSingleAdvertLoader {

    @Override
    protected String getMethod() {
        return "/adverts/" + mAdvertParams.getAdvertisement().advertId;
    }

    @Override
    protected Request createRequest(String serverUrl) {
        String url = serverUrl + getMethod();
        Map<String, Object> parametersMap = getParamMap();
        // Every parameter goes into the body with its own JSON type, as in CreateAdvertLoader.
        JSONObject advertJson = new JSONObject(parametersMap);
        RequestBody body = RequestBody.create(Config.JSON, advertJson.toString());

        return new Request.Builder()
                .url(url)
                .put(body)
                .build();
    }

    @Override
    public StatusResult mapStruct2Object(JSONObject json) {
        Ln.d(json.toString());
        StatusResult statusResult = new StatusResult();
        JSONObject result = json.optJSONObject("result");
        // Without a "result" object, a fresh StatusResult is returned untouched, not marked as an
        // error.
        if (result == null) {
            return statusResult;
        }

        // A missing status reads as 0 and is treated as a failure.
        int status = result.optInt("status");
        if (status != 200) {
            JSONObject errors = result.optJSONObject("errors");
            if (errors != null && errors.has("advert_contact_phone")) {
                String code = errors.optString("advert_contact_phone");
                statusResult.errorCode = StatusResult.ErrorCodes.getErrorCode(code);
                // On this code the stored user loses both mobile flags and is persisted at once,
                // before the rest of the errors are read.
                if (statusResult.errorCode == StatusResult.ErrorCodes.PhoneVerifiedError) {
                    User user = mAdvertParams.getUser();
                    user.confirmedMobile = false;
                    user.mobileAuthorized = false;
                    user.save();
                }
            }


            // When both fields report errors, the locality code overwrites the phone code, but the
            // user changes made above are kept.
            if (errors != null && errors.has("advert_locality")) {
                String code = errors.optString("advert_locality");
                statusResult.errorCode = StatusResult.ErrorCodes.getErrorCode(code);
            }
            statusResult.resultInfo = StatusResult.ResultInfo.ERROR;
        }
        return statusResult;
    }

    @Override
    protected String getParams() {
        return "";
    }
}
