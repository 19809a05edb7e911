/*
 * Mutable holder for one license outcome: status, server message and ttl. It is filled by
 * parseResponse or loadResult and read by LicenseCache, LicenseCheckTask and LicenseManager.
 */
package app.license;

final class LicenseResult {

    private LicenseStatus status;

    private String message;

    /**
     * Seconds; LicenseCache.save multiplies this by 1000 to get milliseconds.
     */
    private long ttl;

    /**
     * The defaults mean "not yet known": UNKNOWN is neither rejected nor granted.
     */
    LicenseResult() {
        this.status = LicenseStatus.UNKNOWN;
        this.message = null;
        this.ttl = 0;
    }

    String getMessage() {
        return message;
    }

    void setTtl(long ttl) {
        this.ttl = ttl;
    }

    void setMessage(String message) {
        this.message = message;
    }

    void setStatus(LicenseStatus status) {
        this.status = status;
    }

    LicenseStatus getStatus() {
        return status;
    }

    long getTtl() {
        return ttl;
    }

    /**
     * UNKNOWN, VALID and GRANTED_PACKAGE are not rejections. A null status, which comes from an
     * unrecognised label, counts as neither rejected nor granted, so no screen is shown.
     */
    boolean isRejected() {
        return (
                status != null &&
                        (status.equals(LicenseStatus.INVALID_CODE) ||
                                status.equals(LicenseStatus.INVALID_PRODUCT) ||
                                status.equals(LicenseStatus.BANNED_PACKAGE) ||
                                status.equals(LicenseStatus.BANNED_CODE) ||
                                status.equals(LicenseStatus.ERROR)
                        )
        );
    }

    /**
     * Only VALID and GRANTED_PACKAGE count, and this decides whether LicenseCheckTask caches the
     * reply.
     */
    boolean isGranted() {
        return (
                status != null &&
                        (status.equals(LicenseStatus.VALID) ||
                                status.equals(LicenseStatus.GRANTED_PACKAGE)
                        )
        );
    }

}
