/*
 * Resolves GPS coordinates to a locally stored Location. setParams supplies CoordParams, getParams
 * turns them into a gps_lon and gps_lat query, and createRequest sends a GET to
 * /localities/resolve. mapStruct2Object takes the district and region ids from the response's
 * result object and looks them up in the local Location table.
 */
package cz.obrirel.sbazar.loader;

import cz.obrirel.sbazar.loader.base.AbstractFrpcObjectLoader;
import cz.obrirel.sbazar.loader.base.ILoaderParams;
import cz.obrirel.sbazar.loader.param.CoordParams;
import cz.obrirel.sbazar.model.Location;

import java.util.List;

import okhttp3.Request;

import org.json.JSONObject;

public class WhereAmILoader extends AbstractFrpcObjectLoader<Location> {

    private CoordParams mCoordParams;

    @Override
    public void setParams(ILoaderParams params) {
        mCoordParams = (CoordParams) params;
    }

    @Override
    protected String getParams() {
        StringBuilder builder = new StringBuilder();
        // Longitude comes first; for example, lon 14.42 and lat 50.08 give
        // "?gps_lon=14.42&gps_lat=50.08".
        builder.append("?gps_lon=");
        builder.append(mCoordParams.getLong());
        builder.append("&gps_lat=");
        builder.append(mCoordParams.getLat());
        return builder.toString();
    }

    @Override
    public Location mapStruct2Object(JSONObject root) {

        Location location = null;

        JSONObject result = root.optJSONObject("result");
        int districtId = result.optInt("district_id");
        int regionId = result.optInt("region_id");

        // The ids are resolved against locally stored locations. The district's row is taken over
        // the region's rows, which match too; null is returned when nothing matches.
        List<Location> items = Location.getByQuery(Location.class, "districtId='" + districtId + "' OR regionId='"+regionId+"'");
        for (Location item : items) {
            // && binds tighter than ||, so after the first item is taken, it is replaced only by a
            // district match while the held row is not one; later district matches do not replace
            // an earlier one.
            if (location == null || item.districtId == districtId && location.districtId != districtId) {
                location = item;
            }
        }

        return location;
    }

    @Override
    protected boolean useCache() {
        return false;
    }

    @Override
    protected Request createRequest(String server) {

        String url = server + getMethod() + getParams();
        return new Request.Builder().url(url).get().build();

    }

    @Override
    protected String getMethod() {
        return "/localities/resolve";
    }

    @Override
    protected String getLoaderName() {
        return "WhereAmILoader";
    }
}
