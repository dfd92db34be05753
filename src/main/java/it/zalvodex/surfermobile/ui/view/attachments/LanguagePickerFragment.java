/*
 * Lists the languages available to the app and applies the one tapped. LoadLanguagesTask reads the
 * saved user defaults and the language list on a worker thread, then fills the adapter or shows
 * the empty view when none load. A tap saves the language in the user defaults through
 * SessionManager, switches the default Locale and the context's resource configuration to the
 * language's short code, and pops back with an event.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.storage.SessionManager;
import it.zalvodex.surfermobile.model.SmLanguage;
import it.zalvodex.surfermobile.model.UserDefaults;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.adapter.LanguageListAdapter;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguagePickerFragment extends OfflineSignFragment implements AdapterView.OnItemClickListener {

	BaseActivity activity;
	Context context;
	
	ListView languageList;
	
	/**
	 * Filled by the task and handed to the adapter as is, so a tapped position indexes this same
	 * list.
	 */
	List<SmLanguage> languages;
	UserDefaults defaults;
	LanguageListAdapter adapter;
	
	SessionManager settingsService;
	
	public static LanguagePickerFragment newInstance(Context context) {
		LanguagePickerFragment fragment = new LanguagePickerFragment();
		
		fragment.getActionBar().setTitle(context.getString(R.string.archive_language));
		fragment.getActionBar().setMenuState(0);
		
		fragment.context = context;
		
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.database, null);
		
		if (context == null)
			context = getActivity().getApplicationContext();
		this.activity = (BaseActivity) getActivity();
		
		setupActionBar();
		
		settingsService = SessionManager.getInstance(getActivity());
		
		languageList = (ListView) v.findViewById(R.id.list);
		
		adapter = new LanguageListAdapter(this.context);
		languageList.setAdapter(adapter);
		languageList.setOnItemClickListener(this);
		
		this.container = (RelativeLayout)v.findViewById(R.id.no_data_found);
		
		new LoadLanguagesTask().execute(new Void[0]);
		
		hideDarkView(v);
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setupActionBar();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// imposto lo stato nella sessione
		SmLanguage language = languages.get(position);
		
		UserDefaults defaults = this.defaults;
		// If no defaults were loaded, a new UserDefaults is created so the choice is still saved.
		if (defaults == null) {
			defaults = new UserDefaults();
		}
		defaults.setLanguage(language);
		settingsService.saveUserDefaults(defaults);
		
		// imposto la lingua nel contesto
		Configuration config = context.getResources().getConfiguration();
        // valueShort serves as the language code, for example "it" gives an Italian locale.
        Locale locale = new Locale(language.valueShort);
        Locale.setDefault(locale);
        config.locale = locale;
        // Only this context's resources are updated, along with the JVM-wide default locale set
        // above.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		
		// torno indietro alla prossima maschera
		activity.popFragmentWithEvent();
	}
	
	class LoadLanguagesTask extends AsyncTask {
		Boolean success = true;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Reset to an empty list before loading, replacing any earlier result.
			languages = new ArrayList<SmLanguage>();
		}
		
		@Override
		protected Object doInBackground(Object[] params) {
			return loadData((Void[]) params);
		}
		
		protected Boolean loadData(Void... params) {
			try {
				// Both reads happen off the main thread. An exception in either leaves success
				// false.
				defaults = settingsService.getUserDefaults();
				languages = SurferUtils.loadLanguages(context);
			} catch(Exception ex) {
				success = false;
			}
			
			return success;
		}
		
		@Override
		protected void onPostExecute(Object mSuccess) {
			handleResult((Boolean) mSuccess);
		}
		
		protected void handleResult(Boolean mSuccess) {
			// On failure nothing in the UI changes: neither the list nor the empty view is shown.
			if (mSuccess) {
				if (languages != null && languages.size() > 0) {
					adapter.setLanguages(languages);
				} else {
					container.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
}
