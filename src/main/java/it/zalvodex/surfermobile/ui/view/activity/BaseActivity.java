package it.zalvodex.surfermobile.ui.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.ui.view.attachments.OfflineSignFragment;
import it.zalvodex.surfermobile.ui.widget.ActionBar;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * A custom activity with a toolbar showing in a custom container
 */

public abstract class BaseActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private static final int RC_LOCATION_PERM = 19001;
	/**
	 * Request code for the Play services resolution started in onConnectionFailed;
	 * onActivityResult matches it to retry the connection.
	 */
	private static final int REQUEST_LOCATION_ISSUE = 333;

	private FusedLocationProviderClient locationClient;
	private GoogleApiClient googleApiClient;
	/**
	 * Cached result of the last location lookup. Once it is non-null, setLocationCallback answers
	 * at once without connecting again. A failed lookup resets it to null.
	 */
	private Location lastLocation;
	private LocationCallback locationCallback;

	/**
	 * Static, so every activity built on this class shares one menu state. onPrepareOptionsMenu
	 * maps it to a menu resource: 0 is the empty menu, 1 to 18 are specific menus, and any other
	 * value falls back to the default menu.
	 */
	public static int menuState = 0;

	private TextView titleView;

	public LinearLayout toolbarContainer;
	public Toolbar toolbar;
	public View toolbarView;

	/**
	 * The fragment most recently passed to setRootFragment, pushFragment or reshowFragment.
	 */
	OfflineSignFragment currentFragment;

	boolean hasBackStack = false;
	/**
	 * Set by onBackPressed and popTwoFragments and cleared by the back stack listener. It makes the
	 * listener reapply the toolbar only for back navigation; pushes apply their own config directly.
	 */
	boolean backPressed = false;

	public interface LocationCallback {
		void onLocationReceived(Location location);
		void onLocationUnavailable();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The listener is registered before any fragment is added, so every back stack change
		// after a back press is seen.
		getSupportFragmentManager().addOnBackStackChangedListener(createBackStackListener());

		initToolbar();
		locationClient = LocationServices.getFusedLocationProviderClient(this);

	}

	/**
	 * After the user grants the permission, EasyPermissions calls this method again, so the
	 * location lookup resumes without a second call from onConnected.
	 */
	@AfterPermissionGranted(RC_LOCATION_PERM)
	private void requestUserLocation() {
		String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
		if(EasyPermissions.hasPermissions(this, permissions)) {
			if(locationClient!=null) {
				// The last known location may be null even when the task succeeds, for example
				// when no fix has been cached yet. onLocationReceived handles that case.
				Task<Location> task = locationClient.getLastLocation();
				// Passing the activity scopes the listeners to its lifecycle, so they are dropped
				// once it stops.
				task.addOnSuccessListener(this, this::onLocationReceived);
				task.addOnFailureListener(this, this::onLocationFailed);
			}
		} else {
			EasyPermissions.requestPermissions(this,
					this.getString(R.string.location_rationale),
					RC_LOCATION_PERM,
					permissions);
		}
	}

	/**
	 * Precondition: locationCallback has been set, because this is only reached from the flow
	 * started in setLocationCallback.
	 */
	private void onLocationReceived(Location location) {
		lastLocation = location;
		if (lastLocation != null)
			locationCallback.onLocationReceived(lastLocation);
		else
			locationCallback.onLocationUnavailable();
	}

	private void onLocationFailed(Exception e) {
		lastLocation = null;
		locationCallback.onLocationUnavailable();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding to EasyPermissions is what triggers the @AfterPermissionGranted rerun of
		// requestUserLocation().
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	private void initToolbar() {
		// Inflated without a parent, so the toolbar is not attached to the window here. Subclasses
		// must add toolbarView, or toolbarContainer, to their own layout.
		toolbarView = getLayoutInflater().inflate(R.layout.view_toolbar_title, null);
		toolbarContainer = (LinearLayout) toolbarView.findViewById(R.id.toolbar_container);
		toolbar = (Toolbar) toolbarView.findViewById(R.id.toolbar);

		titleView = (TextView)toolbar.findViewById(R.id.toolbar_title_tv);

		setSupportActionBar(toolbar);
	}

	public void hideToolbar() {
		toolbarView.setVisibility(View.GONE);
	}

	public void showToolbar() {
		toolbarView.setVisibility(View.VISIBLE);
	}

	public void setToolbarTitle(String title) {
		// Only the left padding is zeroed; the other three sides keep their current values.
		titleView.setPadding(0, titleView.getPaddingTop(), titleView.getPaddingRight(), titleView.getPaddingBottom());
		// The title is parsed as HTML, so markup in it is rendered and reserved characters must be
		// escaped by the caller.
		titleView.setText(Html.fromHtml(title));
		titleView.setVisibility(View.VISIBLE);
	}

	public void applyToolbarConfig(ActionBar actionBar) {
		// Records whether any fragment sits above the root. It is recomputed on every toolbar
		// update.
		hasBackStack = (getSupportFragmentManager().getBackStackEntryCount() == 0) ? false : true;

		getLayoutInflater();

		setToolbarTitle(actionBar.getTitle());

		// A menu state of -1 means keep the current menu and change only the title.
		if (actionBar.getMenuState() != -1)
			setMenuState(actionBar.getMenuState());
	}

	public void setMenuState(int state) {
		menuState = state;
		// Forces onPrepareOptionsMenu to run again so the menu for the new state is inflated.
		supportInvalidateOptionsMenu();
	}

	private FragmentManager.OnBackStackChangedListener createBackStackListener() {
		return new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				FragmentManager fm = getSupportFragmentManager();
				if (fm != null) {
					try {
						// The cast assumes every fragment in content_frame is an
						// OfflineSignFragment. Any other type throws here, and the catch below
						// swallows it.
						OfflineSignFragment fragment = (OfflineSignFragment) fm.findFragmentById(R.id.content_frame);
						if (fragment != null) {
							if (backPressed) {
								backPressed = false;
								applyToolbarConfig(fragment.getActionBar());
								// The fragment revealed by the back press gets its toolbar
								// restored and is notified through onReturnedTo().
								fragment.onReturnedTo();
							}
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	@Override
	public void onBackPressed() {
		backPressed = true;
		super.onBackPressed();
	}


	public void setRootFragment(OfflineSignFragment fragment) {
		currentFragment = fragment;

		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		final FragmentManager fragmentManager = getSupportFragmentManager();
		// popBackStack is asynchronous, so the entry count does not change inside this loop. The
		// loop therefore queues one pop per existing entry, which clears the whole stack.
		for(int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
			fragmentManager.popBackStack();
		}

		// The root fragment is tagged "0" and is never added to the back stack. The lookups by tag
		// below start at "1", so the root is never matched by them.
		ft.replace(R.id.content_frame, fragment, "0");
		ft.commit();

		applyToolbarConfig(fragment.getActionBar());
		if (drawerLayout != null)
			drawerLayout.closeDrawers();
	}

	public void pushFragment(OfflineSignFragment fragment, Bundle bundle) {
		currentFragment = fragment;
		currentFragment.setArguments(bundle);

		int backStackSize = getSupportFragmentManager().getBackStackEntryCount();
		// Tags follow stack depth: the first pushed fragment gets "1", the next "2", and so on.
		// isTopFragment, popFragmentsUntil and hasFragmentOfType find fragments by this numbering.
		// Example: with 2 entries on the stack, the new fragment is tagged "3".
		String tag = "" + (backStackSize + 1);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.content_frame, currentFragment, tag);
		// A null back stack name is used; entries are told apart only by the fragment tags.
		ft.addToBackStack(null);
		ft.commit();

		applyToolbarConfig(fragment.getActionBar());
	}

	public void reshowFragment(OfflineSignFragment fragment) {
		currentFragment = fragment;

		FragmentManager fm = getSupportFragmentManager();
		Bundle bundle = null;
		if (fm != null) {
			try {
				Fragment fragment0 = fm.findFragmentById(R.id.content_frame);
				// The arguments of the fragment currently shown are reused for the fragment pushed
				// on top. If no fragment is shown, the exception is caught and the bundle stays
				// null.
				bundle = fragment0.getArguments();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		pushFragment(currentFragment, bundle);
	}


	@Override
	protected void onResume() {
		super.onResume();

		FragmentManager fm = getSupportFragmentManager();
		if (fm != null) {
			try {
				// Reapplies the toolbar and menu state on resume. Because menuState is static,
				// another activity may have changed it in the meantime.
				OfflineSignFragment fragment = (OfflineSignFragment) fm.findFragmentById(R.id.content_frame);
				if (fragment != null)
					applyToolbarConfig(fragment.getActionBar());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public DrawerLayout drawerLayout;

	// ---------------------------------------------------------------------------
	// ------------------------- MENU EVENTS -------------------------------------
	// ---------------------------------------------------------------------------

	/**
	 * Class to send the event when the menu document_add item is selected
	 */
	public class AddDocumentEvent {
	}

	/**
	 * Class to send the event when the menu change_document item is selected
	 */
	public class ChangeDocumentEvent {
	}

	/**
	 * Class to send the event when the menu delete_document item is selected
	 */
	public class DeleteDocumentEvent {
	}

	/**
	 * Choice for the confirmation dialogs
	 */
	public enum ConfirmationChoice {
		CONFIRM,
		CANCEL
	}

	/**
	 * Class to send the event when the add server menu item is selected
	 */
	public class ServerAddEvent {
	}

	/**
	 * Class to send the event when the delete server menu action view is selected
	 */
	public class ServerDeleteAction {
		public ConfirmationChoice choice;

		public ServerDeleteAction(ConfirmationChoice choice) {
			this.choice = choice;
		}
	}

	/**
	 * Class to send the event when the delete server menu item is selected
	 */
	public class ServerDeleteEvent {
	}

	/**
	 * Class to send the event when the delete offline documents menu item is selected
	 */
	public class OfflineDocsDeleteEvent {
	}

	/**
	 * Class to send the event when the delete offline documents menu action view is selected
	 */
	public class OfflineDocsDeleteAction {
		public ConfirmationChoice choice;

		public OfflineDocsDeleteAction(ConfirmationChoice choice) {
			this.choice = choice;
		}
	}

	/**
	 * Class to send the event when the multi file add menu item is selected
	 */
	public class MultiFileAddEvent {
	}

	/**
	 * Class to send the event when the delete recent menu item is selected
	 */
	public class RecentDeleteEvent {
	}

	/**
	 * Class to send the event when the delete recent elements action view is selected
	 */
	public class RecentDeleteAction {
		public ConfirmationChoice choice;

		public RecentDeleteAction(ConfirmationChoice choice) {
			this.choice = choice;
		}
	}

	/**
	 * Class to send the event when the delete tag list menu item is selected
	 */
	public class TagListDeleteEvent {
	}

	/**
	 * Class to send the event when the delete tag list menu action view is selected
	 */
	public class TagListDeleteAction {
		public ConfirmationChoice choice;

		public TagListDeleteAction(ConfirmationChoice choice) {
			this.choice = choice;
		}
	}

	/**
	 * Class to send the event when the delete notification menu item is selected
	 */
	public class NotificationDeleteEvent {
	}

	/**
	 * Class to send the event when the filter notification menu item is selected
	 */
	public class NotificationFilterEvent {
	}

	/**
	 * Class to send the event when the add post menu item is selected
	 */
	public class AddPostEvent {
	}

	/**
	 * Class to send the event when the add saved search menu item is selected
	 */
	public class AddSavedSearchEvent {
	}

	/**
	 * Class to send the event when the saved search menu item is selected
	 */
	public class SavedSearchEvent {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch(id) {
			case android.R.id.home:
				// The home button toggles the navigation drawer, but only when a subclass has
				// assigned drawerLayout.
				if(drawerLayout != null) {
					if(drawerLayout.isDrawerOpen(GravityCompat.START)) {
						drawerLayout.closeDrawers();
					}
					else
						drawerLayout.openDrawer(GravityCompat.START);
				}
				break;

			case R.id.menu_add_post:
				EventBus.getDefault().post(new AddPostEvent());
				break;

			case R.id.menu_add_saved_search:
				EventBus.getDefault().post(new AddSavedSearchEvent());
				break;

			case R.id.menu_change_document:
				EventBus.getDefault().post(new ChangeDocumentEvent());
				break;

			case R.id.menu_delete_document:
				EventBus.getDefault().post(new DeleteDocumentEvent());
				break;

			case R.id.menu_document_add:
				EventBus.getDefault().post(new AddDocumentEvent());
				break;

			case R.id.menu_multi_file_add:
				EventBus.getDefault().post(new MultiFileAddEvent());
				break;

			case R.id.menu_notification_delete_item:
				EventBus.getDefault().post(new NotificationDeleteEvent());
				break;

			case R.id.menu_notification_filter_item:
				EventBus.getDefault().post(new NotificationFilterEvent());
				break;

			case R.id.menu_offline_docs_list_delete:
				EventBus.getDefault().post(new OfflineDocsDeleteEvent());
				break;

			case R.id.menu_offline_docs_list_delete_cancel:
				EventBus.getDefault().post(new OfflineDocsDeleteAction(ConfirmationChoice.CANCEL));
				break;

			case R.id.menu_offline_docs_list_delete_confirm:
				EventBus.getDefault().post(new OfflineDocsDeleteAction(ConfirmationChoice.CONFIRM));
				break;

			case R.id.menu_recent_delete:
				EventBus.getDefault().post(new RecentDeleteEvent());
				break;

			case R.id.menu_recent_delete_cancel:
				EventBus.getDefault().post(new RecentDeleteAction(ConfirmationChoice.CANCEL));
				break;

			case R.id.menu_recent_delete_confirm:
				EventBus.getDefault().post(new RecentDeleteAction(ConfirmationChoice.CONFIRM));
				break;

			case R.id.menu_saved_search:
				EventBus.getDefault().post(new SavedSearchEvent());
				break;

			case R.id.menu_server_add:
				EventBus.getDefault().post(new ServerAddEvent());
				break;

			case R.id.menu_server_delete:
				EventBus.getDefault().post(new ServerDeleteEvent());
				break;

			case R.id.menu_server_delete_cancel:
				EventBus.getDefault().post(new ServerDeleteAction(ConfirmationChoice.CANCEL));
				break;

			case R.id.menu_server_delete_confirm:
				EventBus.getDefault().post(new ServerDeleteAction(ConfirmationChoice.CONFIRM));
				break;

			case R.id.menu_tag_list_delete:
				EventBus.getDefault().post(new TagListDeleteEvent());
				break;

			case R.id.menu_tag_list_delete_cancel:
				EventBus.getDefault().post(new TagListDeleteAction(ConfirmationChoice.CANCEL));
				break;

			case R.id.menu_tag_list_delete_confirm:
				EventBus.getDefault().post(new TagListDeleteAction(ConfirmationChoice.CONFIRM));
				break;

			default:
				// Unhandled items go to the superclass; every item handled above consumes the
				// event by returning true.
				return super.onOptionsItemSelected(item);
		}


		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		boolean res = true;

		MenuInflater menuInflater = getMenuInflater();

		// The menu is rebuilt from scratch on every prepare, so items from the previous state
		// never remain.
		menu.clear();

		switch (menuState) {
			case 0: {
				menuInflater.inflate(R.menu.menu_none, menu);
				break;
			}

			case 1: {
				menuInflater.inflate(R.menu.menu_server, menu);
				break;
			}

			case 2: {
				menuInflater.inflate(R.menu.menu_server_delete_confirm, menu);
				break;
			}

			case 3: {
				menuInflater.inflate(R.menu.menu_message, menu);
				break;
			}

			case 4: {
				menuInflater.inflate(R.menu.menu_metadata, menu);
				break;
			}

			case 5: {
				menuInflater.inflate(R.menu.menu_metadata_add_document, menu);
				break;
			}

			case 6: {
				menuInflater.inflate(R.menu.menu_multi_file, menu);
				break;
			}

			case 7: {
				menuInflater.inflate(R.menu.menu_recent, menu);
				break;
			}

			case 8: {
				menuInflater.inflate(R.menu.menu_recent_delete_confirm, menu);
				break;
			}

			case 9: {
				menuInflater.inflate(R.menu.menu_saved_search, menu);
				break;
			}

			case 10: {
				menuInflater.inflate(R.menu.menu_add_saved_search, menu);
				break;
			}

			case 11: {
				menuInflater.inflate(R.menu.menu_notification_filter, menu);
				break;
			}
			case 12: {
				menuInflater.inflate(R.menu.menu_notification_detail, menu);
				break;
			}

			case 13: {
				menuInflater.inflate(R.menu.menu_tag_list, menu);
				break;
			}

			case 14: {
				menuInflater.inflate(R.menu.menu_tag_list_delete_confirm, menu);
				break;
			}

			case 15: {
				menuInflater.inflate(R.menu.menu_offline_docs, menu);
				break;
			}

			case 16: {
				menuInflater.inflate(R.menu.menu_offline_docs_delete_confirm, menu);
				break;
			}

			case 17: {
				menuInflater.inflate(R.menu.menu_work_group, menu);
				break;
			}

			case 18: {
				menuInflater.inflate(R.menu.menu_dossier_group, menu);
				break;
			}

			default: {
				res = super.onPrepareOptionsMenu(menu);
				break;
			}
		}

		return res;
	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// ---------------------------------------------------------------------------
	// ---------- INTERFACE -------------------
	// ---------------------------------------------------------------------------

	/**
	 * Class for the refresh event
	 */
	public class RefreshEvent {}

	/**
	 * Class for navigation events
	 */
	public class BackNavigationEvent {}

	/**
	 * Method to pop the top two fragments from the stack and refresh the fragment that is then visible
	 */
	public void resetFragments() {
		// Both pops are queued before the refresh event is posted. Subscribers may therefore
		// receive the event before the pops have been applied.
		popTwoFragments();

		//This event refreshes the previous fragment (that is now visible)
		EventBus.getDefault().post(new RefreshEvent());
	}

	/**
	 * Method to pop the top fragment from the stack
	 */
	public void popFragment() {
		getSupportFragmentManager().popBackStack();

		//This event refreshes the previous fragment (that is now visible)
		EventBus.getDefault().post(new RefreshEvent());
	}

	/**
	 * Method to pop the top two fragments from the stack; the fragment then visible gets its
	 * toolbar back, as after a back press
	 */
	public void popTwoFragments() {
		backPressed = true;
		FragmentManager fm = getSupportFragmentManager();
		fm.popBackStack();
		fm.popBackStack();
	}

	/**
	 * Method to pop the top fragment from the stack and then send an event to
	 * let the previous fragment load data
	 */
	public void popFragmentWithEvent() {
		getSupportFragmentManager().popBackStack();

		EventBus.getDefault().post(new BackNavigationEvent());
	}

	/**
	 * Method to pop all the fragments from the stack above the fragment indicated
	 * as parameter, which stays on top
	 * @param fragment the fragment to stop at
	 */
	public void popFragmentsUntil(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		// Walks from the top tag downward. Example: with 3 entries it checks "3", then "2", then
		// "1". Each step recomputes the tag from the current count, and because the pops are
		// asynchronous that count stays the same within this loop.
		for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
			try {
				OfflineSignFragment fragmentTemp = (OfflineSignFragment) fm.findFragmentByTag(
						"" + (fm.getBackStackEntryCount() - i));
				// Stops when the target is found: its toolbar is reapplied and it is notified
				// through onReturnedTo(), leaving it on top.
				if (fragmentTemp == fragment) {
					applyToolbarConfig(fragmentTemp.getActionBar());
					fragmentTemp.onReturnedTo();
					return;
				}

				fm.popBackStack();
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.remove(fragmentTemp);
				ft.commit();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

	}

	public boolean isTopFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			try {
				// The top entry is the fragment tagged with the current stack size. With an empty
				// stack only the root remains, and the method returns false.
				OfflineSignFragment fragment0 = (OfflineSignFragment) fm.findFragmentByTag("" + (fm.getBackStackEntryCount()));
				return (fragment0 == fragment);

			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	public boolean hasFragmentOfType(Fragment fragment, Class<?> c) {
		FragmentManager fm = getSupportFragmentManager();
		for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
			try {
				OfflineSignFragment fragmentTemp = (OfflineSignFragment) fm.findFragmentByTag("" + (fm.getBackStackEntryCount()-i));
				// Only the topmost fragment of type c counts. The result is true only when that
				// fragment is the given one; deeper instances of c are never compared.
				if (c.isInstance(fragmentTemp))
					return ((fragmentTemp == fragment) ? true : false);

			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	public void setLocationCallback(LocationCallback callback) {
		// The callback is stored first, because checkPlayServices and the connection callbacks
		// report through it.
		locationCallback = callback;

		// A cached location is delivered right away, and no new lookup is made.
		if(lastLocation != null) {
			locationCallback.onLocationReceived(lastLocation);
		} else if (checkPlayServices()) {
			googleApiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API)
					.build();
			// The lookup continues asynchronously in onConnected, or in onConnectionFailed if the
			// connection fails.
			googleApiClient.connect();
		}
	}

	// ---------------------------------------------------------------------------
	// ---------- GEOLOCATION CALLBACKS -------------------
	// ---------------------------------------------------------------------------

	@Override
	public void onConnected(Bundle bundle) {
		Log.d(TAG, "onConnected");
		requestUserLocation();
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.d(TAG, "onConnectionSuspended");
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.e(TAG, "onConnectionFailed error: " + connectionResult);
		// A resolvable failure starts the Play services resolution dialog; onActivityResult
		// reconnects once it succeeds. An unresolvable failure reports the location as
		// unavailable.
		if(connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(this, REQUEST_LOCATION_ISSUE);
			} catch (IntentSender.SendIntentException e) {
				Log.e(TAG, "onConnectionFailed: ", e);
			}
		} else locationCallback.onLocationUnavailable();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_LOCATION_ISSUE) {
			// The client is reconnected only after a successful resolution and only if it is not
			// already connected; a cancelled resolution stops the location flow.
			if (resultCode == RESULT_OK && googleApiClient != null && !googleApiClient.isConnected())
				googleApiClient.connect();
		}
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

	private static final String TAG = "BaseActivity";

	private boolean checkPlayServices() {
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if(errorCode == ConnectionResult.SUCCESS) {
			Log.d(TAG, "Google Play services is available.");
			return true;
		} else {
			Log.e(TAG, "Google Play services NOT available.");
			// Reports the location as unavailable here, so callers of setLocationCallback always
			// receive an answer even without Play services.
			locationCallback.onLocationUnavailable();
			return false;
		}
	}

}
