/*
 * Lists the outcomes a license task reports to its listener, each with a fixed integer code.
 * Errors are negative, OK is zero, and the recovered, frozen and expired states are positive.
 * getMessage and toString return English text chosen by a switch.
 */
package com.dalnedor.android.namirialfea.license.multilicense;

public enum LicenseTaskEndStatus {

    // error cases
    ERROR_SERVER_OFFLINE(-1),
    /**
     * Codes step by one from -1 to -10.
     */
    ERROR_LICENSE_NOT_FOUND(-2),
    ERROR_CERTIFICATE_NOT_FOUND(-3),
    ERROR_CERTIFICATE_IS_EMPTY(-4),
    ERROR_CERTIFICATE_BRAND_NOT_FOUND(-5),
    ERROR_LICENSE_NOT_SAVED(-6),
    ERROR_PROMOCODE(-7),
    ERROR_PROMOCODE_NOT_EXISTS(-8),
    ERROR_PROMOCODE_NOT_CONSISTENT(-9),
    ERROR_SERVER_LICENSEREADERFROMHARDWAREPREFIX(-10),
    /**
     * From here, codes step by hundreds from -100 to -900, then jump to -1100. Every constant's
     * code is distinct.
     */
    ERROR_SERVER_USERCERTIFICATE_DATA(-100),
    ERROR_NO_INTERNET_CONNECTION(-200),
    ERROR_SERVER_LICENSECTORPREFIX(-300),
    ERROR_SERVER_LICENSEWRITER(-400),
    ERROR_LICENSE_DATA_NOT_VALID(-500),
    ERROR_SERVER_USERCERTIFICATESWRITER(-600),
    ERROR_PURCHASEDATA(-700),
    ERROR_SERVER(-800),
    ERROR_PENDING_REQUEST(-900),
    ERROR_PERMISSION(-1100),

    // ok case
    OK(0),
    /**
     * LICENSE_RECOVERED is positive like the frozen and expired states, so a caller that tests
     * value < 0 for failure treats all three as non-errors.
     */
    LICENSE_RECOVERED(1),

    /**
     * FetchLicenseTask returns this and LICENSE_EXPIRED only after the license has been saved.
     */
    LICENSE_FROZEN(2),
    LICENSE_EXPIRED(3);


    /**
     * The numeric code, exposed through getValue and set once by the constructor.
     */
    private final int value;

    LicenseTaskEndStatus(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    /**
     * Returns the overridden toString text, so name() is the way to get the constant identifier,
     * for example for valueOf.
     */
    public final String getMessage() {
        return this.toString();
    }

    @Override
    public final String toString() {

        String toString;

        // Every constant has a case, so the default branch is reached only by a constant added
        // without one.
        switch (this) {

            case OK:
                toString = "Ok";
                break;

            case LICENSE_RECOVERED:
                toString = "License recovered";
                break;

            case LICENSE_FROZEN:
                toString = "License frozen";
                break;

            case LICENSE_EXPIRED:
                toString = "License expired";
                break;

            case ERROR_SERVER_OFFLINE:
                toString = "Error server is offline";
                break;

            case ERROR_LICENSE_NOT_FOUND:
                toString = "Error license not found";
                break;

            case ERROR_CERTIFICATE_NOT_FOUND:
                toString = "Error certificate not found";
                break;

            case ERROR_CERTIFICATE_IS_EMPTY:
                toString = "Error certificate is empty";
                break;

            case ERROR_CERTIFICATE_BRAND_NOT_FOUND:
                toString = "Error certificate brand not found";
                break;

            case ERROR_LICENSE_NOT_SAVED:
                toString = "Error license not saved";
                break;

            case ERROR_PROMOCODE:
                toString = "Error promocode";
                break;

            case ERROR_PROMOCODE_NOT_CONSISTENT:
                toString = "Error promocode is not consistent";
                break;

            case ERROR_PROMOCODE_NOT_EXISTS:
                toString = "Error promocode do not exists";
                break;

            case ERROR_SERVER_LICENSEREADERFROMHARDWAREPREFIX:
                toString = "Error server licensereaderfromhardwareprefix";
                break;

            case ERROR_SERVER_USERCERTIFICATE_DATA:
                toString = "Error server usercerificatedata";
                break;

            case ERROR_NO_INTERNET_CONNECTION:
                toString = "Error no internet connection";
                break;

            case ERROR_SERVER_LICENSECTORPREFIX:
                toString = "Error server licensectorprefix";
                break;

            case ERROR_SERVER_LICENSEWRITER:
                toString = "Error server licensewriter";
                break;

            case ERROR_LICENSE_DATA_NOT_VALID:
                toString = "Error license data not valid";
                break;

            case ERROR_SERVER_USERCERTIFICATESWRITER:
                toString = "Error server usercertificateswriter";
                break;

            case ERROR_PURCHASEDATA:
                toString = "Error purchase data";
                break;

            case ERROR_SERVER:
                toString = "Error server";
                break;

            case ERROR_PENDING_REQUEST:
            case ERROR_PERMISSION:
                toString = "Error runtime permission READ_PHONE_STATE not granted";
                break;

            default:
                toString = "UNDEFINED STATUS";
                break;
        }

        return toString;
    }

}
