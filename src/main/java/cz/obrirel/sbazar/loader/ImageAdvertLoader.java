/*
 * Shared base for the image loaders on an advert, all secured and uncached, each returning a Long.
 * setParams stores ImageLoaderParams, which subclasses read to build their URLs and bodies. The
 * default mapping takes the image id from the reply.
 */
package cz.obrirel.sbazar.loader;

import cz.obrirel.sbazar.loader.base.AbstractFrpcObjectLoader;
import cz.obrirel.sbazar.loader.base.ILoaderParams;
import cz.obrirel.sbazar.loader.param.ImageLoaderParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class ImageAdvertLoader extends AbstractFrpcObjectLoader<Long> {
  
  protected ImageLoaderParams mImageLoaderParams;

  @Override
  public void setParams(ILoaderParams params) {
    mImageLoaderParams = (ImageLoaderParams) params;
  }
  
  @Override
  protected String getParams() {    
    Map<String, Object> map = new HashMap<String, Object>();
    Map<String, Object> byteMap = new HashMap<String, Object>();
    map.put("id", mImageLoaderParams.getAdvertId());
    byteMap.put("uploadedFile", mImageLoaderParams.getData());
    return "";
  }

  @Override
  public Long mapStruct2Object(JSONObject jsonObject) {   
    // A null reply or one without "id" yields null rather than 0.
    if (jsonObject != null && jsonObject.has("id")) {
      return jsonObject.optLong("id");
    }
    return null;
  }

  @Override
  protected boolean isSecure() {
    return true;
  }

  @Override
  protected boolean useCache() {
    return false;
  }

}
