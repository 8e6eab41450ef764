// Stand-in for the sign-in library's (cz.obrirel.auth) profile provider. The stand-in keeps no
// names, pictures or premium state, so a profile is the stored account's name alone, shown by
// its part before "@".
package cz.obrirel.auth.profile

import android.content.Context
import cz.obrirel.auth.SznAccountManager
import cz.obrirel.auth.SznUser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

data class UserProfile(
    val accountDisplayName: String,
    val firstname: String,
    val lastname: String,
    val isPremium: Boolean,
    val avatarUrl: String
)

class UserProfileProvider private constructor(private val manager: SznAccountManager) {

    /** Emits the account's profile while it is stored. */
    fun obtainUserInfo(user: SznUser): Flow<UserProfile> =
        manager.dao.observeAccounts()
            .mapNotNull { accounts -> accounts.firstOrNull { it.userId == user.userId } }
            .map { UserProfile((it.accountName ?: user.accountName).substringBefore("@"), "", "", false, "") }
            .distinctUntilChanged()

    companion object {
        fun createInstance(context: Context) = UserProfileProvider(SznAccountManager.get(context))
    }
}
