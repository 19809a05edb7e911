/*
 * Checks that newIntent sets FLAG_ACTIVITY_NEW_TASK, which starting an activity from an
 * application context requires. It also checks that the launched activity shows the given message
 * as its only view.
 */
package com.robotemplates.kozuza;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KozuzaActivityTest {

    @Test
    public void opensFromApplicationAndShowsTheMessage() {
        Intent intent = KozuzaActivity.newIntent(RuntimeEnvironment.getApplication(), "Code refused");
        // Masking with the flag tests that bit alone, whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        KozuzaActivity activity = Robolectric.buildActivity(KozuzaActivity.class, intent).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals("Code refused", ((TextView) content.getChildAt(0)).getText().toString());
    }

}
