/*
 * Deletes one image of an advert with an HTTP DELETE on /adverts/{advertId}/images/{photoId}, both
 * taken from ImageLoaderParams.
 */
package cz.obrirel.sbazar.loader;

import okhttp3.Request;

import org.json.JSONObject;

public class ImageRemoveLoader extends ImageAdvertLoader {

  @Override
  protected String getMethod() {
    return "/adverts/" + mImageLoaderParams.getAdvertId() + "/images/" + mImageLoaderParams.getPhotoId();
  }

  @Override
  protected String getLoaderName() {
    return "ImageRemoveLoader";
  }

  @Override
  protected Request createRequest(String host) {
    String url = host + getMethod();
    return new Request.Builder()
        .url(url)
        .delete()
        .build();
  }

  @Override
  protected String getParams() {
    return "";
  }

  @Override
  public Long mapStruct2Object(JSONObject jsonObject) {   
    // The reply body is ignored; a completed call always maps to 0.
    return 0l;
  }

}
