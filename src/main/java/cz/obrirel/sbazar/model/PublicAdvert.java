/*
 * Advertisement extended with fields used in listings, such as the contact, category name, show
 * time and topped flag. It builds full image URLs by putting Config.PROTOCOL before the stored
 * imageUrl and one of two Config parameter suffixes after it.
 */
package cz.obrirel.sbazar.model;

import cz.obrirel.sbazar.adapter.IPublicListAble;
import cz.obrirel.sbazar.cache.ICacheAble;
import cz.obrirel.sbazar.config.Config;

import java.io.Serializable;
import java.util.Date;

public class PublicAdvert extends Advertisement implements ICacheAble, Serializable, IPublicListAble {

    public boolean footer;

    public String imageUrl;

    public String contactName;

    public String categoryName;

    public Date showTime;

    public String phone;

    public boolean topped;

    /**
     * Uses the same text, price and locality key as Advertisement, so a public advert and a stored
     * advert with equal values share a cache key.
     */
    @Override
    public String getCacheId() {
        return text + price + localityName;
    }

    /**
     * Returns null when imageUrl is null; otherwise it returns PROTOCOL + imageUrl + IMAGE_PARAMS,
     * while getDetailImageUrl uses IMAGE_DETAIL_PARAMS in its place.
     */
    public String getImageUrl() {
        return imageUrl == null ? null : Config.PROTOCOL + imageUrl + Config.IMAGE_PARAMS;
    }

    public String getDetailImageUrl() {
        return imageUrl == null ? null : Config.PROTOCOL + imageUrl + Config.IMAGE_DETAIL_PARAMS;
    }
}
