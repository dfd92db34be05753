/*
 * Base for background license tasks. The constructor points a LicenseService at the web-service
 * URLs from NativeLicense and a single host, and the work itself is left to subclasses, which end
 * with a LicenseTaskEndStatus. onPostExecute runs on the UI thread: when no license was found it
 * clears stored multi-licenses, then it notifies the listener. buildLicenseKey joins a device
 * identifier, the package name and a registration code. writeLicenseData turns a service license
 * row into JSON, replaces every stored multi-license with it and checks that brand and plan can be
 * read back. String literals are rebuilt at run time by decodeString from a static character
 * table.
 */
package com.dalnedor.android.namirialfea.license;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.dalnedor.android.namirialfea.license.wsclient.license.LicenseService;
import com.dalnedor.android.namirialfea.license.wsclient.license.mrjLicSeLicenseRowData;
import com.dalnedor.android.utils.Android;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Params and Progress are plain Object; the LicenseTaskEndStatus result is what onPostExecute
 * receives.
 */
abstract class LicenseTaskBase extends AsyncTask< Object, Object, License.LicenseTaskEndStatus >
{
    // Encoded character table and key used by decodeString()
    private static char[]                       stringTable;
    private static long                         stringKey;

    /**
     * Null until set; onPostExecute skips notification while it is null.
     */
    private License.OnLicenseTaskEndListener    taskEndListener;
    /**
     * Instance initializers run right after super() in the constructor, so this host is already
     * decoded when the constructor body adds it to the service.
     */
    private String                              licenseHost = decodeString( '\ubf1e', 117, 25 ).intern();
    private final String                        platformName = decodeString( '\u5100', 106, 11 ).intern();

    /**
     * Each task owns its own service object, whose host list the constructor replaces.
     */
    protected LicenseService    mLicenseService = new LicenseService();
    protected Context           mContext;


    static
    {
        try
        {
            // 554 is the span used by all decodeString calls: their offset and length pairs run
            // from 0 to 554 back to back, with no gaps or overlaps.
            char[] table = new char[554];
            // Each two bytes of the ISO-8859-1 encoding become one char, high byte first, since a
            // wrapped ByteBuffer is big-endian by default.
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 554);
            stringTable = table;
            stringKey = 1399883679120945137L;
        }
        catch( Throwable thrown )
        {
            // The original throwable leaves the initializer unwrapped; the throw keyword only
            // satisfies the compiler, because rethrowUnchecked never returns.
            throw rethrowUnchecked( thrown );
        }
    }


    // Builds "<device id>_<package name>_<registration code>", or null when there is no context or code
    final String buildLicenseKey( String regCode ) throws RuntimeException
    {
        String licenseKey;


        // A missing context, or a null or empty code, gives null before any device lookup or
        // permission check.
        if( this.mContext == null || ( regCode != null ) == false || regCode.equals( "" ))
        {
            return null;
        }
        else
        {
            licenseKey= this.mContext.getPackageName();

            String sn,
                   deviceID="";



            // From API 26 the serial comes from Build.getSerial(), which needs a runtime
            // permission; older releases read the Build.SERIAL constant.
            if( Build.VERSION.SDK_INT >= 26 )
            {

                // checkSelfPermission returns 0 (PERMISSION_GRANTED) when the permission is held;
                // any other result throws an unchecked exception, so no key is returned.
                if( ContextCompat.checkSelfPermission( this.mContext, decodeString( '\0', 0, 35 ).intern() ) != 0 )
                {
                    throw new RuntimeException( decodeString( '\ucd22', 35, 63 ).intern() );
                }
                else
                {
                    sn = Build.getSerial();
                }
            }
            else
            {
                sn =Build.SERIAL;
            }

            // A null serial, or one equal to this decoded 7-char value, is not used; the MAC
            // address from Android.getMacAddress() takes its place.
            if(( sn != null ) == true && ((sn.equals( decodeString( '\u188a', 98, 7 ).intern() )) == false ))
            {
                deviceID= sn;
            }
            else
            {
                deviceID= Android.getMacAddress();
            }


            // The same one-char separator goes between the parts: with serial ABC, package p and
            // code R the key is ABC, separator, p, separator, R.
            licenseKey=  deviceID+ decodeString( '\u1ebb', 105, 1 ).intern()+licenseKey+ decodeString( '\u1ebb', 105, 1 ).intern()+regCode;
        }

        return licenseKey;
    }

    /**
     * Version parts are fixed here but protected and non-final, so a subclass may report other
     * numbers; the platform name accessor is final.
     */
    protected int   getVerMajor()    {   return 3;                              }
    protected int   getVerMinor()    {   return 0;                              }
    protected int   getVerBuild()    {   return 5;                              }
    protected final String  getPlatformName()   {   return this.platformName;   }


    // This function is executed in UI thread
    protected void onPostExecute( License.LicenseTaskEndStatus status )
    {
        // Did it find a license?
        if( status.equals( License.LicenseTaskEndStatus.ERROR_LICENSE_NOT_FOUND ) )
        {
            // If there is no license, delete any trace of it
            NativeLicense.cleanAllMultiLicenses( this.mContext );
        }

        // Inform the listener about the result
        if( this.taskEndListener != null )
        {
            // Called after the cleanup above, so a listener handling ERROR_LICENSE_NOT_FOUND
            // already finds no stored multi-licenses.
            this.taskEndListener.onLicenseTaskEnd( status );
        }

        super.onPostExecute( status );
    }

    protected void setOnLicenseTaskEndListener(final License.OnLicenseTaskEndListener listener)
    {   this.taskEndListener = listener;    }

    LicenseTaskBase( Context context, License.OnLicenseTaskEndListener listener )
    {
        super();

        this.mLicenseService.setBaseUrl(NativeLicense.getWSBaseURL(context));
        this.mLicenseService.setUrl(NativeLicense.getWSURL(context));
        // Clearing first leaves licenseHost as the only host the service uses.
        this.mLicenseService.clearHosts();
        this.mLicenseService.addHost(licenseHost);
        // Kept for buildLicenseKey and the NativeLicense calls; a null context makes
        // buildLicenseKey return null.
        this.mContext =context;
        this.setOnLicenseTaskEndListener( listener );
    }


    // Build a JSON object from the license data returned by the WS and store it as a multi-license
    protected boolean writeLicenseData
    (   mrjLicSeLicenseRowData  licenseRawData,
        String                  regCode,
        String                  companyName )
            throws JSONException
    {
        JSONObject      jsonLicense =new JSONObject();
        long            licenseStoreUTCEpochMillis;
        String          licenseData,
                        licenseID,
                        licenseBrand,
                        licensePlan;
        boolean         outRes;


        // Save all the license fields
        jsonLicense.put(decodeString( '\ub347', 142, 9 ).intern(), licenseRawData.getMachineID() );
        // org.json removes a key when put is given null, so a null field from the service is
        // absent from the stored JSON. This code value is also the license ID used when saving.
        jsonLicense.put(decodeString( '\0', 151, 11 ).intern(), licenseRawData.getCode() );
        jsonLicense.put(decodeString( '\uef78', 162, 10 ).intern(), licenseRawData.getDealerCode() );
        jsonLicense.put(decodeString( '\0', 172, 9 ).intern(), licenseRawData.getPromoCode());
        jsonLicense.put(decodeString( '\u5b06', 181, 5 ).intern(), licenseRawData.getwfnzBrandPrefix() );
        jsonLicense.put(decodeString( '\0', 186, 17 ).intern(), licenseRawData.getwfnzSubscriptioState() );
        jsonLicense.put(decodeString( '\ued32', 203, 6 ).intern(), licenseRawData.getFrozen() );
        jsonLicense.put(decodeString( '\u2c73', 209, 4 ).intern(), licenseRawData.getNote() );
        jsonLicense.put(decodeString( '\u22d9', 213, 8 ).intern(), licenseRawData.getUserName() );
        jsonLicense.put(decodeString( '\u21ad', 221, 16 ).intern(), licenseRawData.getUserSocialNumber() );
        jsonLicense.put(decodeString( '\0', 237, 15 ).intern(), licenseRawData.getUserCompanyName() );
        jsonLicense.put(decodeString( '\u43ad', 252, 14 ).intern(), licenseRawData.getUserCompanyVAT() );
        jsonLicense.put(decodeString( '\0', 266, 15 ).intern(), licenseRawData.getUserMailAddress() );
        jsonLicense.put(decodeString( '\u35f5', 281, 18 ).intern(), licenseRawData.getUserMailPECAddress() );
        jsonLicense.put(decodeString( '\0', 299, 20 ).intern(), licenseRawData.getUserResidenceAddress() );
        jsonLicense.put(decodeString( '\u78e3', 319, 20 ).intern(), licenseRawData.getUserResidenceZipCode() );
        jsonLicense.put(decodeString( '\0', 339, 17 ).intern(), licenseRawData.getUserResidenceCity() );
        jsonLicense.put(decodeString( '\0', 356, 21 ).intern(), licenseRawData.getUserResidenceProvince() );
        jsonLicense.put(decodeString( '\0', 377, 20 ).intern(), licenseRawData.getUserResidenceCountry() );
        jsonLicense.put(decodeString( '\0', 397, 8 ).intern(), licenseRawData.getUserTels() );
        jsonLicense.put(decodeString( '\u7838', 405, 8 ).intern(), licenseRawData.getUserNote() );
        jsonLicense.put(decodeString( '\u8352', 413, 11 ).intern(), licenseRawData.getInvoiceName() );
        jsonLicense.put(decodeString( '\u545a', 424, 10 ).intern(), licenseRawData.getInvoiceVAT() );
        jsonLicense.put(decodeString( '\0', 434, 14 ).intern(), licenseRawData.getInvoiceMailPEC() );
        jsonLicense.put(decodeString( '\0', 448, 14 ).intern(), licenseRawData.getInvoiceAddress() );
        jsonLicense.put(decodeString( '\u8e66', 462, 14 ).intern(), licenseRawData.getInvoiceZipCode() );
        jsonLicense.put(decodeString( '\u4ce2', 476, 11 ).intern(), licenseRawData.getInvoiceCity() );
        jsonLicense.put(decodeString( '\u6843', 487, 15 ).intern(), licenseRawData.getInvoiceProvince() );
        jsonLicense.put(decodeString( '\ub808', 502, 14 ).intern(), licenseRawData.getInvoiceCountry() );
        jsonLicense.put(decodeString( '\u432e', 516, 11 ).intern(), licenseRawData.getInvoiceTels() );
        jsonLicense.put(decodeString( '\u0d06', 527, 11 ).intern(), licenseRawData.getInvoiceNote() );
        jsonLicense.put(decodeString( '\0', 538, 6 ).intern(), licenseRawData.getwfnzSubscriptioDateEndUTCEpoch() );

        // Add timestamp
        licenseStoreUTCEpochMillis= System.currentTimeMillis();
        // Milliseconds since the Unix epoch from the device clock, recording when this copy was
        // saved rather than when the service issued it.
        jsonLicense.put( decodeString( '\0', 544, 10 ).intern(), licenseStoreUTCEpochMillis );

        licenseData= jsonLicense.toString();

        // Wiping before saving leaves this license as the only stored multi-license; if the save
        // then fails, none remain.
        NativeLicense.cleanAllMultiLicenses(this.mContext);

        licenseID = licenseRawData.getCode();
        outRes = NativeLicense.saveMultiLicense(this.mContext, licenseID, licenseData, regCode, companyName);

        // Brand and plan are read back from storage by license ID, which checks that what was just
        // saved can be used.
        licenseBrand = NativeLicense.getMultiCertificateBrand(this.mContext, licenseID);
        licensePlan = NativeLicense.getMultiCertificate(this.mContext, licenseID);

        // The result is true only when the save succeeded and both brand and plan are non-null and
        // non-empty; a successful save with an empty plan returns false.
        if( licenseBrand== null || licenseBrand.equals("") )
            outRes&= false;
        else
        // Do a minimal validation check
        if(( licensePlan != null ) == true && ( licensePlan.equals( "" ) == false ))
            outRes&= true;
        else
            outRes&= false;

        return outRes;
    }

    // Decodes a string from the encoded character table
    private static String decodeString( char key, int offset, int length )
    {
        // Each output char is the table entry at offset+index XORed with index*stringKey and with
        // key, and the cast keeps the low 16 bits; at index 0 the middle term is 0, so the first
        // char is table[offset] ^ key.
        char[] chars = new char[length];
        for( int index = 0; index < length; index++ )
        {
            chars[index] = (char) (int) (stringTable[offset + index] ^ index * stringKey ^ key);
        }
        return new String( chars );
    }

    // Rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked( Throwable thrown ) throws T
    {
        // T is inferred as RuntimeException at the call site, so a checked throwable passes
        // through unwrapped without a throws clause; the return type only lets callers write
        // throw.
        throw (T) thrown;
    }
}
