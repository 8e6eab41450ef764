// Stand-in for the sign-in library's (cz.obrirel.auth) account dialogs: choose, add, log out,
// and the dialog shown when the server no longer accepts the account.
package cz.obrirel.auth.app.accountdialog

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import cz.obrirel.auth.LoginActivityExtras
import cz.obrirel.auth.R
import cz.obrirel.auth.SznAccountManager
import cz.obrirel.auth.SznLoginStats
import cz.obrirel.auth.SznUser
import kotlinx.coroutines.launch

/** Hears the user's choices; [loginContext] and [stats] are used when an account is added. */
open class SznCommonAccountDialogListener(
    private val host: AppCompatActivity,
    private val loginContext: String,
    private val stats: SznLoginStats
) {
    /** Called after the chosen account has been made the default one. */
    open fun onAccountSelected(user: SznUser) {
    }

    /** Logs the account out: it is removed from the stored accounts. */
    open fun onAccountLogOut(user: SznUser) {
        SznAccountManager.get(host).removeAccount(user)
    }

    internal suspend fun login(accountName: String?): SznUser? =
        SznAccountManager.get(host).login(host, LoginActivityExtras(loginContext, stats), accountName)
}

/** Lists the stored accounts to choose one, add another or log the current one out. */
class SznAccountDialog(private val activity: AppCompatActivity, private val listener: SznCommonAccountDialogListener) {
    fun showDialog(): AlertDialog {
        val manager = SznAccountManager.get(activity)
        val accounts = manager.getAccounts()
        val current = manager.getDefaultAccount()
        val builder = AlertDialog.Builder(activity)
            .setTitle(R.string.szn_account_choose)
            .setSingleChoiceItems(accounts.map { it.accountName }.toTypedArray(), accounts.indexOf(current)) { dialog, which ->
                dialog.dismiss()
                manager.setDefaultAccount(accounts[which])
                listener.onAccountSelected(accounts[which])
            }
            .setPositiveButton(R.string.szn_account_add) { _, _ ->
                activity.lifecycleScope.launch {
                    listener.login(null)?.let { listener.onAccountSelected(it) }
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
        if (current != null) {
            builder.setNeutralButton(R.string.szn_account_log_out) { _, _ ->
                SznAccountRemoveDialog(activity, current, listener).showDialogIfNeed()
            }
        }
        return builder.show()
    }
}

/** Asks before logging an account out; shows nothing for an account no longer stored. */
class SznAccountRemoveDialog(
    private val activity: AppCompatActivity,
    private val user: SznUser,
    private val listener: SznCommonAccountDialogListener
) {
    fun showDialogIfNeed() {
        if (SznAccountManager.get(activity).findAccountByUserId(user.userId) == null) {
            return
        }
        AlertDialog.Builder(activity)
            .setMessage(activity.getString(R.string.szn_account_log_out_question, user.accountName))
            .setPositiveButton(R.string.szn_account_log_out) { _, _ -> listener.onAccountLogOut(user) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}

/**
 * Tells that the account's sign-in was refused and offers to sign in again or log out. [onDismiss]
 * hears how the dialog ended.
 */
class SznAccountUnauthorizedDialog(
    private val activity: AppCompatActivity,
    private val user: SznUser,
    private val listener: SznCommonAccountDialogListener,
    @param:StringRes private val message: Int,
    private val title: CharSequence?,
    private val onDismiss: (DismissSource) -> Unit
) {
    enum class DismissSource { Cancelled, LoggedIn, LoggedOut }

    fun showDialog() {
        AlertDialog.Builder(activity)
            .setTitle(title ?: user.accountName)
            .setMessage(message)
            .setPositiveButton(R.string.szn_login_again) { _, _ ->
                activity.lifecycleScope.launch {
                    val signedIn = listener.login(user.accountName)
                    onDismiss(if (signedIn != null) DismissSource.LoggedIn else DismissSource.Cancelled)
                }
            }
            .setNeutralButton(R.string.szn_account_log_out) { _, _ ->
                listener.onAccountLogOut(user)
                onDismiss(DismissSource.LoggedOut)
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onDismiss(DismissSource.Cancelled) }
            .setOnCancelListener { onDismiss(DismissSource.Cancelled) }
            .show()
    }
}
