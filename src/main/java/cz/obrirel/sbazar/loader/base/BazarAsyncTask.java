/*
 * Runs the network call for an AbstractFrpcLoader. On the background thread it picks a shared
 * OkHttp client, asks the loader for a request, adds the App-Version header and executes the
 * request, then lets the loader turn the response into a result. On the UI thread it routes to
 * manageError when the call threw and to manageResult otherwise. The clients are static, so every
 * task reuses them across loaders.
 */
package cz.obrirel.sbazar.loader.base;

import android.os.AsyncTask;
import android.util.Log;

import cz.obrirel.auth.CheckedVersions;
import cz.obrirel.auth.SznAccountManager;
import cz.obrirel.auth.SznAuthMethod;
import cz.obrirel.auth.SznUser;
import cz.obrirel.auth.VersionCompatibilityCheck;
import cz.obrirel.sbazar.BuildConfig;
import cz.obrirel.sbazar.SbazarApplication;
import cz.obrirel.sbazar.config.Config;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BazarAsyncTask<T> extends AsyncTask<Object, Void, T> {
    private AbstractFrpcLoader loader;
    private Throwable mError;

    private static OkHttpClient sOkhttpClient;
    private static OkHttpClient sAuthorizedOkhttpClient;

    private static String sAccountName = "";

    public BazarAsyncTask(AbstractFrpcLoader loader) {
        this.loader = loader;
    }

    @Override
    protected T doInBackground(Object... params) {

        if (sOkhttpClient == null) {
            // Created lazily on first use; a read or write timeout of 0 means OkHttp applies no
            // timeout to those phases.
            sOkhttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(0, TimeUnit.SECONDS)
                    .readTimeout(0, TimeUnit.SECONDS)
                    .build();
        }

        OkHttpClient client;
        if (!loader.isSecure()) {
            client = sOkhttpClient;
        } else {
            SznUser user = SbazarApplication.Companion.getSznUser();
            // Rebuilt when missing or when the signed-in account name differs from the one the
            // client was built for.
            if (sAuthorizedOkhttpClient == null || !sAccountName.equals(user.getAccountName())) {
                SznAccountManager sznAccountManager = SznAccountManager.getInstance(SbazarApplication.Companion.getAppContext(),
                        new CheckedVersions(VersionCompatibilityCheck.V917.INSTANCE));
                sAuthorizedOkhttpClient = sznAccountManager.
                        authorizeHttpClient(sOkhttpClient, user,
                                SbazarApplication.R_SCOPE, SznAuthMethod.DsCookie);
                sAccountName = user.getAccountName();
            }
            client = sAuthorizedOkhttpClient;
        }

        Response response = null;
        try {
            Request request = loader.createRequest(Config.getFrpcUrl());
            // createRequest returns null by default; then no call is made, internHandleResult
            // returns null, and manageResult reports code 0.
            if (request != null) {
                request = request.newBuilder().addHeader("App-Version", BuildConfig.VERSION_NAME).build();
                response = client.newCall(request).execute();
            }
        } catch (Throwable throwable) {
            Log.e("BazarAsyncTask", "Exception in async task.", throwable);
            // After a throw, internHandleResult still runs with a null response; onPostExecute
            // then gives the error priority.
            mError = throwable;
        }

        return (T) loader.internHandleResult(response);
    }

    public Throwable getError() {
        return mError;
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        Throwable error = getError();
        if (error != null) {
            loader.manageError(error);
        } else {
            loader.manageResult(result);
        }
    }
}
