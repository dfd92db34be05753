/*
 * Collects what is needed to time-stamp (mark), sign, or both mark and sign one file, then sends
 * one request for it. The mode set at creation decides which inputs are shown, which lists load in
 * onCreateView, which checks confirm runs and which descriptors go into the SecureOperDescriptor.
 * Two background tasks fill signCerts and tsaList for the picker buttons. The picker callbacks set
 * selectedCert and selectedTsa, which validation requires and the builders read. After the user
 * confirms, SecureOperTask sends the request with fileId and folderId, and on success or cancel
 * the fragment posts EventBusMarkSignDone.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.model.EventBusMarkSignDone;
import it.zalvodex.surfermobile.model.SecureOperDescriptor;
import it.zalvodex.surfermobile.model.SignCertDescriptor;
import it.zalvodex.surfermobile.model.SignOperExDescriptor;
import it.zalvodex.surfermobile.model.TimeStampOperExDescriptor;
import it.zalvodex.surfermobile.model.TsaDescriptor;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.view.picker.ObjectPickerDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment adibito all'applicazione della marca/firma
 */

public class MarkSignFragment extends OfflineSignFragment {

    /**
     * Picks which inputs are shown and which descriptors are sent: SIGN uses certificate, OTP, PIN
     * and format; MARK uses server and mark PIN; MARK_AND_SIGN uses all of them.
     */
    public enum OperationMode {
        SIGN, MARK, MARK_AND_SIGN
    }

    /**
     * Null after the system recreates the fragment until onCreateView reads it back from the
     * arguments; every switch below depends on it being set.
     */
    private OperationMode mode;
    private View radioContainer, loadingView;
    private RadioButton cadesRadio, padesRadio;
    private EditText otpSignEdit, pinSignEdit, pinMarkEdit;
    private TextView certificateText, serverText;
    /**
     * Null until SignCertLoadTask finishes, then a list, which is empty when loading fails;
     * selectedCert is set only by the certificate picker's callback.
     */
    List<SignCertDescriptor> signCerts;
    SignCertDescriptor selectedCert;
    /**
     * Same lifecycle as signCerts, filled by TsaLoadTask; selectedTsa is set only by the server
     * picker's callback.
     */
    List<TsaDescriptor> tsaList;
    TsaDescriptor selectedTsa;
    private CheckBox notSignCheck;
    /**
     * Passed unchanged to signFile to identify the target file and its folder.
     */
    private int fileId, folderId;
    private String fileType;
    /**
     * Context given to newInstance, or the application context when that field was lost on
     * recreation; used for strings, dialogs and every service client.
     */
    private Context context;

    /**
     * Fields are set directly and also kept in arguments, so mode, ids and fileType are
     * restored if the fragment is recreated. settings flags are forced to 0.
     */
    public static MarkSignFragment newInstance(Context context, OperationMode mode, int fileId, int folderId, String fileType) {
        MarkSignFragment fragment = new MarkSignFragment();
        fragment.getActionBar().setMenuState(0);
        fragment.mode = mode;
        fragment.fileId = fileId;
        fragment.folderId = folderId;
        fragment.fileType = fileType;
        fragment.context = context;
        Bundle args = new Bundle();
        args.putSerializable("mode", mode);
        args.putInt("fileId", fileId);
        args.putInt("folderId", folderId);
        args.putString("fileType", fileType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the view attached to the fragment, handling user actions.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means layout parameters on the layout's root element are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_metadata_mark_sign, null);
        if (context == null)
            context = getActivity().getApplicationContext();
        // Restores from arguments only when the direct assignments in newInstance did not survive,
        // as when the system rebuilds the fragment through its no-argument constructor.
        if (mode == null && getArguments() != null) {
            Bundle args = getArguments();
            mode = (OperationMode) args.getSerializable("mode");
            fileId = args.getInt("fileId");
            folderId = args.getInt("folderId");
            fileType = args.getString("fileType");
        }
        // Necessario per aggiornare elementi grafici;
        setupActionBar();
        View certContainer = view.findViewById(R.id.certificate_container);
        certificateText = (TextView) view.findViewById(R.id.certificate_tv);
        View serverContainer = view.findViewById(R.id.server_container);
        serverText = (TextView) view.findViewById(R.id.server_tv);
        View otpSignContainer = view.findViewById(R.id.otp_sign_container);
        otpSignEdit = (EditText) view.findViewById(R.id.otp_sign_et);
        // Each OTP and PIN field masks its text with PasswordMasker, so every visible character is
        // drawn as '*' while getText still returns the real value read by the descriptor builders.
        otpSignEdit.setTransformationMethod(new PasswordMasker());
        View pinSignContainer = view.findViewById(R.id.pin_sign_container);
        pinSignEdit = (EditText) view.findViewById(R.id.pin_sign_et);
        pinSignEdit.setTransformationMethod(new PasswordMasker());
        View pinMarkContainer = view.findViewById(R.id.pin_mark_container);
        pinMarkEdit = (EditText) view.findViewById(R.id.pin_mark_et);
        pinMarkEdit.setTransformationMethod(new PasswordMasker());
        radioContainer = view.findViewById(R.id.radio_container);
        cadesRadio = (RadioButton) view.findViewById(R.id.cades_rb);
        padesRadio = (RadioButton) view.findViewById(R.id.pades_rb);
        notSignCheck = (CheckBox) view.findViewById(R.id.not_sign);
        loadingView = (RelativeLayout)view.findViewById(R.id.loading);

        // A mark-only request hides every signing input, and the CAdES/PAdES choice appears only
        // for PDF files in the two signing modes.
        switch (mode) {
            case MARK:
                certContainer.setVisibility(View.GONE);
                serverContainer.setVisibility(View.VISIBLE);
                otpSignContainer.setVisibility(View.GONE);
                pinSignContainer.setVisibility(View.GONE);
                pinMarkContainer.setVisibility(View.VISIBLE);
                radioContainer.setVisibility(View.GONE);
                notSignCheck.setVisibility(View.GONE);
                break;
            case SIGN:
                certContainer.setVisibility(View.VISIBLE);
                serverContainer.setVisibility(View.GONE);
                otpSignContainer.setVisibility(View.VISIBLE);
                pinSignContainer.setVisibility(View.VISIBLE);
                pinMarkContainer.setVisibility(View.GONE);
                if (isPdf(fileType))
                    radioContainer.setVisibility(View.VISIBLE);
                else
                    radioContainer.setVisibility(View.GONE);
                notSignCheck.setVisibility(View.VISIBLE);
                break;
            case MARK_AND_SIGN:
                certContainer.setVisibility(View.VISIBLE);
                serverContainer.setVisibility(View.VISIBLE);
                otpSignContainer.setVisibility(View.VISIBLE);
                pinSignContainer.setVisibility(View.VISIBLE);
                pinMarkContainer.setVisibility(View.VISIBLE);
                if (isPdf(fileType))
                    radioContainer.setVisibility(View.VISIBLE);
                else
                    radioContainer.setVisibility(View.GONE);
                notSignCheck.setVisibility(View.VISIBLE);
                break;
        }

        // The picker gets whatever signCerts holds at click time: null before SignCertLoadTask
        // finishes, an empty list after a failed load.
        view.findViewById(R.id.certificate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = context.getString(R.string.select_certificate);
                // The raw List cast lets the typed list fit the picker's parameter; the callback
                // casts the chosen object back to SignCertDescriptor.
                ObjectPickerDialog dialog = new ObjectPickerDialog(context, (List) signCerts, title, new ObjectPickerDialog.ObjectPickerListener() {
                    @Override
                    public void onObjectSelected(Object selectedObject) {
                        selectedCert = (SignCertDescriptor)selectedObject;
                        certificateText.setText(selectedCert.name);
                    }
                });
                dialog.show();
            }
        });

        view.findViewById(R.id.server_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title =  context.getString(R.string.select_server);
                ObjectPickerDialog dialog = new ObjectPickerDialog(context, (List) tsaList, title, new ObjectPickerDialog.ObjectPickerListener() {
                    @Override
                    public void onObjectSelected(Object selectedObject) {
                        selectedTsa = (TsaDescriptor) selectedObject;
                        serverText.setText(selectedTsa.name);
                    }
                });
                dialog.show();
            }
        });

        // The two format buttons clear each other by hand, so clicking one unchecks the other;
        // buildSignDescriptor reads only cadesRadio.
        cadesRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                padesRadio.setChecked(false);
            }
        });

        padesRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cadesRadio.setChecked(false);
            }
        });

        view.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        // Cancelling sends nothing and posts the same EventBusMarkSignDone event that a successful
        // operation posts.
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventBusMarkSignDone());
            }
        });

        // Only the lists the mode needs are loaded; in MARK_AND_SIGN both tasks start here and
        // finish independently, each writing its own field.
        switch (mode) {
            case SIGN:
                SignCertLoadTask signTask = new SignCertLoadTask();
                signTask.execute();
                break;
            case MARK:
                TsaLoadTask tsaTask = new TsaLoadTask();
                tsaTask.execute();
                break;
            case MARK_AND_SIGN:
                SignCertLoadTask sTask = new SignCertLoadTask();
                sTask.execute();
                TsaLoadTask tTask = new TsaLoadTask();
                tTask.execute();
                break;
        }
        // Pans the window so the focused PIN or OTP field stays above the soft keyboard; the
        // setting applies to the host activity's window, not just this view.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return view;
    }

    /**
     * Runs setupActionBar each time the fragment returns to the foreground, in addition to the
     * call in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupActionBar();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Case-insensitive match on the whole string: "PDF" gives true, while "application/pdf", an
     * empty string or null give false.
     */
    private Boolean isPdf(String fileType) {
        if (!TextUtils.isEmpty(fileType))
            if (fileType.equalsIgnoreCase("pdf"))
                return true;
        return false;
    }

    /**
     * Checks in a fixed order and stops at the first gap, so one error dialog appears at a time;
     * with no certificate and both fields empty, only the certificate message shows.
     */
    private boolean validateSign() {
        // The leading space separates the field label from the message, since each error is built
        // as label + " " + field_not_selected text.
        String fieldNotSelected = " " + context.getString(R.string.field_not_selected);
        if (selectedCert == null) {
            SurferUtils.showErrorDialog(context, context.getString(R.string.certificate) + fieldNotSelected);
            return false;
        }
        if (TextUtils.isEmpty(otpSignEdit.getText().toString())) {
            SurferUtils.showErrorDialog(context, context.getString(R.string.otp_sign) + fieldNotSelected);
            return false;
        }
        if (TextUtils.isEmpty(pinSignEdit.getText().toString())) {
            SurferUtils.showErrorDialog(context, context.getString(R.string.pin_sign) + fieldNotSelected);
            return false;
        }
        return true;
    }

    /**
     * Same pattern as validateSign for the time-stamp inputs: a server must be picked and the mark
     * PIN must be non-empty.
     */
    private boolean validateMark() {
        String fieldNotSelected = " " + context.getString(R.string.field_not_selected);
        if (selectedTsa == null) {
            SurferUtils.showErrorDialog(context, context.getString(R.string.server) + fieldNotSelected);
            return false;
        }
        if (TextUtils.isEmpty(pinMarkEdit.getText().toString())) {
            SurferUtils.showErrorDialog(context, context.getString(R.string.pin_mark) + fieldNotSelected);
            return false;
        }
        return true;
    }

    private void confirm() {
        switch (mode) {
            case MARK:
                if (!validateMark())
                    return;
                break;
            case SIGN:
                if (!validateSign())
                    return;
                break;
            case MARK_AND_SIGN:
                // Sign inputs are checked first and || short-circuits, so the mark inputs are
                // checked only once the sign inputs pass, keeping to one error dialog.
                if (!validateSign() || !validateMark())
                    return;
                break;
        }

        // Nothing is sent until the user answers yes; no only dismisses the dialog and keeps the
        // entered values.
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getString(R.string.confirm));
        alert.setMessage(context.getString(R.string.confirm_apply_signature));
        alert.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int inBtn) {
                dialog.dismiss();
            }
        });
        alert.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int inBtn) {
                SecureOperDescriptor descriptor = new SecureOperDescriptor();
                // Only the descriptors for the current mode are filled; the other field keeps
                // whatever new SecureOperDescriptor() left in it.
                switch (mode) {
                    case MARK:
                        descriptor.timeStampOperExDescriptor = buildMarkDescriptor();
                        break;
                    case SIGN:
                        descriptor.signOperExDescriptor = buildSignDescriptor();
                        break;
                    case MARK_AND_SIGN:
                        descriptor.signOperExDescriptor = buildSignDescriptor();
                        descriptor.timeStampOperExDescriptor = buildMarkDescriptor();
                        break;
                }
                // A new task is built per confirmation because an AsyncTask instance can be
                // executed only once.
                SecureOperTask task = new SecureOperTask(descriptor);
                task.execute();
            }
        });
        alert.create().show();
    }

    /**
     * Reads the inputs at confirmation time, after confirm has checked that selectedCert is set.
     * format is 0 only when cadesRadio is checked; when the choice is hidden for a non-PDF file or
     * neither button is checked it becomes 1.
     */
    private SignOperExDescriptor buildSignDescriptor() {
        SignOperExDescriptor descriptor = new SignOperExDescriptor();
        descriptor.add = true;
        descriptor.scid = selectedCert.id;
        descriptor.password = pinSignEdit.getText().toString();
        descriptor.otp = otpSignEdit.getText().toString();
        // 0 = CAdES, 1 = PAdES
        if (cadesRadio.isChecked())
            descriptor.format = 0;
        else
            descriptor.format = 1;
        // Copies the not_sign checkbox as is; that checkbox is hidden in MARK mode, where this
        // builder is not called.
        descriptor.dontSign = notSignCheck.isChecked();
        return descriptor;
    }

    /**
     * Like buildSignDescriptor, relies on confirm having checked selectedTsa first, and sends the
     * mark PIN as typed.
     */
    private TimeStampOperExDescriptor buildMarkDescriptor() {
        TimeStampOperExDescriptor descriptor = new TimeStampOperExDescriptor();
        descriptor.add = true;
        descriptor.tsaid = selectedTsa.id;
        descriptor.password = pinMarkEdit.getText().toString();
        return descriptor;
    }

    /**
     * Replaces the parent's transformation with a view over the same text in which every character
     * reads as '*'.
     */
    public class PasswordMasker extends PasswordTransformationMethod
    {
        @Override
        public CharSequence getTransformation(CharSequence source, View view)
        {
            return new MaskedText(source);
        }

        /**
         * Wraps the live source instead of copying it, so length follows the field as it is
         * edited; typing four digits gives length 4 and four '*' characters.
         */
        private class MaskedText implements CharSequence
        {
            private CharSequence text;

            public MaskedText(CharSequence src) {
                text = src;
            }

            @Override
            public int length() {
                return text.length();
            }

            @Override
            public CharSequence subSequence(int s, int e) {
                return text.subSequence(s, e);
            }

            @Override
            public char charAt(int i) {
                // Every index maps to '*', whatever the source holds at that position.
                return '*';
            }
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread;
     * the client and result holder are created first, then filled by the background call.
     */
    class SecureOperTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Starts true and turns false only when signFile throws.
         */
        Boolean success = true;
        ServiceResult<Boolean> result;
        TopMediaClient service = null;
        SecureOperDescriptor descriptor;

        public SecureOperTask(SecureOperDescriptor descriptor) {
            this.descriptor = descriptor;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
            service = new TopMediaClient(context);
            result = new ServiceResult<Boolean>();
        }

        /**
         * signFile writes its outcome into result instead of returning it, so the value returned
         * here reports only whether the call threw.
         */
        protected Boolean signDocument(Void... arg0) {
            try {
                service.signFile(fileId, folderId, descriptor, result);
            } catch (Exception e) {
                success = false;
            }
            return success;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            return signDocument(arg0);
        }

        /**
         * Three outcomes after hiding the loading view: if the call threw, nothing more is shown;
         * a failed result shows its error text; otherwise a success toast appears and
         * EventBusMarkSignDone is posted.
         */
        protected void handleResult(Boolean success) {
            loadingView.setVisibility(View.GONE);
            if (!success)
                return;
            else if (result.isFailed()) {
                SurferUtils.showErrorDialog(context, result.getError());
                return;
            } else {
                Boolean signed = result.getValue();
                SurferUtils.showToast(context, context.getString(R.string.operation_success));
                EventBus.getDefault().post(new EventBusMarkSignDone());
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            handleResult(success);
        }
    }

    /**
     * Loads the time-stamp servers for the server picker; it shows no loading view and no error
     * message, whatever the outcome.
     */
    class TsaLoadTask extends AsyncTask<Void, Void, Boolean> {
        Boolean success = true;
        ServiceResult<List<TsaDescriptor>> result;
        TopMediaClient service = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            service = new TopMediaClient(context);
            result = new ServiceResult<List<TsaDescriptor>>();
        }

        protected Boolean loadTsas(Void... arg0) {
            try {
                service.getTsaList(result);
            } catch (Exception e) {
                success = false;
            }
            return success;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            return loadTsas(arg0);
        }

        protected void handleTsas(Boolean success) {
            // Replaced with an empty list first, so tsaList is no longer null after any outcome
            // unless getValue itself returns null; only a successful result overwrites it.
            tsaList = new ArrayList<TsaDescriptor>();
            if (!success)
                return;
            else if (result.isFailed()) {
                return;
            } else {
                tsaList = result.getValue();
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            handleTsas(success);
        }
    }

    /**
     * Loads signing certificates in the same way as TsaLoadTask, but keeps only some of the
     * returned entries.
     */
    class SignCertLoadTask extends AsyncTask<Void, Void, Boolean> {
        Boolean success = true;
        ServiceResult<List<SignCertDescriptor>> result;
        TopMediaClient service = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            service = new TopMediaClient(context);
            result = new ServiceResult<List<SignCertDescriptor>>();
        }

        protected Boolean loadSignCerts(Void... arg0) {
            try {
                service.getSignCerts(result);
            } catch (Exception e) {
                success = false;
            }
            return success;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            return loadSignCerts(arg0);
        }

        protected void handleSignCerts(Boolean success) {
            // Reset to empty before checking the outcome, so a failure or an empty response leaves
            // the picker with no entries rather than null.
            signCerts = new ArrayList<SignCertDescriptor>();
            if (!success)
                return;
            else if (result.isFailed()) {
                return;
            } else {
                List<SignCertDescriptor> certs = result.getValue();
                if (certs != null && certs.size() > 0) {
                    for (SignCertDescriptor cert : certs) {
                        // Only certificates whose isAuto equals 0 are kept; if three come back
                        // with isAuto 0, 1 and 0, the picker offers two.
                        if (cert.isAuto == 0)
                            signCerts.add(cert);
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            handleSignCerts(success);
        }
    }

}
