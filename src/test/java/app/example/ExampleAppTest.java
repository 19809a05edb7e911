/*
 * Runs ExampleApp under Robolectric against the in-process refusing licence server. It checks that
 * the application, with no licence call from the test, ends up starting KozuzaActivity with a
 * message naming its product. The class hooks start the server and point the license.url system
 * property at it before the test, and remove both afterwards.
 */
package app.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.robotemplates.kozuza.KozuzaActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.license.LicenseApplication;
import stubs.LicenseServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleAppTest {

    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LicenseServer.start(0);
        // The URL is built from the port actually bound, because port 0 asked the system for any
        // free one.
        System.setProperty("license.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/handshake.php");
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("license.url");
        server.stop(0);
    }

    @Test
    public void startOpensLicenceScreenWithServerRefusal() throws Exception {
        ExampleApp app = (ExampleApp) RuntimeEnvironment.getApplication();
        // Confirms that LicenseApplication exposes the running Robolectric application as its
        // static context.
        assertSame(app, LicenseApplication.getContext());
        Intent intent = null;
        // Polls up to 200 times with 50 ms sleeps, about ten seconds, because the answer arrives
        // asynchronously over HTTP. Each pass drains the main looper so anything posted to it runs
        // before the test asks for a started activity.
        for (int i = 0; i < 200 && intent == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(KozuzaActivity.class.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume, so its content view exists
        // before it is read.
        KozuzaActivity screen = Robolectric.buildActivity(KozuzaActivity.class, intent).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The activity's TextView is the first child of the android.R.id.content frame.
        String shown = ((TextView) content.getChildAt(0)).getText().toString();
        System.out.println("licence screen shows: " + shown);
        assertTrue(shown, shown.contains("Example Product"));
    }

}
