/*
 * Extends the library's PDF viewer activity. It turns on biometric data capture in the signing
 * wizard when the launching intent has a true "isFEA" boolean extra. It logs the start and end of
 * the viewer's action around the parent's behaviour and always reports the action control and the
 * PDF menu as visible.
 */
package it.zalvodex.surfermobile.ui.view.activity;

import android.util.Log;

import com.dalnedor.android.namirialfeagui.pdf.PDFViewerActivity;
import com.dalnedor.android.namirialfeagui.pdf.Wizard;

public class SurferPDFViewerActivity extends PDFViewerActivity {
    private final String tag = SurferPDFViewerActivity.class.getSimpleName();

    @Override
    protected Wizard.WizardConfiguration getWizardConfiguration(){
        Wizard.WizardConfiguration config = super.getWizardConfiguration();
        Log.d(tag, "signature type is fea: " + getIntent().getBooleanExtra("isFEA", false));
        // The extra defaults to false. When the extra is absent or false, includeBiometricData
        // keeps whatever value the parent configuration gave it.
        if (getIntent().getBooleanExtra("isFEA", false))
            config.includeBiometricData = true;
        return config;
    }

    @Override
    public void startAction() {
        Log.i(tag, "startAction");
        super.startAction();
    }

    @Override
    protected void endAction() {
        Log.i(tag, "endAction");
        super.endAction();
    }

    @Override
    protected boolean getActionVisible() {
        return true;
    }

    @Override
    protected boolean isPdfMenuVisible() {
        return true;
    }
}
