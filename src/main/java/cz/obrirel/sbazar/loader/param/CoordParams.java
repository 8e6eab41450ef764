/*
 * Holds a latitude and longitude pair as loader input; the fields are not final, but nothing in
 * the class changes them after construction.
 */
package cz.obrirel.sbazar.loader.param;

import cz.obrirel.sbazar.loader.base.ILoaderParams;

public class CoordParams implements ILoaderParams {

    private double mLat;

    private double mLong;

    public CoordParams(double lat, double longitude) {
        mLat = lat;
        mLong = longitude;
    }

    public double getLat() {
        return mLat;
    }

    public double getLong() {
        return mLong;
    }

}
