/*
 * Toggles one advertisement between active and inactive and confirms the switch from the server's
 * reply. getParamMap builds a JSON body holding the advert id in an ids list and the requested
 * status, and createRequest posts it to /adverts/status. mapStruct2Object then looks for that
 * advert in the summary array and checks that its current_status is the opposite of the advert's
 * active flag. For that check to work, the flag must still hold the pre-switch state when the
 * response is mapped.
 */
package cz.obrirel.sbazar.loader;

import cz.obrirel.sbazar.config.Config;
import cz.obrirel.sbazar.loader.base.AbstractFrpcObjectLoader;
import cz.obrirel.sbazar.loader.base.ILoaderParams;
import cz.obrirel.sbazar.loader.param.SwitchAdvertParmas;
import cz.obrirel.sbazar.model.Advertisement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class SwitchAdvertLoader extends AbstractFrpcObjectLoader<Boolean> {

    private SwitchAdvertParmas mSwitchAdvertParmas;

    @Override
    public void setParams(ILoaderParams params) {
        mSwitchAdvertParmas = (SwitchAdvertParmas) params;
    }

    @Override
    protected String getParams() {
        return "";
    }

    @Override
    public Boolean mapStruct2Object(JSONObject object) {
        // Starts true, so a null response, a missing summary or a summary without this advert's id
        // all count as success; only a matching entry whose status did not flip gives false.
        boolean res = true;
        if (object != null) {
            JSONArray sumarry = object.optJSONArray("summary");
            if (sumarry != null) {
                for (int i = 0; i < sumarry.length(); i++) {
                    JSONObject item = sumarry.optJSONObject(i);
                    if (item != null && item.optLong("advert_id") == mSwitchAdvertParmas.getAdvertisement().advertId) {
                        String status = item.optString("current_status");
                        // Example: active is true, so 0 was requested; current_status "inactive"
                        // keeps the result true, while "active" or any other value yields false.
                        if ((!mSwitchAdvertParmas.getAdvertisement().active && "active".equals(status))
                                || (mSwitchAdvertParmas.getAdvertisement().active && "inactive".equals(status))) {
                            break;
                        } else {
                            res = false;
                            break;
                        }
                    }
                }
            }
        }
        return res;
    }

    @Override
    protected String getLoaderName() {
        return "SwitchAdvertLoader";
    }

    @Override
    protected String getMethod() {
        return "/adverts/status";
    }

    public Map<String, Object> getParamMap() {
        Map<String, Object> data = new HashMap<>();
        Advertisement adv = mSwitchAdvertParmas.getAdvertisement();
        List<Long> ids = new ArrayList<>();
        ids.add(adv.advertId);
        data.put("ids", ids);
        // Requests the opposite of the current state: an active advert sends 0 and an inactive one
        // sends 1.
        data.put("status_active", adv.active ? 0 : 1);
        return data;
    }

    @Override
    protected Request createRequest(String server) {
        String url = server + getMethod();

        JSONObject data = new JSONObject(getParamMap());
        RequestBody body = RequestBody.create(Config.JSON, data.toString());
        return new Request.Builder().url(url).post(body).build();
    }

    @Override
    protected boolean useCache() {
        return false;
    }

    @Override
    protected boolean isSecure() {
        return true;
    }
}
