/*
 * Base for loaders that send one HTTP request through BazarAsyncTask and map a JSON reply to a
 * result. On the background thread internHandleResult parses the body and decides success by
 * status code. On success it caches and returns the mapped object; otherwise it records the code
 * and message and returns null. On the UI thread BazarAsyncTask then calls manageError for a
 * thrown exception or manageResult otherwise, and both use those recorded fields in their error
 * text.
 */
package cz.obrirel.sbazar.loader.base;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.util.Ln;

abstract class AbstractFrpcLoader<T> extends AbstractLoader<T> {
    protected static final String KEYWORD_STATUS = "status";
    protected static final String KEYWORD_STATUS_MESSAGE = "statusMessage";
    /**
     * resultMessage and resultCode are written only for a rejected status, so they stay null and 0
     * when no response arrived at all.
     */
    private String resultMessage;
    private int resultCode;

    private static final int UNPROCESSABLE_ENTITY = 422;
    private static final int TOO_MANY_REQUEST = 429;

    @Override
    protected final void initializeAsyncTask() {
        mAsyncTask = new BazarAsyncTask(this);
    }
    abstract T mapStructToObject(JSONObject obj);

    protected T internHandleResult(Response response) {
        if (response == null)
            return null;

        JSONObject jsonObject = null;
        try {
            // The body can be read only once; an IOException or JSONException leaves jsonObject
            // null.
            jsonObject = new JSONObject(response.body().string());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            jsonObject = null;
        }

        // 204 is accepted even without JSON, so mapStructToObject can receive null; 422 and 429
        // with a parseable body are mapped like 200, leaving the mapping to tell them apart.
        if (response.code() == HttpURLConnection.HTTP_NO_CONTENT ||
                ((response.code() == HttpURLConnection.HTTP_CREATED ||
                        response.code() == HttpURLConnection.HTTP_OK ||
                        response.code() == UNPROCESSABLE_ENTITY ||
                        response.code() == TOO_MANY_REQUEST)

                        &&
                        jsonObject != null)) {
            T object =  mapStructToObject(jsonObject);

            if (useCache())
                mCache.put(getLoaderName(),
                        new CachedObject(
                                object,
                                getCacheTimeInSeconds()
                        )
                );

            return object;
        }
        else {
            // Example: a 500 reply is recorded here and later reported by manageResult as FRPC
            // problem [code:500,msg:...].
            resultCode = response.code();
            resultMessage = response.message();
            return null;
        }
    }

    protected void manageError(Throwable error) {
        if (mFailLoaderCallback != null) {
            mFailLoaderCallback.onFailLoad(error);
        } else {
            Ln.e("FRPC problem [code:" + resultCode + ",msg:" + resultMessage + "]");
            Ln.w("Can not inform about fail load, because you didnt set fail callback [loader: " +
                    getLoaderName() + "]");
        }
    }

    protected void manageResult(T object) {

        // Fires before the result is inspected, on success and failure alike.
        if (mAdditionalParamCallback != null)
            mAdditionalParamCallback.onParamResolved(mAdditionalParam);

        if (object != null) {
            // processObject runs before the success callbacks, so subclasses act on the result
            // first.
            processObject(object);

            if (mLoaderCallback != null) {
                if (mLoaderCallback instanceof ISimpleLoaderCallback) {
                    ((ISimpleLoaderCallback) mLoaderCallback).onSuccessLoad();
                } else if (mLoaderCallback instanceof IAdvanceLoaderCallback) {
                    ((IAdvanceLoaderCallback<T>) mLoaderCallback).onSuccessLoad(object);
                }
            }
        } else {
            if (mFailLoaderCallback != null) {
                Ln.e("FRPC problem [code:" + resultCode + ",msg:" + resultMessage + "]");
                mFailLoaderCallback.onFailLoad(new Exception(
                        "FRPC problem [code:" + resultCode + ",msg:" + resultMessage + "]"));
            } else {
                Ln.e("FRPC problem [code:" + resultCode + ",msg:" + resultMessage + "]");
                Ln.w("Can not inform about fail load, because you didnt set fail callback [loader: " +
                        getLoaderName() + "]");
            }
        }
    }

    protected void processObject(T object){

    }

    /**
     * Returning true makes BazarAsyncTask send the request through the account-authorized client.
     */
    protected boolean isSecure()
    {
        return false;
    }
    protected abstract String getMethod();
}
