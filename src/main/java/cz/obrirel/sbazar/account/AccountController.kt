/*
 * Runs sign-in and sign-out for the host activity through a shared account manager, each flow in a
 * coroutine tied to the activity's lifecycle. Login opens the login screen when no default account
 * exists, or else the account picker dialog. A successful login then loads the user profile, and
 * only after that load succeeds does the listener hear OnUserLoggedIn. Set the listener before
 * calling login, or results are dropped.
 */
package cz.obrirel.sbazar.account

import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import cz.obrirel.auth.CheckedVersions
import cz.obrirel.auth.LoginActivityExtras
import cz.obrirel.auth.SznAccountManager
import cz.obrirel.auth.SznLoginStats
import cz.obrirel.auth.SznUser
import cz.obrirel.auth.VersionCompatibilityCheck
import cz.obrirel.auth.app.accountdialog.SznAccountDialog
import cz.obrirel.auth.app.accountdialog.SznAccountRemoveDialog
import cz.obrirel.sbazar.R
import cz.obrirel.sbazar.SbazarApplication
import cz.obrirel.sbazar.loader.LoaderFactory
import cz.obrirel.sbazar.loader.base.ISimpleLoaderCallback

import kotlinx.coroutines.launch

class AccountController(private var activity: AppCompatActivity) {
    interface OnUserLoggedInListener {
        fun OnLoginCancelled()
        fun OnUserLoggedIn()
    }

    private val sznAccountManager = SznAccountManager.getInstance(activity.application, CheckedVersions(VersionCompatibilityCheck.V917))
    private var userLoggedInListener: OnUserLoggedInListener? = null

    fun setOnUserLoggedInListener(listener: OnUserLoggedInListener?) {
        userLoggedInListener = listener
    }

    /**
     * Reads the app-wide user field, not the account manager, so it reflects only what the rest of
     * the app has stored there.
     */
    fun isLogged(): Boolean {
        return SbazarApplication.sznUser != null
    }

    fun login() {

        // The coroutine is cancelled if the activity is destroyed, so a pending login may never
        // report back.
        activity.lifecycleScope.launch {
            val user = sznAccountManager.getDefaultAccount()
            if (user == null) {
                val loginExtras = LoginActivityExtras(
                        context = SbazarApplication.R_SCOPE,
                        stats = SznLoginStats("", "")
                )
                val loggedInUser = sznAccountManager.login(
                    activity, loginExtras
                )
                // A null result is treated as cancellation and goes straight to the listener; no
                // profile load happens.
                if (loggedInUser != null) onUserLoggedIn(loggedInUser) else userLoggedInListener?.OnLoginCancelled()
            } else {
                // With an account already present, no login screen is shown; choices made in the
                // dialog go to SbazarAccountDialogListener, not to userLoggedInListener.
                val sznAccountDialog = SznAccountDialog(activity, SbazarAccountDialogListener(activity))
                sznAccountDialog.showDialog()
            }
        }
    }

    fun logout() {
        activity.lifecycleScope.launch {
            val user = sznAccountManager.getDefaultAccount()
            // Without a default account, logout does nothing and shows no dialog.
            if (user != null) {
                val sznAccountRemoveDialog = SznAccountRemoveDialog(
                        activity, user, SbazarAccountDialogListener(activity)
                )
                sznAccountRemoveDialog.showDialogIfNeed()
            }
        }
    }

    private fun onUserObtained(sznUser: SznUser) {
        Log.d("AccountController", "OnUserObtained: $sznUser")
    }

    fun onUserLoggedIn(user: SznUser) {
        onUserObtained(user)
        loadUserDetail(activity)
    }

    private fun loadUserDetail(context: Context) {
        val loader = LoaderFactory.getInstance<Any>(LoaderFactory.LoaderEnum.Get_Profile_Loader)
        // The listener is told only on a successful profile load.
        loader.setLoaderCallback(ISimpleLoaderCallback {
            userLoggedInListener?.OnUserLoggedIn()
        })
        // On failure only a toast appears; the listener gets neither callback.
        loader.setFailLoaderCallback {
            Toast.makeText(context, context.getString(R.string.get_profile_error), Toast.LENGTH_SHORT).show()
        }
        loader.run()
    }

}
