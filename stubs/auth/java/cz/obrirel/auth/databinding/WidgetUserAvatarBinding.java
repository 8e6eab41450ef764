// Stand-in for the sign-in library's (cz.obrirel.auth) binding of layout widget_user_avatar, in
// the form the data-binding compiler generates.
package cz.obrirel.auth.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Variables: avatarImageUrl (kept; the stand-in's profiles have no pictures, so the default one
 * shows), isPremium (the star) and isAuthorized (no warning).
 */
public abstract class WidgetUserAvatarBinding extends ViewDataBinding {
  @NonNull
  public final ImageView premiumBadge;

  @NonNull
  public final ImageView warningBadge;

  @Bindable
  protected String mAvatarImageUrl;

  @Bindable
  protected boolean mIsPremium;

  @Bindable
  protected boolean mIsAuthorized;

  protected WidgetUserAvatarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView premiumBadge, ImageView warningBadge) {
    super(_bindingComponent, _root, _localFieldCount);
    this.premiumBadge = premiumBadge;
    this.warningBadge = warningBadge;
  }

  public abstract void setAvatarImageUrl(@Nullable String avatarImageUrl);

  public abstract void setIsPremium(boolean isPremium);

  public abstract void setIsAuthorized(boolean isAuthorized);
}
