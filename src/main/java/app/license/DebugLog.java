/*
 * Sends debug-level messages to the Android log under the tag "License".
 */
package app.license;

import android.util.Log;

final class DebugLog {

    static void log(String message) {
        Log.d("License", message);
    }

}
