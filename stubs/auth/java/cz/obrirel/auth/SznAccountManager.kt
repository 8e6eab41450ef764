// Stand-in for the sign-in library's (cz.obrirel.auth) account manager. No sign-in service is
// asked: an account is signed in by its name alone, kept through AccountInfoDao, and made known
// to the server by a `ds` cookie carrying its user id and name.
package cz.obrirel.auth

import android.content.Context
import android.text.InputType
import android.util.Patterns
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.room.Room
import cz.obrirel.auth.accountstorage.sqlitestorage.AccountDatabase
import cz.obrirel.auth.accountstorage.sqlitestorage.AccountInfo
import cz.obrirel.auth.accountstorage.sqlitestorage.AccountInfoDao
import cz.obrirel.auth.app.accountdialog.SznAccountDialog
import cz.obrirel.auth.app.accountdialog.SznCommonAccountDialogListener
import cz.obrirel.auth.exception.SznAccountUnauthorizedException
import cz.obrirel.auth.exception.SznRequestUnauthorized
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.OkHttpClient
import java.net.HttpURLConnection
import java.net.URLEncoder
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.resume

/**
 * The default account is the stored one made default most recently (lastDefaultTime > 0). The
 * store is small and read on the main thread too.
 */
class SznAccountManager private constructor(private val context: Context, private val version: Int) {

    private val database = Room.databaseBuilder(context, AccountDatabase::class.java, DB_NAME)
        .allowMainThreadQueries()
        .build()
    internal val dao: AccountInfoDao = database.accountInfoDao()
    private val callbacks = CopyOnWriteArrayList<IAccountManagerCallbacks>()
    private var selectionDialog: AlertDialog? = null

    fun addAccountManagerCallbacks(callbacks: IAccountManagerCallbacks) {
        this.callbacks.add(callbacks)
    }

    fun findAccountByUserId(userId: Int): SznUser? = dao.getAccountInfo(userId)?.toUser()

    fun getDefaultAccount(): SznUser? = dao.getDefaultAccountInfo()?.takeIf { it.lastDefaultTime > 0 }?.toUser()

    /** Does nothing for an account that is not stored. */
    fun setDefaultAccount(user: SznUser) {
        val info = dao.getAccountInfo(user.userId) ?: return
        dao.updateAccount(info.copy(lastDefaultTime = nextDefaultTime()))
    }

    internal fun getAccounts(): List<SznUser> = dao.getAccounts().map { it.toUser() }

    /**
     * Asks for an account name and signs that account in. Returns the account, or null when the
     * user cancels. The callbacks hear of the account before the caller does.
     */
    suspend fun login(activity: AppCompatActivity, extras: LoginActivityExtras, accountName: String? = null): SznUser? =
        suspendCancellableCoroutine { continuation ->
            val input = EditText(activity)
            input.id = android.R.id.edit
            input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            input.setHint(R.string.szn_login_hint)
            input.setText(accountName)
            var user: SznUser? = null
            val dialog = AlertDialog.Builder(activity)
                .setTitle(R.string.szn_login_title)
                .setView(input)
                .setPositiveButton(R.string.szn_login_sign_in, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create()
            dialog.setOnShowListener {
                // Set here so that an unfit name keeps the dialog open.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                    val name = input.text.toString().trim().lowercase()
                    // An e-mail, or a plain user name such as the stand-in server's sellers have.
                    if (Patterns.EMAIL_ADDRESS.matcher(name).matches() || name.matches(Regex("[a-z0-9._-]+"))) {
                        user = signIn(name, extras.context)
                        dialog.dismiss()
                    } else {
                        input.error = activity.getString(R.string.szn_login_invalid)
                    }
                }
            }
            // The dismiss listener runs from a posted message, so work the callbacks posted while
            // signing in has run before the caller resumes.
            dialog.setOnDismissListener { continuation.resume(user) }
            continuation.invokeOnCancellation { dialog.dismiss() }
            dialog.show()
        }

    /**
     * Stores the account (keeping its user id if the name is known), makes it the default and
     * renews its cookie value.
     */
    internal fun signIn(accountName: String, scope: String): SznUser {
        val stored = dao.getAccountInfo(accountName)
        val userId = stored?.userId ?: freeUserId(accountName)
        val now = System.currentTimeMillis()
        dao.addAccount(AccountInfo(userId, accountName, scope, null, cookieValue(userId, accountName),
            stored?.createTime ?: now, version, 0, nextDefaultTime(), stored?.userInfoData, null))
        val user = SznUser(accountName, userId)
        callbacks.forEach { it.onAccountAuthorized(user) }
        return user
    }

    internal fun removeAccount(user: SznUser) {
        val info = dao.getAccountInfo(user.userId) ?: return
        val wasDefault = getDefaultAccount()?.userId == user.userId
        dao.deleteAccountInfo(info)
        // Logging out the default account leaves no account signed in.
        if (wasDefault) {
            dao.getAccounts().forEach { dao.updateAccount(it.copy(lastDefaultTime = 0)) }
        }
        callbacks.forEach { it.onAccountRemoved(user) }
    }

    /** Offers the stored accounts when none of them is the default one (once while it shows). */
    fun showAccountSelectionIfNeeded(activity: AppCompatActivity, listener: SznCommonAccountDialogListener) {
        if (getDefaultAccount() == null && dao.getAccounts().isNotEmpty() && selectionDialog?.isShowing != true) {
            selectionDialog = SznAccountDialog(activity, listener).showDialog()
        }
    }

    /**
     * Requests of the returned client carry `Cookie: ds=<userId>:<account name, URL-encoded>` while
     * the account's sign-in is valid ([SznAuthMethod.DsCookie] is the only method). A 401 answer
     * invalidates the sign-in until the account signs in again.
     */
    fun authorizeHttpClient(client: OkHttpClient, user: SznUser, scope: String, method: SznAuthMethod): OkHttpClient =
        client.newBuilder().addInterceptor { chain ->
            val info = dao.getAccountInfo(user.userId)
                ?: throw SznAccountUnauthorizedException("Account ${user.accountName} is not stored")
            val request = chain.request().newBuilder()
            info.accessToken?.let { request.header("Cookie", "ds=$it") }
            val response = chain.proceed(request.build())
            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                response.close()
                dao.updateAccount(info.copy(accessToken = null))
                throw SznRequestUnauthorized("Server refused account ${user.accountName} for $scope")
            }
            response
        }.build()

    /** The same name gets the same id again; another name with the same hash takes the next free one. */
    private fun freeUserId(accountName: String): Int {
        var userId = (accountName.hashCode() and 0x3fffffff) + 1
        while (dao.getAccountInfo(userId) != null) {
            userId++
        }
        return userId
    }

    private fun nextDefaultTime(): Long =
        maxOf(System.currentTimeMillis(), (dao.getAccounts().maxOfOrNull { it.lastDefaultTime } ?: 0) + 1)

    private fun cookieValue(userId: Int, accountName: String) = userId.toString() + ":" + URLEncoder.encode(accountName, "UTF-8")

    private fun AccountInfo.toUser() = SznUser(accountName.orEmpty(), userId)

    companion object {
        private const val DB_NAME = "szn_accounts.db"

        private val instances = HashMap<Context, SznAccountManager>()

        /**
         * One manager per application; a new application (as in tests) gets its own, and an earlier one
         * still asking (its activities outlive it in tests) does not replace the new one's, which holds
         * the application's callbacks.
         */
        @JvmStatic
        fun getInstance(context: Context, checkedVersions: CheckedVersions): SznAccountManager = synchronized(this) {
            val appContext = context.applicationContext ?: context
            instances.getOrPut(appContext) { SznAccountManager(appContext, checkedVersions.check.version) }
        }

        internal fun get(context: Context) = getInstance(context, CheckedVersions(VersionCompatibilityCheck.V917))
    }
}

/** Emits whether the account is stored with a valid sign-in, again on every change. */
fun SznAccountManager.isAuthorizationValidFlow(user: SznUser): Flow<Boolean> =
    dao.observeAccounts()
        .map { accounts -> accounts.any { it.userId == user.userId && it.accessToken != null } }
        .distinctUntilChanged()
