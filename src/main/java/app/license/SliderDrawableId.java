/*
 * Exposes the identifier of the drawable resource slider as a public constant for code outside
 * this package.
 */
package app.license;

public final class SliderDrawableId {

    public static final int resourceId = R.drawable.slider;

}
