/*
 * Drives LicenseManager.checkLicense against the refusing server and records which situations
 * start KozuzaActivity and whether showIfInvalid starts it again. setUp points license.url at the
 * handshake URL before every test, because one test replaces it. It also makes Robolectric run
 * AsyncTask background work on the calling thread. check then drains the main looper and returns
 * the next started activity, or null when none was started.
 */
package app.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.robotemplates.kozuza.KozuzaActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.LicenseServer;

@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest {

    private static HttpServer server;
    private static String handshakeUrl;

    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LicenseServer.start(0);
        handshakeUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/handshake.php";
    }

    @AfterClass
    public static void stopServer() {
        // The class hook only clears the property; setUp sets it again for each test.
        System.clearProperty("license.url");
        server.stop(0);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        System.setProperty("license.url", handshakeUrl);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private Intent check() {
        LicenseManager.checkLicense(app, "1234", "Product");
        // Idling the main looper delivers anything posted to the main thread during the check.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void refusalOpensScreenAgainOnShowIfInvalid() {
        Intent first = check();
        assertEquals(KozuzaActivity.class.getName(), first.getComponent().getClassName());
        // Comparing the extras by their text checks that the second start carries the same message
        // as the first.
        LicenseManager.showIfInvalid(app);
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(first.getExtras().toString(), again.getExtras().toString());
    }

    @Test
    public void noNetworkGivesNoScreen() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, neither the check nor showIfInvalid starts anything.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertNull(check());
        LicenseManager.showIfInvalid(app);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void answerOtherThan200GivesNoScreen() {
        // LicenseServer has no handler for missing.php, so the HTTP server answers 404. That
        // non-200 answer starts no screen, and showIfInvalid then finds nothing to show.
        System.setProperty("license.url", handshakeUrl.replace("handshake.php", "missing.php"));
        assertNull(check());
        LicenseManager.showIfInvalid(app);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

}
