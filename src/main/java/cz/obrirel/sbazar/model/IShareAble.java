/*
 * Contract for objects that can supply a URL and a description text to share, as AdvertDetail
 * does.
 */
package cz.obrirel.sbazar.model;

public interface IShareAble {

    String getUrl();

    String getDescription();

}
