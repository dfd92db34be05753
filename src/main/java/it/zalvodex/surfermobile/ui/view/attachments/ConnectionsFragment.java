/*
 * Lists the saved user connections and logs in to one of them, then downloads the server's
 * document types and data lists before opening the first-level screen. onCreateView reads the
 * license, and then startLoading either looks up the connection named by a push target or loads
 * the whole list. With autoOpen, a sole connection, or a matched target, opens a password dialog.
 * The entered password waits in pendingConnection and pendingPassword until the storage-write
 * permission is held, and then LoginTask runs. After a good login, two download tasks each raise
 * loadStep, and the second one to finish moves on.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnedor.android.namirialfea.license.License;
import com.dalnedor.android.namirialfea.license.LicenseData;

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.framework.api.model.LoginRequest;
import it.zalvodex.surfermobile.framework.notifications.PushNotificationData;
import it.zalvodex.surfermobile.framework.storage.DocumentService;
import it.zalvodex.surfermobile.framework.storage.SessionManager;
import it.zalvodex.surfermobile.model.DataList;
import it.zalvodex.surfermobile.model.DcmtTypeLightDescriptor;
import it.zalvodex.surfermobile.model.Login;
import it.zalvodex.surfermobile.model.UserConnection;
import it.zalvodex.surfermobile.model.UserDefaults;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.adapter.UserConnectionAdapter;
import it.zalvodex.surfermobile.ui.util.ConnectionsChangedEvent;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;
import it.zalvodex.surfermobile.ui.view.activity.FirstLevelActivity;
import it.zalvodex.surfermobile.ui.widget.ConnectionOptionsDialog;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ConnectionsFragment extends OfflineSignFragment implements UserConnectionAdapter.UserConnectionListener
{
	/**
	 * The context and push target are kept in plain fields, not in arguments, so they are lost if
	 * the system re-creates the fragment; onCreateView then falls back to the activity.
	 */
	public static ConnectionsFragment newInstance(Context context, PushNotificationData connectionTarget)
	{
		ConnectionsFragment fragment = new ConnectionsFragment();
		fragment.getActionBar().setTitle(context.getString(R.string.connections));
		fragment.getActionBar().setMenuState(0);
		fragment.context = context;
		fragment.connectionTarget = connectionTarget;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_connections, container, false);

		// The context stays null when the system re-creates the fragment without newInstance; the
		// activity stands in, so dialogs and activity starts still work.
		if(context == null)
		{
			context = getActivity();
		}

		activity = (BaseActivity) getActivity();
		setupActionBar();

		sessionManager = SessionManager.getInstance(getActivity());
		database = DocumentService.getInstance(getActivity());

		loadingLayout = (RelativeLayout) view.findViewById(R.id.loading);
		titleView = (TextView) view.findViewById(R.id.txtTitle);
		connectionsList = (ListView) view.findViewById(R.id.connections_lv);

		connectionsAdapter = new UserConnectionAdapter(context, this);
		connectionsList.setAdapter(connectionsAdapter);

		languageButton = (Button) view.findViewById(R.id.btnLanguage);
		languageButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activity.reshowFragment(LanguagePickerFragment.newInstance(context));
			}
		});
		addConnectionButton = (Button) view.findViewById(R.id.btnAddConnection);
		addConnectionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				openConnection(null);
			}
		});

		// startLoading runs once the license read ends, whatever the license data holds, even when
		// it is null.
		License liceneseManager = License.getInstance(context);
		liceneseManager.getLicenseData(new License.OnReadLicenseEndListener()
		{
			@Override
			public void onEnd(LicenseData licenseData)
			{
				if(licenseData != null)
				{
					boolean isEmpty = licenseData.isEmpty();
					licenseData.isDemo();
					licenseData.isFrozen();
					licenseData.isExpired();

					if(isEmpty == false)
					{
						licenseData.getExpireDate();
					}
				}

				ConnectionsFragment.this.startLoading();
			}
		});

		View btnOffline = view.findViewById(R.id.btnOffline);
		btnOffline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				activity.reshowFragment(OfflineDocsFragment.newInstance(context, OfflineDocsFragment.Mode.CONNECTION));
			}
		});


		return view;
	}

	/**
	 * The target's user name and archive id select the stored connection; LoadConnectionTask falls
	 * back to the full list when nothing matches.
	 */
	private void startLoading()
	{
		if(connectionTarget != null)
		{
			new LoadConnectionTask(connectionTarget.userName, connectionTarget.archiveId).execute();
		}
		else
		{
			loadConnections(true);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		setupActionBar();
		// Because the fragment registers here and unregisters in onPause, the onEvent handlers run
		// only while the fragment is resumed.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		EventBus.getDefault().unregister(this);
	}

	/**
	 * On return the list is read again, and a sole connection prompts for its password at once.
	 */
	@Override
	public void onReturnedTo()
	{
		loadConnections(true);
	}



	/**
	 * Used for authentication failures. The dialog can't be cancelled, and OK reopens the
	 * connection editor for the connection that failed.
	 */
	public void showErrorDialog(Context context, String alertMessage, final UserConnection connection)
	{
		if(alertMessage != null)
		{
			try
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getString(R.string.attention));
				builder.setMessage(alertMessage);
				builder.setCancelable(false);

				builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						ConnectionsFragment.this.openConnection(connection);
					}
				});

				builder.create().show();
			}
			catch (Exception exception)
			{
				Log.e("Utility", "toastError", exception);
			}
		}
	}

	// Both the document types and the data lists have been saved
	private void checkLoadFinished()
	{
		// Each download task adds one to loadStep on success, so the value 2 is reached only when
		// both have succeeded, in either order. If one fails, the count stays below 2 and this
		// screen stays.
		if(loadStep == 2)
		{
			openFirstLevel();
		}
	}

	/**
	 * The icon opens the editor for the connection on that row, while the name starts the password
	 * dialog for it.
	 */
	@Override
	public void onIconClick(int position)
	{
		UserConnection connection = connectionsAdapter.getConnection(position);
		openConnection(connection);
	}

	@Override
	public void onNameClick(int position)
	{
		UserConnection connection = connectionsAdapter.getConnection(position);
		showConnectionOptions(connection, false);
	}

	/**
	 * Re-reads every label text from the context's resources and re-applies the toolbar, so the
	 * shown strings match the current resources after going back.
	 */
	public void onEvent(BaseActivity.BackNavigationEvent event)
	{
		getActionBar().setTitle(context.getString(R.string.connections));
		activity.applyToolbarConfig(getActionBar());
		titleView.setText(context.getString(R.string.connections_title));
		languageButton.setText(context.getString(R.string.language));
		addConnectionButton.setText(context.getString(R.string.connections_add));
		((Button) getView().findViewById(R.id.btnOffline)).setText(context.getString(R.string.connections_offline));
	}

	/**
	 * A change to the stored connections reloads the list with autoOpen, so a sole remaining
	 * connection prompts at once.
	 */
	public void onEvent(ConnectionsChangedEvent event)
	{
		loadConnections(true);
	}

	private void loadConnections(boolean autoOpen)
	{
		new LoadConnectionsTask(autoOpen).execute();
	}

	private void hideConnections()
	{
		connectionsList.setVisibility(View.INVISIBLE);
	}

	private void showConnections(List<UserConnection> connections)
	{
		connectionsList.setVisibility(View.VISIBLE);
		connectionsAdapter.setConnections(connections);
	}

	/**
	 * A null connection opens the editor empty, which is how the add button creates a new
	 * connection.
	 */
	private void openConnection(UserConnection connection)
	{
		activity.reshowFragment(ConnectionEditorFragment.newInstance(context, connection));
	}

	/**
	 * The push target is handed on to the next activity. The host activity is finished, so going
	 * back does not return to this list.
	 */
	private void openFirstLevel()
	{
		Intent intent = FirstLevelActivity.newIntent(context, connectionTarget);
		context.startActivity(intent);
		activity.finish();
	}

	/**
	 * The dialog is built only while an activity is attached. Every caller shown passes false for
	 * autoOpen, so cancelling reloads the list without prompting again and clears the push target
	 * so it is not looked up again.
	 */
	private void showConnectionOptions(final UserConnection connection, final boolean autoOpen)
	{
		if(getActivity() != null)
		{
			ConnectionOptionsDialog dialog = new ConnectionOptionsDialog(getActivity(), connection.name, new ConnectionOptionsDialog.ConnectionOptionsListener()
			{
				@Override
				public void onPasswordEntered(String password)
				{
					// The choice is parked in fields because the permission flow may re-enter
					// requestWriteExternalStorage later through its annotation.
					pendingConnection = connection;
					pendingPassword = password;
					requestWriteExternalStorage();
				}

				@Override
				public void onCancel()
				{
					connectionTarget = null;
					loadConnections(autoOpen);
				}
			});
			dialog.show();
		}
	}




	/**
	 * EasyPermissions calls this method again once request code 19009 is granted, so the
	 * annotation and the request must use the same code. The pending fields carry the login
	 * details across that round trip.
	 */
	@AfterPermissionGranted(19009)
	private void requestWriteExternalStorage()
	{
		final String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
		if(EasyPermissions.hasPermissions(context, permissions))
		{
			new LoginTask(pendingConnection, pendingPassword).execute();
			// The task already holds its own references, so the fields are cleared once it is
			// built.
			pendingConnection = null;
			pendingPassword = null;
		}
		else
		{
			EasyPermissions.requestPermissions(this, getString(R.string.write_ext_storage_rationale), 19009, permissions);
		}
	}

	BaseActivity activity;
	PushNotificationData connectionTarget;
	Context context;
	SessionManager sessionManager;
	DocumentService database;
	RelativeLayout loadingLayout;
	TextView titleView;
	ListView connectionsList;
	UserConnectionAdapter connectionsAdapter;
	Button languageButton;
	Button addConnectionButton;
	UserConnection pendingConnection;
	String pendingPassword;
	/**
	 * Counts the finished downloads after a login: 0 after onLoginResult resets it, and 2 once
	 * both have succeeded.
	 */
	int loadStep = 0;

	class LoadConnectionsTask extends AsyncTask<Void, Void, Boolean>
	{
		Boolean success = true;
		List<UserConnection> connections;
		boolean autoOpen;

		public LoadConnectionsTask(boolean autoOpen)
		{
			this.autoOpen = autoOpen;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{
				connections = sessionManager.getUserConnections();
			}
			catch (Exception e)
			{
				success = false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			onConnectionsFetched(success);
		}

		protected void onConnectionsFetched(Boolean success)
		{
			if(success)
			{
				// An empty list or a read error hides the list view. With exactly one connection
				// and autoOpen, the password dialog opens at once.
				if(connections.isEmpty() == false)
				{
					showConnections(connections);
					if(connections.size() == 1 && autoOpen)
					{
						showConnectionOptions(connections.get(0), false);
					}
				}
				else
				{
					hideConnections();
				}
			}
			else
			{
				hideConnections();
			}
		}
	}

	class LoadConnectionTask extends AsyncTask<Void, Void, Boolean>
	{
		Boolean success = true;
		UserConnection connection;
		String userName;
		String serverUrl;

		public LoadConnectionTask(String userNameParam, String serverUrlParam)
		{
			userName = userNameParam;
			serverUrl = serverUrlParam;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{
				connection = sessionManager.getUserConnection(userName, serverUrl);
			}
			catch (Exception e)
			{
				success = false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			onConnectionFetched(success);
		}

		protected void onConnectionFetched(Boolean success)
		{
			// Both a missing match and a failed lookup fall back to the full list with autoOpen.
			if(success)
			{
				if(connection != null)
				{
					showConnectionOptions(connection, false);
				}
				else
				{
					loadConnections(true);
				}
			}
			else
			{
				loadConnections(true);
			}
		}
	}

	class LoginTask extends AsyncTask<Void, Void, Boolean>
	{
		ServiceResult<Login> result;
		Boolean success = true;
		TopMediaClient service = null;
		/**
		 * Set only by the onFailure override below, which lets onLoginResult tell an
		 * authentication failure, answered with the retry dialog, from other failures, shown as a
		 * plain error.
		 */
		boolean authFailed = false;
		UserConnection connection;
		String password;

		public LoginTask(UserConnection connectionParam, String passwordParam)
		{
			this.connection = connectionParam;
			this.password = passwordParam;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			loadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{
				SurferUtils.clearAllTempFiles();

				UserDefaults userDefaults = sessionManager.getUserDefaults();
				if(userDefaults == null)
				{
					userDefaults = new UserDefaults();
				}

				LoginRequest request = new LoginRequest();
				request.setAppModuleId(8);
				request.setUserName(connection.username);
				request.setPassword(password);
				request.setArchiveId(connection.archiveId);
				request.setSessionId("");
				request.setDomain(connection.domain);
				// An empty or null domain selects one authentication mode and any other domain
				// selects the other; the domain is sent in both cases.
				if(TextUtils.isEmpty(connection.domain))
				{
					request.setAuthenticationMode(10);
				}
				else
				{
					request.setAuthenticationMode(3);
				}

				// A missing language falls back to the device default and is saved with the
				// defaults, so the culture id can be read from it on the next line.
				if(userDefaults.getLanguage() == null)
				{
					userDefaults.setLanguage(SurferUtils.getDefaultLanguage(context));
				}
				request.setCultureId(userDefaults.getLanguage().key);

				// The server is stored in the defaults before the login call and stays stored even
				// if the login then fails.
				userDefaults.setServer(connection.server);
				sessionManager.saveUserDefaults(userDefaults);

				service = new TopMediaClient(context);
				result = new ServiceResult<Login>()
				{
					@Override
					public void onFailure(String error)
					{
						super.onFailure(error);
						authFailed = true;
					}
				};
				service.login(request, result);
			}
			catch (Exception e)
			{
				success = false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			onLoginResult(success);
		}

		/**
		 * On success the login is saved and both downloads start, counted again from 0 in loadStep.
		 */
		protected void onLoginResult(Boolean success)
		{
			if(success)
			{
				if(!result.isFailed())
				{
					database.saveLogin(result.getValue());
					SurferUtils.clearTempDirectory();
					loadStep = 0;
					new LoadDcmtTypesTask().execute();
					new LoadDataListTask().execute();
				}
				else
				{
					loadingLayout.setVisibility(View.GONE);
					SurferUtils.logDebug("login somethingWentWrong");
					if(authFailed)
					{
						showErrorDialog(context, getString(R.string.authentication_failed), connection);
					}
					else
					{
						// The empty-string prefix turns a null error into the text null instead of
						// passing null.
						SurferUtils.showErrorDialog(context, "" + result.getError());
					}
				}
			}
			else
			{
				loadingLayout.setVisibility(View.GONE);
				SurferUtils.showErrorDialog(context, "OPS! Something went wrong.");
			}
		}
	}

	class LoadDcmtTypesTask extends AsyncTask<Void, Void, Boolean>
	{
		Boolean success = true;
		TopMediaClient service = null;
		ServiceResult<List<DcmtTypeLightDescriptor>> result;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			SurferUtils.logDebug("prima di lanciare GetDcmtTypeTask (Step 1)");
			service = new TopMediaClient(context);
			result = new ServiceResult<>();
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{
				SurferUtils.logPerformance("Lancio il download dei DcmntTypes");
				service.getDcmtTypes(result);

				// Only a good result is saved to the database; a reported failure is left for
				// onDcmtTypesLoaded to show.
				if(!result.isFailed())
				{
					SurferUtils.logPerformance("json scaricato inizio salvataggio GetDcmtTypeTask in DB");
					database.saveDcmtTypes(result.getValue());
					SurferUtils.logPerformance("fine salvo GetDcmtTypeTask in DB");
				}
			}
			catch (Exception e)
			{
				success = false;
				SurferUtils.logDebug("errore su GetDcmtTypeTask: " + e.getLocalizedMessage());
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			onDcmtTypesLoaded(success);
		}

		/**
		 * When an exception occurs, success is false: the loading overlay goes and the error is
		 * shown, as for a failed login.
		 */
		protected void onDcmtTypesLoaded(Boolean success)
		{
			SurferUtils.logDebug("GetDcmtTypeTask termianto (Step 1)");
			if(success)
			{
				// A reported failure hides the overlay and ends the sequence here, because
				// loadStep is not raised and the count can no longer reach 2.
				if(result.isFailed())
				{
					loadingLayout.setVisibility(View.GONE);
					SurferUtils.showErrorDialog(context, result.getError());
				}
				else
				{
					loadStep++;
					checkLoadFinished();
				}
			}
			else
			{
				loadingLayout.setVisibility(View.GONE);
				SurferUtils.showErrorDialog(context, "OPS! Something went wrong.");
			}
		}
	}

	class LoadDataListTask extends AsyncTask<Void, Void, Boolean>
	{
		Boolean success = true;
		TopMediaClient service = null;
		ServiceResult<List<DataList>> result;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			SurferUtils.logDebug("prima di lanciare GetDataListTask (Step 2)");
			service = new TopMediaClient(context);
			result = new ServiceResult<>();
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{
				service.getDataLists(result);

				// As with the document types, only a good result is written, and the failure case
				// is handled in onDataListLoaded.
				if(!result.isFailed())
				{
					SurferUtils.logDebug("inizio salvo GetDataListTask in DB (Step 2)");
					database.saveDataLists(result.getValue());
					SurferUtils.logDebug("fine salvo GetDataListTask in DB (Step 2)");
				}
			}
			catch (Exception e)
			{
				SurferUtils.logDebug("errore su get GetDataListTask: " + e.getLocalizedMessage());
				success = false;
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			onDataListLoaded(success);
		}

		/**
		 * As with the document types, a thrown exception hides the overlay and shows the error,
		 * leaving loadStep unchanged.
		 */
		protected void onDataListLoaded(Boolean success)
		{
			SurferUtils.logDebug("get GetDataListTask terminato (Step 2)");
			if(success)
			{
				if(result.isFailed())
				{
					loadingLayout.setVisibility(View.GONE);
					SurferUtils.showErrorDialog(context, result.getError());
				}
				else
				{
					loadStep++;
					checkLoadFinished();
				}
			}
			else
			{
				loadingLayout.setVisibility(View.GONE);
				SurferUtils.showErrorDialog(context, "OPS! Something went wrong.");
			}
		}
	}
}
