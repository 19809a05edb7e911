/*
 * Checks the rules behind licence results without any server. It covers how LicenseStatus labels
 * map back to constants and split into refusals and grants. It also covers how LicenseCache stores
 * a result together with the code and package it was saved for, and treats it as expired after its
 * ttl.
 */
package app.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseRulesTest {

    /**
     * Helper that builds a LicenseResult with only its status and ttl set.
     */
    private static LicenseResult result(LicenseStatus status, long ttl) {
        LicenseResult result = new LicenseResult();
        result.setStatus(status);
        result.setTtl(ttl);
        return result;
    }

    @Test
    public void statusesAreRefusalsOrGrants() {
        EnumSet<LicenseStatus> refusals = EnumSet.of(LicenseStatus.INVALID_CODE, LicenseStatus.INVALID_PRODUCT,
                LicenseStatus.BANNED_PACKAGE, LicenseStatus.BANNED_CODE, LicenseStatus.ERROR);
        EnumSet<LicenseStatus> grants = EnumSet.of(LicenseStatus.VALID, LicenseStatus.GRANTED_PACKAGE);
        // Every constant must round-trip through its label and fall in exactly the sets listed
        // above. ERROR counts as a refusal, and a constant in neither set must report false for
        // both checks.
        for (LicenseStatus status : LicenseStatus.values()) {
            assertEquals(status, LicenseStatus.fromLabel(status.toString()));
            assertEquals(status.toString(), refusals.contains(status), result(status, 0).isRejected());
            assertEquals(status.toString(), grants.contains(status), result(status, 0).isGranted());
        }
        // An unknown label maps to a null status rather than throwing, and a null status is
        // neither rejected nor granted.
        LicenseResult unknownLabel = result(LicenseStatus.fromLabel("revoked"), 0);
        assertNull(unknownLabel.getStatus());
        assertFalse(unknownLabel.isRejected());
        assertFalse(unknownLabel.isGranted());
    }

    @Test
    public void cacheKeepsResultForItsCodePackageAndTtl() {
        LicenseCache cache = new LicenseCache(RuntimeEnvironment.getApplication());
        // Robolectric gives each test a fresh application, so the cache starts out incomplete
        // until a save.
        assertTrue(cache.isIncomplete());
        cache.save(result(LicenseStatus.BANNED_CODE, 3600), "1234", "app.example");
        assertFalse(cache.isIncomplete());
        assertFalse(cache.isExpired());
        // differs is true as soon as either the code or the package name fails to match the saved
        // pair.
        assertFalse(cache.differs("1234", "app.example"));
        assertTrue(cache.differs("5678", "app.example"));
        assertTrue(cache.differs("1234", "app.other"));
        assertEquals(LicenseStatus.BANNED_CODE, cache.loadResult().getStatus());
    }

    @Test
    public void cacheExpiresAfterTtl() {
        LicenseCache cache = new LicenseCache(RuntimeEnvironment.getApplication());
        // A negative ttl makes the entry expire at once, so expiry is tested without waiting out
        // 3600 seconds.
        cache.save(result(LicenseStatus.INVALID_PRODUCT, -1), "1234", "app.example");
        assertTrue(cache.isExpired());
    }

}
