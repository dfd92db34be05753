package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.model.NotificationDescriptor;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.util.IntHolder;
import it.zalvodex.surfermobile.ui.util.IntPair;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;
import it.zalvodex.surfermobile.ui.view.activity.FirstLevelActivity;

import java.util.Collections;
import java.util.List;

/**
 * Side menu with one row per section; at most one row is highlighted, and clicking a row replaces
 * the root fragment of a FirstLevelActivity.
 */
public class MenuFragment extends OfflineSignFragment {
    /**
     * Which row starts highlighted; newInstance sets it, otherwise SEARCH is used.
     */
    public enum MenuSection {
        SEARCH,
        ARCHIVE,
        WORKFLOW,
        GROUPS,
        DOSSIERS,
        MESSAGE,
        SETTINGS
    }
    
    /// <summary>
    /// Initiate the layaout of the view
    /// </summary>
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.menu_fragment, container, false);

        // newInstance normally supplies the context; if it did not, fall back to the application
        // context, which needs the fragment to be attached already.
        if (context == null)
        {
            context = getActivity().getApplicationContext();
        }

        // This cast throws ClassCastException if the hosting activity is not a BaseActivity.
        activity = (BaseActivity)getActivity();
        setupActionBar();

        //register click listeners
        searchItem = view.findViewById(R.id.menuItemSearch);
        // Every item view must sit in a parent that holds the tagged child views styleItem looks
        // up, or highlighting throws NullPointerException.
        archiveItem = view.findViewById(R.id.menuItemArchive);
        workflowItem = view.findViewById(R.id.menuItemWorkflow);
        groupsItem = view.findViewById(R.id.menuItemGroups);
        practicesItem = view.findViewById(R.id.menuItemPractices);
        messageItem = view.findViewById(R.id.menuItemMessage);
        settingsItem = view.findViewById(R.id.menuItemSettings);

        // Each click highlights its own row before swapping the content, so the menu shows the new
        // section at once.
        searchItem.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
               highlightSelected(v.getId()); //highlight it
               showFragment(ArchiveSearchFragment.newInstance(v.getContext()));
           }
        });

        archiveItem.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
               highlightSelected(v.getId()); //highlight it
               showFragment(ArchiveFragment.newInstance(v.getContext()));
           }
        });
        workflowItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                highlightSelected(v.getId()); //highlight it
                showFragment(SearchResultsFragment2.newInstance(v.getContext()));
            }
        });
        groupsItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                highlightSelected(v.getId()); //highlight it
                showFragment(WorkingGroupsFragment.newInstance(v.getContext()));
            }
        });
        practicesItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                highlightSelected(v.getId()); //highlight it
                showFragment(DossierGroupsFragment.newInstance(v.getContext()));
            }
        });

        messageItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                highlightSelected(v.getId()); //highlight it
                showFragment(MessageListFragment.newInstance(v.getContext()));
            }
        });
        settingsItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                highlightSelected(v.getId()); //highlight it
                showFragment(SettingsFragment.newInstance(v.getContext()));
            }
        });

        // This call only highlights the row for selectedSection; it must run
        // after all item fields are set.
        highlightSelection(); //highlight default selection
        shadowSeparator = view.findViewById(R.id.shadowSeparator);
        // The shadow separator is shown on tablets only.
        if (SurferUtils.isTablet(context))
        {
            shadowSeparator.setVisibility(View.VISIBLE);
        }

        //initialize countview
        groupwareCountView=(TextView)view.findViewById(R.id.txtNumberOfNotificationGroupware);
        // Counters start hidden and appear only when an event carries a value above zero.
        groupwareCountView.setVisibility(View.GONE);
        practicesCountView=(TextView)view.findViewById(R.id.txtNumberOfPractices);
        practicesCountView.setVisibility(View.GONE);
        notificationCountView = (TextView)view.findViewById(R.id.txtNumberOfNotification);
        notificationCountView.setVisibility(View.GONE);

        //load counters
        new CountUnreadTask().execute(new Void[0]);
        // The badge task is skipped when the fragment is detached; the unread task has no such
        // check and uses the field context.
        if (getActivity() != null)
        {
            new LoadBadgeIdsTask().execute(new Void[0]);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events are received only while resumed; counts posted while paused are dropped, not
        // queued.
        EventBus.getDefault().register(this);
        setupActionBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Does nothing when detached or when hosted by any activity other than FirstLevelActivity.
     */
    private void showFragment( OfflineSignFragment menuFragment)
    {
        if (getActivity() == null) return;
        if (getActivity() instanceof FirstLevelActivity)
        {
            ((FirstLevelActivity)getActivity()).setRootFragment(menuFragment);
        }
    }

    /// <summary>
    /// Highlight one item with a special color
    /// </summary>
    /// <param name="id">The id of the element that should be marked with a special color</param>
    private void highlightSelected(int id)
    {
        // Every row is restyled, so the previous highlight is cleared without tracking it.
        styleItem(searchItem, id);
        styleItem(archiveItem, id);
        styleItem(workflowItem, id);
        styleItem(groupsItem, id);
        styleItem(practicesItem, id);
        styleItem(messageItem, id);
        styleItem(settingsItem, id);
    }

    /**
     * Colours the row selected when its id equals selectedId, and unselected otherwise. Tags are
     * looked up in the parent, so each row needs its own parent.
     */
    private void styleItem(View view, int selectedId)
    {
        int id=view.getId();

        final ViewGroup parent = (ViewGroup) view.getParent();

        RelativeLayout menuItemBoxLeft = (RelativeLayout)parent.findViewWithTag("menuItemBoxLeft");
        RelativeLayout menuItemBoxRight = (RelativeLayout)parent.findViewWithTag("menuItemBoxRight");
        TextView menuTextViewItem = (TextView) parent.findViewWithTag("menuTextViewItem");
        ImageView iconOff = (ImageView) parent.findViewWithTag("menuItemBoxLeftIcon");
        ImageView iconOn = (ImageView) parent.findViewWithTag("menuItemBoxLeftIconSelected");

        if (id==selectedId)
        {
            menuItemBoxLeft.setBackgroundColor(context.getResources().getColor(R.color.menu_item_left_selected));
            menuItemBoxRight.setBackgroundColor(context.getResources().getColor(R.color.menu_item_right_selected));
            menuTextViewItem.setTextColor(context.getResources().getColor(R.color.menu_item_text_selected));
            iconOff.setVisibility(View.GONE);
            iconOn.setVisibility(View.VISIBLE);
        }
        else
        {
            menuItemBoxLeft.setBackgroundColor(context.getResources().getColor(R.color.menu_item_left));
            menuItemBoxRight.setBackgroundColor(context.getResources().getColor(R.color.menu_item_right));
            menuTextViewItem.setTextColor(context.getResources().getColor(R.color.menu_item_text));
            iconOff.setVisibility(View.VISIBLE);
            iconOn.setVisibility(View.GONE);
        }
    }

    /**
     * Passes each item's own id, so only that row becomes selected; the other rows keep their
     * layout default style.
     */
    private void highlightSelection() {
        View menuitem;
        switch (selectedSection)
        {
            case SEARCH:
                menuitem = searchItem;
                styleItem(menuitem, menuitem.getId());
                break;
            case ARCHIVE:
                menuitem = archiveItem;
                styleItem(menuitem,menuitem.getId());
                break;
            case WORKFLOW:
                menuitem= workflowItem;
                styleItem(menuitem, menuitem.getId());
                break;
            case GROUPS:
                menuitem = groupsItem;
                styleItem(menuitem,menuitem.getId());
                break;
            case DOSSIERS:
                menuitem = practicesItem;
                styleItem(menuitem,menuitem.getId());
                break;
            case MESSAGE:
                menuitem = messageItem;
                styleItem(menuitem,menuitem.getId());
                break;
            case SETTINGS:
                menuitem = settingsItem;
                styleItem(menuitem,menuitem.getId());
                break;
            default:
                menuitem = searchItem;
                styleItem(menuitem,menuitem.getId());
                break;
        }
    }
    TextView groupwareCountView; //counter for groupware notifications
    TextView practicesCountView; //counter for practices notifications
    TextView notificationCountView; //counter for general notifications
    /**
     * The context and section live in plain fields, not arguments, so they are lost if the system
     * recreates the fragment; the null-context fallback covers only the first of these.
     */
    public static MenuFragment newInstance( Context context, MenuSection selectedSection )
    {
        MenuFragment menuFragment = new MenuFragment();
        menuFragment.context = context;
        menuFragment.selectedSection = selectedSection;
        return menuFragment;
    }

    View shadowSeparator;
    BaseActivity activity;
    View searchItem;
    View archiveItem;
    View workflowItem;
    View groupsItem;
    View practicesItem;
    View messageItem;
    View settingsItem;
    Context context;
    MenuSection selectedSection = MenuSection.SEARCH;

    /**
     * Unread total from CountUnreadTask, or from the list screen's reload; zero or less hides the
     * badge.
     */
    public void onEvent(IntHolder intent)
    {
        if (intent.value > 0){
            notificationCountView.setVisibility(View.VISIBLE);
            notificationCountView.setText(String.valueOf(intent.value));
        }
        else{
            notificationCountView.setVisibility(View.GONE);
        }
    }

    /**
     * first feeds the groupware badge and second the practices badge, each hidden when zero or
     * less.
     */
    public void onEvent(IntPair intent)
    {
        if (intent.first > 0){
            groupwareCountView.setVisibility(View.VISIBLE);
            groupwareCountView.setText(String.valueOf(intent.first));
        }
        else{
            groupwareCountView.setVisibility(View.GONE);
        }
        if (intent.second > 0){
            practicesCountView.setVisibility(View.VISIBLE);
            practicesCountView.setText(String.valueOf(intent.second));
        }
        else{
            practicesCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Counts unread notifications and posts the total as an IntHolder event. A thrown exception or
     * a failed result posts nothing, leaving the badge as it was.
     */
    class CountUnreadTask extends AsyncTask {
        TopMediaClient service = null;
        ServiceResult<List<NotificationDescriptor>> result;
        Boolean succeeded = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            service = new TopMediaClient(context);
            result = new ServiceResult<List<NotificationDescriptor>>();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return countUnread((Void[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((Boolean)result);
        }

        protected Boolean countUnread(Void... p) {
            try
            {
                // Fills result in place; the return value is not used.
                service.getNotifications(result);
            }
            catch (Exception ex)
            {
                succeeded = false;
            }
            return succeeded;
        }

        protected void handleResult(Boolean result) {
            if(!result) {
                return;
            }
            else {
                if (result) {
                    if (this.result.isFailed()) {
                        return;
                    }
                    else {
                        int count = 0;
                        List<NotificationDescriptor> items = this.result.getValue();
                        if (items != null)
                        {
                            for (NotificationDescriptor item : items)
                            {
                                // A null list counts as zero, so the badge is hidden.
                                if (!(item.isRead)) { count++; }
                            }
                        }
                        EventBus.getDefault().post(new IntHolder(count));
                    }
                }
            }
        }
    }

    /**
     * Fetches new-post data and posts it as an IntPair. A service failure shows an error dialog;
     * an exception fails silently.
     */
    class LoadBadgeIdsTask extends AsyncTask {
        TopMediaClient service = null;
        ServiceResult<List<Integer>> result;
        Boolean succeeded = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            service = new TopMediaClient(context);
            result = new ServiceResult<List<Integer>>();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadIds((Void[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((Boolean)result);
        }

        protected Boolean loadIds(Void... p) {
            try
            {
                service.getNewPostsCount(result);
            }
            catch (Exception ex)
            {
                succeeded = false;
            }
            return succeeded;
        }

        protected void handleResult(Boolean result) {
            if(!result) {
                return;
            }

            if (result) {
                if (this.result.isFailed()) {
                    SurferUtils.showErrorDialog(context, this.result.getError());
                }
                else {
                    List<Integer> ids = this.result.getValue();
                    // A null list becomes empty, so IntPair is always built from a non-null list.
                    if (ids == null) {ids = Collections.emptyList();}
                    EventBus.getDefault().post(new IntPair(ids));
                }
            }
        }
    }
}
