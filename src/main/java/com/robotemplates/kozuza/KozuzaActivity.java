/*
 * Shows one text message passed in through the starting intent: newIntent stores it under
 * EXTRA_MESSAGE, and onCreate reads the same extra back into a TextView that becomes the whole
 * content view.
 */
package com.robotemplates.kozuza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class KozuzaActivity extends Activity {

    private static final String EXTRA_MESSAGE = "message";

    public static Intent newIntent(Context context, String message) {
        Intent intent = new Intent(context, KozuzaActivity.class);
        intent.putExtra(EXTRA_MESSAGE, message);
        // started from the application's context, outside any activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView messageView = new TextView(this);
        // getStringExtra returns null when the extra is missing, and the view then shows empty
        // text.
        messageView.setText(getIntent().getStringExtra(EXTRA_MESSAGE));
        setContentView(messageView);
    }

}
