/*
 * Copies a certificate file, identified by a URI, into the app's temporary directory as soon as
 * the view is created. When the user taps the add button, it hands that copy to the licensing SDK
 * and reports the outcome. View creation runs the storage-permission check, which either copies
 * straight away or asks for the permission and is rerun once it is granted. The copied path is the
 * only state the button handler depends on. The import shows a loading overlay until the SDK's end
 * listener fires, then maps the end status to a toast or an error dialog.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalnedor.android.namirialfea.license.License;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.ui.SurferUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class CertificateImportFragment
       extends OfflineSignFragment
{
    /**
     * Context used for the permission check, toasts and dialogs; newInstance sets it, and
     * onCreateView falls back to the application context if it is still null.
     */
    Context context3;
    RelativeLayout loadingLayout;
    Uri certificateUri;
    /**
     * Location of the local copy; it stays null until a copy succeeds, and while it is null the
     * add button does nothing.
     */
    String certificatePath;

    /**
     * Stores the context and source URI on the new fragment and sets its action bar title; the
     * copy itself waits until onCreateView.
     */
    public static CertificateImportFragment newInstance(final Context context, final Uri certificateUri)
    {
        CertificateImportFragment f = new CertificateImportFragment();
        f.getActionBar().setTitle(context.getString(R.string.offline_add_certificate));

        f.getActionBar().setMenuState(0);

        f.context3 = context;
        f.certificateUri = certificateUri;

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_dalnedor_certificate, container, false);
        if (context3 == null)
        {
            context3 = this.getActivity().getApplicationContext();
        }

        setupActionBar();

        loadingLayout = (RelativeLayout)rootView.findViewById(R.id.loading);

        // Starts the copy during view creation so the path is ready before the button can be
        // pressed; without the permission this only triggers the request, and the copy happens
        // when the method is rerun.
        requestWriteExternalStorage();

        rootView.findViewById(R.id.btnAddCertificate).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A null path means the copy never ran or failed, so the tap is ignored; a path
                // whose file has since disappeared is only logged.
                if (certificatePath != null)
                {
                    File file = new File(certificatePath);
                    if (file.exists())
                    {
                        importLicense(file);
                    }
                    else
                    {
                        Log.d("CERT", "il file NON esiste");
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Repeats after the permission is granted and then makes the copy; any failure is reported
     * and leaves the path unset.
     */
    @AfterPermissionGranted(19017)
    private void requestWriteExternalStorage()
    {
        final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(context3, permissions))
        {
            try
            {
                if (certificateUri != null)
                {
                    // Each import writes to the same fixed file name in the temporary directory,
                    // replacing any earlier copy.
                    certificatePath = SurferUtils.getSurferTempDirectory() + File.separator + "cert.afgclick";
                    copyStream(getActivity().getContentResolver().openInputStream(certificateUri), certificatePath);
                }
            }
            catch (Exception e)
            {
                certificatePath = null;
                SurferUtils.showErrorDialog(context3, String.valueOf(e.getMessage()));
            }
        }
        else
        {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.write_ext_storage_rationale),
                19017,
                permissions
            );
        }
    }

    /**
     * Fills the license request with the promo code read from the file; only if the SDK reports
     * the data as valid does it register the end listener, show the overlay and start the request.
     */
    private void importLicense(File afgclickFile)
    {
        License sdkLicense = License.getInstance(context3);
        // Inserire qui i propri dati
        License.RequireLicenseData requireLicenseData = new License.RequireLicenseData();
        requireLicenseData.setUserName("Sample Company 1");
        requireLicenseData.setUserMailAddress("user@company.example");

        requireLicenseData.setPromoCodeFromLicenseFile(afgclickFile);
        if (requireLicenseData.isDataValid())
        {
            // The listener is registered before requireLicense is called, so it is in place when
            // this request ends; it hides the overlay first in every case.
            sdkLicense.setOnLicenseTaskEndListener(new License.OnLicenseTaskEndListener()
            {
                @Override
                public void onLicenseTaskEnd(License.LicenseTaskEndStatus result)
                {
                    loadingLayout.setVisibility(View.GONE);
                    // OK and LICENSE_RECOVERED both count as a successful import, LICENSE_FROZEN
                    // and LICENSE_EXPIRED share the expired message, and any other status shows
                    // its value and message in an error dialog.
                    switch (result) {
                        case OK:
                        case LICENSE_RECOVERED:
                            SurferUtils.showToast(context3, context3.getString(R.string.dalnedor_import_cert_ok));
                            break;
                        case LICENSE_FROZEN:
                        case LICENSE_EXPIRED:
                            SurferUtils.showToast(context3, context3.getString(R.string.dalnedor_import_cert_expired));
                            break;
                        default:
                            SurferUtils.showErrorDialog(context3, result.getValue() + " " + result.getMessage());
                        break;
                    }
                }
            });

            loadingLayout.setVisibility(View.VISIBLE);
            sdkLicense.requireLicense(requireLicenseData);
        }
        else
        {
            // When the SDK rejects the data, no request is made and the overlay stays hidden; this
            // log line is the only trace.
            Log.d("CERT", "YOU NEED TO FILL ALL REQUIRED DATA");
        }
    }

    /**
     * Copies in 2 KB chunks until read returns -1; on error the target is deleted and the error is
     * rethrown, and the source stream is not closed here.
     */
    private void copyStream(InputStream source, String target) {
        try {
            OutputStream out = new FileOutputStream(new File(target));
            byte buf[] = new byte[1024 * 2];
            int len;
            while ((len = source.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.close();
        } catch (Exception e) {
            new File(target).delete();
            throw new RuntimeException(e);
        }
        return;
    }
}
