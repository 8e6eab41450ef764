/*
 * A simple promo that describes an app with its text, id, icon, name and detail.
 */
package cz.obrirel.sbazar.promo;

public class PromoAndroid extends BasicSimplePromo {

    public String text;
    public String appId;
    public String appIcon;
    public String appName;
    public String appDetail;

    @Override
    public String toString() {
        // Lists every field declared here plus the inherited image and click, then appends the
        // inherited toString; impressUrl is not included.
        return "PromoAndroid{" +
                "image='" + image + '\'' +
                ", text='" + text + '\'' +
                ", appId='" + appId + '\'' +
                ", appIcon='" + appIcon + '\'' +
                ", appName='" + appName + '\'' +
                ", appDetail='" + appDetail + '\'' +
                ", click='" + click + '\'' +
                "} " + super.toString();
    }
}
