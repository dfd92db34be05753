/*
 * Opens the certificate import screen. It inflates the shared frame layout, pins the inherited
 * toolbar to the top and takes the certificate URI from the launching intent's data. It then hands
 * that URI, or null, to a CertificateImportFragment placed in content_frame.
 */
package it.zalvodex.surfermobile.ui.view.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.RelativeLayout;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.ui.view.attachments.CertificateImportFragment;

/**
 * Activity for import certificate.
 *
 */
public class DalnedorCertificateActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_activity);

        RelativeLayout mainLayout = findViewById(R.id.activity_container);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        mainLayout.addView(toolbarView, params);

        Uri certificateUri = null;
        try {
            // The data is removed from the intent once it has been read, so later calls to
            // getIntent().getData() in this activity return null. Any exception is swallowed,
            // which leaves certificateUri null, and the fragment is then created without a URI.
            certificateUri = getIntent().getData();
            if (certificateUri != null)
                getIntent().setData(null);
        } catch (Exception ex){

        }

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, CertificateImportFragment.newInstance(this, certificateUri))
                .commit();
    }
}
