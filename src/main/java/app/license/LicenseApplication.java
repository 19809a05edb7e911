/*
 * Base Application that stores itself as a static instance when constructed. In onCreate it starts
 * a license check with the code and product that the subclass supplies.
 */
package app.license;

import android.app.Application;
import android.content.Context;

public abstract class LicenseApplication extends Application {

    private static LicenseApplication instance;

    public LicenseApplication() {
        instance = this;
    }

    /**
     * Returns null if no subclass instance has been constructed yet.
     */
    public static Context getContext() {
        return instance;
    }

    public abstract String getProduct();

    public abstract String getCode();

    @Override
    public void onCreate() {
        super.onCreate();
        LicenseManager.checkLicense(this, getCode(), getProduct());
    }

}
