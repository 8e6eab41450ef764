// Stand-in for the sign-in library's (cz.obrirel.auth) value types and callback interface.
package cz.obrirel.auth

/** A signed-in account: its name (an e-mail) and the user id the server knows it by. */
data class SznUser(val accountName: String, val userId: Int)

/** The library version the app was checked against; stored with each account. */
sealed class VersionCompatibilityCheck(val version: Int) {
    object V917 : VersionCompatibilityCheck(917)
}

class CheckedVersions(val check: VersionCompatibilityCheck)

enum class SznAuthMethod {
    /** The account travels to the server in a `ds` cookie. */
    DsCookie
}

data class SznLoginStats(val source: String, val medium: String)

/** [context] is the scope the account is signed in for (e.g. "r:sbazar"). */
class LoginActivityExtras(val context: String, val stats: SznLoginStats)

interface IAccountManagerCallbacks {
    fun onAccountAuthorized(user: SznUser)
    fun onAccountRemoved(user: SznUser)
    fun onRemoteAccountSaved(user: SznUser)
}
