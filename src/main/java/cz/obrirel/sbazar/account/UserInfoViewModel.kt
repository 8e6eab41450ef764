/*
 * Publishes the active account's login state, authorization validity and profile summary as
 * LiveData for the UI. All three values come from SbazarApplication.activeUser. isLoggedIn maps it
 * to a boolean, and isAuthorized switches to the account manager's authorization flow. userInfo
 * switches on isAuthorized and then on activeUser, so any change in either rebuilds the profile
 * flow, which starts again from a placeholder.
 */
package cz.obrirel.sbazar.account

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import cz.obrirel.auth.CheckedVersions
import cz.obrirel.auth.SznAccountManager
import cz.obrirel.auth.VersionCompatibilityCheck
import cz.obrirel.auth.isAuthorizationValidFlow
import cz.obrirel.auth.profile.UserProfileProvider
import cz.obrirel.sbazar.SbazarApplication
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

class UserInfoViewModel(application: Application) : AndroidViewModel(application) {

    val isLoggedIn: LiveData<Boolean>

    val isAuthorized: LiveData<Boolean>

    /**
     * avatarUrl is empty in the placeholder and whenever the user is not authorized.
     */
    data class UserInfo(val name: String, val accountName: String, val isPremium: Boolean, val avatarUrl: String)

    val userInfo: LiveData<UserInfo?>

    init {
        isLoggedIn = SbazarApplication.activeUser.map { it != null }

        isAuthorized = SbazarApplication.activeUser.switchMap { user ->
            if (user != null) {
                SznAccountManager.getInstance(application, CheckedVersions(VersionCompatibilityCheck.V917))
                    .isAuthorizationValidFlow(user)
                    .asLiveData()
            } else {
                // With no user, authorization emits false instead of staying unset, so userInfo
                // downstream still gets a value and resolves to null.
                MutableLiveData(false)
            }
        }

        // The inner switchMap re-reads activeUser, because isAuthorized alone does not carry which
        // account is active.
        userInfo = isAuthorized.switchMap { isAuthorized ->
            SbazarApplication.activeUser.switchMap { user ->
                if (user == null) {
                    MutableLiveData<UserInfo?>(null)
                } else {
                    flow<UserInfo?> {
                        // Placeholder derived from the account name until the profile is loaded
                        emit(UserInfo(user.accountName.split("@").first(), user.accountName, false, ""))
                        // A new provider is created each time this flow is collected.
                        val profileProvider = UserProfileProvider.createInstance(application)
                        // If obtaining the profile fails, catch only logs and ends the flow, so
                        // the placeholder stays as the last value.
                        emitAll(
                            profileProvider
                                .obtainUserInfo(user)
                                .catch { Log.e("UserInfoViewModel", it.toString()) }
                                .map { info ->
                                    // Full name is shown only for an authorized user, otherwise the display name
                                    val name = when {
                                        !isAuthorized -> info.accountDisplayName
                                        // For example, firstname "Jan" with an empty lastname
                                        // skips this branch and yields "Jan" below.
                                        info.firstname.isNotEmpty() && info.lastname.isNotEmpty() ->
                                            "${info.firstname} ${info.lastname}"
                                        info.firstname.isNotEmpty() -> info.firstname
                                        info.lastname.isNotEmpty() -> info.lastname
                                        else -> info.accountDisplayName
                                    }
                                    // accountName always comes from the active user, not from the
                                    // loaded profile.
                                    UserInfo(
                                        name,
                                        user.accountName,
                                        info.isPremium,
                                        if (isAuthorized) info.avatarUrl else ""
                                    )
                                }
                        )
                    }.asLiveData()
                }
            }
        }
    }
}
