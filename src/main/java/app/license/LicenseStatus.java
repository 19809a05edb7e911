/*
 * License outcomes, each tied to the lowercase label used in the server's JSON and in the cache.
 * toString returns that label, so LicenseCache.save and fromLabel round-trip.
 */
package app.license;

enum LicenseStatus {

    UNKNOWN("unknown"),
    VALID("valid"),
    INVALID_CODE("invalid_code"),
    INVALID_PRODUCT("invalid_product"),
    GRANTED_PACKAGE("granted_package"),
    BANNED_PACKAGE("banned_package"),
    BANNED_CODE("banned_code"),
    ERROR("error");

    private final String label;

    LicenseStatus(String label) {
        this.label = label;
    }

    /**
     * Searches the values in order. A null or unmatched label returns null instead of throwing, so
     * callers must tolerate a null status.
     */
    public static LicenseStatus fromLabel(String label) {
        for (LicenseStatus status : LicenseStatus.values()) {
            if (status.label.equals(label)) {
                return status;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return label;
    }

}
