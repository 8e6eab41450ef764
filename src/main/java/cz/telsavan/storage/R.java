package cz.telsavan.storage;

/**
 * Resource identifiers used by the storage library.
 */
public final class R {
    private R() {
    }

    /**
     * String resource identifiers.
     */
    public static final class string {
        private string() {
        }
        /**
         * Application name string id - R.string.app_name.
         */
        public static final int app_name = 2131820582;
        /**
         * Internal storage string resource - R.string.storage_internal.
         */
        public static final int storage_internal = 2131820919;
    }
}
