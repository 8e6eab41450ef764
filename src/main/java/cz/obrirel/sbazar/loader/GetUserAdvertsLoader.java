/*
 * Fetches a page of adverts from the secured /adverts endpoint, newest edit first, and maps each
 * JSON result to an Advertisement stamped with the user from GetUserAdvertsParams. Every row is
 * saved inside one GenericModel transaction, and setTxSuccesfull is reached only after the whole
 * loop finishes. The saved objects are also returned in server order. setParams must run before
 * getParams or mapStruct2List, since both read the params.
 */
package cz.obrirel.sbazar.loader;

import cz.obrirel.sbazar.Helper;
import cz.obrirel.sbazar.config.Config;
import cz.obrirel.sbazar.loader.base.AbstractFrpcListLoader;
import cz.obrirel.sbazar.loader.base.ILoaderParams;
import cz.obrirel.sbazar.loader.param.GetUserAdvertsParams;
import cz.obrirel.sbazar.model.Advertisement;

import eu.janmuller.android.dao.api.GenericModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserAdvertsLoader extends AbstractFrpcListLoader<Advertisement> {
  
  private GetUserAdvertsParams mGetUserAdvertsParams;

  @Override
  public List<Advertisement> mapStruct2List(JSONObject jsonObject) {
    List<Advertisement> items = new ArrayList<Advertisement>();
    JSONArray result = jsonObject.optJSONArray("results");
    if (result != null) {
      int len = result.length();
      // endTx sits in finally so the transaction is closed even when parsing or saving throws.
      try {
        GenericModel.beginTx();
        for (int i = 0; i < len; i++) {
          JSONObject res = result.optJSONObject(i);
          if (res != null) {
            String imgUrl = null;
            if (res.has("images")) {
              JSONArray images = res.optJSONArray("images");
              if (images != null && images.length() > 0) {
                JSONObject imgRes = images.optJSONObject(0);
                if (imgRes != null) {
                  // Only the first image is used, wrapped with Config.PROTOCOL and
                  // Config.IMAGE_PARAMS; imgUrl stays null when there is none.
                  imgUrl = Config.PROTOCOL + imgRes.optString("url") + Config.IMAGE_PARAMS;
                }
              }
            }
            long advertId = res.optLong("id");
            JSONObject loc = res.optJSONObject("locality");
            // A municipality name wins over a district name; with neither, the name stays empty.
            String localityName = "";
            if (loc.has("municipality")) {
              localityName = loc.optString("municipality");
            } else {
              if (loc.has("district")) {
                localityName = loc.optString("district");
              }
            }
            // -1 and an empty string mark a missing entity id or type.
            int localityId = -1;
            if (loc.has("entity_id")) {
              localityId = loc.optInt("entity_id");
            }
            String localityType = "";
            if (loc.has("entity_type")) {
              localityType = loc.optString("entity_type");
            }
            boolean adminRejected = false;
            if (res.has("approval_admin")) {
              // Only the exact value "rejected" clears adminApproved; any other value, or none,
              // keeps the advert approved.
              adminRejected = "rejected".equals(res.optString("approval_admin"));
            }
            boolean active = false;
            Advertisement.Status status = Advertisement.Status.NONE;
            if (res.has("status")) {
              active = "active".equals(res.optString("status"));
              // active is true only for status "active". Status stays NONE when the field is
              // absent; otherwise it is whatever Status.getByName maps the text to.
              status = Advertisement.Status.getByName(res.optString("status"));
            }
            String subject = res.optString("name");
            if (res.has("advert_show_time")) {
              res.optString("advert_show_time");
            }
            int price = -1;
            if (res.has("price")) {
              price = res.optInt("price");
            }
            boolean priceByAgreement = false;
            if (res.has("price_by_agreement")) {
              priceByAgreement = res.optBoolean("price_by_agreement");
            }
            Date makeDate = null;
            if (res.has("edit_date")) {
              makeDate = Helper.createDateFrom(res.optString("edit_date"));
            }
            // A missing field counts as verified; when present, 0 means unverified and sets
            // emailNotVerified, any other number means verified.
            boolean emailVerification = true;
            if (res.has("advert_contact_email_verified")) {
              Long contact = res.optLong("advert_contact_email_verified");
              emailVerification = contact != 0;
            }
            int remainDays = 0;
            if (res.has("valid_to")) {
              long validTo = Helper.createDateFrom(res.optString("valid_to")).getTime();
              Date currentTime = Calendar.getInstance().getTime();
              // Conversion truncates toward zero: valid_to 36 hours ahead gives 1, 12 hours ahead
              // gives 0, and 36 hours past gives -1.
              remainDays = (int)TimeUnit.DAYS.convert((validTo - currentTime.getTime()), TimeUnit.MILLISECONDS);
            }
            // Stays 0 when the advert has no category object.
            long categoryId = 0;
            if (res.has("category") ) {
              categoryId = res.optJSONObject("category").optLong("id");
            }
            // Anything under one full remaining day is flagged expired, so 12 hours left
            // (remainDays 0) stores expired as 1.
            long expired = remainDays > 0 ? 0 : 1;
            
            // Fields the list reply does not carry (body text, contact mobile and email) are
            // stored empty, and the finished, upload and showMobile flags are fixed values.
            Advertisement adv = new Advertisement();
            adv.finished = true;
            adv.status = status;
            adv.adminApproved = !adminRejected;
            adv.name = "";
            adv.userId = this.mGetUserAdvertsParams.getUser().userId;
            adv.emailNotVerified = !emailVerification;
            adv.advertId = advertId;
            adv.title = subject;
            adv.text = "";
            adv.price = price;
            adv.priceType = 0;
            adv.active = active;
            adv.localityName = localityName;
            adv.localityType = localityType;
            adv.localityId = localityId;
            adv.categoryId = categoryId;
            adv.imgUrl = imgUrl;
            adv.upload = false;
            adv.advertCreated = makeDate;
            adv.mobile = "";
            adv.email = "";
            adv.remainDays = remainDays;
            adv.showMobile = false;
            adv.expired = expired;
            adv.priceByAgreement = priceByAgreement;
            adv.save();
            items.add(adv);
          }
        }
        GenericModel.setTxSuccesfull();
      } finally {
        GenericModel.endTx();
      }
    }

    return items;
  }

  @Override
  public void setParams(ILoaderParams params) {
    this.mGetUserAdvertsParams = (GetUserAdvertsParams) params;
  }
  
  @Override
  protected String getParams() {
    StringBuilder builder = new StringBuilder();
    builder.append("?limit=");
    builder.append(mGetUserAdvertsParams.getPageSize());
    builder.append("&offset=");
    // Pages are 1-based: with page size 20, page 1 gives offset 0 and page 3 gives offset 40.
    int offset = (mGetUserAdvertsParams.getPage() - 1) * mGetUserAdvertsParams.getPageSize();
    builder.append(offset);
    // The leading minus asks for descending edit_date, so the newest edits come first.
    builder.append("&sort=-edit_date");
    return builder.toString();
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
  protected String getMethod() {
    return "/adverts";
  }

  @Override
  protected String getLoaderName() {
    return "GetUserAdvertsLoader";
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
