/*
 * Turns the "/districts" response into one flat list of region and district Location entries,
 * saving each entry with save() as it is added. createRequest builds a plain GET from the server
 * URL and getMethod. mapStruct2List walks the results in server order and, for each district that
 * has a region object, emits that region (unless it repeats the last one) followed by the
 * district. When the server returns districts grouped by region, each region therefore heads its
 * districts. Caching is switched off.
 */
package cz.obrirel.sbazar.loader;

import cz.obrirel.sbazar.loader.base.AbstractFrpcListLoader;
import cz.obrirel.sbazar.model.Location;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationTreeLoader extends AbstractFrpcListLoader<Location> {


    @Override
    public List<Location> mapStruct2List(JSONObject jsonObject) {
        // If "results" is missing or is not an array, an empty list is returned.
        JSONArray results = jsonObject.optJSONArray("results");
        List<Location> locations = new ArrayList<>();

        if (results != null) {
            Location lastRegion = null;
            for (int i = 0; i < results.length(); i++) {

                // Entries that are not JSON objects are skipped silently.
                JSONObject currentDistrict = results.optJSONObject(i);
                if (currentDistrict != null) {

                    String districtName = currentDistrict.optString("name");
                    // optString and optInt fall back to "" and 0 when a key is missing, so a
                    // district without an id still gets added with id 0.
                    int districtId = currentDistrict.optInt("id");

                    JSONObject region = currentDistrict.optJSONObject("region");
                    // A district without a region object is skipped entirely, and no region
                    // entry is added for it either.
                    if (region != null) {
                        String regionName = region.optString("name");
                        int regionId = region.optInt("id");

                        // add the region only when it differs from the previously added one
                        Location location = new Location();
                        location.regionId = regionId;
                        location.type = Location.LocationType.REGION;
                        location.localityName = regionName;
                        // On the first region lastRegion is null, and by the equals contract
                        // location.equals(null) is false, so the first region is always added. A
                        // region equal to lastRegion is already in the list, so it fails both
                        // tests and is skipped.
                        if (!location.equals(lastRegion) || !locations.contains(location)) {
                            // Regions are saved only when they are added, while every district
                            // below is saved.
                            location.save();
                            locations.add(location);
                            lastRegion = location;
                        }

                        Location districtLocation = new Location();
                        districtLocation.districtId = districtId;
                        districtLocation.regionId = regionId;
                        districtLocation.type = Location.LocationType.DISTRICT;
                        districtLocation.localityName = districtName;
                        districtLocation.save();

                        locations.add(districtLocation);

                    }
                }

            }
        }
        return locations;
    }

    @Override
    protected String getMethod() {
        return "/districts";
    }

    @Override
    protected Request createRequest(String serverUrl) {
        String url = serverUrl + getMethod();
        return new Request.Builder()
                .url(url)
                .get()
                .build();
    }


    @Override
    protected String getLoaderName() {
        return "LocationTreeLoader";
    }

    @Override
    protected boolean useCache() {
        return false;
    }
}
