package com.dalnedor.android.namirialfea.license;

import android.content.Context;

/**
 * List of JNI methods processing the data to be used by the License manager
 */
public class NativeLicense
{
		/**
		 * Loads the native library when the class is first used. If it cannot be found, that first
		 * use fails with an UnsatisfiedLinkError.
		 */
		static
		{
			System.loadLibrary("DalnedorFEALicense");
		}


		//Returns true if the application is activated
		public static native boolean isActivated();
		//Activates the application
		public static native void activate(Context context);
		//Stores a license (multibrand), returns true on success
		public static native boolean saveMultiLicense(Context context, String licenseCode, String machineID, String brandCertificate, String certificate);
		//Removes a stored license (multibrand)
		public static native boolean cleanMultiLicense(Context context, String licenseCode);
		//Removes all stored licenses (multibrand)
		public static native boolean cleanAllMultiLicenses(Context context);
		//Returns the Base64 certificate stored for a license code
		static public native String getMultiCertificate(Context context, String licenseCode);
		//Returns the Base64 brand certificate stored for a license code
		static public native String getMultiCertificateBrand(Context context, String licenseCode);
		/**
		 * Returns the stored license data for one license code.
		 */
		static public native String getMultiLicense(Context context, String licenseCode);
		//Returns the codes of the stored licenses
		static public native String[] getMultiLicenseCodes(Context context);

		//Web service configuration
		public static native String getWSBaseURL(Context context);
		public static native String getWSURL(Context context);
		/**
		 * Passed as the first argument to the license web service calls.
		 */
		public static native String getWSAuthCode();

		/**
		 * Password for the certificate keystore.
		 */
		public static native String getCertPWD();

		public static native String getProduct();
}
