/*
 * Runs the main two-pane screen, with a menu frame and a content frame. On phones the menu sits in
 * a navigation drawer, and on tablets it uses a separate layout. onCreate first checks Google Play
 * Services and, if they are available, fetches the Firebase instance ID token asynchronously and
 * sends it through TokenSendTask. The launching intent decides the first screen: with a
 * notification, it shows the workflow menu and search results, and otherwise the search menu and
 * archive search. A SessionMonitor started in onStart and stopped in onStop reports session
 * expiry, which replaces this activity with ConnectionsActivity.
 */
package it.zalvodex.surfermobile.ui.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.notifications.PushNotificationData;
import it.zalvodex.surfermobile.framework.notifications.TokenSendTask;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.view.attachments.ArchiveSearchFragment;
import it.zalvodex.surfermobile.ui.view.attachments.MenuFragment;
import it.zalvodex.surfermobile.ui.view.attachments.SearchResultsFragment2;
import it.zalvodex.surfermobile.ui.widget.NavigationIcon;
import it.zalvodex.surfermobile.ui.widget.SessionMonitor;

public class FirstLevelActivity extends BaseActivity implements SessionMonitor.SessionListener {
    
    private final String tag = "FirstLevelActivity";
    
    SessionMonitor sessionMonitor;
    
    public NavigationIcon navigationIcon;
    /**
     * Set in onCreate. onConfigurationChanged reads it to resize the menu on tablets.
     */
    FrameLayout menuFrame;
    
    /**
     * Acts only while the navigation icon is drawn as an arrow, and toggles the start drawer.
     * Before opening the drawer it hides the soft keyboard for the clicked view's window. Any
     * failure in that step is logged, and the drawer is not opened.
     */
    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (navigationIcon != null && navigationIcon.isArrow()) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START))
                    closeDrawer();
                else {
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        openDrawer();
                    }
                    catch (Exception e){
                        Log.e(getClass().getSimpleName(), e.getMessage());
                    }
                }
            }
        }
    };
    
    /**
     * Runs when the instance-ID task completes. A failed task sends nothing, and a successful one
     * passes its token, together with the application context, to TokenSendTask.
     */
    private void sendPushToken(Task<InstanceIdResult> task){
        if (!task.isSuccessful())
            return;
        String token = task.getResult().getToken();
        TokenSendTask.create(getApplicationContext(), token).send();
    }
    
    /**
     * Returns the {@link Intent} to start this activity. The specified data is link to the context intent of activity.
     *
     * @param context Context of the application package implementing this class.
     * @param notificationData {@link PushNotificationData} delivered by this push notification.
     */
    public static Intent newIntent(Context context, PushNotificationData notificationData) {
        Intent intent = new Intent(context, FirstLevelActivity.class);
        // Unlike ConnectionsActivity.newIntent, the extra is added only when there is data, so its
        // absence signals a normal launch.
        if (notificationData != null)
            intent.putExtra("EXTRA_NOTIFICATION", notificationData);

        return intent;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The push token is requested only when Play Services report success. Otherwise
        // checkPlayServices2 shows a recovery dialog or logs the problem, and no token is sent.
        if (checkPlayServices2()) {
            FirstLevelActivity that = this;
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(task -> that.sendPushToken(task));
        }
        
        // Only the phone branch assigns drawerLayout and navigationIcon and wires up the toolbar's
        // navigation click. On tablets navigationIcon stays null, so the click listener and the
        // drawer methods depend on the phone branch having run.
        if (SurferUtils.isTablet(this)) {
            setContentView(R.layout.navigation_tablet);
        }
        else {
            setContentView(R.layout.navigation_drawer_activity);
            drawerLayout = this.findViewById(R.id.drawer_layout);
            navigationIcon = new NavigationIcon(getResources());
            navigationIcon.setColor(ContextCompat.getColor(this, android.R.color.white));
            navigationIcon.setArrow(true);

            /* Set up the drawer. */
            toolbar.setNavigationIcon(navigationIcon);
            toolbar.setNavigationOnClickListener(navigationClickListener);

            //set the drawer shadow
            drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        }
    
        // On both layouts the toolbar is placed at the top of content_container, but only when the
        // inherited toolbarView exists.
        if (toolbarView != null) {
            RelativeLayout mainLayout = findViewById(R.id.content_container);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            mainLayout.addView(toolbarView, params);
        }

        menuFrame = findViewById(R.id.menu_frame);
        
        sessionMonitor = new SessionMonitor(this, this);
       
        Intent intent = getIntent();
        PushNotificationData notificationData = intent != null ? (PushNotificationData)intent.getSerializableExtra("EXTRA_NOTIFICATION") : null;
    
        // A notification opens the workflow menu section with search results. Otherwise the search
        // section and the archive search fragment are shown. Each pair is committed as two
        // separate transactions, one for the menu frame and one for the content frame.
        if (notificationData != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.menu_frame, MenuFragment.newInstance(this, MenuFragment.MenuSection.WORKFLOW))
                    .commit();
    
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, SearchResultsFragment2.newInstance(this))
                    .commit();
        }
        else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.menu_frame, MenuFragment.newInstance(this, MenuFragment.MenuSection.SEARCH))
                    .commit();
    
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, ArchiveSearchFragment.newInstance(this))
                    .commit();
        }
    }
    
    /**
     * Pushes the content down by the toolbarHeight dimension, which is the reverse of
     * ConnectionsActivity.initToolbar. On tablets it resizes the container view, and on phones it
     * resizes content_frame.
     */
    public void initToolbar() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = (int)getResources().getDimension(R.dimen.toolbarHeight);
        if (SurferUtils.isTablet(this))
        {
            RelativeLayout content = findViewById(R.id.container);
            content.setLayoutParams(params);
        }
        else{
            FrameLayout content = findViewById(R.id.content_frame);
            content.setLayoutParams(params);
        }
    }

    /**
     * Sets the content area's top margin to 0 so that it fills its parent from the top, which is
     * the reverse of initToolbar here.
     */
    public void createBackStackListener() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = 0;
        if (SurferUtils.isTablet(this))
        {
            RelativeLayout content = findViewById(R.id.container);
            content.setLayoutParams(params);
        }
        else{
	        FrameLayout content = findViewById(R.id.content_frame);
            content.setLayoutParams(params);
        }
    }

    /**
     * Android calls this only for configuration changes that the activity handles itself. On
     * tablets the menu width is reread from menu_tablet_width, so a value that differs per
     * configuration takes effect without the activity being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("JDOE", "onConfigurationChanged");
        if (SurferUtils.isTablet(this)) {
            ViewGroup.LayoutParams resizeParams = menuFrame.getLayoutParams();
            resizeParams.width = getResources().getDimensionPixelSize(R.dimen.menu_tablet_width);
            menuFrame.setLayoutParams(resizeParams);
        }
    }
    
    @Override
    protected void onStart() {
        // The Play Services check runs each time the activity becomes visible, so a recoverable
        // error can prompt the user again after they return. Session monitoring runs only between
        // onStart and onStop.
        super.onStart();
        checkPlayServices2();
        if(sessionMonitor != null)
            sessionMonitor.start();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        if(sessionMonitor != null)
            sessionMonitor.stop();
    }
    
    @Override
    public void onSessionExpired(){
        Log.d("JDOE", "onSessionExpired");
    
        // The replacement intent carries no notification extra, and finish() removes this activity
        // so that Back does not return to the expired session.
        startActivity(new Intent(this, ConnectionsActivity.class));
        finish();
    }
    
    /**
     * Returns true only when the status is SUCCESS. A user-recoverable status shows the Play
     * Services error dialog with request code 9000, and any other failure is just logged. Both
     * failure paths return false.
     */
    private boolean checkPlayServices2() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if(status != ConnectionResult.SUCCESS) {
            if(GooglePlayServicesUtil.isUserRecoverableError(status)) {
                GooglePlayServicesUtil.getErrorDialog(status, this, 9000).show();
            } 
            else {
                Log.d("FirstLevelActivity", "This device is not supported - Google Play Services."); 
            }
            return false;
        }
    
        return true;
    }
    
    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }
    
    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }
    
    @Override
    public void onBackPressed() {
        // When the drawer is showing, Back only closes it. The default back handling runs only if
        // no drawer was closed.
        if (!closeDrawerIfOpen())
            super.onBackPressed();
    }

    public Boolean closeDrawerIfOpen() {
        Boolean success = false;
        // isDrawerVisible is also true while the drawer is partly open or animating, so a drawer
        // that is still sliding is closed too. On tablets drawerLayout is not assigned in
        // onCreate, and the null check lets the method return false there.
        if (drawerLayout != null && drawerLayout.isDrawerVisible(GravityCompat.START))
        {
            success = true;
            closeDrawer();
        }
        return success;
    }
}
