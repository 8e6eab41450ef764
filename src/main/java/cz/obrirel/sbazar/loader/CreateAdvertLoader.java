/*
 * Posts a new advert: the parameter map from BaseSingleAdvertLoader becomes a JSON object whose
 * text is sent as the body to /adverts, with Config.JSON as media type.
 */
package cz.obrirel.sbazar.loader;

import cz.obrirel.sbazar.config.Config;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class CreateAdvertLoader extends BaseSingleAdvertLoader {

  @Override
  protected String getMethod() {
    return "/adverts";
  }
  
  @Override
  protected Request createRequest(String host) {
    String url = host + getMethod();
    JSONObject json = new JSONObject(getParamMap());
    RequestBody body = RequestBody.create(Config.JSON, json.toString());
    return new Request.Builder()
        .url(url)
        .post(body)
        .build();
  }
}
