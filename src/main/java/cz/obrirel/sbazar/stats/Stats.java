/*
 * Turns user actions into named analytics events. Each static method creates an ActionEvent
 * through the SznEvent singleton, attaches string parameters under the key constants at the
 * bottom, and hands the event to the SznStats singleton. Numeric arguments become decimal strings
 * before they are attached. The class keeps no state between calls.
 */
package cz.obrirel.sbazar.stats;

import cz.obrirel.sbazar.model.User;
import cz.obrirel.stats.ActionEvent;
import cz.obrirel.stats.SznEvent;
import cz.obrirel.stats.SznStats;

public final class Stats {
    public static final String FLURRY_API_KEY = "FLURRY_API_KEY_PLACEHOLDER";

    public static void logShowUserAd() {
        // Logged with no parameters, like advertDetail and showAdverts.
        ActionEvent advertFromUser = SznEvent.INSTANCE.createEvent("advertFromUser");
        SznStats.INSTANCE.logEvent(advertFromUser);
    }

    public static void logShowAdDetail() {
        ActionEvent advertDetail = SznEvent.INSTANCE.createEvent("advertDetail");
        SznStats.INSTANCE.logEvent(advertDetail);
    }

    public static void logSendReply(String categoryName, String locality) {
        final ActionEvent sendReply = SznEvent.INSTANCE.createEvent("sendReply");
        // Both values are attached as given, with no null check, under keys distinct from the
        // locality key used by logPublish.
        sendReply.addParam(KEY_CATEGORY_NAME, categoryName);
        sendReply.addParam(KEY_LOCALITY_NAME, locality);
        SznStats.INSTANCE.logEvent(sendReply);
    }

    public static void logSearch(long locality, int category, User.Sorting sorting) {
        final ActionEvent actionEvent = SznEvent.INSTANCE.createEvent("search");

        // Each filter is optional: a null sorting or a negative id leaves its parameter out, while
        // 0 still counts as set. For example, logSearch(-1, 5, null) logs only categoryId="5".
        if (sorting != null) {
            actionEvent.addParam(KEY_SORTING, sorting.getValue());
        }

        if (locality >= 0) {
            actionEvent.addParam(KEY_LOCATION, String.valueOf(locality));
        }

        if (category >= 0) {
            actionEvent.addParam(KEY_CATEGORY_ID, String.valueOf(category));
        }

        SznStats.INSTANCE.logEvent(actionEvent);
    }

    public static void logPageSeen(int pageCount) {
        final ActionEvent actionEvent = SznEvent.INSTANCE.createEvent("maxPageCount");
        // The count is sent as its decimal text, so 12 becomes "12".
        actionEvent.addParam(KEY_COUNT, String.valueOf(pageCount));
        SznStats.INSTANCE.logEvent(actionEvent);
    }

    public static void logPublish(String localityName, long categoryId) {
        final ActionEvent actionPublish = SznEvent.INSTANCE.createEvent("publish");
        // Shares the categoryId key with search events, but the locality name goes under
        // "locality", not search's "location".
        actionPublish.addParam(KEY_CATEGORY_ID, String.valueOf(categoryId));
        actionPublish.addParam(KEY_LOCALITY, localityName);
        SznStats.INSTANCE.logEvent(actionPublish);
    }

    public static void logShowAdverts() {
        ActionEvent showAdverts = SznEvent.INSTANCE.createEvent("showAdverts");
        SznStats.INSTANCE.logEvent(showAdverts);
    }

    /**
     * Parameter keys shared by the methods above; renaming one changes the parameter name in every
     * event that uses it.
     */
    private static final String KEY_CATEGORY_NAME = "categoryName";
    private static final String KEY_LOCALITY_NAME = "localityName";
    private static final String KEY_COUNT = "count";
    private static final String KEY_CATEGORY_ID = "categoryId";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_SORTING = "sorting";
    private static final String KEY_LOCALITY = "locality";
}
