/*
 * Supplies fixed code and product strings to LicenseApplication through the two getters it
 * overrides.
 */
package app.example;

import app.license.LicenseApplication;

public class ExampleApp extends LicenseApplication {

    @Override
    public String getCode() {
        return "1234-5678-ABCD";
    }

    @Override
    public String getProduct() {
        return "Example Product";
    }

}
