/*
 * Lists the servers stored by SessionManager and lets the user add, pick and delete them.
 * LoadServersTask reads the servers and user defaults into fields, then fills ServerAdapter or
 * shows the no-data container. EventBus events, received only between onResume and onPause, drive
 * two flows. Adding opens a dialog whose AddServerTask checks for duplicates and pings the URL
 * before saving. Deleting enables selection (menu state 2); on confirm, DeleteServersTask removes
 * the servers and animates the rows out, and DismissCallback then refreshes the adapter. Tapping a
 * server outside selection mode makes it current and opens its archives only if canViewArchives
 * allows it.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.nhaarman.listviewanimations.itemmanipulation.AnimateDismissAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.framework.storage.SessionManager;
import it.zalvodex.surfermobile.model.Server;
import it.zalvodex.surfermobile.model.UserDefaults;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.adapter.ServerAdapter;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;

import java.util.List;

public class ServerListFragment extends OfflineSignFragment implements AdapterView.OnItemClickListener {
    /**
     * The list shows dismissAdapter, which wraps adapter; data changes go to adapter, while row
     * removal animations go through the wrapper.
     */
    ListView listView;
    ServerAdapter adapter;
    AnimateDismissAdapter dismissAdapter;
    SessionManager serverManager;
    /**
     * Written by LoadServersTask and DeleteServersTask on background threads and read on the UI
     * thread by onItemClick and DismissCallback.
     */
    List<Server> servers;
    UserDefaults userDefaults;
    /**
     * Filled by the add dialog and read by AddServerTask, which has no fields of its own for them.
     */
    String newServerUrl = "";
    String newServerName = "";
    Context context;
    BaseActivity activity;

    /**
     * Menu state 1 is the normal list mode; state 2 is used while selecting servers for deletion.
     */
    public static ServerListFragment newInstance(Context ctx) {

        ServerListFragment f = new ServerListFragment();
        f.getActionBar().setTitle(ctx.getString(R.string.server_title));
        f.getActionBar().setMenuState(1);
        f.context = ctx;

        return f;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View current = inflater.inflate(R.layout.server, container, false);

            // If the fragment was not built through newInstance, the hosting activity is used
            // instead.
            if(context == null) context = getActivity();
            // Kept so that SelectServerTask can replace the screen with an ArchivesFragment.
            activity = (BaseActivity) getActivity();
            setupActionBar();
            
            
            serverManager = SessionManager.getInstance(this.getActivity());
            listView = (ListView) current.findViewById(R.id.list);
            adapter = new ServerAdapter(context);
            
            dismissAdapter = new AnimateDismissAdapter(adapter, new DismissCallback());
            
            dismissAdapter.setAbsListView(listView);
            listView.setAdapter(dismissAdapter);
            listView.setOnItemClickListener(this);
            // The inherited container field is used here as the "no data found" view that both the
            // load and the dismiss code toggle.
            this.container = (RelativeLayout) current.findViewById(R.id.no_data_found);
            new LoadServersTask().execute();
            
            hideDarkView(current);

            return current;

    }
    
    @Override
    public void onResume() {
    	
    	super.onResume();
    	
        setupActionBar();
        // Registering on resume and unregistering on pause limits event delivery to while the
        // fragment is resumed.
        EventBus.getDefault().register(this);

    }

    
    @Override
    public void onPause() {
    	
    	super.onPause();
    	EventBus.getDefault().unregister(this);
    	
    }
    
    
    @SuppressWarnings("unused")
	public void onEvent(BaseActivity.ServerAddEvent event) {

        // Builds the add-server dialog; it is not cancelable, so only OK or Cancel closes it.
        final View customView = LayoutInflater.from(context).inflate(R.layout.add_server, null);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(customView);

        final EditText serverUrlField = (EditText) customView.findViewById(R.id.txtServer);
        final EditText serverNameField = (EditText) customView.findViewById(R.id.txtServerName);

        dialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {

            	SurferUtils.hideKeyboard(serverUrlField, context);
            	
                newServerUrl = serverUrlField.getText().toString().trim();
                newServerName = serverNameField.getText().toString().trim();
                
                // An empty or blank URL is ignored silently, and the dialog still closes.
                if(TextUtils.isEmpty(newServerUrl)) return;

                if(!newServerUrl.startsWith("http")) newServerUrl = "http://" + newServerUrl;
                
				new AddServerTask().execute();

            }

        })
        .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            	SurferUtils.hideKeyboard(serverUrlField, context);
                dialog.cancel();
            }

        });

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setTitle(context.getString(R.string.add_a_server));
        // Clearing these flags and requesting a visible soft input lets the text fields receive
        // the keyboard as soon as the dialog appears.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();

    }
	
    
    // Switch the list to selection mode
    @SuppressWarnings("unused")
	public void onEvent(BaseActivity.ServerDeleteEvent event) {
		
		if(servers != null && servers.size() > 0) {
			
			adapter.enableSelection();
			getActionBar().setMenuState(2);
			setupActionBar();
			
		}
		
	}
    
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	
        // The position indexes servers directly, because the adapter was filled from this same
        // list.
        Server server = servers.get(position);
        
        if(adapter.isSelectionEnabled()) {
        	
        	// A tap toggles the server's membership in the selection.
        	if(adapter.getSelectedServers().contains(server)) {
        		
        		adapter.deselectServer(server, position);
        		
        	}
        	else {
        		
        		adapter.selectServer(server, position);
        		
        	}
        	
            adapter.notifyDataSetChanged();
            
        }
        else {
        	
            // Outside selection mode, a tap makes this server the current one.
            new SelectServerTask(server).execute();
            
        }
        
    }
    
    
	@SuppressWarnings("unused")
	public void onEvent(BaseActivity.ServerDeleteAction action) {
		
		switch(action.choice) {
		
			case CONFIRM:
				
				new DeleteServersTask().execute();
				
				break;
				
			case CANCEL:
				
				adapter.clearSelection();
				
				break;
				
			default:
				
				break;
		
		}
		
		// The menu returns to state 1 straight away; DeleteServersTask sets it again when it
		// finishes.
		getActionBar().setMenuState(1);
		setupActionBar();
		
	}
    
    
    /**
     * onPreExecute saves the new server and clears the archive on the UI thread, before the
     * network check. The saved defaults therefore already point at the new server while
     * canViewArchives runs.
     */
    class SelectServerTask extends AsyncTask<Void, Void, Boolean> {

		Server server;
    	Boolean success = true;
        TopMediaClient connector = null;
        ServiceResult<Boolean> result;
		
        public SelectServerTask(Server server) {
			
			super();
			
			this.server = server;
			
		}
		
		@Override
        protected void onPreExecute() {

            super.onPreExecute();

            UserDefaults defaults = serverManager.getUserDefaults();
            // A missing defaults record is replaced by a fresh one, so the first selection can
            // still be saved.
            if(defaults == null) defaults = new UserDefaults();
            defaults.setArchive(null);
            defaults.setServer(server);
            serverManager.saveUserDefaults(defaults);
    		
    		connector = new TopMediaClient(context);
            result = new ServiceResult<Boolean>();
            
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
            	
            	connector.canViewArchives(result);
            	

            } catch (Exception e) { success = false; }

            return success;

        }

        @Override
        protected void onPostExecute(Boolean selected) {
        	
        	if(selected) {
        		
	            if (result.isFailed()) SurferUtils.showErrorDialog(context, result.getError());
	            else {
	            	
	            	// A null value counts as not authorized, as does false.
	            	boolean authorized = false;
	            	Boolean cava = result.getValue();
	            	if(cava != null) authorized = cava.booleanValue();
	            	
	            	SurferUtils.setArchiveVisible(context, authorized);
	            	// When authorized, the archives for this server are shown; otherwise the
	            	// fragment is popped, returning to the previous screen.
	            	if(authorized) activity.reshowFragment(ArchivesFragment.newInstance(context, server));
	            	else ((BaseActivity) getActivity()).popFragment();

	            }
        		
        	}
        	
        }

    }
    

    /**
     * Reads storage off the UI thread into the shared fields, and onPostExecute applies them on
     * the UI thread. If an exception is thrown, nothing on screen changes.
     */
    class LoadServersTask extends AsyncTask<Void, Void, Boolean> {

        Boolean success = true;

        @Override
        protected Boolean doInBackground(Void... params) {

            try {

            	userDefaults = serverManager.getUserDefaults();
                servers = serverManager.getServers();
                
            } catch (Exception e) { success = false; }

        	return success;

        }

        @Override
        protected void onPostExecute(Boolean loaded) {

        	if(loaded) {

        		// A null or empty list shows the no-data view and leaves the adapter untouched.
        		if ((servers != null) && servers.size() > 0) {

        			container.setVisibility(View.GONE);
        			adapter.setUserDefaults(userDefaults);
        			adapter.setServers(servers);

        		} else container.setVisibility(View.VISIBLE);

        	}

        }

    }
    
    
    class DeleteServersTask extends AsyncTask<Void, Void, Boolean> {

		Boolean success = true;

        @Override
        protected Boolean doInBackground(Void... params) {

            try {

            	// The selection is read from the adapter on the background thread; the servers
            	// list is then re-read from storage so it reflects the removal.
            	serverManager.removeServers(adapter.getSelectedServers());
            	servers = serverManager.getServers();
            	
            } catch (Exception e) { success = false; }


        	return success;

        }

        @Override
        protected void onPostExecute(Boolean deleted) {
        	
        	if (deleted) {

        		Log.d("LVA", "positions: " + adapter.getSelectedPositions());
        		// Animates the selected rows out; the adapter receives the updated list only
        		// afterwards, in DismissCallback.
        		dismissAdapter.animateDismiss(adapter.getSelectedPositions());
        		getActionBar().setMenuState(1);
        		setupActionBar();
        		
        	}

        }

    }
 
    
    private class DismissCallback implements OnDismissCallback {

        @Override
        public void onDismiss(final AbsListView listView, final int[] reverseSortedPositions) {
        	
        	// After the animation, the adapter receives the post-delete list, and an empty result
        	// shows the no-data view.
        	if(servers != null) adapter.setServers(servers);
        	if(servers == null || servers.size() == 0) container.setVisibility(View.VISIBLE);
        	
        }

    }
    
    
    /**
     * Has three outcomes: a duplicate URL, a server that answers ping and is saved, or a failure.
     * If an exception is thrown, success is false and no message is shown.
     */
    class AddServerTask extends AsyncTask<Void, Void, Boolean> {

	    Boolean success = true;
	    boolean isNewServer = false;
	    boolean isDuplicate = false;
		
	    @Override
	    protected Boolean doInBackground(Void... params) {

	    	try {
	        	
	    		// Duplicates are detected by the normalized URL before any network call, so a
	    		// known server is never pinged again.
	    		if(serverManager.hasServer(newServerUrl)) {
	    			
	    			isDuplicate = true;
	    			isNewServer = false;
	    			
	    		}
	    		else {
	    			
		    		TopMediaClient connector = new TopMediaClient(newServerUrl);
		    		// Only a true ping leads to saving; false falls through to the add_ko error
		    		// dialog.
		    		isNewServer = connector.ping();
	    			
	    		}
	    		
	        } catch (Exception e) { 
	        	
        		success = false;
	        	
	        }

	        return success;
	        
	    }

	    @Override
	    protected void onPostExecute(Boolean added) {
	    	
	    	if(added) {
	    		
	    		if(isNewServer) {
	    			
	    			// Saved on the UI thread, after which the URL field is reset and the list is
	    			// reloaded so the new server appears.
	    			serverManager.addServer(context, newServerUrl, newServerName);
	    			newServerUrl = "";
	    			new LoadServersTask().execute();
	    			SurferUtils.showToast(context, context.getString(R.string.msg_server_add_ok));
	    			
	    		}
	    		else if(isDuplicate) SurferUtils.showErrorDialog(context, context.getString(R.string.msg_server_duplicated));
	    		else SurferUtils.showErrorDialog(context, context.getString(R.string.msg_server_add_ko));
	    		
	    	}

	    }

	}
    
}
