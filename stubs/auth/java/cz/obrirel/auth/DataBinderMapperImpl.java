// Stand-in for the sign-in library's (cz.obrirel.auth) data-binding mapper, in the form the
// data-binding compiler generates: it binds layout widget_user_avatar.
package cz.obrirel.auth;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cz.obrirel.auth.databinding.WidgetUserAvatarBindingImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a binding only for a single view tagged TAG_WIDGET_USER_AVATAR and throws on a missing or
 * different tag; other layouts and view arrays give null, and the base adapters' mapper is its one
 * dependency.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final String TAG_WIDGET_USER_AVATAR = "layout/widget_user_avatar_0";

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    if (layoutId == R.layout.widget_user_avatar) {
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      if (TAG_WIDGET_USER_AVATAR.equals(tag)) {
        return new WidgetUserAvatarBindingImpl(bindingComponent, view);
      }
      throw new IllegalArgumentException("The tag for widget_user_avatar is invalid. Received: " + tag);
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    return TAG_WIDGET_USER_AVATAR.equals(tag) ? R.layout.widget_user_avatar : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "avatarImageUrl");
      sKeys.put(3, "isAuthorized");
      sKeys.put(4, "isPremium");
    }
  }
}
