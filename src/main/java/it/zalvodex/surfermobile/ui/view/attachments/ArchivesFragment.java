/*
 * Lets the user pick an archive on a server and stores that pick as the current default.
 * newInstance sets the server and context fields. onCreateView wires a list to an adapter and
 * starts LoadArchivesTask, which fetches the archives from the server URL in the background and
 * fills the adapter on the main thread. Tapping a row saves the archive and the server into the
 * session's user defaults, then asks the activity to reset its fragments. The server is saved
 * under the "server" key and restored from it when the fragment is re-created.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.framework.storage.SessionManager;
import it.zalvodex.surfermobile.model.Archive;
import it.zalvodex.surfermobile.model.Server;
import it.zalvodex.surfermobile.model.UserDefaults;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.adapter.ArchiveAdapter;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;

import java.util.List;

public class ArchivesFragment extends OfflineSignFragment implements AdapterView.OnItemClickListener
{

    /**
     * Title and menu state go to the action bar before the fragment is attached. Server and
     * context are plain fields, so only onSaveInstanceState carries the server across a
     * re-creation.
     */
    public static ArchivesFragment newInstance(Context context, Server server)
    {
        ArchivesFragment fragment = new ArchivesFragment();
        fragment.getActionBar().setTitle(context.getString(R.string.archive_title));
        fragment.getActionBar().setMenuState(0);
        fragment.server = server;
        fragment.context = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.database, null);

        if (context == null)
        {
            context = getActivity();
        }
        // The server lives in a field, so a fragment the system re-creates takes it from its saved
        // state.
        if (server == null && savedInstanceState != null)
        {
            server = (Server) savedInstanceState.getSerializable("server");
        }

        activity = (BaseActivity) getActivity();
        setupActionBar();

        sessionManager = SessionManager.getInstance(getActivity());

        archiveList = (ListView) view.findViewById(R.id.list);
        archiveAdapter = new ArchiveAdapter(context);
        archiveList.setAdapter(archiveAdapter);
        archiveList.setOnItemClickListener(this);

        // The parameter named container shadows the field, so this. is needed to reach the no-data
        // layout, which failures and empty results make visible.
        this.container = (RelativeLayout) view.findViewById(R.id.no_data_found);

        // The task reads server in onPreExecute, so server must be set by this point, either by
        // newInstance or from the saved state.
        new LoadArchivesTask().execute();

        hideDarkView(view);
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        setupActionBar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putSerializable("server", server);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        // Positions index the archives list directly, because the same list was handed to the
        // adapter in onArchivesLoaded.
        Archive archive = archives.get(i);

        UserDefaults userDefaults = sessionManager.getUserDefaults();
        // When no defaults are saved yet, a fresh object holds the first pick so it can still be
        // stored.
        if (userDefaults == null)
        {
            userDefaults = new UserDefaults();
        }
        userDefaults.setArchive(archive);
        userDefaults.setServer(server);
        sessionManager.saveUserDefaults(userDefaults);

        activity.resetFragments();
    }

    BaseActivity activity;
    Context context;
    Server server;
    List<Archive> archives;
    ListView archiveList;
    ArchiveAdapter archiveAdapter;
    SessionManager sessionManager;
    /**
     * Filled by LoadArchivesTask off the main thread and passed to the adapter together with the
     * list; onItemClick reads its own copy from the session instead.
     */
    UserDefaults userDefaults;

    class LoadArchivesTask extends AsyncTask<Void, Void, Boolean>
    {
        Boolean success = true;
        TopMediaClient service = null;
        ServiceResult<List<Archive>> result;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            service = new TopMediaClient(server.getUrl());
            result = new ServiceResult<>();
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            try
            {
                userDefaults = sessionManager.getUserDefaults();
                service.getArchives(result);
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
            onArchivesLoaded(success);
        }

        protected void onArchivesLoaded(Boolean success)
        {
            // A thrown exception leaves success false and nothing is shown. A reported failure
            // shows the error and the no-data layout. A null or empty list also shows the no-data
            // layout.
            if (success)
            {
                if (result.isFailed())
                {
                    SurferUtils.showErrorDialog(context, result.getError());
                    container.setVisibility(View.VISIBLE);
                } else
                {
                    archives = result.getValue();
                    if (archives != null && archives.size() > 0)
                    {
                        archiveAdapter.setDefaults(userDefaults);
                        archiveAdapter.setArchives(archives);
                    } else
                    {
                        container.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

}
