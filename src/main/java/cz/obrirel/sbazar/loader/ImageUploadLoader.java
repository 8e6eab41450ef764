/*
 * Uploads an advert image as a multipart form POST to /adverts/{advertId}/images. The image id in
 * the reply is read by the inherited mapping.
 */
package cz.obrirel.sbazar.loader;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ImageUploadLoader extends ImageAdvertLoader {

  @Override
  protected String getLoaderName() {
    return "ImageUploadLoader";
  }

  @Override
  protected String getMethod() {
    return "/adverts/" + mImageLoaderParams.getAdvertId() + "/images";
  }

  @Override
  protected Request createRequest(String host) {   
    String url = host + getMethod();
    MultipartBody body = new MultipartBody.Builder()
        .setType(MultipartBody.FORM)
        .addFormDataPart("alt", "")
        .addPart(
            Headers.of("Content-Disposition", "form-data; name=\"file\"; filename=\"image\""),
            RequestBody.create(MediaType.parse("image/*"), mImageLoaderParams.getData()))
        .build();
    return new Request.Builder()
        .url(url)
        .post(body)
        .build();
  }

  @Override
  protected String getParams() {
    return null;
  }

}
