/*
 * Handles choices made in the account dialogs. Selecting an account makes it the app's active
 * account, and logging out is left to the base listener; both then return a MainActivity host to
 * the public listing.
 */
package cz.obrirel.sbazar.account

import androidx.appcompat.app.AppCompatActivity

import cz.obrirel.auth.SznLoginStats
import cz.obrirel.auth.SznUser
import cz.obrirel.auth.app.accountdialog.SznCommonAccountDialogListener
import cz.obrirel.sbazar.FragmentEnum
import cz.obrirel.sbazar.SbazarApplication
import cz.obrirel.sbazar.activity.MainActivity

class SbazarAccountDialogListener(val activity: AppCompatActivity) : SznCommonAccountDialogListener(
    activity, SbazarApplication.R_SCOPE, SznLoginStats("", "")
) {
    override fun onAccountSelected(user: SznUser) {
        SbazarApplication.appContext.setActiveAccount(user)
        showMainScreen()
    }

    override fun onAccountLogOut(user: SznUser) {
        super.onAccountLogOut(user)
        showMainScreen()
    }

    private fun showMainScreen() {
        // Any other host activity stays on its current screen.
        if (activity is MainActivity) {
            activity.showFragment(FragmentEnum.PUBLIC_LIST, null)
        }
    }

}
