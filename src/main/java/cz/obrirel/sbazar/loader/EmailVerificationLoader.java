/*
 * Asks the secured /emails/verification endpoint whether an e-mail address is verified, with no
 * caching. setParams must run first, because getParams reads the address from
 * EmailVerificationParams to build the query string that createRequest appends to the GET URL.
 * mapStruct2Object reduces the reply to a single Boolean.
 */
package cz.obrirel.sbazar.loader;

import android.net.Uri;

import cz.obrirel.sbazar.loader.base.AbstractFrpcObjectLoader;
import cz.obrirel.sbazar.loader.base.ILoaderParams;
import cz.obrirel.sbazar.loader.param.EmailVerificationParams;

import okhttp3.Request;

import org.json.JSONObject;

public class EmailVerificationLoader extends AbstractFrpcObjectLoader<Boolean> {

  private EmailVerificationParams mParams;

  @Override
  public void setParams(ILoaderParams params) {
    mParams = (EmailVerificationParams) params;
  }
  
  @Override
  protected String getParams() {
    return "?email=" + Uri.encode(mParams.getEmail());
  }
  
  @Override
  public Boolean mapStruct2Object(JSONObject jsonObject) {
    // A null reply or one without "verified" yields false, the same as an unverified address.
    if (jsonObject != null && jsonObject.has("verified")) {
      return jsonObject.optBoolean("verified");
    }
    return false;
  }

  @Override
  protected String getLoaderName() {
    return "EmailVerificationLoader";
  }

  @Override
  protected String getMethod() {
    return "/emails/verification";
  }

  @Override
  protected Request createRequest(String host) {
    String url = host + getMethod() + getParams();
    return new Request.Builder().url(url).get().build();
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
