/*
 * Shows a form for changing the password of a user connection and sends the change to the server
 * in the background. The confirm button turns on only when all three fields are filled in and the
 * new password equals its repeat. `newInstance` configures the inherited action bar and stores the
 * connection before the fragment is attached. `onCreateView` hides the host toolbar and
 * `onDestroy` shows it again. A confirm click runs `ChangePasswordTask`, which shows the loading
 * overlay and fills a `ServiceResult` on a worker thread. Back on the main thread, that result
 * picks either an error dialog or a success dialog whose OK button leaves the screen.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.model.UserConnection;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;
import it.zalvodex.surfermobile.ui.view.activity.ConnectionsActivity;
import it.zalvodex.surfermobile.ui.view.activity.FirstLevelActivity;

import org.apache.commons.lang3.text.WordUtils;

public class ChangePasswordFragment extends OfflineSignFragment {

    /**
     * Works on the `ActionBar` that the base constructor already created, so the title can be set
     * before the fragment has a view. For example, a string such as "CHANGE password" becomes
     * "Change Password" after `capitalizeFully`. `conn` may be null, in which case the task builds
     * its client from the context instead of a server URL.
     */
    public static ChangePasswordFragment newInstance(Context context, UserConnection conn) {
        ChangePasswordFragment fragment = new ChangePasswordFragment();

        fragment.getActionBar().setTitle(
                WordUtils.capitalizeFully(
                        context.getString(R.string.change_password)
                ));
        fragment.getActionBar().setMenuState(0);
        fragment.connection = conn;

        return fragment;
    }

    RelativeLayout loadingView;
    UserConnection connection;
    BaseActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host is cached here because `onBackClick` and `onDestroy` use this field rather than
        // calling `getActivity()` again.
        activity = (BaseActivity) getActivity();
        assert activity != null;
        activity.hideToolbar();

        // The two host types are set up the opposite way round here and in `onDestroy`. A
        // `FirstLevelActivity` gets its back-stack listener now and its toolbar on destroy; a
        // `ConnectionsActivity` gets its toolbar now and its back-stack listener on destroy.
        if (getActivity() instanceof FirstLevelActivity) {
            ((FirstLevelActivity) getActivity()).createBackStackListener();
        } else if (getActivity() instanceof ConnectionsActivity) {
            ((ConnectionsActivity) getActivity()).initToolbar();
        }

        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        // [ INIT CONTROLLS ]
        EditText oldPasswordView = (EditText) root.findViewById(R.id.oldPassword);
        EditText newPasswordView = (EditText) root.findViewById(R.id.newPassword);
        EditText repeatPasswordView = (EditText) root.findViewById(R.id.repeatNewPassword);
        RelativeLayout confirmButton = (RelativeLayout) root.findViewById(R.id.confirmBtn);
        TextView errorView = (TextView) root.findViewById(R.id.error_pwd);

        // [ DISABLE DEFAULT BTN ]
        confirmButton.setEnabled(false);

        loadingView = (RelativeLayout) root.findViewById(R.id.loading);
        // All three fields share this one watcher, so an edit in any field rechecks the whole
        // form. Example: old "a", new "x", repeat "xy" shows the error and disables the button.
        // Changing repeat to "x" hides the error and enables the button.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String oldPassword = oldPasswordView.getText().toString();
                String password = newPasswordView.getText().toString();
                String passwordRepeat = repeatPasswordView.getText().toString();

                // [ ERROR ]
                if (!repeatPasswordView.getText().toString().equals(newPasswordView.getText().toString())) {
                    errorView.setVisibility(View.VISIBLE);
                    confirmButton.setEnabled(false);
                } else {
                    errorView.setVisibility(View.GONE);
                }

                // The final enabled state is decided here, separately from the error message.
                // Empty fields disable the button even when no error text is visible.
                if (oldPassword.length() < 1 || password.length() < 1 || passwordRepeat.length() < 1 || !password.equals(passwordRepeat)) {
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                }
            }
        };
        oldPasswordView.addTextChangedListener(watcher);
        newPasswordView.addTextChangedListener(watcher);
        repeatPasswordView.addTextChangedListener(watcher);

        // The field values are read at click time, so the submit step always uses what is
        // currently typed.
        confirmButton.setOnClickListener(v -> submitPasswordChange(oldPasswordView, newPasswordView, v));
        root.findViewById(R.id.back_btn).setOnClickListener(this::onBackClick);
    }

    /**
     * The repeat field is not passed on, because the button can only be enabled when it already
     * equals the new password.
     */
    private void submitPasswordChange(EditText oldPasswordView, EditText newPasswordView, View v) {
        String oldPassword = oldPasswordView.getText().toString();
        String password = newPasswordView.getText().toString();

        changePassword(oldPassword, password);
    }

    private void onBackClick(View v) {
        activity.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.showToolbar();

        if (getActivity() instanceof FirstLevelActivity) {
            ((FirstLevelActivity) getActivity()).initToolbar();
        } else if (getActivity() instanceof ConnectionsActivity) {
            ((ConnectionsActivity) getActivity()).createBackStackListener();
        }
    }

    /**
     * A new task is created on every call because an `AsyncTask` instance can be executed only
     * once.
     */
    private void changePassword(String oldPassword, String password) {
        ChangePasswordTask task = new ChangePasswordTask(oldPassword, password);
        task.execute();
    }

    private void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.attention));
        builder.setMessage(getString(R.string.operation_successfully_completed));
        builder.setPositiveButton(getResources().getString(R.string.ok), this::onSuccessDismissed);
        builder.create().show();
    }

    private void onSuccessDismissed(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Going back after the dialog closes is what removes this screen once the change has
        // succeeded.
        getActivity().onBackPressed();
    }

    /**
     * The task is an inner class, so it reads the fragment's `connection` and `loadingView`
     * directly.
     */
    private class ChangePasswordTask extends AsyncTask<Void, Void, Boolean> {
        String oldPassword;
        String newPassword;
        ServiceResult<String> result;

        public ChangePasswordTask(String oldPassword, String newPassword) {
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
            // A fresh result object is made for each run. `changePassword` fills it on the worker
            // thread, and `onPostExecute` decides from it rather than from the returned Boolean.
            result = new ServiceResult<>();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // With a connection, the client is built from that connection's server URL; otherwise
            // it is built from the fragment's context. The connection, possibly null, is passed to
            // `changePassword` in both cases.
            return (connection != null ? new TopMediaClient(connection.server.getUrl()) : new TopMediaClient(getContext()))
                    .changePassword(oldPassword, newPassword, connection, result);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // The overlay is hidden before the attachment check, so it comes down whatever the
            // outcome.
            loadingView.setVisibility(View.GONE);

            // The answer is shown only while the screen is still attached; the user may have left
            // it while the request ran. Anything but a failed result counts as success and closes
            // the screen through the success dialog.
            if (!isAdded()) {
                return;
            }
            if (result.isFailed()) {
                SurferUtils.showErrorDialog(getContext(), result.getError());
            } else {
                showSuccessDialog();
            }
        }
    }
}
