/*
 * Exposes the identifier of the raw resource finches as a public constant for code outside this
 * package.
 */
package app.license;

public final class FinchesRawId {

    public static final int resourceId = R.raw.finches;

}
