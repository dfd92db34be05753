package com.dalnedor.android.namirialfea.license;

import android.content.Context;

/**
 * List of the methods of the license library (DalnedorFEALicense) processing the data to be used
 * by the License manager
 */
public class NativeLicense
{

		//Returns true if the application is activated
		public static boolean isActivated() { return DalnedorFEALicense.isActivated(); }
		//Activates the application
		public static void activate(Context context) { DalnedorFEALicense.activate(context); }
		//Stores a license (multibrand): its JSON data, the user certificate (P12) and the brand certificate, returns true on success
		public static boolean saveMultiLicense(Context context, String licenseCode, String licenseData, String certificate, String brandCertificate) { return DalnedorFEALicense.saveMultiLicense(context, licenseCode, licenseData, certificate, brandCertificate); }
		//Removes a stored license (multibrand)
		public static boolean cleanMultiLicense(Context context, String licenseCode) { return DalnedorFEALicense.cleanMultiLicense(context, licenseCode); }
		//Removes all stored licenses (multibrand)
		public static boolean cleanAllMultiLicenses(Context context) { return DalnedorFEALicense.cleanAllMultiLicenses(context); }
		//Returns the Base64 certificate stored for a license code
		static public String getMultiCertificate(Context context, String licenseCode) { return DalnedorFEALicense.getMultiCertificate(context, licenseCode); }
		//Returns the Base64 brand certificate stored for a license code
		static public String getMultiCertificateBrand(Context context, String licenseCode) { return DalnedorFEALicense.getMultiCertificateBrand(context, licenseCode); }
		/**
		 * Returns the stored license data for one license code.
		 */
		static public String getMultiLicense(Context context, String licenseCode) { return DalnedorFEALicense.getMultiLicense(context, licenseCode); }
		//Returns the codes of the stored licenses
		static public String[] getMultiLicenseCodes(Context context) { return DalnedorFEALicense.getMultiLicenseCodes(context); }

		//Web service configuration
		public static String getWSBaseURL(Context context) { return DalnedorFEALicense.getWSBaseURL(context); }
		public static String getWSURL(Context context) { return DalnedorFEALicense.getWSURL(context); }
		/**
		 * Passed as the first argument to the license web service calls.
		 */
		public static String getWSAuthCode() { return DalnedorFEALicense.getWSAuthCode(); }

		/**
		 * Password for the certificate keystore.
		 */
		public static String getCertPWD() { return DalnedorFEALicense.getCertPWD(); }

		public static String getProduct() { return DalnedorFEALicense.getProduct(); }
}
