package app.license;

final class DebugLog {

    // logging is disabled
    static void log(String message) {
    }

}
