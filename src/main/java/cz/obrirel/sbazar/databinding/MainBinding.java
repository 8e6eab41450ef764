/*
 * Declares the typed view references and the inflate and bind entry points for the main layout,
 * which has a navigation drawer, an account header and a content container. Each inflate or bind
 * overload without a component argument passes DataBindingUtil.getDefaultComponent() to its
 * deprecated twin. That twin asks ViewDataBinding to build the concrete binding for R.layout.main.
 * The user info view model is held here, while the subclass's setter stores it and schedules a
 * rebind.
 */
package cz.obrirel.sbazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import cz.obrirel.auth.databinding.WidgetUserAvatarBinding;
import cz.obrirel.sbazar.R;
import cz.obrirel.sbazar.account.UserInfoViewModel;

public abstract class MainBinding extends ViewDataBinding {
  @NonNull
  public final WidgetUserAvatarBinding accountAvatar;

  @NonNull
  public final TextView accountName;

  @NonNull
  public final ConstraintLayout activeAccount;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ListView leftDrawer;

  @NonNull
  public final FrameLayout mainContainer;

  @NonNull
  public final TextView userName;

  @Bindable
  protected UserInfoViewModel mUserInfoViewModel;

  /**
   * The subclass passes in views it has already located in the inflated tree. _localFieldCount
   * sizes the table of observed fields whose changes the binding tracks.
   */
  protected MainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WidgetUserAvatarBinding accountAvatar, TextView accountName,
      ConstraintLayout activeAccount, DrawerLayout drawerLayout, ListView leftDrawer,
      FrameLayout mainContainer, TextView userName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accountAvatar = accountAvatar;
    this.accountName = accountName;
    this.activeAccount = activeAccount;
    this.drawerLayout = drawerLayout;
    this.leftDrawer = leftDrawer;
    this.mainContainer = mainContainer;
    this.userName = userName;
  }

  public abstract void setUserInfoViewModel(@Nullable UserInfoViewModel userInfoViewModel);

  @Nullable
  public UserInfoViewModel getUserInfoViewModel() {
    return mUserInfoViewModel;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MainBinding>inflateInternal(inflater, R.layout.main, root, attachToRoot, component);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // to a hierarchy itself.
    return ViewDataBinding.<MainBinding>inflateInternal(inflater, R.layout.main, null, false, component);
  }

  public static MainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MainBinding bind(@NonNull View view, @Nullable Object component) {
    // The result of the base bind for R.layout.main is cast to MainBinding.
    return (MainBinding)bind(component, view, R.layout.main);
  }
}
