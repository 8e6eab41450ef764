/*
 * Fetches place suggestions for a typed phrase and turns them into Location objects. setParams
 * must run first to store the SimpleTextParam. doInBackground then builds a suggest URL from its
 * text, opens an HTTP connection, reads the whole body when the status is 200 or 201, and parses
 * its "results" array. Any other status, or any exception, gives null. onPostExecute does nothing
 * with the result, and caching is switched off.
 */
package cz.obrirel.sbazar.loader;

import android.net.Uri;

import cz.obrirel.sbazar.config.Config;
import cz.obrirel.sbazar.loader.base.AbstractAsyncLoader;
import cz.obrirel.sbazar.loader.base.ILoaderParams;
import cz.obrirel.sbazar.loader.param.SimpleTextParam;
import cz.obrirel.sbazar.model.Location;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.util.Ln;

public class LocationLoader extends AbstractAsyncLoader<List<Location>> {

    private SimpleTextParam mSimpleTextParam;

    @Override
    public void setParams(ILoaderParams params) {
        // The cast throws ClassCastException for any other ILoaderParams type, so only
        // SimpleTextParam may be passed.
        mSimpleTextParam = (SimpleTextParam) params;
    }

    @Override
    protected List<Location> doInBackground(Object... params) {
        HttpURLConnection connection = null;
        try {
            URL url = getUrl(mSimpleTextParam.getText());
            connection = (HttpURLConnection) url.openConnection();
            int status = connection.getResponseCode();
            // Any other status skips the body and falls through to return null without logging.
            if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder buffer = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    buffer.append(line + "\n");
                }
                bufferedReader.close();
                return parseLoacationsFromJson(buffer.toString());
            }
        } catch (Exception e) {
            Ln.e(e);
        } finally {
            // Runs on every path, including a thrown exception, so the connection is always
            // released.
            if (connection != null) connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<Location> result) {

    }

    @Override
    protected String getLoaderName() {
        return "LocationLoader";
    }

    private URL getUrl(String text) throws MalformedURLException {
        // Uri.encode percent-encodes the phrase in UTF-8, so spaces and accented letters are safe
        // in the query; for example, "Nové Město" becomes "Nov%C3%A9%20M%C4%9Bsto". The server is
        // asked for at most 10 municipality suggestions.
        String locationUrl = Config.getFrpcUrl() + "/localities/suggest?phrase=" + Uri.encode(text) + "&category=municipality_cz&count=10";
        return new URL(locationUrl);
    }

    private List<Location> parseLoacationsFromJson(String response) throws JSONException {
        List<Location> result = new ArrayList<>();
        // A missing "results" key, or any entry that lacks one of the four keys read below, throws
        // JSONException. That reaches doInBackground's catch, so one bad entry discards the whole
        // list and null is returned.
        JSONArray array = new JSONObject(response).getJSONArray("results");
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            String firstRow = object.getString("suggest_first_row");
            String secondRow = object.getString("suggest_second_row");
            int entityId = object.getInt("entity_id");
            String entityType = object.getString("entity_type");
            // The label joins the two suggestion rows with a comma; rows "X" and "Y" give "X, Y".
            Location location = new Location(firstRow + ", " + secondRow, entityId, entityType);
            result.add(location);
        }
        return result;
    }

    @Override
    protected boolean useCache() {
        return false;
    }
}
