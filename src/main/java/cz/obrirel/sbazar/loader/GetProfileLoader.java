package cz.obrirel.sbazar.loader;

import cz.obrirel.sbazar.loader.base.AbstractFrpcObjectLoader;
import cz.obrirel.sbazar.model.Location;
import cz.obrirel.sbazar.model.User;

import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gets user profile from server and build User automatically with name, email, mobile/phone, and shop address and name
 */
public class GetProfileLoader extends AbstractFrpcObjectLoader<User> {

  @Override
  protected String getParams() {
    return "";
  }

  @Override
  public User mapStruct2Object(JSONObject jsonObject) {
    JSONObject result = jsonObject.optJSONObject("result");

    String shopName = null;
    String shopUrl = null;

    // "user_service" is optional; without it the shop name and url stay null.
    JSONObject userService = result.optJSONObject("user_service");
    if (userService != null) {
      shopName = userService.optString("shop_name");
      shopUrl = userService.optString("shop_url");
    }
    String name = result.optString("name");
    String phone = null;
    String email = null;
    JSONArray mobiles = result.optJSONArray("phones");
    // Only the first phone and the first email are kept.
    if (mobiles != null && mobiles.length() > 0) {
      JSONObject mob = mobiles.optJSONObject(0);
      if (mob != null) {
        phone = mob.optString("phone");
      }
    }
    JSONArray emails = result.optJSONArray("emails");
    if (emails != null && emails.length() > 0) {
      JSONObject em = emails.optJSONObject(0);
      if (em != null) {
        email = em.optString("email");
      }
    }

    // quotes in the name are doubled so they stay inside the SQL literal
    String query = "rusName='" + name.replace("'", "''") + "'";
    // A stored user with the same rusName is updated; otherwise a new one is created, so repeated
    // loads reuse the same row.
    // The application and a login may load the profile at the same time: one row per user.
    synchronized (User.class) {
      List<User> users = User.getByQuery(User.class, query);
      User user = null;
      if (users.size() > 0) {
        user = users.get(0);
      } else {
        user = new User();
      }
      // The server id is written to both uboxId and userId.
      user.uboxId = result.optLong("id");
      user.userId = result.optLong("id");
      user.url = shopUrl;
      user.name = shopName;
      user.mobile = phone;
      user.email = email;
      user.rusName = name;
      // Requires a stored Location of type ALL; get(0) throws if there is none.
      Location loc = Location.getByQuery(Location.class, "type=" + Location.LocationType.ALL.ordinal()).get(0);
      user.locationId = (Long) loc.id.getId();
      user.save();
      return user;
    }
  }

  @Override
  protected Request createRequest(String host) {
    String url = host + getMethod();
    return new Request.Builder().url(url).get().build();
  }

  @Override
  protected String getMethod() {
    return "/users/self";
  }

  @Override
  protected String getLoaderName() {
    return "GetProfileLoader";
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
