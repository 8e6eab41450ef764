/*
 * Application startup that registers the model classes, opens the local database, configures the
 * stats clients and works out which account is active. The companion object holds the shared
 * state: appContext, the current sznUser, the activeUser LiveData and the isUserChecked flag.
 * checkAccount moves an account saved in old shared preferences into the account manager and then
 * publishes the manager's default account through setActiveAccount. Each account-manager callback
 * re-runs checkAccount, so activeUser follows authorization, removal and remote saves.
 */
package cz.obrirel.sbazar

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.multidex.MultiDexApplication
import com.google.firebase.crashlytics.FirebaseCrashlytics
import cz.obrirel.auth.CheckedVersions
import cz.obrirel.auth.IAccountManagerCallbacks
import cz.obrirel.auth.SznAccountManager
import cz.obrirel.auth.SznUser
import cz.obrirel.auth.VersionCompatibilityCheck
import cz.obrirel.sbazar.loader.LoaderFactory
import cz.obrirel.sbazar.loader.base.ISimpleLoaderCallback
import cz.obrirel.sbazar.model.Advertisement
import cz.obrirel.sbazar.model.Category
import cz.obrirel.sbazar.model.Favourite
import cz.obrirel.sbazar.model.Location
import cz.obrirel.sbazar.model.Photo
import cz.obrirel.sbazar.model.SearchHistory
import cz.obrirel.sbazar.model.Stat
import cz.obrirel.sbazar.model.User
import cz.obrirel.sbazar.stats.Stats
import cz.obrirel.stats.SznStats
import cz.obrirel.stats.SznStatsClient
import cz.obrirel.stats.SznStatsConfig
import cz.obrirel.stats.flurryclient.FlurryStatsClient
import cz.obrirel.stats.wastatsclient.Host
import cz.obrirel.stats.wastatsclient.WAConfig
import cz.obrirel.stats.wastatsclient.WAStatsClient
import eu.janmuller.android.dao.api.SimpleDroidDao
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class SbazarApplication : MultiDexApplication() {

	companion object {
		/**
		 * Assigned in onCreate; reading it before then throws
		 * UninitializedPropertyAccessException.
		 */
		lateinit var appContext: SbazarApplication
		/**
		 * Always equals the last account passed to setActiveAccount and can only be written from
		 * inside this class.
		 */
		var sznUser: SznUser? = null
			private set

		const val DB_NAME = "sbazar.db"
		const val DATABASE_VERSION = 14

		const val R_SCOPE = "r:sbazar"

		private val _activeUser = MutableLiveData<SznUser?>()
		val activeUser: LiveData<SznUser?>
			get() = _activeUser

		private val _isUserChecked = MutableLiveData<Boolean>(false)
		/**
		 * Because of distinctUntilChanged, observers see false and then true only once, even
		 * though every later checkAccount sets true again.
		 */
		val isUserChecked: LiveData<Boolean> = _isUserChecked.distinctUntilChanged()

		/**
		 * The main dispatcher is needed because checkAccount assigns LiveData values, and setValue
		 * must run on the main thread.
		 */
		val coroutineScope = MainScope()

		private fun loadUserProfile() {
			LoaderFactory.getInstance<Any>(LoaderFactory.LoaderEnum.Get_Profile_Loader).apply {
				setLoaderCallback(ISimpleLoaderCallback {
					Log.i("UserProfile", "User profile loaded")
				})
				run()
			}
		}

		private const val PREFERENCES: String = "sznAuthorizationPReferences"
		private const val PREFERENCE_ACCOUNT_ID: String = "accountId"
		private const val PREFERENCE_ACCOUNT_NAME: String = "accountName"
	}

	override fun onCreate() {
		// No RoboGuice annotation database is built, so fields are found by reflection.
		roboguice.RoboGuice.setUseAnnotationDatabases(false)
		super.onCreate()

		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

		appContext = this

		// Every model class has to be registered before SimpleDroidDao.initialize runs.
		SimpleDroidDao.registerModelClass(Advertisement::class.java)
		SimpleDroidDao.registerModelClass(Photo::class.java)
		SimpleDroidDao.registerModelClass(Category::class.java)
		SimpleDroidDao.registerModelClass(User::class.java)
		SimpleDroidDao.registerModelClass(SearchHistory::class.java)
		SimpleDroidDao.registerModelClass(Location::class.java)
		SimpleDroidDao.registerModelClass(Stat::class.java)
		SimpleDroidDao.registerModelClass(Favourite::class.java)

		SimpleDroidDao.initialize(this, DB_NAME, DATABASE_VERSION, null)

		setupStats()
		setupAccountManager()
		// Runs after the callbacks are registered, so account changes that happen during the first
		// check also trigger a new check.
		checkAccount()
	}

	private fun setupStats() {
		val clients = listOf<SznStatsClient>(
			WAStatsClient(this, WAConfig("sbazar", Host.Prod(), logLongClicks = true)),
			FlurryStatsClient(this, Stats.FLURRY_API_KEY),
		).toTypedArray()
		// The spread operator passes the array as the vararg of clients.
		SznStats.withClients(this, SznStatsConfig(true), *clients)
	}

	private fun setupAccountManager() {
		SznAccountManager.getInstance(this, CheckedVersions(VersionCompatibilityCheck.V917)).apply {
			addAccountManagerCallbacks(object : IAccountManagerCallbacks {
				override fun onAccountAuthorized(user: SznUser) {
					checkAccount()
				}

				override fun onAccountRemoved(user: SznUser) {
					checkAccount()
				}

				override fun onRemoteAccountSaved(user: SznUser) {
					checkAccount()
				}
			})
		}
	}

	fun setActiveAccount(account: SznUser?) {
		Log.d("SbazarApp", "Active account: " + account?.accountName)
		sznUser = account
		_activeUser.value = account
		// When no account is active, null is passed as the id.
		SznStats.setRusId(account?.userId)

		// The profile loader runs only for a non-null account.
		account?.also {
			loadUserProfile()
		}
	}

	private fun checkAccount() {
		val accountManager = SznAccountManager.getInstance(this, CheckedVersions(VersionCompatibilityCheck.V917))
		// MainScope dispatches to the main thread, so this block runs after onCreate returns, not
		// inside it.
		coroutineScope.launch {
			val preferences = this@SbazarApplication.getSharedPreferences(PREFERENCES, MODE_PRIVATE);
			val accountName = preferences.getString(PREFERENCE_ACCOUNT_NAME, null)
			// Defaults to 0 when nothing is stored, and the check below treats any id of 0 or less
			// as no stored account.
			val accountId = preferences.getInt(PREFERENCE_ACCOUNT_ID, 0)

			if (accountName != null && accountId > 0) {
				// Mame, zkonstruuj kopii a foru vnuc do zpravce uctu
				val accountFromPreferences = SznUser(accountName, accountId)

				// The stored account becomes the default only if the manager still knows its id.
				// The preferences are removed in both cases, so this move happens at most once.
				if (accountManager.findAccountByUserId(accountId) != null) {
					// Ucet jeste existuje ve sprave uctu, udelej z nej defaultni
					accountManager.setDefaultAccount(accountFromPreferences)
				}

				// Mazej stare preferences
				preferences.edit().remove(PREFERENCE_ACCOUNT_NAME).remove(PREFERENCE_ACCOUNT_ID).apply();
			}

			// getDefaultAccount may return null, and passing null clears the active user.
			setActiveAccount(accountManager.getDefaultAccount())
			// Set after setActiveAccount, so code reacting to isUserChecked already sees the
			// resolved activeUser.
			_isUserChecked.value = true
		}
	}
}
