/*
 * Deletes one advert through an HTTP DELETE on its adverts path. The request has no body or query
 * parameters, goes over the secure host and is never cached.
 */
package cz.obrirel.sbazar.loader;

import cz.obrirel.sbazar.loader.base.AbstractFrpcObjectLoader;
import cz.obrirel.sbazar.loader.base.ILoaderParams;
import cz.obrirel.sbazar.loader.param.AdvertParams;

import okhttp3.Request;

import org.json.JSONObject;

public class AdvertDeleteLoader extends AbstractFrpcObjectLoader<Boolean> {

    private AdvertParams mAdvertParams;

    /**
     * Must be called with AdvertParams before the request is built, since getMethod reads the
     * advert id from it.
     */
    @Override
    public void setParams(ILoaderParams params) {
        mAdvertParams = (AdvertParams) params;
    }

    @Override
    protected String getParams() {
        return "";
    }

    @Override
    protected Request createRequest(String host) {
        // postavit url pro komunikaci s api
        String url = host + getMethod();
        // vytvorit http request
        return new okhttp3.Request.Builder()
                .url(url)
                .delete()
                .build();
    }

    @Override
    protected boolean isSecure() {
        return true;
    }

    @Override
    protected boolean useCache() {
        return false;
    }

    /**
     * Any response that reaches mapping counts as a successful delete.
     */
    @Override
    public Boolean mapStruct2Object(JSONObject object) {
        // the response content is ignored
        return true;
    }

    @Override
    protected String getMethod() {
        return "/adverts/" + mAdvertParams.getAdvertisement().advertId;
    }

    @Override
    protected String getLoaderName() {
        return "AdvertDeleteLoader";
    }
}
