/*
 * Fetches a batch of JSON documents over HttpURLConnection and parses each into one element of a
 * list. doInBackground injects dependencies and asks the subclass for the URLs. For each URL it
 * opens a connection carrying the promo cookie, reads the body and hands it to parseJson, and a
 * failed URL contributes a null element. Caching is off and the UI-thread hook is empty, so
 * results reach callers only through the success callback of AbstractAsyncLoader.
 */
package cz.obrirel.sbazar.loader.base;

import com.google.inject.Inject;

import cz.obrirel.sbazar.SbazarApplication;
import cz.obrirel.sbazar.loader.param.PromoParams;
import cz.obrirel.sbazar.util.PersistentConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;

import roboguice.RoboGuice;
import roboguice.util.Ln;

public abstract class BaseJsonLoader<T> extends AbstractAsyncLoader<List<T>> {

    protected PromoParams mPromoParams;

    @Inject
    private PersistentConfig mPersistentConfig;

    @Override
    public void setParams(ILoaderParams loaderParams) {
        // Any params type other than PromoParams throws ClassCastException here.
        mPromoParams = (PromoParams) loaderParams;
    }

    @Override
    protected List<T> doInBackground(Object... o) {
        // Injection runs on the background thread before any connection because getConnection
        // reads mPersistentConfig.
        RoboGuice.getInjector(SbazarApplication.Companion.getAppContext()).injectMembers(this);

        List<T> resultList = new ArrayList<>();

        try {
            URL[] urls = this.getUrl();
            for (URL url : urls) {
                resultList.add(getObjectFromUrl(url));
            }
        } catch (MalformedURLException e) {
            Ln.e(e);
        }

        // Never null: a MalformedURLException from getUrl yields an empty list, so
        // AbstractAsyncLoader reports success even when nothing was loaded.
        return resultList;
    }

    private T getObjectFromUrl(URL url) {
        if (url == null) return null;

        HttpURLConnection con = null;
        try {
            con = getConnection(url);

            // Set before getResponseCode, which is what opens the connection; it limits connecting
            // only, not reading.
            con.setConnectTimeout(1000);//wait 1 sec for connect
            int responseCode = con.getResponseCode();
            // Any status other than 200 or 201 gives a null element without reading the body.
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED) {
                return null;
            }

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuilder response = new StringBuilder();

            while ((inputLine = in.readLine()) != null) {
                // Each line gets a trailing newline, so the text passed to parseJson ends with
                // one.
                response.append(inputLine + "\n");
            }
            in.close();


            return parseJson(response.toString());

        } catch (Exception ex) {
            Ln.e(ex);
            return null;
        } finally {
            // Disconnect runs on every path, including early returns and exceptions.
            if (con != null) con.disconnect();
        }
    }

    protected HttpURLConnection getConnection(URL url) throws Exception {
        HttpURLConnection con;

        // Both branches call openConnection; the https branch only adds a cast to
        // HttpsURLConnection.
        if (url.getProtocol().toLowerCase().equals("https")) {
            con = (HttpsURLConnection) url.openConnection();
        } else {
            con = (HttpURLConnection) url.openConnection();
        }

        String cookie = mPersistentConfig.getPromoCookie();


        // Sent only when a non-empty promo cookie is stored; a stored value abc becomes the header
        // Cookie: ADDRESSEE_AD_STATE=abc.
        if (cookie != null && cookie.length() > 0) {
            Ln.d("Setting promo cookie to PROMO request, id: " + cookie);
            con.setRequestProperty("Cookie", "ADDRESSEE_AD_STATE=" + cookie);
        }

        return con;
    }

    protected abstract URL[] getUrl() throws MalformedURLException;

    protected abstract T parseJson(String json) throws JSONException;

    @Override
    protected final String getLoaderName() {
        // Every JSON loader shares this name, which is also the cache key.
        return "Json loader";
    }

    @Override
    protected final boolean useCache() {
        return false;
    }

    @Override
    protected final void onPostExecute(List<T> result) {
    }

    final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

    private static void trustAllHosts() {
        // Create a trust manager that does not validate certificate chains
        TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[]{};
            }

            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

            }
        }};

        // Install the all-trusting trust manager
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            HttpsURLConnection
                    .setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
