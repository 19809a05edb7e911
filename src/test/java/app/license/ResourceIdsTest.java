/*
 * Checks that the ids in FinchesRawId and SliderDrawableId resolve in the application's resources.
 * The raw one must open a non-empty stream, and the drawable one must load.
 */
package app.license;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void idsOpenTheLibraryResources() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        try (InputStream finches = resources.openRawResource(FinchesRawId.resourceId)) {
            // read returns -1 at end of stream, so an empty raw file fails here.
            assertTrue(finches.read() >= 0);
        }
        assertNotNull(resources.getDrawable(SliderDrawableId.resourceId, null));
    }

}
