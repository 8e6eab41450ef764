/*
 * Binds the user info view model to the main layout by observing three LiveData values: the user
 * info, the authorization flag and the login flag. From them it writes names, avatar settings and
 * visibilities into the views. Each setter and change callback only sets a bit in mDirtyFlags and
 * asks for a rebind. executeBindings then takes those bits, reads only the values whose bits are
 * set, and re-registers each LiveData under a fixed local id so that onFieldChange can map a later
 * change back to its bit. The included avatar binding is invalidated, bound and given the
 * lifecycle owner along with this one.
 */
package cz.obrirel.sbazar.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

public class MainBindingImpl extends MainBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // mapBindings fills eight slots. The avatar layout is included inside slot 1, the
        // activeAccount container, and lands in slot 5, while main_container and left_drawer carry
        // ids and take slots 6 and 7.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(1, 
            new String[] {"widget_user_avatar"},
            new int[] {5},
            new int[] {cz.obrirel.sbazar.R.layout.widget_user_avatar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(cz.obrirel.sbazar.R.id.main_container, 6);
        sViewsWithIds.put(cz.obrirel.sbazar.R.id.left_drawer, 7);
    }
    // views
    @NonNull
    private final android.widget.TextView mboundView4;

    public MainBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree once and returns the views by slot, and the private
        // constructor casts them to the field types.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private MainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Reserves four local field ids: 0 to 2 for the LiveData registrations made in
        // executeBindings, and 3 for the avatar case in onFieldChange.
        super(bindingComponent, root, 4
            , (cz.obrirel.auth.databinding.WidgetUserAvatarBinding) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.drawerlayout.widget.DrawerLayout) bindings[0]
            , (android.widget.ListView) bindings[7]
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.TextView) bindings[2]
            );
        // Makes the avatar binding send its rebind requests through this binding, which then runs
        // it in executeBindingsOn.
        setContainedBinding(this.accountAvatar);
        // Clears the tags that marked these views during inflation, now that their slots have been
        // read.
        this.accountName.setTag(null);
        this.activeAccount.setTag(null);
        this.drawerLayout.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.userName.setTag(null);
        // Stores this binding on the root view so that a later bind or lookup on that view returns
        // it.
        setRootTag(root);
        // The first pass reads every value, because 0x20 is in each of the masks 0x31, 0x34 and
        // 0x36.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        accountAvatar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports pending work if any dirty bit is set here or if the avatar binding has
            // pending work of its own.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (accountAvatar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 5 is the id of the userInfoViewModel variable
        if (5 == variableId) {
            setUserInfoViewModel((cz.obrirel.sbazar.account.UserInfoViewModel) variable);
        }
        else {
            // Returning false tells the caller that this binding has no variable with that id, so
            // nothing was stored.
            variableSet = false;
        }
            return variableSet;
    }

    public void setUserInfoViewModel(@Nullable cz.obrirel.sbazar.account.UserInfoViewModel UserInfoViewModel) {
        // The new model's LiveData are not observed until executeBindings runs and re-registers
        // them.
        this.mUserInfoViewModel = UserInfoViewModel;
        synchronized(this) {
            // 0x10 is in every section mask, so replacing the model re-reads all values. Setting
            // it to null leaves each LiveData null, so the flags unbox to false and the views show
            // the logged-out state.
            mDirtyFlags |= 0x10L;
        }
        // Id 5 is the same one setVariable accepts, so property listeners on this binding learn of
        // the new model.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passing the owner on lets the included avatar binding observe its own LiveData with the
        // same lifecycle.
        this.accountAvatar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local id is the slot under which the changed object was registered; ids 0 to 2 come
        // from updateLiveDataRegistration in executeBindings. Returning true requests a rebind,
        // while an unknown id returns false and changes nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeUserInfoViewModelUserInfo((androidx.lifecycle.LiveData<cz.obrirel.sbazar.account.UserInfoViewModel.UserInfo>) object, fieldId);
            case 1 :
                return onChangeUserInfoViewModelIsAuthorized((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeUserInfoViewModelIsLoggedIn((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeAccountAvatar((cz.obrirel.auth.databinding.WidgetUserAvatarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeUserInfoViewModelUserInfo(androidx.lifecycle.LiveData<cz.obrirel.sbazar.account.UserInfoViewModel.UserInfo> UserInfoViewModelUserInfo, int fieldId) {
        // Only fieldId 0, the whole-object change, marks the bit; any other field id is ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeUserInfoViewModelIsAuthorized(androidx.lifecycle.LiveData<java.lang.Boolean> UserInfoViewModelIsAuthorized, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeUserInfoViewModelIsLoggedIn(androidx.lifecycle.LiveData<java.lang.Boolean> UserInfoViewModelIsLoggedIn, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeAccountAvatar(cz.obrirel.auth.databinding.WidgetUserAvatarBinding AccountAvatar, int fieldId) {
        // Marks 0x8, which none of the section masks in executeBindings test, so the rebind only
        // runs the avatar binding through executeBindingsOn.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under the lock means a change that arrives during this
        // pass sets fresh bits and schedules another pass, rather than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        cz.obrirel.sbazar.account.UserInfoViewModel userInfoViewModel = mUserInfoViewModel;
        java.lang.String userInfoNameAccountName = null;
        java.lang.String userInfoNameName = null;
        java.lang.String userInfoNameAvatarUrl = null;
        androidx.lifecycle.LiveData<cz.obrirel.sbazar.account.UserInfoViewModel.UserInfo> userInfoViewModelUserInfo = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> userInfoViewModelIsLoggedIn = null;
        java.lang.Boolean userInfoViewModelIsLoggedInGetValue = null;
        int androidxDatabindingViewDataBindingSafeUnboxUserInfoViewModelIsLoggedInGetValueViewGONEViewVISIBLE = 0;
        int androidxDatabindingViewDataBindingSafeUnboxUserInfoViewModelIsLoggedInGetValueViewVISIBLEViewINVISIBLE = 0;
        cz.obrirel.sbazar.account.UserInfoViewModel.UserInfo userInfoViewModelUserInfoGetValue = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxUserInfoViewModelIsLoggedInGetValue = false;
        boolean userInfoNameIsPremium = false;
        androidx.lifecycle.LiveData<java.lang.Boolean> userInfoViewModelIsAuthorized = null;
        java.lang.Boolean userInfoViewModelIsAuthorizedGetValue = null;
        boolean userInfoViewModelIsAuthorizedGetValue1 = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxUserInfoViewModelIsAuthorizedGetValue = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxUserInfoViewModelIsAuthorized2 = false;
        androidx.lifecycle.LiveData<java.lang.Boolean> userInfoViewModelIsLoggedIn1 = null;

        // 0x37 is the union of the three section masks below, so nothing is read when only 0x8 is
        // set.
        if ((dirtyFlags & 0x37L) != 0) {


            if ((dirtyFlags & 0x31L) != 0) {

                if (userInfoViewModel != null) {
                    // read userInfoViewModel.userInfo
                    userInfoViewModelUserInfo = userInfoViewModel.getUserInfo();
                }
                // Registration is redone on each read, so a replaced model's LiveData stops being
                // observed and the new one takes slot 0; with null, the slot is left empty.
                updateLiveDataRegistration(0, userInfoViewModelUserInfo);


                if (userInfoViewModelUserInfo != null) {
                    // read userInfoViewModel.userInfo.getValue()
                    userInfoViewModelUserInfoGetValue = userInfoViewModelUserInfo.getValue();
                }


                // When the user info value is null, the names and avatar URL stay null and premium
                // stays false, and the setters below apply those values.
                if (userInfoViewModelUserInfoGetValue != null) {
                    // read UserInfoViewModel.userInfo.getValue().accountName
                    userInfoNameAccountName = userInfoViewModelUserInfoGetValue.getAccountName();
                    // read UserInfoViewModel.userInfo.getValue().name
                    userInfoNameName = userInfoViewModelUserInfoGetValue.getName();
                    // read UserInfoViewModel.userInfo.getValue().premium
                    userInfoNameIsPremium = userInfoViewModelUserInfoGetValue.isPremium();
                    // read UserInfoViewModel.userInfo.getValue().avatarUrl
                    userInfoNameAvatarUrl = userInfoViewModelUserInfoGetValue.getAvatarUrl();
                }
            }


            // 0x36 includes the login bit because the avatar's authorized value below also depends
            // on isLoggedIn.
            if ((dirtyFlags & 0x36L) != 0) {

                    if (userInfoViewModel != null) {
                        // read userInfoViewModel.isAuthorized
                        userInfoViewModelIsAuthorized = userInfoViewModel.isAuthorized();
                    }
                    updateLiveDataRegistration(1, userInfoViewModelIsAuthorized);


                    if (userInfoViewModelIsAuthorized != null) {
                        // read userInfoViewModel.isAuthorized.getValue()
                        userInfoViewModelIsAuthorizedGetValue = userInfoViewModelIsAuthorized.getValue();
                    }


                    // read safeUnbox(UserInfoViewModel.isAuthorized.getValue())
                    androidxDatabindingViewDataBindingSafeUnboxUserInfoViewModelIsAuthorizedGetValue = androidx.databinding.ViewDataBinding.safeUnbox(userInfoViewModelIsAuthorizedGetValue);
                // Records which branch of the authorized choice was taken. 0x400 is set when the
                // value is false or null, and it enables the later block that reads isLoggedIn.
                if((dirtyFlags & 0x36L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxUserInfoViewModelIsAuthorizedGetValue) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }
            }



            if ((dirtyFlags & 0x34L) != 0) {

                    if (userInfoViewModel != null) {
                        // read userInfoViewModel.isLoggedIn
                        userInfoViewModelIsLoggedIn = userInfoViewModel.isLoggedIn();
                    }
                    // Slot 2 is also used by the 0x400 block, so both reads observe the same
                    // LiveData.
                    updateLiveDataRegistration(2, userInfoViewModelIsLoggedIn);


                    if (userInfoViewModelIsLoggedIn != null) {
                        // read userInfoViewModel.isLoggedIn.getValue()
                        userInfoViewModelIsLoggedInGetValue = userInfoViewModelIsLoggedIn.getValue();
                    }


                    // read safeUnbox(UserInfoViewModel.isLoggedIn.getValue())
                    androidxDatabindingViewDataBindingSafeUnboxUserInfoViewModelIsLoggedInGetValue = androidx.databinding.ViewDataBinding.safeUnbox(userInfoViewModelIsLoggedInGetValue);
                // Adds the branch bits for the two visibility choices made from isLoggedIn: 0x280
                // marks both as true and 0x140 marks both as false.
                if((dirtyFlags & 0x34L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxUserInfoViewModelIsLoggedInGetValue) {
                            dirtyFlags |= 0x280L;
                    }
                    else {
                            dirtyFlags |= 0x140L;
                    }
                }


                    // read safeUnbox(UserInfoViewModel.isLoggedIn.getValue()) ? View.GONE : View.VISIBLE
                    androidxDatabindingViewDataBindingSafeUnboxUserInfoViewModelIsLoggedInGetValueViewGONEViewVISIBLE = ((androidxDatabindingViewDataBindingSafeUnboxUserInfoViewModelIsLoggedInGetValue) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                    // read safeUnbox(UserInfoViewModel.isLoggedIn.getValue()) ? View.VISIBLE : View.INVISIBLE
                    androidxDatabindingViewDataBindingSafeUnboxUserInfoViewModelIsLoggedInGetValueViewVISIBLEViewINVISIBLE = ((androidxDatabindingViewDataBindingSafeUnboxUserInfoViewModelIsLoggedInGetValue) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            }
        }
        // isLoggedIn is only needed when the user is not authorized
        if ((dirtyFlags & 0x400L) != 0) {




                // Runs only when isAuthorized read false in this pass. isLoggedIn is read again so
                // that the negation below is current even when only 0x2 was set and the 0x34
                // section was skipped.
                if (userInfoViewModel != null) {
                    // read userInfoViewModel.isLoggedIn
                    userInfoViewModelIsLoggedIn1 = userInfoViewModel.isLoggedIn();
                }
                updateLiveDataRegistration(2, userInfoViewModelIsLoggedIn1);


                if (userInfoViewModelIsLoggedIn1 != null) {
                    // read userInfoViewModel.isLoggedIn.getValue()
                    userInfoViewModelIsLoggedInGetValue = userInfoViewModelIsLoggedIn1.getValue();
                }


                // read safeUnbox(UserInfoViewModel.isLoggedIn.getValue())
                androidxDatabindingViewDataBindingSafeUnboxUserInfoViewModelIsLoggedInGetValue = androidx.databinding.ViewDataBinding.safeUnbox(userInfoViewModelIsLoggedInGetValue);
            if((dirtyFlags & 0x34L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxUserInfoViewModelIsLoggedInGetValue) {
                        dirtyFlags |= 0x280L;
                }
                else {
                        dirtyFlags |= 0x140L;
                }
            }
        // Holds the negated login flag, which is used only on the branch where isAuthorized is
        // false.
        androidxDatabindingViewDataBindingSafeUnboxUserInfoViewModelIsAuthorized2 = !androidxDatabindingViewDataBindingSafeUnboxUserInfoViewModelIsLoggedInGetValue;
        }
        if ((dirtyFlags & 0x36L) != 0) {
            // The avatar therefore gets isAuthorized || !isLoggedIn. Authorized false with logged
            // in true gives false, both false gives true, and authorized true gives true whatever
            // the login state.
            userInfoViewModelIsAuthorizedGetValue1 = androidxDatabindingViewDataBindingSafeUnboxUserInfoViewModelIsAuthorizedGetValue ? true : androidxDatabindingViewDataBindingSafeUnboxUserInfoViewModelIsAuthorized2;
        }
        if ((dirtyFlags & 0x34L) != 0) {

            // When logged in, accountName and userName are shown and mboundView4 is removed with
            // GONE. When logged out, the two names are hidden with INVISIBLE, which keeps their
            // space, and mboundView4 is shown.
            this.accountName.setVisibility(androidxDatabindingViewDataBindingSafeUnboxUserInfoViewModelIsLoggedInGetValueViewVISIBLEViewINVISIBLE);
            this.mboundView4.setVisibility(androidxDatabindingViewDataBindingSafeUnboxUserInfoViewModelIsLoggedInGetValueViewGONEViewVISIBLE);
            this.userName.setVisibility(androidxDatabindingViewDataBindingSafeUnboxUserInfoViewModelIsLoggedInGetValueViewVISIBLEViewINVISIBLE);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            // Null names and a null URL are passed on unchanged.
            this.accountAvatar.setAvatarImageUrl(userInfoNameAvatarUrl);
            this.accountAvatar.setIsPremium(userInfoNameIsPremium);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.accountName, userInfoNameAccountName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.userName, userInfoNameName);
        }
        if ((dirtyFlags & 0x36L) != 0) {

            this.accountAvatar.setIsAuthorized(userInfoViewModelIsAuthorizedGetValue1);
        }
        // Runs the included avatar binding's pending work after its setters above, which also
        // covers a pass triggered only by 0x8.
        executeBindingsOn(accountAvatar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x1L: userInfoViewModel.userInfo
        0x2L: userInfoViewModel.isAuthorized
        0x4L: userInfoViewModel.isLoggedIn
        0x8L: accountAvatar
        0x10L: userInfoViewModel
        0x20L: all bindings invalidated
        0x40L, 0x100L: userInfoViewModel.isLoggedIn is false
        0x80L, 0x200L: userInfoViewModel.isLoggedIn is true
        0x400L: userInfoViewModel.isAuthorized is false
        0x800L: userInfoViewModel.isAuthorized is true
    flag mapping end*/
}
