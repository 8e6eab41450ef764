/*
 * Loads one advert from the secured /adverts/{id} endpoint, taking the id from SwitchAdvertParmas.
 * The result maps each image URL to its image id. The editable text fields travel separately in
 * the inherited mAdditionalParam, so a single call yields both.
 */
package cz.obrirel.sbazar.loader;

import cz.obrirel.sbazar.config.Config;
import cz.obrirel.sbazar.loader.base.AbstractFrpcObjectLoader;
import cz.obrirel.sbazar.loader.base.ILoaderParams;
import cz.obrirel.sbazar.loader.param.SwitchAdvertParmas;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserAdvertDetailLoader<T> extends AbstractFrpcObjectLoader<Map<String, Long>> {

  
  private SwitchAdvertParmas mSwitchAdvertParmas;

  @Override
  public void setParams(ILoaderParams params) {
    this.mSwitchAdvertParmas = (SwitchAdvertParmas) params;   
  }
  
  @Override
  public Map<String, Long> mapStruct2Object(JSONObject jsonObject) {
    Map<String, Long> urls = new HashMap<String, Long>();
    Map<String, Object> advertFields = new HashMap<String, Object>();
    JSONObject result = jsonObject.optJSONObject("result");
    advertFields.put("name", result.optString("name"));
    advertFields.put("description", result.optString("description"));
    advertFields.put("phone", result.optString("phone"));
    advertFields.put("email", result.optString("email"));
    // optBoolean gives false when the flag is absent.
    advertFields.put("dont_show_phone", result.optBoolean("dont_show_phone"));
    // The returned map carries only images, so name, description, phone, email and the phone flag
    // are handed over through this inherited field instead.
    mAdditionalParam = advertFields;
    JSONArray images = result.optJSONArray("images");
    for (int i = 0; i < images.length(); i++) {
      JSONObject image = images.optJSONObject(i);
      // Keys are full URLs prefixed with Config.PROTOCOL. If two images share a URL, the later id
      // overwrites the earlier one, and HashMap keeps no order.
      urls.put(Config.PROTOCOL + image.optString("url"), image.optLong("id"));
    }
    return urls;
  }

  @Override
  protected String getMethod() { 
    // Reads the params, so setParams must be called before the request is built.
    return "/adverts/" + mSwitchAdvertParmas.getAdvertisement().advertId;
  }

  @Override
  protected Request createRequest(String host) {
    String url = host + getMethod() + getParams();
    return new Request.Builder()
        .url(url)
        .get()
        .build();
  }

  @Override
  protected String getLoaderName() {
    return "GetUserAdvertDetailLoader";
  }

  @Override
  protected String getParams() {
    return "";
  }
  
  // returns true if this is secure resource
  @Override
  protected boolean isSecure() {
    return true;
  }

  @Override
  protected boolean useCache() {
    return false;
  }    

}
