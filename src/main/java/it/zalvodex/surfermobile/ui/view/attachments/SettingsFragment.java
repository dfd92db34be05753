/*
 * Shows and edits the user's settings: the logged-in user, server and archive, the app version,
 * the bill format, the maximum number of rows and push notifications, plus buttons for logout and
 * password change. onCreateView wires the views and starts LoadSettingsTask, whose onPostExecute
 * fills the fields from the stored login, user defaults and push flag. Logout and push changes run
 * as AsyncTasks that show loadingView in onPreExecute and hide it in their result handler on the
 * UI thread. The listeners and the inner tasks share the fragment's context, session,
 * userDefaultsStore and userDefaults fields.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.framework.notifications.NotificationHelper;
import it.zalvodex.surfermobile.framework.storage.BillFormat;
import it.zalvodex.surfermobile.framework.storage.BillFormatStore;
import it.zalvodex.surfermobile.framework.storage.DocumentService;
import it.zalvodex.surfermobile.framework.storage.SessionManager;
import it.zalvodex.surfermobile.model.Login;
import it.zalvodex.surfermobile.model.UserDefaults;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;
import it.zalvodex.surfermobile.ui.view.activity.ConnectionsActivity;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

public class SettingsFragment extends OfflineSignFragment {

    TextView userLoggedInText;
    TextView archiveText;
    TextView platformText;
    TextView billFormatText;

    /**
     * Set by newInstance, or by onCreateView from the activity's application context when still
     * null; the tasks and listeners use it for API clients, resources and dialogs.
     */
    Context context;
    DocumentService session;
    SessionManager userDefaultsStore;
    /**
     * Filled by LoadSettingsTask on its background thread, or created empty by the max-rows
     * listener if still null when Done is pressed; this instance is the one that gets saved.
     */
    UserDefaults userDefaults;

    /**
     * Default row count read from an integer resource; it is only shown as the input's hint.
     */
    int maxRowsReturned;

    EditText maxRowsInput;

    RelativeLayout loadingView;

    CheckBox pushCheckbox;

    BaseActivity activity;

    private static final BillFormat[] BILL_FORMATS = new BillFormat[]{
            BillFormat.Original, BillFormat.SdiHtml, BillFormat.SdiPdf,
            BillFormat.AssoHtml, BillFormat.AssoPdf,
            BillFormat.AssoHtmlEx, BillFormat.AssoPdfEx
    };

    /**
     * Builds the fragment with its action bar title (the settings menu label in title case) and
     * menu state 0, and keeps the given context for later use.
     */
    public static SettingsFragment newInstance(Context context){
        SettingsFragment frag = new SettingsFragment();
        frag.getActionBar().setTitle(WordUtils.capitalizeFully(context.getString(R.string.menu_item_settings)));
        frag.getActionBar().setMenuState(0);
        frag.context = context;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment, container, false);

        // A fragment recreated by the system goes through the no-argument constructor rather than
        // newInstance, so context can still be null here.
        if (context == null) {
            context = this.getActivity().getApplicationContext();
        }

        activity = (BaseActivity) getActivity();

        setupActionBar();

        session = DocumentService.getInstance(getActivity());
        userDefaultsStore = SessionManager.getInstance(getActivity());

        // Logout asks for confirmation first; only the positive button starts LogoutTask.
        view.findViewById(R.id.btnLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog alertDialog = new AlertDialog.Builder( getContext()).create();
                alertDialog.setTitle("Alert");
                alertDialog.setMessage("Are you sure you want to logout?");

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Logout", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new LogoutTask().execute();
                        dialog.dismiss();
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();

            }
        });

        view.findViewById(R.id.btnChangeBillFormat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseBillFormat();
            }
        });

        loadingView = (RelativeLayout) view.findViewById(R.id.loading);
        userLoggedInText = (TextView) view.findViewById(R.id.userLoggedIn);
        platformText = (TextView) view.findViewById(R.id.current_platform_tv);
        archiveText = (TextView) view.findViewById(R.id.current_archivem_tv);
        billFormatText = (TextView) view.findViewById(R.id.tv_bill_format);

        // The label is picked by the format's ordinal, so the bill_formats string array must list
        // its entries in the same order as the BillFormat constants.
        BillFormat currentFormat = BillFormatStore.getBillFormat(requireContext());
        billFormatText.setText(getResources().getStringArray(R.array.bill_formats)[currentFormat.ordinal()]);

        // If the package lookup fails, the stack trace is printed and the version text stays as
        // the layout set it.
        try {

            TextView appVersion = (TextView) view.findViewById(R.id.appVersion);
            appVersion.setText(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        maxRowsReturned = context.getResources().getInteger(R.integer.max_number_row_returned);
        maxRowsInput = (EditText) view.findViewById(R.id.txtSettingMaxRowReturned);
        maxRowsInput.setHint(String.valueOf(maxRowsReturned));
        // Saves on the keyboard's Done action only; other actions leave the stored value alone.
        maxRowsInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    if (userDefaults == null) {
                        userDefaults = new UserDefaults();
                    }

                    String temp = v.getText().toString();


                    // An empty field is saved as 0; LoadSettingsTask leaves the field empty for 0,
                    // so the hint shows again next time.
                    if (TextUtils.isEmpty(temp))
                        temp = "0";

                    // The layout caps the field at nine digits, so the text always fits an int.
                    int maxRows = Integer.valueOf(temp);
                    userDefaults.setMaxNumberOfRowReturned(maxRows);
                    userDefaultsStore.saveUserDefaults(userDefaults);
                }

                // Returning false lets the default editor handling of the action still run.
                return false;
            }
        });

        pushCheckbox = (CheckBox) view.findViewById(R.id.enablePushCheckbox);
        // The whole row acts as the toggle; the checkbox itself is set from code by
        // togglePushNotifications, LoadSettingsTask and EnablePushTask.
        view.findViewById(R.id.enablePushSelector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePushNotifications();
            }
        });

        view.findViewById(R.id.changePasswordContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.reshowFragment(ChangePasswordFragment.newInstance(context, null));
            }
        });

        // Loading starts after every view has been found, because its result handler writes into
        // them.
        new LoadSettingsTask().execute();

        return view;
    }

    /**
     * Opens the bill format picker and saves the chosen format.
     */
    private void chooseBillFormat() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.lbl_bill_format);
        builder.setItems(getResources().getStringArray(R.array.bill_formats), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The tapped row index is used as the enum position: the third row (i = 2) saves
                // BillFormat.values()[2], which relies on the same ordering as the label lookup.
                BillFormat newFormat = BillFormat.values()[i];
                BillFormatStore.setBillFormat(getContext(), newFormat);
                // Refreshes the label under the button with the new format's name.
                setActionBar(newFormat);
            }
        });
        builder.create().show();
    }

    /**
     * Sets the bill format label from the string array by ordinal; it changes the text view, not
     * the action bar.
     */
    private void setActionBar(BillFormat newFormat) {
        billFormatText.setText(getResources().getStringArray(R.array.bill_formats)[newFormat.ordinal()]);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reapplies this fragment's title and menu state each time it comes back to the
        // foreground.
        setupActionBar();
    }

    /**
     * Flips push based on the checkbox's current state: the local preference is saved first, and
     * the server is told only when a registration token exists, so without a token the change
     * stays local.
     */
    private void togglePushNotifications() {

        boolean enable = !pushCheckbox.isChecked();
        NotificationHelper.setPushEnabled(context, enable);
        String token = NotificationHelper.getRegistrationId(context);
        if(!StringUtils.isEmpty(token)) {
            if (enable) {
                new EnablePushTask(token).execute();
            }
            else {
                new DisablePushTask(token).execute();
            }
        }
        // The checkbox shows the new state at once; EnablePushTask may set it back to false if its
        // call throws.
        pushCheckbox.setChecked(enable);
    }

    /**
     * Logs out on the server and, if that succeeds, clears the stored login and replaces the host
     * activity with ConnectionsActivity.
     */
    class LogoutTask extends AsyncTask<Void,Void,Boolean> {

        Boolean success = true;
        TopMediaClient api = null;
        Login login = null;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // The client is created on the UI thread before doInBackground runs, at the same time
            // the spinner is shown.
            api = new TopMediaClient(context);
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try{
                // A false result from api.logout() is treated as a failure, like an exception.
                if(api.logout()) {
                    login = session.getLogin();
                    // The local login is cleared only after the server confirmed the logout, so a
                    // failed call leaves the user signed in locally.
                    session.clearLogin();
                }
                else {
                    success = false;
                }
            }
            catch(Exception e){
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean value) {
            onLogoutResult(value);
        }

        protected void onLogoutResult(Boolean success){

            loadingView.setVisibility(View.GONE);

            // The new activity is started from the host activity, which is then finished,
            // so back does not return to settings.
            if(success) {
                Intent i = new Intent(context, ConnectionsActivity.class);
                activity.startActivity(i);
                activity.finish();
            }
            else{
                SurferUtils.showErrorDialog(context, "Ops, something went wrong.");
            }
        }
    }

    /**
     * Reads the stored login, user defaults and push registration id off the UI thread, then fills
     * the views in onSettingsLoaded.
     */
    class LoadSettingsTask extends AsyncTask<Void,Void,Boolean> {

        Boolean success = true;
        Login login;
        String notificationToken = "";

        @Override
        protected Boolean doInBackground(Void... params) {

            try{

                login = session.getLogin();
                // Writes the fragment's own userDefaults field, which the max-rows listener later
                // updates and saves.
                userDefaults = userDefaultsStore.getUserDefaults();
                notificationToken = NotificationHelper.getRegistrationId(context);
            }
            catch (Exception e){
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean value) {
            onSettingsLoaded(value);
        }

        protected void onSettingsLoaded(Boolean success) {

            if(success){

                // Without a stored login, the user, server and archive texts are left unchanged.
                if(login != null)
                {
                    userLoggedInText.setText(login.userName);
                    platformText.setText(login.serverName);
                    archiveText.setText(login.archiveId);
                }

                // A stored value of 0 counts as unset and leaves the field empty, so the hint
                // shows.
                if(userDefaults != null && userDefaults.getMaxNumberOfRowReturned() != 0){
                    maxRowsInput.setText(String.valueOf(userDefaults.getMaxNumberOfRowReturned()));
                }

                // The checkbox reflects the locally saved flag, not the server's state.
                pushCheckbox.setChecked(NotificationHelper.isPushEnabled(context));
            }
        }
    }

    /**
     * Registers the push token with the server; started when the user turns push on and a token
     * exists.
     */
    class EnablePushTask extends AsyncTask<Void,Void,Boolean> {

        Boolean success = true;
        TopMediaClient api = null;
        ServiceResult<Boolean> result;
        String pushToken = "";

        public EnablePushTask(String pushToken){
            super();
            this.pushToken = pushToken;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            api = new TopMediaClient(context);
            result = new ServiceResult<>();
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try{
                // The outcome of the call is reported through result; success here only means that
                // no exception was thrown.
                api.registerPushDevice(pushToken, result);
            }
            catch(Exception e){
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean value) {
            onPushResult(value);
        }

        protected void onPushResult(Boolean success){

            loadingView.setVisibility(View.GONE);

            // A thrown exception turns push back off and shows an error; a failure reported
            // through result is shown as well.
            if(!success) {
                NotificationHelper.setPushEnabled(context, false);
                pushCheckbox.setChecked(false);
                SurferUtils.showErrorDialog(context, "Ops, something went wrong.");
            }
            else if(result.isFailed())
                SurferUtils.showErrorDialog(context, result.getError());
        }
    }

    /**
     * Unregisters the push token; the local flag and checkbox are already off, and a thrown
     * exception leaves them off without showing an error.
     */
    class DisablePushTask extends AsyncTask<Void,Void,Boolean> {

        Boolean success = true;
        TopMediaClient api = null;
        ServiceResult<Boolean> result;
        String pushToken = "";

        public DisablePushTask(String pushToken){
            super();
            this.pushToken = pushToken;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            api = new TopMediaClient(context);
            result = new ServiceResult<>();
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try{
                api.unregisterPushDevice(pushToken, result);
            }
            catch(Exception e){
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean value) {
            onPushResult(value);
        }

        protected void onPushResult(Boolean success){

            loadingView.setVisibility(View.GONE);

            // Only a failure reported through result is shown; an exception ends silently.
            if(success && result.isFailed())
                SurferUtils.showErrorDialog(context, result.getError());
        }
    }
}
