/*
 * Runs a background update of the user note for one license code. It first checks that the license
 * service is online, then sends the note with the web-service auth code. A zero reply ends with
 * ERROR_UPDATE_USERNOTE, while any other reply continues into the superclass's work. Any exception
 * maps to ERROR_SERVER.
 */
package com.dalnedor.android.namirialfea.license;

import android.content.Context;

public class UpdateUsernoteAsyncTask extends ExistingLicenseTask
{
    private final String userNote;
    private final String licenseCode;

    public UpdateUsernoteAsyncTask(Context context, String uniqueCode, String licenseCode, String userNote, License.OnLicenseTaskEndListener callback)
    {
        super(context, uniqueCode, callback);

        this.userNote = userNote;
        this.licenseCode = licenseCode;
    }

    @Override
    protected License.LicenseTaskEndStatus doInBackground(Object... args)
    {
        try
        {
            if(!mLicenseService.IsOnLine())
                return License.LicenseTaskEndStatus.ERROR_SERVER_OFFLINE;

            // The superclass step runs only after the note update has succeeded.
            if (mLicenseService.LicenseWriterUpdateUserNote(NativeLicense.getWSAuthCode(), licenseCode, userNote).intValue() == 0) {
                return License.LicenseTaskEndStatus.ERROR_UPDATE_USERNOTE;
            } else
                return super.doInBackground(args);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return License.LicenseTaskEndStatus.ERROR_SERVER;
        }

    }
}
