/*
 * Serializable holder for an advert's detail data, with public fields set directly by whoever
 * fills it. Through IShareAble it exposes fullUrl and the description for sharing.
 */
package cz.obrirel.sbazar.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unused")
public class AdvertDetail implements IShareAble, Serializable {

    public String title;

    public String description;

    public String urlTitle;

    public String phone;

    public String email;

    public String locality;

    public String shopName;

    public String fullUrl;

    public List<String> photos;

    public Date advertSince;

    public long userId;

    public long districtId;

    @Override
    public String getUrl() {
        return fullUrl;
    }

    /**
     * A null description becomes an empty string, so callers never get null here; getUrl returns
     * fullUrl as it is, even when null.
     */
    @Override
    public String getDescription() {
        return description == null ? "" : description;
    }
}
