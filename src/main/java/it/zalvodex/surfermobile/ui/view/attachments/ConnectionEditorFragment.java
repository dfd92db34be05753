/*
 * Edits or creates a stored user connection. newInstance sets the connection (null for a new one)
 * and the title, and onCreateView wires the buttons and fills the form from that connection. Each
 * RefreshEvent received while resumed runs LoadDefaultsTask, which asks the service whether
 * archives can be browsed and copies the stored default server and archive into the form. The
 * fields clientCanViewArchives, server and cachedArchiveId are shared between these paths and
 * decide what saveConnection writes. Saving and deleting run on background tasks that show the
 * loading view, post ConnectionsChangedEvent on success and then leave the editor through the
 * activity's back handling.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.model.Server;
import it.zalvodex.surfermobile.model.UserConnection;
import it.zalvodex.surfermobile.model.UserDefaults;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.framework.storage.SessionManager;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.util.ConnectionsChangedEvent;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;

import org.apache.commons.lang3.StringUtils;

public class ConnectionEditorFragment extends OfflineSignFragment {
	  BaseActivity activity;
	  EditText connectionNameEt;
	  EditText userNameEt;
	  EditText domainEt;
	  EditText archiveIdEt;
	  Context context;
	  Button serverButton;
	  Button saveButton;
	  Button deleteButton;
	  SessionManager repository;
	  View serverDataContainer;
	  View archiveDataContainer;
	  TextView serverText;
	  TextView archiveText;
	  RelativeLayout loadingView;
	  /**
	   * Connection being edited, or null for a new one; saveConnection writes edits into this same
	   * object, and populateFields shows the delete button only when it is non-null.
	   */
	  UserConnection connection;
	  /**
	   * These three fields decide what saveConnection saves, and populateFields and LoadDefaultsTask
	   * overwrite them.
	   */
	  boolean clientCanViewArchives = false;
	  Server server = null;
	  String cachedArchiveId = "";

	  /**
	   * Context and connection are set directly on the instance rather than through arguments, so
	   * a fragment recreated by the system starts with both null; onCreateView then falls back to
	   * the activity for the context.
	   */
	  public static ConnectionEditorFragment newInstance(Context context, UserConnection userConnection) {
		  ConnectionEditorFragment fragment = new ConnectionEditorFragment();
		  fragment.getActionBar().setMenuState(0);
		  fragment.context = context;
		  fragment.connection = userConnection;

		  if (userConnection != null) {
			  fragment.getActionBar().setTitle(context.getString(R.string.edit_connection));
		  } else {
			  fragment.getActionBar().setTitle(context.getString(R.string.new_connection));
		  }

		  return fragment;
	  }

	  @Override
	  public void onReturnedTo() {}

	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View rootView = inflater.inflate(R.layout.fragment_add_connection, null);

	    // Context is null when the fragment was not built through newInstance, so the activity is
	    // used instead.
	    if (context == null) {
	      context = getActivity();
	    }

	    // The cast requires the host activity to be a BaseActivity; the button handlers and tasks
	    // call reshowFragment, applyToolbarConfig and onBackPressed on it.
	    activity = (BaseActivity) getActivity();

	    setupActionBar();

	    // Retrieve the repository.
	    repository = SessionManager.getInstance(getActivity());

	    // Retrieve the loading view.
	    loadingView = (RelativeLayout) rootView.findViewById(R.id.loading);

	    // Setup the server button.
	    serverButton = (Button) rootView.findViewById(R.id.btnServer);
	    serverButton.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	      activity.reshowFragment(ServerListFragment.newInstance(context));
		  }
	    });

	    // Setup the save button.
	    saveButton = (Button) rootView.findViewById(R.id.btnSave);
	    saveButton.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	      saveConnection();
		  }
	    });

	    // Setup the delete button.
	    deleteButton = (Button) rootView.findViewById(R.id.btnDelete);
	    deleteButton.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	      // Deletes whatever the connection field holds when clicked; populateFields makes this
	      // button visible only for an existing connection.
	      new DeleteConnectionTask().execute();
		  }
	    });

	    connectionNameEt = (EditText) rootView.findViewById(R.id.connection_name_et);
	    userNameEt = (EditText) rootView.findViewById(R.id.user_name_et);
	    domainEt = (EditText) rootView.findViewById(R.id.domain_et);
	    archiveIdEt = (EditText) rootView.findViewById(R.id.archive_id_et);
	    serverDataContainer = rootView.findViewById(R.id.server_data_container);
	    archiveDataContainer = rootView.findViewById(R.id.archive_data_container);
	    serverText = (TextView) rootView.findViewById(R.id.server_tv);
	    archiveText = (TextView) rootView.findViewById(R.id.archive_tv);
	    loadingView = (RelativeLayout) rootView.findViewById(R.id.loading);

	    Button btnChangePassword = (Button) rootView.findViewById(R.id.btnChangePassword);
		// The change-password button is shown only when editing an existing connection, because
		// ChangePasswordFragment is handed that connection.
		if (connection != null) {
			btnChangePassword.setVisibility(View.VISIBLE);
			btnChangePassword.setOnClickListener(v -> openChangePassword(v));
		}

	    // Runs after every view lookup because populateFields writes to those views; with a null
	    // connection it clears the text fields and disables save until LoadDefaultsTask enables
	    // it.
	    populateFields(connection);

	    return rootView;
	  }

	  private void openChangePassword(View v) {
		  activity.reshowFragment(ChangePasswordFragment.newInstance(context, connection));
	  }

	  @Override
	  public void onResume() {
	    super.onResume();

	    // Subscribe to events.
	    setupActionBar();
	    // Registration lasts only from onResume to onPause, so a RefreshEvent reloads defaults
	    // only while this editor is in front.
	    EventBus.getDefault().register(this);
	  }

	  @Override
	  public void onPause() {
	    super.onPause();

	    // Unsubscribe from events.
	    EventBus.getDefault().unregister(this);
	  }

	  /**
	   * Checks name, user name and archive id in that order, stopping at the first empty one with
	   * an error dialog (domain may be empty), then fills the existing connection or builds a new
	   * one and hands it to SaveConnectionTask.
	   */
	  private void saveConnection() {
		  // Extract the edited values.
		  String connectionName = connectionNameEt.getText().toString();
		  String userName = userNameEt.getText().toString();
		  String domain = domainEt.getText().toString();
		  Server localServer = server;
		  // In browse mode the archive id text field is hidden, so the id comes from
		  // cachedArchiveId; for example, with clientCanViewArchives true and cachedArchiveId
		  // "12", any typed text is ignored and "12" is saved.
		  String archiveId = clientCanViewArchives ? cachedArchiveId : archiveIdEt.getText().toString();

		  // Validate.
		  if (StringUtils.isEmpty(connectionName)) {
			  SurferUtils.showErrorDialog(context, context.getString(R.string.error_connection_name_mandatory));
			  return;
		  }

		  if (StringUtils.isEmpty(userName)) {
			  SurferUtils.showErrorDialog(context, context.getString(R.string.error_connection_user_name_mandatory));
			  return;
		  }

		  if (StringUtils.isEmpty(archiveId)) {
			  SurferUtils.showErrorDialog(context, context.getString(R.string.error_connection_archive_id_mandatory));
			  return;
		  }

		  // Save the connection information into the db.
		  UserConnection connection;
		  // An existing connection is changed in place, so the object this fragment holds already
		  // carries the new values while the save task runs.
		  if (this.connection != null) {
			  connection = this.connection;
			  connection.name = connectionName;
			  connection.username = userName;
			  connection.domain = domain;
			  connection.clientCanViewArchives = this.clientCanViewArchives;
			  connection.server = localServer;
			  connection.archiveId = archiveId;
		  } else {
			  connection = UserConnection.newInstance(
					connectionName, userName, domain, clientCanViewArchives, localServer, archiveId);
		  }

		  new SaveConnectionTask(connection).execute();
	  }

	  //
	  // Base events.
	  //

  @SuppressWarnings("unused")
  public void onEvent(BaseActivity.RefreshEvent e) {
    // Reapplies this fragment's toolbar settings, then reloads defaults, which can overwrite
    // clientCanViewArchives, server and cachedArchiveId even when they came from the connection
    // being edited.
    activity.applyToolbarConfig(getActionBar());

	new LoadDefaultsTask().execute();
  }

  //
  // Helpers.
  //

  private void populateFields(UserConnection r) {
    // For an existing connection, its stored archive mode picks the layout. In browse mode the id
    // field is hidden, and save is enabled only if a stored archive id exists, shown read-only
    // next to the server URL. Otherwise the id stays editable and only the server URL is shown.
    if (r != null) {
	  connectionNameEt.setText(r.name);
	  userNameEt.setText(r.username);
      domainEt.setText(r.domain);
	  clientCanViewArchives = r.clientCanViewArchives;
	  server = r.server;

	  if (clientCanViewArchives) {
		archiveIdEt.setVisibility(View.GONE);

		if (!TextUtils.isEmpty(r.archiveId)) {
          cachedArchiveId = r.archiveId;
		  serverDataContainer.setVisibility(View.VISIBLE);
		  archiveDataContainer.setVisibility(View.VISIBLE);
		  serverText.setText(server.getUrl());
		  archiveText.setText(cachedArchiveId);
		  saveButton.setEnabled(true);
		} else {
		  saveButton.setEnabled(false);
		}
	  } else {
		archiveIdEt.setVisibility(View.VISIBLE);
        archiveIdEt.setText(r.archiveId);
		serverDataContainer.setVisibility(View.VISIBLE);
		archiveDataContainer.setVisibility(View.GONE);
		serverText.setText(server.getUrl());
		archiveText.setText("");
		saveButton.setEnabled(true);
	  }
	  
	  deleteButton.setVisibility(View.VISIBLE);
    } else {
	  // A new connection starts blank with save disabled; LoadDefaultsTask later decides whether
	  // save can be enabled.
	  connectionNameEt.setText("");
	  userNameEt.setText("");
	  domainEt.setText("");
	  archiveIdEt.setText("");
	  saveButton.setEnabled(false);
	}
  }

  //
  // Async tasks.
  //

  class LoadDefaultsTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Reads stored defaults in the background and, when a default server URL exists, asks
     * TopMediaClient whether archives can be viewed, with the answer placed in holder;
     * onPostExecute then updates the shared fields and the form on the UI thread.
     */
    UserDefaults defaults;
    Boolean success = true;
    TopMediaClient loader = null;
	ServiceResult<Boolean> holder = null;

	@Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      try {
        defaults = repository.getUserDefaults();

        // The archive query needs a configured server; without a default server URL, holder stays
        // null and onPostExecute takes the fallback branch.
        if (defaults != null &&
            defaults.getServer() != null &&
            !TextUtils.isEmpty(defaults.getServer().getUrl())) {
		  loader = new TopMediaClient(context);
		  holder = new ServiceResult<>();
		  loader.canViewArchives(holder);
		}
      } catch (Exception e) {
        // Any exception makes onPostExecute skip every update, leaving the form as it was.
        success = false;
      }

      return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
      if (success) {
		// A usable answer decides the mode here; a missing or failed answer falls to the branch
		// that needs both a default server and a default archive.
		if (holder != null && !holder.isFailed()) {
		  Boolean localClientCanViewArchives = holder.getValue();
          // A null answer counts as false, which selects the layout with an editable archive id.
          clientCanViewArchives = localClientCanViewArchives != null ?
			  localClientCanViewArchives.booleanValue() : false;
		  // Store locally whether we can browse archives.
		  SurferUtils.setArchiveVisible(context, clientCanViewArchives);

		  // The default server replaces any server taken from the connection being edited.
		  server = defaults.getServer();
		  if (clientCanViewArchives) {
            archiveIdEt.setVisibility(View.GONE);

		    if (defaults.getArchive() != null &&
		        !TextUtils.isEmpty(defaults.getArchive().getId())) {
              cachedArchiveId = defaults.getArchive().getId();
		      serverDataContainer.setVisibility(View.VISIBLE);
			  archiveDataContainer.setVisibility(View.VISIBLE);
			  serverText.setText(server.getUrl());
			  archiveText.setText(cachedArchiveId);
			  saveButton.setEnabled(true);
		    } else {
			  saveButton.setEnabled(false);
		    }
		  } else {
			archiveIdEt.setVisibility(View.VISIBLE);
			serverDataContainer.setVisibility(View.VISIBLE);
			archiveDataContainer.setVisibility(View.GONE);
			serverText.setText(server.getUrl());
			archiveText.setText("");
			saveButton.setEnabled(true);
		  }
		} else {
		  // Activate the save button only if the server and the archive id
    	  // are available.
		  boolean isValid = false;

		  // clientCanViewArchives is left unchanged in this branch, so saveConnection still reads
		  // the archive id from the text field unless the edited connection was already in browse
		  // mode.
		  if (defaults != null && defaults.getServer() != null &&
              defaults.getArchive() != null &&
			  !TextUtils.isEmpty(defaults.getServer().getUrl()) &&
			  !TextUtils.isEmpty(defaults.getArchive().getId())) {
		    cachedArchiveId = defaults.getArchive().getId();
		    server = defaults.getServer();

			serverDataContainer.setVisibility(View.VISIBLE);
			archiveDataContainer.setVisibility(View.VISIBLE);
			serverText.setText(server.getUrl());
			archiveText.setText(cachedArchiveId);

			isValid = true;
		  }

		  if (isValid) {
  	  	    saveButton.setEnabled(true);
		  } else {
			// When no default server and archive are found, the archive text field is hidden and
			// save stays disabled.
			archiveIdEt.setVisibility(View.GONE);
			saveButton.setEnabled(false);
		  }
		}
	  }
    }
  }

  /**
   * Stores the given connection through SessionManager off the UI thread; success posts
   * ConnectionsChangedEvent and leaves the editor, while any exception keeps the editor open with
   * an error dialog.
   */
  class SaveConnectionTask extends AsyncTask<Void, Void, Boolean> {

    UserConnection connection;
    Boolean success = true;

    public SaveConnectionTask(UserConnection r) {
      super();
      connection = r;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // The loading view covers the form while saving and is hidden again in onPostExecute
      // whatever the outcome.
      loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      try {
        repository.saveUserConnection(connection);
      } catch (Exception e) {
        success = false;
      }

      return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
      loadingView.setVisibility(View.GONE);

      if (success) {
        // Notify that the connections changed.
        EventBus.getDefault().post(new ConnectionsChangedEvent());

        // Dismiss this fragment.
        activity.onBackPressed();
      } else {
        SurferUtils.showErrorDialog(context, "OPS! Something went wrong.");
      }
    }
  }

  /**
   * Same flow as SaveConnectionTask, but removes the fragment's current connection instead of a
   * connection passed in.
   */
  class DeleteConnectionTask extends AsyncTask<Void, Void, Boolean> {

    Boolean success = true;

    public DeleteConnectionTask() {
      super();
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      try {
        repository.deleteUserConnection(connection);
      } catch (Exception e) {
        success = false;
      }

      return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
      loadingView.setVisibility(View.GONE);

      if (success) {
        // Notify that the connections changed.
        EventBus.getDefault().post(new ConnectionsChangedEvent());

        // Dismiss this fragment.
        activity.onBackPressed();
      } else {
        SurferUtils.showErrorDialog(context, "OPS! Something went wrong.");
      }
    }
  }
}
