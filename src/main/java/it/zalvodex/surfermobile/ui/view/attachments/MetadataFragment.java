/*
 * Shows a document type's metadata fields as editable rows, either to archive a new document or to
 * view and update one search result, and keeps the document's tags beside them. Each onResume
 * starts LoadMetadataTask and LoadTagsTask; each one adds to loadCount when it succeeds, and
 * revealContent shows the content only when both have done so. The rows are read back by position
 * and by the MID stored on each label. SaveMetadataTask compares them with originalValues,
 * initialValues and initialTags, so only changes are sent. While resumed, the fragment takes
 * EventBus events for file picks, sign completion, dynamic-list choices and toolbar delete or add
 * actions, and onScroll with ScrollHandler slides a sticky header in and out.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.ExternalStoragePublicFileProvider;
import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.framework.api.model.DocumentData;
import it.zalvodex.surfermobile.framework.api.model.MetadataValue;
import it.zalvodex.surfermobile.framework.api.model.SelectItem;
import it.zalvodex.surfermobile.framework.storage.DocumentService;
import it.zalvodex.surfermobile.framework.storage.SessionManager;
import it.zalvodex.surfermobile.model.DataList;
import it.zalvodex.surfermobile.model.DcmtTypeLightDescriptor;
import it.zalvodex.surfermobile.model.DcmtTypePermissions;
import it.zalvodex.surfermobile.model.DynamicDLCfg;
import it.zalvodex.surfermobile.model.DynamicDataListValues;
import it.zalvodex.surfermobile.model.EventBusFilePicker;
import it.zalvodex.surfermobile.model.EventBusGraphoSignDone;
import it.zalvodex.surfermobile.model.EventBusMarkSignDone;
import it.zalvodex.surfermobile.model.MetadataLightDescriptor;
import it.zalvodex.surfermobile.model.MetadataPermissions;
import it.zalvodex.surfermobile.model.MetadataType;
import it.zalvodex.surfermobile.model.OfflineDoc;
import it.zalvodex.surfermobile.model.OnValueChangeDynDataListsToBeRefreshed;
import it.zalvodex.surfermobile.model.OnValueChangeMIDSToBeUpdated;
import it.zalvodex.surfermobile.model.SearchResultDescriptor;
import it.zalvodex.surfermobile.model.Tag;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;
import it.zalvodex.surfermobile.ui.widget.CustomTextView;
import it.zalvodex.surfermobile.ui.widget.FlowLayout;
import it.zalvodex.surfermobile.ui.widget.LengthScaleInputFilter;
import it.zalvodex.surfermobile.ui.widget.LoadingDialog;
import it.zalvodex.surfermobile.ui.widget.ObservableScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MetadataFragment extends OfflineSignFragment implements ObservableScrollView.ScrollCallbacks {
    /**
     * Host activity, set in onCreateView; used to swap fragments, read the Window and look up the
     * fragment stack in the event handlers.
     */
    BaseActivity activity;

    private RelativeLayout stickyHeader;
    private ObservableScrollView scrollView;

    LinearLayout metadataContainer;

    ScrollView contentScroll;

    /**
     * Tags now attached to the document, in the order they were added; SaveMetadataTask joins
     * their codes to build the tag value and to detect tag changes.
     */
    List<Tag> selectedTags = new ArrayList<>();
    FlowLayout suggestedTagsContainer;
    FlowLayout myTagsContainer;

    List<MetadataLightDescriptor> metadataList = new ArrayList<>();
    /**
     * Counts the load tasks that have finished successfully; revealContent shows the content
     * scroll only when this is exactly 2, so both metadata and tags must be in before the user
     * sees the form.
     */
    int loadCount = 0;

    RelativeLayout loadingView;
    TextView typeLabel;

    /**
     * Set by the factory methods, or taken from the activity's application context in onCreateView
     * when the fragment was built another way.
     */
    Context context;

    /**
     * Whether rows of system fields are shown; toggleSystemFields flips it, and LoadMetadataTask
     * reads it again when it rebuilds rows, so a rebuild keeps the current choice.
     */
    boolean showSystem = false;

    Button archiveButton;
    Button systemButton;

    /**
     * Largest useful scroll position (scroll range minus viewport height); onScroll clamps to it
     * so overscroll does not move the sticky header. Recomputed on every layout pass.
     */
    private int maxScroll;
    /**
     * Height of the sticky header in pixels, read on every layout pass; the state machine in
     * onScroll and ScrollHandler measure hiding and showing against it.
     */
    private int stickyHeight;
    /**
     * Placeholder offset recorded when the header last changed state; in state 2 the header's
     * visible position is measured from it.
     */
    private int stickyOffset = 0;
    /**
     * Sticky header state: 0 means the header rides on its placeholder, 1 means it has scrolled
     * out of view, 2 means it is sliding back in over the content while the user scrolls up.
     */
    private int stickyState = 0;
    /**
     * Debounces scroll positions and snaps a half-shown header once scrolling has paused for 100
     * ms.
     */
    private ScrollHandler scrollHandler = new ScrollHandler();
    DocumentService surferService;

    SessionManager offlineStore;

    DocumentTypesFragment.DocumentKind source;
    /**
     * Null for fragments built by create; set by createForSearch, whose first result row supplies
     * the document's id, values, file extension and deletion flag.
     */
    SearchResultDescriptor searchResult;
    DocumentTypesFragment.Mode viewMode;

    private View placeholder;

    /**
     * Display texts of all rows concatenated in row order at load time; SaveMetadataTask builds
     * the same string from current texts to decide whether metadata changed.
     */
    private String initialValues;
    /**
     * Codes of the tags attached at load time, concatenated in the order LoadTagsTask meets them;
     * compared with the current selection on save.
     */
    private String initialTags;

    /**
     * Raw value per MID at load time (the data-list value or unformatted date when one exists);
     * SaveMetadataTask sends a field only when its current value differs from this.
     */
    private SparseArray<String> originalValues = new SparseArray<>();

    private View showcaseButton;

    Button addTagButton;

    /**
     * All platform tags from the last LoadTagsTask. Index r in this array matches the r-th tag
     * chip in suggestedTagsContainer, and a chip's delete button stores that index, or -1 for a
     * custom tag.
     */
    Tag[] tags;

    /**
     * Path of the file to archive. An empty path archives metadata only; a path starting with
     * "geo" titles the section "GEO", otherwise the file extension becomes the title.
     */
    String sourcePath;

    /**
     * Private "signedDocs" preferences; only the "justSigned" flag is used here, read when
     * building the IsSigned row and reset to false after every metadata load.
     */
    SharedPreferences settings;

    /**
     * Builds a fragment for a mode other than search, so searchResult stays null and the metadata
     * rows start from each field's default value. The action bar is cleared and set to menu state
     * 0 before the fragment is shown.
     */
    public static MetadataFragment create(Context appContext, DcmtTypeLightDescriptor docType, DocumentTypesFragment.DocumentKind source, DocumentTypesFragment.Mode viewMode, String sourcePath) {
        MetadataFragment  frag = new MetadataFragment();
        frag.getActionBar().setTitle("");
        frag.getActionBar().setMenuState(0);
        frag.context = appContext;
        frag.source = source;
        frag.viewMode = viewMode;
        frag.docType = docType;
        frag.sourcePath = sourcePath;
        frag.searchResult = null;

        return frag;
    }

    /**
     * Builds a fragment for an existing document found by a search: kind META, mode SEARCH, no
     * source path, and the result whose first row fills the fields and gives the document id.
     */
    public static MetadataFragment createForSearch(Context appContext, DcmtTypeLightDescriptor docType, SearchResultDescriptor result) {
        MetadataFragment  frag = new MetadataFragment();
        frag.getActionBar().setTitle("");
        frag.getActionBar().setMenuState(0);
        frag.context = appContext;
        frag.source = DocumentTypesFragment.DocumentKind.META;
        frag.viewMode = DocumentTypesFragment.Mode.SEARCH;
        frag.docType = docType;
        frag.sourcePath = "";
        frag.searchResult = result;

        return frag;
    }

    /**
     * Document type whose metadata sequence, name, permissions and template tid drive the whole
     * screen; both factories set it and onCreateView reads it at once, so it must not be null.
     */
    DcmtTypeLightDescriptor docType;

    /**
     * Inflates the layout, wires every button to its action and hides what the current mode or
     * device cannot use. Data is not loaded here; onResume starts the load tasks each time the
     * fragment comes back.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.metadata_fragment, container, false);

        settings = getContext().getSharedPreferences("signedDocs", Context.MODE_PRIVATE);

        // The factories pass a context; this fallback covers a fragment recreated without them.
        if (context == null) {
            context = getActivity().getApplicationContext();
        }

        activity = (BaseActivity) getActivity();

        setupActionBar();

        surferService = DocumentService.getInstance(getActivity());
        offlineStore  = SessionManager.getInstance(getActivity());

        suggestedTagsContainer = view.findViewById(R.id.suggestedTagsContainer);

        myTagsContainer = view.findViewById(R.id.myTagsContainer);

        addTagButton = view.findViewById(R.id.addTagButton);
        addTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTagDialog(TagAction.INSERT_NEW_CUSTOM_TAG, "", null);
            }
        });

        metadataContainer = (LinearLayout) view.findViewById(R.id.metadataContainer);

        contentScroll = view.findViewById(R.id.scrollView);

        TextView metaTitle = (TextView) view.findViewById(R.id.txtMetadataTitle);
        metaTitle.setText(docType.dcmtTypeNameLocalized);

        archiveButton = (Button) view.findViewById(R.id.btnArchive);
        archiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestWriteExternalStorageForArchive();
            }
        });

        View btn = view.findViewById(R.id.btnClean);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearMetadataValues();
            }
        });

        systemButton = (Button) view.findViewById(R.id.btnSystem);
        systemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSystemFields();
            }
        });

        // Search mode updates an existing document and can show system fields; other modes archive
        // a new one, so the system toggle is hidden.
        if (viewMode == DocumentTypesFragment.Mode.SEARCH) {
            archiveButton.setText(context.getString(R.string.update_it));
            systemButton.setVisibility(View.VISIBLE);
        } else {
            archiveButton.setText(context.getString(R.string.archive_it));
            systemButton.setVisibility(View.GONE);
        }

        loadingView = (RelativeLayout) view.findViewById(R.id.loading);

        typeLabel = (TextView) view.findViewById(R.id.txtMetadataType);

        // The attach icon and type selector only make sense when there is a file to open, that is
        // in search mode with a picked file or a FileExt value.
        if (! canDownload()) {
            View fileAttach = view.findViewById(R.id.fileAttachIv);
            fileAttach.setVisibility(View.INVISIBLE);
            View v = view.findViewById(R.id.metadataTypeSelector);
            v.setVisibility(View.INVISIBLE);
        } else {

            view.findViewById(R.id.metadataTypeSelector).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestWriteExternalStorageForDownload();
                }
            });
        }

        scrollView = (ObservableScrollView) view.findViewById(R.id.scrollView);
        scrollView.setCallbacks(this);
        stickyHeader = (RelativeLayout) view.findViewById(R.id.sticky);
        placeholder = view.findViewById(R.id.placeholder);

        // The sticky header and its placeholder exist only for search results; in other modes both
        // are removed from layout so onScroll works with a zero-height placeholder.
        if (viewMode != DocumentTypesFragment.Mode.SEARCH) {
            placeholder.setVisibility(View.GONE);
            stickyHeader.setVisibility(View.GONE);
        }

        if (!activity.getResources().getBoolean(R.bool.isTablet)) {
            view.findViewById(R.id.doc_share_label).setVisibility(View.GONE);
            view.findViewById(R.id.doc_fav_label).setVisibility(View.GONE);
        }

        // Runs on every layout pass, so the header position and the limits stay right after rows
        // are added or hidden. Example: a scroll range of 2400 px in a 1600 px viewport gives
        // maxScroll 800.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onScroll(scrollView.getScrollY());
                maxScroll = scrollView.computeVerticalScrollRange() - scrollView.getHeight();
                stickyHeight = stickyHeader.getHeight();
            }
        });

        view.findViewById(R.id.documentRelatedSelector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRelatedDialog();
            }
        });

        favouriteIcon = (ImageView) view.findViewById(R.id.imgFavoutire);

        // The request asks for the opposite of the current state; favourite itself flips only when
        // FavouriteTask reports success.
        view.findViewById(R.id.documentFavouriteSelector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int documentId = getDocumentId();
                int fromTid = searchResult.fromTID;

                if (favourite) {
                    new FavouriteTask(fromTid, documentId, false).execute();
                } else {
                    new FavouriteTask(fromTid, documentId, true).execute();
                }
            }
        });

        view.findViewById(R.id.shareDocumentSelector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestWriteExternalStorageForSend();
            }
        });

        // The window does not resize for the keyboard; the row touch listener built in
        // showMetadata scrolls the tapped field into view itself instead.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        signView = view.findViewById(R.id.sign_view);
        applySignsButton = view.findViewById(R.id.apply_signs_btn);
        verifySignsButton = view.findViewById(R.id.verify_signs_btn);

        signedIcon = view.findViewById(R.id.signed_iv);

        // The accept, reject and showcase buttons all need searchResult, so they only work on
        // fragments built by createForSearch.
        view.findViewById(R.id.btnAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int documentId = getDocumentId();
                int fromTid = searchResult.fromTID;

                activity.reshowFragment(WorkflowActionFragment.newInstance(context, WorkflowActionFragment.WorkflowAction.ACCEPT, fromTid, documentId));
            }
        });

        view.findViewById(R.id.btnReject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int documentId = getDocumentId();
                int fromTid = searchResult.fromTID;

                activity.reshowFragment(WorkflowActionFragment.newInstance(context, WorkflowActionFragment.WorkflowAction.REJECT, fromTid, documentId));
            }
        });

        showcaseButton = view.findViewById(R.id.btnShowcase);
        showcaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int documentId = getDocumentId();
                int fromTid    = searchResult.fromTID;

                activity.reshowFragment(WorkflowBlogPostsFragment.newInstance(context, fromTid, documentId));
            }
        });
        workflowView = view.findViewById(R.id.workflow_view);

        // The showcase entry stays only when the type has a blog and reading it is ALLOWED; any
        // other access level hides it.
        if (!docType.hasBlog() || docType.dcmtTypePermissions.canReadBlog != DcmtTypePermissions.AccessLevels.ALLOWED()) {
            showcaseButton.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Sign and workflow views found in onCreateView; LoadMetadataTask decides whether they are
     * shown and enabled.
     */
    View signView;
    View workflowView;
    RelativeLayout verifySignsButton;
    RelativeLayout applySignsButton;
    ImageView signedIcon;

    /**
     * EasyPermissions calls a method annotated with the matching request code again once the user
     * grants the permission, so the save starts without a second tap. Each of the three storage
     * requests uses its own code so the right action resumes.
     */
    @AfterPermissionGranted(19011)
    private void requestWriteExternalStorageForArchive() {
        String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
        if (EasyPermissions.hasPermissions(context, permissions)) {
            new SaveMetadataTask().execute();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.write_ext_storage_rationale), 19011, permissions);
        }
    }

    /**
     * Same pattern as the archive request, resuming downloadDocument after request code 19012 is
     * granted.
     */
    @AfterPermissionGranted(19012)
    private void requestWriteExternalStorageForDownload() {
        String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
        if (EasyPermissions.hasPermissions(context, permissions)) {
            downloadDocument();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.write_ext_storage_rationale), 19012, permissions);
        }
    }

    /**
     * Same pattern, resuming sendDocument after request code 19013 is granted.
     */
    @AfterPermissionGranted(19013)
    private void requestWriteExternalStorageForSend() {
        String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
        if (EasyPermissions.hasPermissions(context, permissions)) {
            sendDocument();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.write_ext_storage_rationale), 19013, permissions);
        }
    }

    /**
     * Registers for EventBus events only while resumed, and reloads metadata and tags on every
     * resume, so rows and tag chips are rebuilt from the server each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupActionBar();
        EventBus.getDefault().register(this);

        // Sign indicators start disabled and hidden; LoadMetadataTask turns them on only when the
        // IsSigned row qualifies.
        verifySignsButton.setEnabled(false);
        signedIcon.setVisibility(View.INVISIBLE);

        new LoadMetadataTask().execute();
        new LoadTagsTask().execute();
    }

    /**
     * Unregistering here pairs with the register in onResume, so a paused fragment gets no events.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Moves the platform tag at position from the suggestions into the selected chips: the
     * suggestion view passed in is hidden, and the new chip's delete button stores the position so
     * removeTag can show the suggestion again.
     */
    private void addTagView(int position, View delete) {
        delete.setVisibility(View.GONE);

        Tag tag = tags[position];

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout btnTabLayout = (LinearLayout) inflater.inflate(R.layout.custom_btn_tag, null);

        TextView tv = btnTabLayout.findViewById(R.id.customBtnTabText);
        tv.setText(tag.code);

        btnTabLayout.setTag(tag.code);
        btnTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldTag = (String) v.getTag();

                showTagDialog(TagAction.UPDATE_CUSTOM_TAG, oldTag, v);
            }
        });

        View deleteButton = btnTabLayout.findViewById(R.id.deleteTag);
        deleteButton.setTag(position);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                removeTag(position, v);
            }
        });

        selectedTags.add(tag);

        myTagsContainer.addView(btnTabLayout);
    }

    /**
     * Attaches a tag by code. An empty code is ignored, and a code already selected (ignoring
     * case) shows an error. A code matching a platform tag moves that suggestion; any other code
     * becomes a custom chip.
     */
    private void addTag(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }

        if (hasTag(code)) {
            SurferUtils.showErrorDialog(context, context.getString(R.string.tag_already_exists));
            return;
        }

        // Check existence into the suggested tag list...
        for (int r=0; r < tags.length; r++) {
            // Example: tags A, B, C and typed "b" give r = 1, so the second tag chip among the
            // suggestions is moved. Other children of the container are skipped by the class and
            // id test.
            if (tags[r].code.equalsIgnoreCase(code)) {
                int count = 0;
                for (int i=0; i < suggestedTagsContainer.getChildCount(); i++) {
                    View child = suggestedTagsContainer.getChildAt(i);

                    if (child.getClass() == LinearLayout.class && child.getId() == R.id.btnTag) {
                        if (count == r) {
                            addTagView(r, child);
                            return;
                        }

                        count++;
                    }
                }
                // Reached when no matching chip was found; the code then falls through and adds
                // the code as a custom tag.
                break;
            }
        }

        // Else insert straight away...
        Tag tag =  Tag.newInstance(code);

        selectedTags.add(tag);

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout btnTabLayout = (LinearLayout) inflater.inflate(R.layout.custom_btn_tag, null);

        TextView tv = (TextView) btnTabLayout.findViewById(R.id.customBtnTabText);
        tv.setText(tag.code);
        btnTabLayout.setTag(tag.code);

        btnTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldTag = (String) v.getTag();

                showTagDialog(TagAction.UPDATE_CUSTOM_TAG, oldTag, v);
            }
        });

        View deleteButton = btnTabLayout.findViewById(R.id.deleteTag);
        // -1 marks a custom tag, which has no suggestion to restore when it is removed.
        deleteButton.setTag(-1);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                removeTag(position, v);
            }
        });

        myTagsContainer.addView(btnTabLayout);
    }

    /**
     * Removes a selected tag. For -1 the chip's stored code finds the tags to drop. Otherwise the
     * platform tag is removed by equality, and the position-th tag chip in the suggestions is made
     * visible again.
     */
    private void removeTag(int position, View deleteButton) {
        if (position == -1) {
            // This is a custom tag, just take the value, remove it from selectedTags and from myTagsContainer...
            View btn = (View) deleteButton.getParent();

            String value = (String) btn.getTag();
            // Removing from a copy avoids changing selectedTags while the for-each loop walks it,
            // which would throw ConcurrentModificationException.
            List<Tag> clear = new ArrayList<>(selectedTags);

            for (Tag tag : selectedTags) {
                if (tag.code.equalsIgnoreCase(value)) {
                    clear.remove(tag);
                }
            }

            selectedTags = clear;

            myTagsContainer.removeView(btn);
        } else {
            Tag tag = tags[position];

            selectedTags.remove(tag);

            View btn = (View) deleteButton.getParent();
            myTagsContainer.removeView(btn);

            int count = 0;

            // Counts only tag chips, matching the indexing used in addTag and addTagView.
            for (int i=0; i < suggestedTagsContainer.getChildCount(); i++) {
                View child = suggestedTagsContainer.getChildAt(i);

                if (child.getClass() == LinearLayout.class && child.getId() == R.id.btnTag) {
                    if (count == position) {
                        child.setVisibility(View.VISIBLE);
                        return;
                    }
                    count++;
                }
            }
        }
    }

    private enum TagAction {
        INSERT_NEW_CUSTOM_TAG,
        UPDATE_CUSTOM_TAG
    }

    /**
     * Shows the text dialog for a new custom tag, or for renaming the chip passed as view. An
     * empty entry does nothing; confirming calls addTag or updateTag.
     */
    public void showTagDialog(final TagAction action, String oldTag, final View view) {
        LayoutInflater factory = LayoutInflater.from(context);
        final View textEntryView = factory.inflate(R.layout.add_custom_tag, null);

        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        alertbox.setView(textEntryView);

        final EditText input = (EditText) textEntryView.findViewById(R.id.txtCustomTag);

        if (action == TagAction.UPDATE_CUSTOM_TAG) {
            input.setText(oldTag);
        }

        alertbox.setCancelable(false).setPositiveButton(context.getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SurferUtils.hideKeyboard(input, context);

                        String value = input.getText().toString();

                        if (TextUtils.isEmpty(value)) {
                            return;
                        }

                        // Semicolons are stripped because SaveMetadataTask joins tag codes with
                        // ";", so a code containing one would split into two tags.
                        value = value.replace(";", "");

                        if (action == TagAction.INSERT_NEW_CUSTOM_TAG) {
                            addTag(value);
                        } else {
                            updateTag(value, view);
                        }
                    }
                }).setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SurferUtils.hideKeyboard(input, context);

                        dialog.cancel();
                    }
                });

        AlertDialog dialog1 = alertbox.create();
        dialog1.setTitle(action == TagAction.INSERT_NEW_CUSTOM_TAG ? context.getString(R.string.add_custom_tag_title) : context.getString(R.string.update_custom_tag_title));

        // Clearing these flags and asking for a visible soft input opens the keyboard on the
        // dialog's text field as soon as it shows.
        dialog1.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog1.show();
    }

    /**
     * Case-insensitive check against the selected tags only; suggestions not yet selected do not
     * count.
     */
    private  boolean hasTag(String code) {
        boolean found = false;

        for (Tag tag : selectedTags) {
            if (tag.code.equalsIgnoreCase(code)) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Renames a selected chip. A new code equal to the old one, ignoring case, changes nothing.
     * The chip's delete-button tag tells custom (-1) from platform tags, and each kind is handled
     * differently.
     */
    private void updateTag(String newCode, View view) {
        String oldCode = (String) view.getTag();
        if (oldCode.equalsIgnoreCase(newCode)) {
            return;
        }

        int position = (int) view.findViewById(R.id.deleteTag).getTag();
        if (position == -1) {
            // Custom tag...
            for (int r=0; r < tags.length; r++) {
                // A custom tag renamed to a platform tag's code is replaced by that platform tag:
                // the custom chip is removed, and the suggestion is moved unless that tag is
                // already selected.
                if (tags[r].code.equalsIgnoreCase(newCode)) {
                    removeTag(-1, view.findViewById(R.id.deleteTag));

                    if (hasTag(newCode)) {
                        return;
                    }

                    int count = 0;
                    for (int i=0; i < suggestedTagsContainer.getChildCount(); i++) {
                        View child = suggestedTagsContainer.getChildAt(i);

                        if (child.getClass() == LinearLayout.class && child.getId() == R.id.btnTag) {
                            if (count == r) {
                                addTagView(r, child);
                                break;
                            }
                            count++;
                        }
                    }

                    break;
                }
            }

            // Rename the custom tag still selected under the old code
            for (Tag tag : selectedTags) {
                // After the replacement above no selected tag has the old code, so this loop only
                // renames when the new code matched no platform tag; it updates the Tag object and
                // the chip text in place.
                if (tag.code.equalsIgnoreCase(oldCode)) {
                    tag.code = newCode;

                    TextView tv = (TextView) view.findViewById(R.id.customBtnTabText);
                    tv.setText(newCode);

                    return;
                }
            }
        } else {
            // Platform tag: remove old one and add the new one...
            removeTag(position, view.findViewById(R.id.deleteTag));

            // addTag applies the usual checks, so the new code may become a platform or a custom
            // chip, or be refused as a duplicate.
            addTag(newCode);
        }
    }

    private void revealContent() {
        if (loadCount == 2) {
            contentScroll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empties every non-system row. Archive mode restores the field's default value instead; for
     * data-list fields the text shows the matching item's description and the tag its value.
     * Example: default "it" and item value "IT", description "Italy", give text "Italy" and tag
     * "IT".
     */
    public void clearMetadataValues() {
        for (int i=0; i < metadataContainer.getChildCount(); i++) {
            View child = metadataContainer.getChildAt(i);

            if (child.getClass() == LinearLayout.class && child.getId() == R.id.metadata) {
                boolean isSystem = metadataList.get(i).isSystem == MetadataLightDescriptor.MetadataDataValues.YES();

                if (!isSystem) {
                    TextView value = child.findViewById(R.id.metaDataValue);

                    String description = "";
                    String realValue = "";

                    // Outside archive mode there is no default to restore, so text and tag are
                    // both blanked.
                    if (viewMode == DocumentTypesFragment.Mode.ARCHIVE) {
                        if (!TextUtils.isEmpty(metadataList.get(i).defaultValue)) {
                            description = metadataList.get(i).defaultValue;

                            if (metadataList.get(i).dataListID != 0) {
                                DataList dataList = surferService.getDataList(
                                        metadataList.get(i).dataListID
                                );

                                for (int j = 0; j < dataList.dataListItems.length; j++) {
                                    if (! TextUtils.isEmpty(description) && dataList.dataListItems[j].value.equalsIgnoreCase(description)) {
                                        description = dataList.dataListItems[j].description;
                                        realValue   = dataList.dataListItems[j].value;
                                    }
                                }
                            }

                            value.setText(description);
                            value.setTag(realValue);
                        } else {
                            value.setText("");
                            value.setTag("");
                        }
                    } else {
                        value.setText("");
                        value.setTag("");
                    }
                }
            }
        }
    }

    /**
     * Flips showSystem and applies it to the rows of system fields; other rows keep their
     * visibility.
     */
    public void toggleSystemFields() {
        showSystem = !showSystem;

        for (int i=0; i < metadataContainer.getChildCount(); i++) {
            View child = metadataContainer.getChildAt(i);

            if (child.getClass() == LinearLayout.class && child.getId() == R.id.metadata) {
                boolean isSystem = metadataList.get(i).isSystem == MetadataLightDescriptor.MetadataDataValues.YES();

                if (isSystem) {
                    if (showSystem) {
                        child.setVisibility(View.VISIBLE);
                    } else {
                        child.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Reads the DID column of the first result row as the document id, or 0 when there is no DID
     * column. Needs searchResult; a non-numeric cell makes parseInt throw NumberFormatException.
     */
    private int getDocumentId() {
        int documentId = 0;

        for (int i=0; i < searchResult.selectMIDs.size(); i++) {
            if (searchResult.selectMIDs.get(i) == MetadataType.DID.mID) {
                // Only the first row is used; a search result here describes a single document.
                documentId = Integer.parseInt(searchResult.jsonResult.get(0).get(i));

                break;
            }
        }

        return documentId;
    }

    /**
     * File picked through EventBusFilePicker. Once set, download opens it locally, canDownload
     * stays true, and saving in search mode uploads it.
     */
    File pendingFile;

    /**
     * Opens the document's file, trying in order: a picked local file, nothing when the result has
     * no file extension, the stored file of an offline-signed document, and finally a server
     * download that opens when done.
     */
    private void downloadDocument() {
        if (canDownload()) {
            if (pendingFile != null) {
                openDocument(pendingFile);
                return;
            }

            String fileExt = getFileExtension();
            if (TextUtils.isEmpty(fileExt)) {
                return ;
            }

            OfflineDoc offlineDoc = getOfflineDoc();
            // A signed offline copy is opened from disk instead of being downloaded; startActivity
            // throws when no app can view the type, hence the toast.
            if (offlineDoc != null && offlineDoc.isSigned) {
                if (StringUtils.isNotEmpty(offlineDoc.filePath)) {
                    try {
                        openDocument(new File(offlineDoc.filePath));
                    } catch (Exception e) {
                        SurferUtils.showToast(context, "We are sorry. No default app can open this file type.");
                    }
                }

                return;
            }

            int documentId = getDocumentId();
            int fromTid = searchResult.fromTID;

            String loadingText = context.getString(R.string.download) + " " + typeLabel.getText().toString();

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };

            LoadingDialog loadingDialog = new LoadingDialog(context, loadingText, listener);
            new DownloadTask(fromTid, documentId, loadingDialog, fileExt, true, false).execute();
        }
    }

    /**
     * True only in search mode, and only when a file was picked or the result names a file
     * extension.
     */
    private boolean canDownload() {
        boolean can = false;

        if (viewMode == DocumentTypesFragment.Mode.SEARCH) {
            if (pendingFile != null) {
                can = true;
            } else {

                String fileExt = getFileExtension();
                if (!TextUtils.isEmpty(fileExt)) {
                    can = true;
                }
            }
        }

        return can;
    }

    /**
     * Shares the document from search mode. With no file extension only the metadata text is sent;
     * otherwise the file is downloaded first and DownloadTask shares it.
     */
    private void sendDocument() {
        if (viewMode == DocumentTypesFragment.Mode.SEARCH) {
            String fileExt = getFileExtension();

            if (TextUtils.isEmpty(fileExt)) {
                shareDocument(null);
            } else {
                int documentId = getDocumentId();
                int fromTid = searchResult.fromTID;

                String loadingText = context.getString(R.string.download) + " " + typeLabel.getText().toString();

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                };

                LoadingDialog loadingDialog = new LoadingDialog(context, loadingText, listener);
                new DownloadTask(fromTid, documentId, loadingDialog, fileExt, false, true).execute();
            }
        }
    }

    /**
     * Returns "" when there is no search result, no columns, no row, or no FileExt column. The
     * cell from the first row may itself be null.
     */
    private String getFileExtension() {
        if (searchResult == null || searchResult.selectMIDs == null || searchResult.jsonResult.isEmpty()) {
            return "";
        }

        for (int i=0; i < searchResult.selectMIDs.size(); i++) {
            // The first FileExt column wins; the row's cell may be null, which callers test with
            // TextUtils.isEmpty.
            if (searchResult.selectMIDs.get(i) == MetadataType.FileExt.mID) {
                return searchResult.jsonResult.get(0).get(i);
            }
        }

        return "";
    }

    /**
     * Positions the sticky header for scroll position scrollY through the stickyState machine.
     * offset is the placeholder's top relative to the top of the viewport, and the header is
     * translated to offset + scrollY in content coordinates, so offset 0 pins it to the viewport
     * top.
     */
    @Override
    public void onScroll(int scrollY) {
        // Clamping stops overscroll past the end from reading as further downward scrolling.
        scrollY = Math.min(maxScroll, scrollY);

        // Schedule a sticky header offset change
        scrollHandler.scheduleStickyMove(scrollY);

        // Position of the placeholder relative to the scroll position
        int offset = placeholder.getTop() - scrollY;

        switch (stickyState) {
            case 0:
                // The placeholder has gone more than one header height above the viewport, so the
                // header is treated as scrolled away. Example: placeholder top 200, header 100,
                // scrollY 350 gives offset -150, which enters state 1.
                if (offset < -stickyHeight) {
                    stickyState = 1;
                    stickyOffset = offset;
                }
                break;
            // While scrolling down, stickyOffset follows the lowest offset; the first upward step
            // switches to state 2. offset is not changed in this state, so the header keeps riding
            // on the placeholder out of view.
            case 1:
                if (offset <= stickyOffset) {
                    stickyOffset = offset;
                } else {
                    stickyState = 2;
                }
                break;
            // Example: stickyOffset -300, header 100, scrollY 430 (offset -230) gives settled -30,
            // so the header's top sits 30 px above the viewport with 70 px visible.
            case 2: {
                int settled = offset - stickyOffset - stickyHeight;
                if (settled > 0) {
                    stickyOffset = offset - stickyHeight;
                    settled = 0;
                }
                if (offset > 0) {
                    stickyState = 0;
                    settled = offset;
                }
                // Order matters: the clamp pins a fully shown header to the top, an offset above 0
                // means the placeholder is back in view (state 0), and sliding past a full header
                // height above hides it again (state 1).
                if (settled < -stickyHeight) {
                    stickyState = 1;
                    stickyOffset = offset;
                }
                offset = settled;
                break;
            }
            default:
                offset = 0;
                break;
        }

        // Any snap animation from ScrollHandler is cancelled first so it does not fight the
        // position set directly from the scroll.
        if (Build.VERSION.SDK_INT >= 12) {
            // Scroll the sticky header
            stickyHeader.animate().cancel();
            stickyHeader.setTranslationY(offset + scrollY);

        } else {
            stickyHeader.clearAnimation();
            ViewCompat.setTranslationY(stickyHeader, offset + scrollY);
        }
    }

    /**
     * handleMessage snaps only while this flag is true; onScrollDragEnd sets it and this clears
     * it, so snapping happens after a drag ends and not during one.
     */
    @Override
    public void onScrollDragStart() {
        scrollHandler.setDragging(false);
    }

    /**
     * Scheduling the current position after the drag starts the 100 ms wait even if the position
     * has not changed since the last scroll event.
     */
    @Override
    public void onScrollDragEnd() {
        scrollHandler.setDragging(true);
        scrollHandler.scheduleStickyMove(scrollView.getScrollY());
    }

    /**
     * Debounces scroll positions on the main thread and, once they have settled, snaps a header
     * left half shown in state 2 to fully shown or fully hidden.
     */
    private class ScrollHandler extends Handler {
        /**
         * Sentinel meaning no position is pending; reset after each message so the same position
         * can be scheduled again.
         */
        private int scrollPosition = Integer.MIN_VALUE;
        private boolean dragging;
        /**
         * Each new position removes the pending message and schedules another, so handleMessage
         * runs only after 100 ms with no change.
         */
        public void scheduleStickyMove(int scrollY) {
            if (scrollPosition != scrollY) {
                removeMessages(0);
                sendEmptyMessageDelayed(0, 100);
                scrollPosition = scrollY;
            }
        }

        public void setDragging(boolean dragging) {
            this.dragging = dragging;
        }

        @Override
        public void handleMessage(Message message) {
            // Only a header sliding in (state 2) can rest half shown; states 0 and 1 follow the
            // content.
            if ((2 == stickyState) && dragging) {
                int scrollY = scrollPosition;
                float translationY;
                if (Build.VERSION.SDK_INT >= 11) {
                    translationY = stickyHeader.getTranslationY();
                } else {
                    translationY = ViewCompat.getTranslationY(stickyHeader);
                }
                // How many pixels of the header are above the viewport. Example: scrollY 430 and
                // translation 400 give 30 px hidden.
                float distance = scrollY - translationY;
                // More than half hidden (integer half of the header height) hides it fully, but
                // never above its placeholder. Example: header 100, scrollY 430, distance 70 gives
                // a target of max(330, placeholder top).
                if (distance > stickyHeight / 2) {
                    stickyState = 1;
                    scrollY = Math.max(scrollY - stickyHeight, placeholder.getTop());
                }

                // Sets stickyOffset so the next onScroll in state 2 computes settled 0 at this
                // position, matching where the header is animated to. Example: placeholder 200,
                // header 100, scrollY 430 gives -330.
                stickyOffset = placeholder.getTop() - stickyHeight - scrollY;

                if (Build.VERSION.SDK_INT >= 12) {
                    stickyHeader.animate().translationY(scrollY);
                } else {
                    ObjectAnimator.ofFloat(stickyHeader, "translationY",
                            new float[]{ scrollY });
                }
            }

            scrollPosition = Integer.MIN_VALUE;
        }
    }

    /**
     * Swaps the star drawable between active and inactive.
     */
    private void setFavouriteIcon(boolean isFavourite) {
        if (isFavourite) {
            favouriteIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_document_favourite_active));
        } else {
            favouriteIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_document_favourite));
        }
    }

    ImageView favouriteIcon;

    /**
     * Whether the shown document is in the user's favourites; set from the favourites list on load
     * and flipped after each successful toggle.
     */
    boolean favourite = false;

    /**
     * Adds or removes the document from favourites in the background while the loading overlay is
     * shown. Success flips favourite, updates the icon, shows a toast and posts
     * FavouriteChangedEvent; a failure or exception only hides the overlay.
     */
    private class FavouriteTask extends AsyncTask<Void, Void, Boolean> {
        int fromTid;
        int documentId;
        boolean add;
        Boolean success = true;

        public FavouriteTask(int fromTId, int documentId, boolean add) {
            this.fromTid = fromTId;
            this.documentId = documentId;
            this.add = add;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                TopMediaClient service = new TopMediaClient(context);
                // add picks the call; any exception counts as failure rather than crashing the
                // task.
                if (add) {
                    success = service.addFavorite(fromTid, documentId);
                } else {
                    success = service.removeFavorite(fromTid, documentId);
                }
            } catch (Exception e) {
                success = false;
            }

            return success;

        }

        @Override
        protected void onPostExecute(Boolean success) {
            onFavouriteToggled(success);
        }

        protected void onFavouriteToggled(Boolean success) {
            loadingView.setVisibility(View.GONE);

            if (success) {
                favourite = !favourite;
                setFavouriteIcon(favourite);

                if (add) {
                    SurferUtils.showToast(context,  context.getString(R.string.dcmt_added_to_fav));
                } else {
                    SurferUtils.showToast(context,  context.getString(R.string.dcmt_removed_to_fav));
                }

                EventBus.getDefault().post(new FavouriteChangedEvent());
            }
        }
    }

    /**
     * Finds out whether this document appears in the favourites search results: it looks at
     * results from the same fromTID and compares the DID column of each row with this document's
     * id. Null results give false.
     */
    private boolean isFavourite(List<SearchResultDescriptor> results) {
        if (results == null) {
            return false;
        }

        int documentId = getDocumentId();
        int fromTid = searchResult.fromTID;

        boolean isFavourite = false;

        for (int i=0; i < results.size(); i++) {
            SearchResultDescriptor result = results.get(i);

            if (fromTid == result.fromTID) {
                // Stays 0 when the result has no DID column, so column 0 is then compared.
                int WIIndex = 0;

                for (int j=0; j < result.selectMIDs.size(); j++) {
                    if (result.selectMIDs.get(j) == MetadataType.DID.mID) {
                        WIIndex = j;
                        break;
                    }
                }

                // Example: DID at column 2 and rows ["a","b","17"], ["c","d","42"] match document
                // 42 on the second row.
                for (int k=0; k < result.jsonResult.size(); k++) {
                    int wi = Integer.parseInt(result.jsonResult.get(k).get(WIIndex));

                    if (wi == documentId) {
                        isFavourite = true;
                        break;
                    }
                }


                if (isFavourite) {
                    break;
                }
            }
        }

        return isFavourite;
    }

    /**
     * Starts a send chooser whose subject is the app name and type name, and whose HTML body lists
     * every row as bold label and value, including hidden system rows. A file, when given, is
     * attached through the content provider with read permission granted.
     */
    private void shareDocument(File pendingFile) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        String subject = context.getString(R.string.app_name) + " - " + docType.dcmtTypeNameLocalized;

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.setType("text/html");

        String html = "META:<br>";

        // Walks container children, not metadataList, so it sends what the rows currently show,
        // such as data-list descriptions and formatted dates.
        for (int i=0; i < metadataContainer.getChildCount(); i++) {
            View child = metadataContainer.getChildAt(i);

            if (child.getClass() == LinearLayout.class && child.getId() == R.id.metadata) {
                TextView labelV = child.findViewById(R.id.metadataName);
                String label = labelV.getText().toString();

                TextView txt = child.findViewById(R.id.metaDataValue);
                String v = txt.getText().toString();

                html += "<b>" + label + ": </b>" + v + "<br>";
            }
        }

        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));

        if (pendingFile != null) {
            Uri fileUri = ExternalStoragePublicFileProvider.getUriForFile("it.zalvodex.surfermobile.espfileprovider", pendingFile);
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, fileUri);
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        startActivity(emailIntent);
    }

    /**
     * Opens a local file with the app registered for its MIME type. The type comes from the file
     * extension and may be null when the extension is unknown; startActivity throws when no app
     * handles the intent, which the callers catch.
     */
    private void openDocument(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        String url = Uri.fromFile(file).toString();
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);

        MimeTypeMap mime = MimeTypeMap.getSingleton();

        String type = mime.getMimeTypeFromExtension(extension);

        // The file goes out as a content URI with a read grant, not as a file URI, so the
        // receiving app can read it.
        Uri contentUri = ExternalStoragePublicFileProvider.getUriForFile("it.zalvodex.surfermobile.espfileprovider", file);

        intent.setDataAndType(contentUri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * Downloads the document's file with a cancellable loading dialog, then opens and/or shares
     * it. The client and result holder are created on the main thread in onPreExecute and filled
     * by downloadFile in the background.
     */
    private class DownloadTask extends AsyncTask<Void, Void, Boolean> {
        ServiceResult<String> results;

        int fromTid;
        int documentId;
        LoadingDialog dialog;
        String fileExt;
        boolean openAfter;
        boolean shareAfter;

        public DownloadTask(int fromTid, int documentId, LoadingDialog dialog, String fileExt, boolean openAfter, boolean shareAfter) {
            this.fromTid = fromTid;
            this.documentId = documentId;
            this.dialog = dialog;
            this.fileExt = fileExt;
            this.openAfter = openAfter;
            this.shareAfter = shareAfter;
        }

        TopMediaClient service = null;
        Boolean success = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            service = new TopMediaClient(
                    context
            );

            results = new ServiceResult<>();

            dialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // A null docType sends template tid 0.
                int templateTid = docType != null ? docType.templateTid : 0;

                service.downloadFile(
                        context,
                        fromTid,
                        documentId,
                        fileExt,
                        templateTid,
                        results
                );
            } catch (Exception e) {
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onDownloaded(success);
        }

        /**
         * The dialog is always dismissed. An exception shows nothing, a failed result shows its
         * error, and a success gives the local path of the downloaded file in the result value.
         */
        protected void onDownloaded(Boolean success) {
            dialog.dismiss();

            if (success) {
                if (results.isFailed()) {
                    SurferUtils.showErrorDialog(context, results.getError());
                } else {
                    try {
                        // Both actions share the catch, so a missing viewer for opening also skips
                        // sharing.
                        File file = new File(results.getValue());

                        if (openAfter) {
                            openDocument(file);
                        }

                        if (shareAfter) {
                            shareDocument(file);
                        }
                    } catch (Exception e) {
                        SurferUtils.showToast(context, "We are sorry. No default app can open this file type.");
                    }
                }
            }
        }
    }

    /**
     * Reuses the three-slot options_chooser layout for delete choices. When the document has a
     * file, the first slot is hidden and the other two offer full delete and the logical toggle;
     * without one, the first two slots offer them and the third is hidden.
     */
    private void showDeleteDialog(boolean file) {
        LayoutInflater factory = LayoutInflater.from(context);
        final View deleteDialog;
        deleteDialog = factory.inflate(R.layout.options_chooser, null);

        AlertDialog.Builder alertbox   = new AlertDialog.Builder(context);
        alertbox.setView(deleteDialog);

        final AlertDialog dialog = alertbox.create();
        dialog.setTitle(WordUtils.capitalizeFully(context.getString(R.string.deleting)));

        if (file) {
            RelativeLayout item1 = (RelativeLayout) deleteDialog.findViewById(R.id.chooseContainerItem1);
            item1.setVisibility(View.GONE);

            RelativeLayout item2 = (RelativeLayout) deleteDialog.findViewById(R.id.chooseContainerItem2);
            ((TextView) item2.findViewById(R.id.txt_item)).setText(context.getString(R.string.deleting_dcmt));

            item2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDelete(DeleteKind.DOCUMENT);
                    dialog.cancel();
                }
            });

            RelativeLayout item3 = (RelativeLayout) deleteDialog.findViewById(R.id.chooseContainerItem3);
            // The logical option shows restore when the IsLogDel column of the result is 1, and
            // logical delete otherwise.
            if (hasLogicalDelete()) {
                ((TextView) item3.findViewById(R.id.txt_item)).setText(context.getString(R.string.restore_logical_delete));

                item3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDelete(DeleteKind.RESTORE_LOGICAL);
                        dialog.cancel();
                    }
                });
            } else {
                ((TextView) item3.findViewById(R.id.txt_item)).setText(context.getString(R.string.logical_delete));

                item3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDelete(DeleteKind.LOGICAL);
                        dialog.cancel();
                    }
                });
            }

        } else {
            RelativeLayout item1 = (RelativeLayout) deleteDialog.findViewById(R.id.chooseContainerItem1);
            ((TextView) item1.findViewById(R.id.txt_item)).setText(context.getString(R.string.deleting_dcmt));
            item1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDelete(DeleteKind.DOCUMENT);
                    dialog.cancel();
                }
            });

            RelativeLayout item2 = (RelativeLayout) deleteDialog.findViewById(R.id.chooseContainerItem2);
            if (hasLogicalDelete()) {
                ((TextView) item2.findViewById(R.id.txt_item)).setText(context.getString(R.string.restore_logical_delete));

                item2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDelete(DeleteKind.RESTORE_LOGICAL);
                        dialog.cancel();
                    }
                });
            } else {
                ((TextView) item2.findViewById(R.id.txt_item)).setText(context.getString(R.string.logical_delete));

                item2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDelete(DeleteKind.LOGICAL);
                        dialog.cancel();
                    }
                });
            }

            RelativeLayout item3 = (RelativeLayout) deleteDialog.findViewById(R.id.chooseContainerItem3);
            item3.setVisibility(View.GONE);
        }

        dialog.show();
    }

    private enum DeleteKind { FILE, DOCUMENT, LOGICAL, RESTORE_LOGICAL }

    /**
     * Asks for confirmation with a title and message for the kind chosen, then starts the matching
     * task. The positive button reads restore for RESTORE_LOGICAL and delete for every other kind.
     */
    private void confirmDelete(DeleteKind deleteDct) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setPositiveButton(
                deleteDct == DeleteKind.RESTORE_LOGICAL ? context.getString(R.string.restore_logical_delete) : context.getString(R.string.delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (deleteDct == DeleteKind.DOCUMENT) {
                            new DeleteDocumentTask().execute();
                        } else if (deleteDct == DeleteKind.FILE) {
                            SurferUtils.showToast(context, "Not implemented");
                        } else if (deleteDct == DeleteKind.LOGICAL) {
                            new LogicalDeleteTask().execute();
                        } else if (deleteDct == DeleteKind.RESTORE_LOGICAL) {
                            new RestoreLogicalTask().execute();
                        }

                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        String title = "";
        String message = "";

        if (deleteDct == DeleteKind.DOCUMENT) {
            title = context.getString(R.string.deleting_dcmt);
            message = context.getString(R.string.deleting_dcmt_msg);
        } else if (deleteDct == DeleteKind.FILE) {
            title = context.getString(R.string.deleting_dcmt_file);
            message = context.getString(R.string.deleting_dcmt_msg_file);
        } else if (deleteDct == DeleteKind.LOGICAL) {
            title =  context.getString(R.string.deleting_dcmt);
            message =  context.getString(R.string.deleting_logical_dcmt_msg);
        } else if (deleteDct == DeleteKind.RESTORE_LOGICAL) {
            title =  context.getString(R.string.restore_logical_delete);
            message =  context.getString(R.string.restore_logical_dcmt_msg);
        }

        AlertDialog alert = builder.create();

        alert.setTitle(title);
        alert.setMessage(message);

        alert.show();
    }

    /**
     * Offers master or detail documents related to this one; each choice opens a
     * DocumentListFragment for this fromTID and document id and closes the dialog.
     */
    private void showRelatedDialog() {
        LayoutInflater factory = LayoutInflater.from(context);
        final View deleteDialog;
        deleteDialog = factory.inflate(R.layout.options_chooser, null);

        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        alertbox.setView(deleteDialog);

        final AlertDialog dialog = alertbox.create();
        dialog.setTitle(WordUtils.capitalizeFully(context.getString(R.string.related_docs)));

        RelativeLayout item1 = (RelativeLayout) deleteDialog.findViewById(R.id.chooseContainerItem1);
        ((TextView) item1.findViewById(R.id.txt_item)).setText(context.getString(R.string.dcmt_master));
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.reshowFragment(DocumentListFragment.newInstance(context, DocumentListFragment.DcmtRole.MASTER, searchResult.fromTID, getDocumentId()));
                dialog.cancel();
            }
        });

        RelativeLayout item2 = (RelativeLayout) deleteDialog.findViewById(R.id.chooseContainerItem2);
        ((TextView) item2.findViewById(R.id.txt_item)).setText(context.getString(R.string.dcmt_detail));
        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.reshowFragment(DocumentListFragment.newInstance(context, DocumentListFragment.DcmtRole.DETAIL, searchResult.fromTID, getDocumentId()));
                dialog.cancel();
            }
        });

        RelativeLayout item3 = (RelativeLayout) deleteDialog.findViewById(R.id.chooseContainerItem3);
        item3.setVisibility(View.GONE);

        dialog.show();
    }

    /**
     * Loads all platform tags, the user's own tags and, in search mode, the tags on this document,
     * then rebuilds both chip containers from them.
     */
    class LoadTagsTask extends AsyncTask<Void, Void, Boolean> {
        ServiceResult<List<Tag>> myTags;
        ServiceResult<List<Tag>> favouriteTags;
        ServiceResult<List<Tag>> documentTags;

        Boolean success = true;
        TopMediaClient tagService         = null;
        TopMediaClient myTagService       = null;
        TopMediaClient documentTagService = null;

        LayoutInflater inflater;

        /**
         * Three clients and three result holders are set up on the main thread before the
         * background calls fill them.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            tagService = new TopMediaClient(
                    context
            );

            myTags = new ServiceResult<>();

            myTagService = new TopMediaClient(
                    context
            );

            favouriteTags = new ServiceResult<>();

            documentTagService = new TopMediaClient(
                    context
            );

            documentTags = new ServiceResult<>();

            inflater = LayoutInflater.from(context);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                tagService.getTags(myTags);

                myTagService.getMyTags(favouriteTags);

                // Document tags exist only for a saved document, so outside search mode
                // documentTags stays empty.
                if (viewMode == DocumentTypesFragment.Mode.SEARCH) {
                    documentTagService.getTagsForDocument(
                            getDocumentId(),
                            documentTags
                    );
                }
            } catch (Exception e) {
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            showTags(success);
        }

        /**
         * Rebuilds the chips when all calls succeeded. A failed call shows its error and returns
         * before loadCount grows, so the content stays hidden; an exception shows nothing.
         */
        protected void showTags(Boolean success) {
            if (success) {
                initialTags = "";

                if (myTags.isFailed()) {
                    SurferUtils.showErrorDialog(context, myTags.getError());
                    return;
                } else if (favouriteTags.isFailed()) {
                    SurferUtils.showErrorDialog(context, favouriteTags.getError());
                    return;
                } else if (documentTags.isFailed() && viewMode == DocumentTypesFragment.Mode.SEARCH) {
                    SurferUtils.showErrorDialog(context, documentTags.getError());
                    return;
                }

                // A null list from the service counts as no tags.
                List<Tag> tags1 = myTags.getValue();
                if (tags1 == null) {
                    tags1 = Collections.emptyList();
                }

                tags = new Tag[tags1.size()];
                tags = tags1.toArray(tags);

                selectedTags.clear();
                myTagsContainer.removeAllViews();
                // Removes the old tag chips from the end so the indexes still ahead stay valid;
                // other children of the container are kept.
                for (int i = suggestedTagsContainer.getChildCount() - 1; i >= 0; i--) {
                    View child = suggestedTagsContainer.getChildAt(i);
                    if (child.getClass() == LinearLayout.class && child.getId() == R.id.btnTag) {
                        suggestedTagsContainer.removeViewAt(i);
                    }
                }

                for (int i=0; i < tags.length; i++) {
                    Tag tag = tags[i];

                    LinearLayout btnTabLayout = (LinearLayout) inflater.inflate(R.layout.custom_btn_tag_no_delete, suggestedTagsContainer, false);
                    CustomTextView tv = (CustomTextView) btnTabLayout.findViewById(R.id.customBtnTabText);

                    boolean isMyTag = false;
                    // contains uses Tag.equals, so matching tags of the user and of the document
                    // depends on how Tag defines equality.
                    List<Tag> finalList = favouriteTags.getValue();

                    if (finalList != null && finalList.contains(tag)) {
                        isMyTag = true;
                    }

                    boolean isSelected = false;
                    List<Tag> finalList1 =  documentTags.getValue();
                    if (finalList1 != null && finalList1.contains(tag)) {
                        isSelected = true;
                    }

                    tv.setText(tag.code);
                    if (isMyTag) {
                        tv.setCustomFont(context, "Roboto-Bold.ttf");
                        tv.setTextColor(context.getResources().getColor(R.color.metadata_my_tag_text));
                    }

                    // The chip's tag is its index in tags, which addTagView uses when it is
                    // clicked.
                    btnTabLayout.setTag(i);
                    btnTabLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (int) v.getTag();
                            addTagView(position, v);
                        }
                    });

                    suggestedTagsContainer.addView(btnTabLayout);

                    // A tag already on the document is selected by clicking its chip in code,
                    // which runs addTagView as a user tap would; initialTags records its code in
                    // tags order.
                    if (isSelected) {
                        initialTags += tag.code;

                        btnTabLayout.performClick();
                    }
                }

                // Counted only after a successful rebuild; see revealContent.
                loadCount++;

                revealContent();
            }
        }
    }

    /**
     * Returns the value field of the row whose label carries mID, or null when no row shows that
     * field.
     */
    private EditText findMetadataInput(int mID) {
        for (int i = 0; i < metadataContainer.getChildCount(); i++) {
            View child = metadataContainer.getChildAt(i);

            if (child.getClass() == LinearLayout.class && child.getId() == R.id.metadata) {
                TextView label = child.findViewById(R.id.metadataName);
                int theMID = Integer.parseInt(label.getTag().toString());

                if (theMID == mID) {
                    return child.findViewById(R.id.metaDataValue);
                }
            }
        }

        return null;
    }

    /**
     * Linear search of metadataList by MID; null when no descriptor has it.
     */
    private MetadataLightDescriptor findMetadataByMid(int mid) {
        for (MetadataLightDescriptor d : metadataList) {
            if (d.mid == mid) {
                return d;
            }
        }

        return null;
    }

    /**
     * Loads the type's metadata descriptors and, in search mode, the favourites and the
     * descriptions of dynamic-list values, then builds one row per shown field with its value,
     * permissions and input behaviour.
     */
    class LoadMetadataTask extends AsyncTask<Void, Void, Boolean> {
        ServiceResult<List<SearchResultDescriptor>> searchResults;
        Boolean success = true;
        TopMediaClient service = null;
        LayoutInflater inflater;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            service = new TopMediaClient(
                    context
            );

            searchResults = new ServiceResult<>();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                inflater = LayoutInflater.from(context);

                // Replaces metadataList on the background thread; the row builder and the other
                // tasks read this new list afterwards.
                metadataList = surferService.getMetadataBySequence(
                        docType.sequence
                );

                if (viewMode == DocumentTypesFragment.Mode.SEARCH) {
                    service.getFavorites(
                            searchResults
                    );

                    // A dynamic-list field holds a value of its list; the description shown for it
                    // is looked up in the list, as the picker fills it.
                    for (MetadataLightDescriptor d : metadataList) {
                        // lastIndexOf matches the row builder, which keeps the last column with
                        // the same MID. Example: selectMIDs [5, 9, 9] and MID 9 give column 2; a
                        // result without columns or rows gives -1 and no lookup.
                        int column = searchResult.selectMIDs == null || searchResult.jsonResult.isEmpty() ? -1 : searchResult.selectMIDs.lastIndexOf(d.mid);
                        ServiceResult<DynamicDataListValues> list = new ServiceResult<>();
                        if (column >= 0 && d.dataDomain == MetadataLightDescriptor.MetadataDataDomains.DYNAMICDATALIST() && d.dynDlForArk) {
                            service.getDynDataListValues(Integer.parseInt(docType.tId), d.mid, "Update", "", list);
                        }
                        if (list.getValue() != null && list.getValue().results != null) {
                            DynamicDLCfg cfg = d.dynamicDLCfg.get(0);
                            // Turns the config's value and description select items into column
                            // indexes of the returned list via their MIDs. Only the first config
                            // entry is used.
                            int value = list.getValue().selectMids.indexOf(cfg.queryDescriptor.select.get(Integer.parseInt(cfg.selectItemForValue)).mid);
                            int description = list.getValue().selectMids.indexOf(cfg.queryDescriptor.select.get(Integer.parseInt(cfg.selectItemForDescription)).mid);
                            // Every row whose value equals the document's cell sets dynDesc, so
                            // the last matching row wins.
                            for (List<String> row : list.getValue().results) {
                                if (row.get(value).equals(searchResult.jsonResult.get(0).get(column))) {
                                    d.dynDesc = row.get(description);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            showMetadata(success);
        }

        protected void showMetadata(Boolean success) {
            if (success) {
                initialValues = "";

                // A search result with no columns or no row means the document was not found. The
                // dialog leads back, and the justSigned flag is still reset below.
                if (viewMode == DocumentTypesFragment.Mode.SEARCH && (searchResult.selectMIDs == null || searchResult.jsonResult.isEmpty())) {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.onBackPressed();
                        }
                    };

                    SurferUtils.showDocumentNotFoundDialog(context, listener);
                    return;
                }

                // Favourites are only known in search mode, and a failed favourites call leaves
                // the icon unchanged.
                if (! searchResults.isFailed() && viewMode == DocumentTypesFragment.Mode.SEARCH) {
                    favourite = isFavourite(searchResults.getValue());
                    setFavouriteIcon(favourite);
                }

                // onResume reloads each time, so old rows are dropped first.
                metadataContainer.removeAllViews();

                if (metadataList != null && metadataList.size() > 0) {
                    SurferUtils.logDebug("mMetadatas.size(): " + metadataList.size());

                    originalValues = new SparseArray<>();
                    boolean workflowVisible = false;

                    // Builds one row per descriptor in list order, so a row's container index
                    // matches its metadataList index only when no descriptor is skipped.
                    for (int i = 0; i < metadataList.size(); i++) {
                        MetadataLightDescriptor metadata = metadataList.get(i);

                        boolean isRootMID = false;

                        // For a view type in search mode, a non-system field that is not a root
                        // MID is marked isRootMID, which later makes it read-only; outside search
                        // mode such fields are not shown at all.
                        if (docType.isView) {
                            if (viewMode == DocumentTypesFragment.Mode.SEARCH) {
                                if (metadata.isSystem == MetadataLightDescriptor.MetadataDataValues.NO() && ! metadata.isRootMid) {
                                    isRootMID = true;
                                }
                            } else if (metadata.isSystem == MetadataLightDescriptor.MetadataDataValues.NO() && ! metadata.isRootMid) {
                                SurferUtils.logDebug("continue");
                                continue;
                            }

                            // A field named "WI_DID" (any case) on a view type makes the workflow
                            // actions visible.
                            if (metadata.metadataNameLocalized.equalsIgnoreCase("WI_DID")) {
                                workflowVisible = true;
                            }
                        }

                        // Archive mode shows no COMPUTED fields; every other mode shows them.
                        if (viewMode != DocumentTypesFragment.Mode.ARCHIVE || metadata.dataDomain != MetadataLightDescriptor.MetadataDataDomains.COMPUTED()) {
                            LinearLayout metadataLayout = (LinearLayout) inflater.inflate(R.layout.metadata, null);

                            TextView labelView = (TextView) metadataLayout.findViewById(R.id.metadataName);
                            final EditText valueInput = (EditText) metadataLayout.findViewById(R.id.metaDataValue);
                            Button retrieveButton;

                            labelView.setText(metadata.metadataNameLocalized);
                            labelView.setTag(metadata.mid);

                            // Fields with special 41 or 42 get a retrieve button that asks the
                            // activity for a location and writes its latitude (41) or longitude
                            // (42) into the field.
                            if (metadata.special == 41) {
                                retrieveButton = metadataLayout.findViewById(R.id.retrieve_btn);
                                retrieveButton.setVisibility(View.VISIBLE);

                                retrieveButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        BaseActivity activity = (BaseActivity) getActivity();
                                        // The callback fills the captured input when a location
                                        // arrives, or shows a toast when none is available.
                                        activity.setLocationCallback(new BaseActivity.LocationCallback() {
                                            @Override
                                            public void onLocationReceived(Location location) {
                                                valueInput.setText("" + location.getLatitude());
                                            }

                                            @Override
                                            public void onLocationUnavailable() {
                                                Toast.makeText(context, context.getString(R.string.position_error), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                });
                            } else if (metadata.special == 42) {
                                retrieveButton = metadataLayout.findViewById(R.id.retrieve_btn);
                                retrieveButton.setVisibility(View.VISIBLE);

                                retrieveButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        BaseActivity activity = (BaseActivity) getActivity();
                                        activity.setLocationCallback(new BaseActivity.LocationCallback() {
                                            @Override
                                            public void onLocationReceived(Location location) {
                                                valueInput.setText("" + location.getLongitude());
                                            }

                                            @Override
                                            public void onLocationUnavailable() {
                                                Toast.makeText(context, context.getString(R.string.position_error), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                });
                            }

                            String value = "";
                            String extendedName = "";

                            // In search mode the value comes from the result's first row; in other
                            // modes the field's default value, or empty when there is none.
                            if (viewMode == DocumentTypesFragment.Mode.SEARCH) {
                                if (searchResult != null) {
                                    // All matching columns are visited, so the last one with this
                                    // MID wins.
                                    for (int j = 0; j < searchResult.selectMIDs.size(); j++) {
                                        if (searchResult.selectMIDs.get(j) == metadata.mid) {
                                            value = searchResult.jsonResult.get(0).get(j);
                                        }
                                    }
                                }
                            } else {
                                if (!TextUtils.isEmpty(metadata.defaultValue)) {
                                    value = metadata.defaultValue;
                                }
                            }

                            final ArrayList dataListItems = new ArrayList<>();

                            // For data-list fields, the text shows the item's description and the
                            // tag keeps the raw item value. For dynamic lists used on archive, and
                            // for datetimes, the tag keeps the raw value and the text may be
                            // reformatted. collectMetadataValues and SaveMetadataTask read the tag
                            // for these fields.
                            // A data-list value that no item matches is kept as the tag.
                            if (value != null) {
                                if (metadata.dataListID != 0) {
                                    extendedName = value;
                                    DataList dataList = surferService.getDataList(
                                            metadata.dataListID
                                    );

                                    // Example: value "it" and an item with value "IT" and
                                    // description "Italy" show "Italy" and keep "IT" as the tag.
                                    // The items are also kept for the picker popup.
                                    for (int j = 0; j < dataList.dataListItems.length; j++) {
                                        dataListItems.add(dataList.dataListItems[j]);

                                        if (!TextUtils.isEmpty(value) && dataList.dataListItems[j].value.equalsIgnoreCase(value)) {
                                            value = dataList.dataListItems[j].description;
                                            extendedName = dataList.dataListItems[j].value;
                                        }
                                    }
                                } else if (metadata.dataDomain == MetadataLightDescriptor.MetadataDataDomains.DYNAMICDATALIST() && metadata.dynDlForArk) {
                                    // dynDesc, filled in the background for search mode, gives the
                                    // text; without it the raw value is shown.
                                    extendedName = value;
                                    value = metadata.dynDesc != null ? metadata.dynDesc : value;
                                } else if (metadata.dataType == MetadataLightDescriptor.MetadataDataTypes.DATETIME()) {
                                    extendedName = value;

                                    // Formats the stored date with the field's pattern; the raw
                                    // value stays in the tag for the date popup and for saving.
                                    String pattern = SurferUtils.getDatePattern(metadata.metadataFormatDescriptor, context);
                                    value = SurferUtils.formatDateString(value, pattern);
                                }
                            }

                            // Search results with a file get the sign panel. Both listeners are
                            // set again for every row; the last assignment wins and they all
                            // behave the same.
                            if (viewMode == DocumentTypesFragment.Mode.SEARCH && ! TextUtils.isEmpty(getFileExtension())) {
                                signView.setVisibility(View.VISIBLE);

                                verifySignsButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        int documentId = getDocumentId();
                                        int fromTid = searchResult.fromTID;

                                        activity.reshowFragment(
                                                VerifySignFragment.newInstance(context, fromTid, documentId)
                                        );
                                    }
                                });

                                applySignsButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        int documentId = getDocumentId();
                                        int fromTid = searchResult.fromTID;

                                        activity.reshowFragment(
                                                SignTypesFragment.newInstance(
                                                        context,
                                                        fromTid,
                                                        documentId,
                                                        getFileExtension(),
                                                        docType.templateTid
                                                )
                                        );
                                    }
                                });

                                // Signing is marked on the IsSigned row when no offline copy
                                // exists and the value is not "0", or when the justSigned
                                // preference is true. Example: value "1" enables verify and shows
                                // the icon.
                                if (metadata.mid == MetadataType.IsSigned.mID) {
                                    OfflineDoc doc = getOfflineDoc();

                                    if (doc == null && (! value.equalsIgnoreCase("0")  || settings.getBoolean("justSigned", false))) {
                                        verifySignsButton.setEnabled(true);
                                        signedIcon.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                signView.setVisibility(View.GONE);
                            }

                            // A null cell shows as empty; initialValues is built the same way so a
                            // later save compares like with like.
                            valueInput.setText(value != null ? value : "");

                            // Uses the display text, and SaveMetadataTask concatenates current
                            // display texts, so changing a description-only list field still
                            // counts as a change.
                            initialValues += value != null ? value : "";

                            if (! TextUtils.isEmpty(extendedName)) {
                                valueInput.setTag(extendedName);
                            }

                            // Keeps the raw value per MID (the tag's, when set). On save, a field
                            // is sent only when its value differs from this.
                            originalValues.put(metadata.mid, TextUtils.isEmpty(extendedName) ? value : extendedName);

                            // Required fields get a colored label; SaveMetadataTask enforces them.
                            if (metadata.isRequired == MetadataLightDescriptor.MetadataDataValues.YES()) {
                                labelView.setTextColor(context.getResources().getColor(R.color.required_field));
                            }

                            if (metadata.isPrimaryKey == MetadataLightDescriptor.MetadataDataValues.YES()) {
                                valueInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_key, 0);
                            }

                            boolean active; // true = value can be modified; false = value can't be modified

                            // Example: in archive mode a field with canArchive ALLOWED is
                            // editable; in search mode it also must not be COMPUTED and needs
                            // canUpdate ALLOWED; a field marked isRootMID, or any other mode,
                            // gives false.
                            active = (!isRootMID && ((viewMode == DocumentTypesFragment.Mode.ARCHIVE) ? metadata.metadataPermissions.canArchive == MetadataPermissions.AccessLevels.ALLOWED() :
                                    (viewMode == DocumentTypesFragment.Mode.SEARCH) && metadata.dataDomain != MetadataLightDescriptor.MetadataDataDomains.COMPUTED()
                                            && (metadata.metadataPermissions.canUpdate == MetadataPermissions.AccessLevels.ALLOWED())));

                            if (active) {
                                // Static data lists open a popup of their items; dynamic lists for
                                // archive or search open the picker dialog. Disabling focus in
                                // touch mode lets a tap trigger the picker instead of the
                                // keyboard.
                                if ((metadata.dataListID != 0) || ((metadata.dataDomain == MetadataLightDescriptor.MetadataDataDomains.DYNAMICDATALIST()) && (metadata.dynDlForArk || metadata.dynDlForSearch))) {
                                    if (metadata.dataListID != 0) { // default datalist?
                                        try {
                                            valueInput.setFocusableInTouchMode(false);
                                            final EditText finalValueInput = valueInput;
                                            valueInput.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    SurferUtils.showDataListPopup(finalValueInput, context, dataListItems);
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else { // dynamic datalist?
                                        try {
                                            valueInput.setFocusableInTouchMode(false);
                                            // i is the descriptor's index in metadataList;
                                            // DynamicValuesTask later uses it as attributeIndex.
                                            valueInput.setOnClickListener(new MetadataDialogClickListener(i, metadata));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    if (metadata.dataType == MetadataLightDescriptor.MetadataDataTypes.NUMBER()) {
                                        // Number fields get a LengthScaleInputFilter built from
                                        // the field's length and scale.
                                        valueInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                                        valueInput.setFilters(new InputFilter[]{new LengthScaleInputFilter(metadata.length, metadata.scale)});
                                    } else if (metadata.dataType == MetadataLightDescriptor.MetadataDataTypes.DATETIME()) {
                                        // Dates are picked from a suggestion popup given the
                                        // format pattern and the raw date kept in the tag.
                                        valueInput.setFocusableInTouchMode(false);
                                        valueInput.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                SurferUtils.showSuggestionPopup((EditText) view, context, SurferUtils.getDatePattern(metadata.metadataFormatDescriptor, context), (String) view.getTag());
                                            }
                                        });
                                    }

                                    if (metadata.dataType != MetadataLightDescriptor.MetadataDataTypes.DATETIME()) {
                                        // For typed fields, lifting the finger scrolls the row
                                        // into view and opens the keyboard by hand, because the
                                        // window does not resize for it.
                                        valueInput.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View view, MotionEvent event) {
                                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                                    ViewGroup ll = (ViewGroup) view.getParent();
                                                    ViewGroup vg = (ViewGroup) ll.getParent();

                                                    // Count the visible rows up to this one to find the scroll target
                                                    int index = -1;
                                                    for (int j = 0; j < vg.getChildCount(); j++) {
                                                        View child = vg.getChildAt(j);

                                                        if (child.getVisibility() == View.VISIBLE) {
                                                            index++;
                                                        }

                                                        if (child == ll) {
                                                            break;
                                                        }
                                                    }

                                                    // Assumes every visible row has this row's height.
                                                    // Example: third visible row (index 2), height 120
                                                    // px and a 60 px banner give scrollTo 300.
                                                    final int scrollTo = (index * ll.getHeight()) + (int) context.getResources().getDimension(R.dimen.metadata_share_save_banner);

                                                    contentScroll.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            contentScroll.smoothScrollTo(0, scrollTo);
                                                        }
                                                    });

                                                    valueInput.requestFocus();
                                                    // The 200 ms delay lets focus settle before the
                                                    // keyboard is asked for.
                                                    valueInput.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            InputMethodManager keyboard = (InputMethodManager)
                                                                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                                                            keyboard.showSoftInput(valueInput, 0);
                                                        }
                                                    }, 200);

                                                    // Returning false leaves the touch to the EditText,
                                                    // so cursor placement still works.
                                                    return false;
                                                }

                                                return false;
                                            }
                                        });
                                    }
                                }
                            } else {
                                // Fields that cannot be edited are disabled, but their text still
                                // counts in initialValues and the save comparison.
                                valueInput.setEnabled(false);
                            }

                            // Recomputed for each row; the result depends only on mode, path and
                            // extension, so the last call decides.
                            updateSectionTitle(sourcePath);

                            // System rows follow showSystem when built, as toggleSystemFields does
                            // later.
                            if (metadata.isSystem == MetadataLightDescriptor.MetadataDataValues.YES()) {
                                if (showSystem) {
                                    metadataLayout.setVisibility(View.VISIBLE);
                                } else {
                                    metadataLayout.setVisibility(View.GONE);
                                }
                            }

                            metadataContainer.addView(metadataLayout);
                        }
                    }

                    if (workflowVisible) {
                        workflowView.setVisibility(View.VISIBLE);
                    } else {
                        workflowView.setVisibility(View.GONE);
                    }

                    // Counted only when there was at least one descriptor; an empty list leaves
                    // the content hidden.
                    loadCount++;

                    revealContent();
                }
            }

            // Runs whether or not loading succeeded, so justSigned affects at most one load.
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("justSigned", false);
            editor.apply();
        }
    }

    /**
     * Applies a choice from the dynamic-list picker: updates the chosen field, fills or re-queries
     * the fields it drives, clears the lists it invalidates, and then writes every descriptor's
     * value and description into its row.
     */
    class DynamicValuesTask extends AsyncTask<DynDataListPickerFragment.ArchiveSelectEvent, Void, Boolean> {
        ServiceResult<DynamicDataListValues> values;
        DynDataListPickerFragment.ArchiveSelectEvent event;

        Boolean success = true;
        TopMediaClient service = null;

        /**
         * Shows the loading overlay until refreshFields hides it.
         */
        @Override
        protected void onPreExecute() {
            service = new TopMediaClient(
                    context
            );

            values = new ServiceResult<>();

            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(DynDataListPickerFragment.ArchiveSelectEvent... events) {
            List<MetadataLightDescriptor> updatedValuesMetadatas = new ArrayList<>();

            // Only the first event is used; onEvent passes exactly one.
            this.event = events[0];

            // Values of the selected row, keyed by MID
            SparseArray<String> baseOldSelection = new SparseArray<>();
            // Example: selectMids [10, 11, 12] and chosen row ["A", "Alpha", "X"] give {10: "A",
            // 11: "Alpha", 12: "X"}.
            for (int j=0; j < event.values.selectMids.size(); j++) {
                baseOldSelection.put(event.values.selectMids.get(j), event.values.results.get(event.position).get(j));
            }

            // The config stores value and description as indexes into its query's select items,
            // and each select item gives the MID to read from the chosen row.
            int valueItemIndex = Integer.parseInt(metadataList.get(event.attributeIndex).dynamicDLCfg.get(0).selectItemForValue);

            SelectItem valueItem = metadataList.get(event.attributeIndex).dynamicDLCfg.get(0).queryDescriptor.select.get(valueItemIndex);
            int baseValueMID = valueItem.mid;

            int descriptionItemIndex = Integer.parseInt(metadataList.get(event.attributeIndex).dynamicDLCfg.get(0).selectItemForDescription);

            SelectItem descriptionItem = metadataList.get(event.attributeIndex).dynamicDLCfg.get(0).queryDescriptor.select.get(descriptionItemIndex);
            int baseDescriptionMID = descriptionItem.mid;

            // With the example above and value MID 10, description MID 11, the field gets dynValue
            // "A" and dynDesc "Alpha".
            metadataList.get(event.attributeIndex).dynValue = baseOldSelection.get(baseValueMID);
            metadataList.get(event.attributeIndex).dynDesc  = baseOldSelection.get(baseDescriptionMID);

            // Each entry names a target field by MID (mItem1) and the picked list's select item
            // (mItem2) whose column value the target receives.
            for (int w=0; w < metadataList.get(event.attributeIndex).dynamicDLCfg.get(0).onValueChangeMIDSToBeUpdateds.size(); w++) {
                OnValueChangeMIDSToBeUpdated onValueChange = metadataList.get(event.attributeIndex).dynamicDLCfg.get(0).onValueChangeMIDSToBeUpdateds.get(w);

                MetadataLightDescriptor metadataToUpdate = null;
                for (int i=0; i < metadataList.size(); i++) {
                    // All descriptors are checked, so the last one with that MID is the target.
                    if (metadataList.get(i).mid == Integer.parseInt(onValueChange.mItem1)) {
                        metadataToUpdate = metadataList.get(i);
                    }
                }

                if (metadataToUpdate != null) {
                    int valueItemIndex1 = Integer.parseInt(onValueChange.mItem2);

                    SelectItem valueItem1 = metadataList.get(event.attributeIndex).dynamicDLCfg.get(0).queryDescriptor.select.get(valueItemIndex1);
                    int forValueMID = valueItem1.mid;

                    // A target with its own dynamic list takes its description from the chosen row
                    // when that row has the column; otherwise it is queued for a new query.
                    if (metadataToUpdate.dynamicDLCfg != null) {
                        int descriptionItemIndex1 = Integer.parseInt(metadataToUpdate.dynamicDLCfg.get(0).selectItemForDescription);
                        SelectItem description = metadataToUpdate.dynamicDLCfg.get(0).queryDescriptor.select.get(descriptionItemIndex1);
                        String desc = baseOldSelection.get(description.mid);

                        if (desc != null) {
                            metadataToUpdate.dynDesc = desc;
                        } else {
                            updatedValuesMetadatas.add(metadataToUpdate);
                        }
                    } else {
                        // Non ha dynamic datalist, la label è value
                        metadataToUpdate.dynDesc = baseOldSelection.get(forValueMID);
                    }

                    // The target's value is set in every case, including when its description is
                    // still pending.
                    metadataToUpdate.dynValue = baseOldSelection.get(forValueMID);
                }
            }

            // Ricalcolare per i restanti
            if (updatedValuesMetadatas.size() > 0) {
                for (MetadataLightDescriptor metadata : updatedValuesMetadatas) {
                    try {
                        // The query passes the values of the lists that refresh this field, so the
                        // server can narrow the list to the new context. The same result holder is
                        // refilled for each queued field.
                        service.getDynDataListValues(
                                Integer.parseInt(docType.tId),
                                metadata.mid,
                                "Update",
                                buildRefreshedValues(metadata.mid),
                                values
                        );

                        DynamicDataListValues queryValues = values.getValue();

                        if (queryValues != null && queryValues.results != null) {
                            int valueItemIndex1 = Integer.parseInt(metadata.dynamicDLCfg.get(0).selectItemForValue);
                            SelectItem valueItem1 = metadata.dynamicDLCfg.get(0).queryDescriptor.select.get(valueItemIndex1);
                            int baseValueMID1 = valueItem1.mid;

                            int descriptionItemIndex1 = Integer.parseInt(metadata.dynamicDLCfg.get(0).selectItemForDescription);
                            SelectItem descriptionItem1 = metadata.dynamicDLCfg.get(0).queryDescriptor.select.get(descriptionItemIndex1);
                            int baseDescriptionMID1 = descriptionItem1.mid;

                            // Value and description columns are found through the target's own
                            // config, as for the chosen field.
                            int indexValue = queryValues.selectMids.indexOf(baseValueMID1);
                            int indexDesc  = queryValues.selectMids.indexOf(baseDescriptionMID1);

                            for (int k=0; k < queryValues.results.size(); k++) {
                                // The first row whose value equals the new dynValue gives the
                                // description; with no match the description stays as it was.
                                if (queryValues.results.get(k).get(indexValue).equals(metadata.dynValue)) {
                                    metadata.dynDesc = queryValues.results.get(k).get(indexDesc);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        success = false;
                    }
                }
            }

            // Lists named here are reset to empty value and description; this runs after the
            // updates above, so a field in both lists ends up empty.
            for (int w=0; w < metadataList.get(event.attributeIndex).dynamicDLCfg.get(0).onValueChangeDynDataListsToBeRefresheds.size(); w++) {
                OnValueChangeDynDataListsToBeRefreshed onValueChangeDynDataListsToBeRefreshed =  metadataList.get(event.attributeIndex).dynamicDLCfg.get(0).onValueChangeDynDataListsToBeRefresheds.get(w);

                MetadataLightDescriptor metadataToUpdate = null;
                for (int i=0; i < metadataList.size(); i++) {
                    if (metadataList.get(i).mid == Integer.parseInt(onValueChangeDynDataListsToBeRefreshed.mItem1)) {
                        metadataToUpdate = metadataList.get(i);
                    }
                }

                if (metadataToUpdate != null) {
                    metadataToUpdate.dynDesc  = "";
                    metadataToUpdate.dynValue = "";
                }
            }

            return success;
        }

        /**
         * Joins the dynValue of every field whose first config says it refreshes mID, each
         * followed by ";". Example: two such fields with values "A" and "7" give "A;7;".
         */
        private String buildRefreshedValues(Integer mID) {
            String values = "";

            for (MetadataLightDescriptor d : metadataList) {
                if (d.dynamicDLCfg != null) {
                    for (OnValueChangeDynDataListsToBeRefreshed relatedDL :  d.dynamicDLCfg.get(0).onValueChangeDynDataListsToBeRefresheds) {
                        int theMID = Integer.parseInt(relatedDL.mItem1);

                        if (theMID == mID) {
                            values += d.dynValue + ";";
                        }
                    }
                }
            }

            return values;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            refreshFields(success);
        }

        /**
         * Writes each descriptor's value to its row's tag and its description to the text, for
         * every descriptor whose two values are both non-null, even after a failed query.
         */
        protected void refreshFields(Boolean success) {
            for (MetadataLightDescriptor d : metadataList) {
                if (d.dynDesc != null && d.dynValue != null) {
                    // Cambio dynamic datalists di qualche tipo, devo aggiornare quello corrente ma anche quelli collegati in cascata...
                    EditText metadataInput = findMetadataInput(d.mid);
                    metadataInput.setTag(d.dynValue);
                    metadataInput.setText(d.dynDesc);
                }
            }

            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the document as logically deleted on the server; success or server failure opens
     * DeleteDocumentFragment with the outcome, and success also posts DocumentDeletedEvent. An
     * exception only hides the overlay.
     */
    class LogicalDeleteTask extends AsyncTask<Void, Void, Boolean> {
        ServiceResult<String> results;
        Boolean success = true;
        TopMediaClient service = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingView.setVisibility(View.VISIBLE);

            service = new TopMediaClient(
                    context
            );

            results = new ServiceResult<>();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                service.logDeleteDocument(
                        searchResult.fromTID,
                        getDocumentId(),
                        results
                );
            } catch (Exception e) {
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onLogicalDeleted(success);
        }

        /**
         * Same outcome handling as DeleteDocumentTask.
         */
        protected void onLogicalDeleted(Boolean success) {
            loadingView.setVisibility(View.GONE);

            if (success) {
                if (results.isFailed()) {
                    activity.reshowFragment(DeleteDocumentFragment.newInstance(context, ArchiveResultFragment.ResultType.FAILED, results.getError(), viewMode));
                } else {
                    activity.reshowFragment(DeleteDocumentFragment.newInstance(context, ArchiveResultFragment.ResultType.SUCCESS, "", viewMode));

                    EventBus.getDefault().post(new DocumentDeletedEvent());
                }
            }
        }
    }

    /**
     * Undoes a logical delete; the outcome opens RestoreSuccessFragment, and success posts
     * DocumentDeletedEvent as the delete tasks do.
     */
    class RestoreLogicalTask extends AsyncTask<Void, Void, Boolean> {
        ServiceResult<String> results;
        Boolean success = true;
        TopMediaClient service = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingView.setVisibility(View.VISIBLE);

            service = new TopMediaClient(
                    context
            );

            results = new ServiceResult<>();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                service.undeleteDocument(
                        searchResult.fromTID,
                        getDocumentId(),
                        results
                );
            } catch (Exception e) {
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onRestored(success);
        }

        protected void onRestored(Boolean success) {
            loadingView.setVisibility(View.GONE);

            if (success) {
                if (results.isFailed()) {
                    activity.reshowFragment(RestoreSuccessFragment.newInstance(context, ArchiveResultFragment.ResultType.FAILED, results.getError(), viewMode));
                } else {
                    activity.reshowFragment(RestoreSuccessFragment.newInstance(context, ArchiveResultFragment.ResultType.SUCCESS, "", viewMode));

                    EventBus.getDefault().post(new DocumentDeletedEvent());
                }
            }
        }
    }

    /**
     * Deletes the document on the server; the outcome opens DeleteDocumentFragment, and success
     * posts DocumentDeletedEvent. An exception only hides the overlay.
     */
    class DeleteDocumentTask extends AsyncTask<Void, Void, Boolean> {
        ServiceResult<String> results;
        Boolean success = true;
        TopMediaClient service = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingView.setVisibility(View.VISIBLE);

            service = new TopMediaClient(
                    context
            );

            results = new ServiceResult<>();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                service.physDeleteDocument(
                        searchResult.fromTID,
                        getDocumentId(),
                        results
                );
            } catch (Exception e) {
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onDeleted(success);
        }

        protected void onDeleted(Boolean success) {
            loadingView.setVisibility(View.GONE);

            if (success) {
                if (results.isFailed()) {
                    activity.reshowFragment(DeleteDocumentFragment.newInstance(context, ArchiveResultFragment.ResultType.FAILED, results.getError(), viewMode));
                } else {
                    activity.reshowFragment(DeleteDocumentFragment.newInstance(context, ArchiveResultFragment.ResultType.SUCCESS, "", viewMode));

                    EventBus.getDefault().post(new DocumentDeletedEvent());
                }
            }
        }
    }

    /**
     * Sets the section label and the action bar menu state from the mode, the file path and the
     * result's file extension, then reapplies the action bar.
     */
    private void updateSectionTitle(String filePath) {
        String title = "";

        // A search result with no picked file shows its extension (menu state 4), or the metadata
        // label when there is none (menu state 5).
        if (viewMode == DocumentTypesFragment.Mode.SEARCH && TextUtils.isEmpty(filePath)) {
            String fileExt = getFileExtension();
            if (TextUtils.isEmpty(fileExt)) {
                title = getResources().getString(R.string.archive_section_metadata).toUpperCase();
                getActionBar().setMenuState(5);
            } else {
                title = fileExt.toUpperCase();
                getActionBar().setMenuState(4);
            }
        } else {
            // Example: "/sdcard/docs/report.pdf" gives "PDF"; a path starting with "geo" gives
            // "GEO"; an empty path gives the metadata label.
            if (filePath.startsWith("geo")) {
                title = "GEO";
            } else if (! TextUtils.isEmpty(filePath)) {
                title = FilenameUtils.getExtension(filePath).toUpperCase();
            } else {
                title = getResources().getString(R.string.archive_section_metadata).toUpperCase();
            }
        }

        typeLabel.setText(title);

        setupActionBar();
    }

    /**
     * Gathers the current non-empty value of each row by MID for the dynamic-list picker. Static
     * lists, dates and archive dynamic lists use the raw value in the tag; other fields use the
     * text.
     */
    private HashMap<Integer, String> collectMetadataValues() {
        HashMap<Integer /* MID */, String> metadataValues = new HashMap<>();
        for (int i = 0; i < metadataContainer.getChildCount(); i++) {
            View child = metadataContainer.getChildAt(i);

            if (child.getClass() == LinearLayout.class && child.getId() == R.id.metadata) {
                View label = child.findViewById(R.id.metadataName);
                String theMID = label.getTag().toString();

                String value = "";
                try {
                    // The descriptor is taken by container index i, like clearMetadataValues and
                    // toggleSystemFields.
                    if (metadataList.get(i).dataListID == 0 && metadataList.get(i).dataType != MetadataLightDescriptor.MetadataDataTypes.DATETIME()
                            && !(metadataList.get(i).dataDomain == MetadataLightDescriptor.MetadataDataDomains.DYNAMICDATALIST() && metadataList.get(i).dynDlForArk)) {
                        value = ((TextView) child.findViewById(R.id.metaDataValue)).getText().toString();
                    } else {
                        value = child.findViewById(R.id.metaDataValue).getTag().toString();
                    }
                } catch (Exception e) {}

                // An exception while reading, such as a null tag, leaves the value empty, and
                // empty values are not passed on.
                if (!TextUtils.isEmpty(value)) {
                    metadataValues.put(Integer.parseInt(theMID), value);
                }
            }
        }
        return metadataValues;
    }

    /**
     * Validates and saves the form: creates a new document in archive mode, or sends changed
     * metadata, tags and any picked file for a search result, then opens DocumentArchiveFragment
     * with the outcome.
     */
    class SaveMetadataTask extends AsyncTask<Void, Void, Boolean> {
        ServiceResult<Integer> result;
        Boolean success = true;
        String error = "";
        TopMediaClient service = null;
        boolean metadataSaved = true;
        boolean fileSaved = true;

        /**
         * Shows the overlay and prepares the client and result holder on the main thread; onSaved
         * hides the overlay.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingView.setVisibility(View.VISIBLE);

            service = new TopMediaClient(
                    context
            );

            result = new ServiceResult<>();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                DocumentData data = new DocumentData();

                List<MetadataValue> metadataValues = new ArrayList<>();

                // Collect metadata values...
                String metadataValuesToBeSaved = "";
                String tagValuesToBeStamped = "";

                // Walks rows in order so the concatenated texts line up with initialValues.
                for (int i = 0; i < metadataContainer.getChildCount(); i++) {
                    View child = metadataContainer.getChildAt(i);

                    if (child.getClass() == LinearLayout.class && child.getId() == R.id.metadata) {
                        // Appended before the permission check, so read-only rows count toward the
                        // change test too.
                        metadataValuesToBeSaved += ((TextView) child.findViewById(R.id.metaDataValue)).getText().toString();

                        // The descriptor is looked up by the MID on the label, not by row
                        // position.
                        MetadataLightDescriptor descriptor = findMetadataByMid(Integer.parseInt(child.findViewById(R.id.metadataName).getTag().toString()));

                        // Here a field is written unless its permission is DENIED, and in search
                        // mode unless it is COMPUTED; this differs from the ALLOWED test that
                        // enables the input.
                        boolean activeFlg = (viewMode == DocumentTypesFragment.Mode.ARCHIVE) ?
                                descriptor.metadataPermissions.canArchive != MetadataPermissions.AccessLevels.DENIED() :
                                descriptor.metadataPermissions.canUpdate != MetadataPermissions.AccessLevels.DENIED() && descriptor.dataDomain != MetadataLightDescriptor.MetadataDataDomains.COMPUTED();

                        if (!activeFlg) {
                            continue;
                        }

                        View label = child.findViewById(R.id.metadataName);
                        String theMID = label.getTag().toString();

                        String value = "";
                        try {
                            // On save, every dynamic-data-list field reads its tag when it has
                            // one. This differs from collectMetadataValues, which reads the tag
                            // only for archive dynamic lists.
                            if (descriptor.dataListID == 0
                                    && !(descriptor.dataDomain == MetadataLightDescriptor.MetadataDataDomains.DYNAMICDATALIST())
                                    && descriptor.dataType != MetadataLightDescriptor.MetadataDataTypes.DATETIME()) {
                                value = ((TextView) child.findViewById(R.id.metaDataValue)).getText().toString();
                            } else if (descriptor.dataDomain == MetadataLightDescriptor.MetadataDataDomains.DYNAMICDATALIST()
                                    && child.findViewById(R.id.metaDataValue).getTag() == null) {
                                // A dynamic-list field never picked has no tag, so its text is
                                // sent.
                                value = ((TextView) child.findViewById(R.id.metaDataValue)).getText().toString();
                            } else {
                                value = child.findViewById(R.id.metaDataValue).getTag().toString();
                            }
                        } catch (Exception e) {
                        }

                        // An empty required field stops the save with the field's name in place of
                        // "$1", unless the field's dataDomain equals 1.
                        if (descriptor.isRequired == MetadataLightDescriptor.MetadataDataValues.YES() && descriptor.dataDomain != 1 && TextUtils.isEmpty(value)) {
                            error = getString(R.string.field_required).replace("$1", descriptor.metadataNameLocalized);
                            return false;
                        }

                        // Example: original "IT" and current tag "IT" send nothing; current "FR"
                        // sends MID and "FR".
                        String originalValue = originalValues.get(Integer.valueOf(theMID));
                        if (originalValue == null) {
                            originalValue = "";
                        }

                        // Only changed values are sent
                        if (!originalValue.equals(value)) {
                            metadataValues.add(MetadataValue.of(Integer.parseInt(theMID), value));
                        }
                    }
                }

                // Tag value for the server: each code followed by ";". Example: tags a and b give
                // "a;b;".
                StringBuilder builder = new StringBuilder();
                for (Tag tag : selectedTags) {
                    builder.append(tag.code);
                    builder.append(";");

                    // Codes joined without separators, built like initialTags, to detect tag
                    // changes.
                    tagValuesToBeStamped += tag.code;
                }

                data.tid = Integer.parseInt(docType.tId);
                data.metadataValues = metadataValues;
                data.tagValue = builder.toString();

                // Archive mode creates a document, uploading sourcePath with it when a file was
                // chosen.
                if (viewMode == DocumentTypesFragment.Mode.ARCHIVE) {
                    if (TextUtils.isEmpty(sourcePath)) {
                        service.createArchive(
                                data,
                                result
                        );
                    } else {
                        service.createArchiveWithFile(
                                data,
                                sourcePath,
                                result
                        );
                    }
                } else {
                    // Same lookup as getDocumentId.
                    int documentId = 0;
                    for (int i = 0; i < searchResult.selectMIDs.size(); i++) {
                        if (searchResult.selectMIDs.get(i) == MetadataType.DID.mID) {
                            documentId = Integer.parseInt(searchResult.jsonResult.get(0).get(i));
                            break;
                        }
                    }

                    boolean isMetadataModified = !initialValues.equals(metadataValuesToBeSaved);
                    boolean isTagsModified = !initialTags.equals(tagValuesToBeStamped);

                    // Nothing changed and no file picked: the save stops with a no-change message
                    // instead of calling the server.
                    if (! isMetadataModified && ! isTagsModified && pendingFile == null) {
                        error = activity.getString(R.string.no_data_change);
                        return false;
                    }

                    // A metadata change updates the archive; only if that did not fail are the
                    // tags sent (even when they did not change), and then the file if the tags
                    // were accepted.
                    if (isMetadataModified) {
                        service.updateArchive(
                                data,
                                Integer.parseInt(docType.tId),
                                documentId,
                                result
                        );

                        if (! result.isFailed()) {
                            TopMediaClient client = new TopMediaClient(context);
                            metadataSaved = client.updateTag(
                                    Integer.parseInt(docType.tId),
                                    documentId,
                                    builder.toString()
                            );

                            if (metadataSaved && pendingFile != null) {
                                fileSaved = client.addOrSubstituteFile(Integer.parseInt(docType.tId), documentId, pendingFile.getAbsolutePath());
                            }
                        }
                    } else if (isTagsModified) {
                        // Only tags changed: send them, then the file if the tags were accepted.
                        TopMediaClient client = new TopMediaClient(context);
                        metadataSaved = client.updateTag(
                                Integer.parseInt(docType.tId),
                                documentId,
                                builder.toString()
                        );

                        if (metadataSaved && pendingFile != null) {
                            fileSaved = client.addOrSubstituteFile(Integer.parseInt(docType.tId), documentId, pendingFile.getAbsolutePath());
                        }
                    } else if (pendingFile != null) {
                        // Only a new file: upload it on its own.
                        TopMediaClient client = new TopMediaClient(context);
                        fileSaved = client.addOrSubstituteFile(Integer.parseInt(docType.tId), documentId, pendingFile.getAbsolutePath());
                    }
                }
            } catch (Exception e) {
                // Any exception, including a non-numeric type id, ends the save with the
                // exception's message or its text form.
                success = false;
                error = TextUtils.isEmpty(e.getLocalizedMessage()) ? e.toString() : e.getLocalizedMessage();
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onSaved(success);
        }

        /**
         * On background success a failed server result or a refused tag or file update opens the
         * failure screen; otherwise the offline copy is updated and the success screen opens. On
         * background failure an error dialog shows the message, if there is one.
         */
        protected void onSaved(Boolean success) {
            loadingView.setVisibility(View.GONE);

            if (success) {
                // isDone keeps an untouched result, as in the tags-only and file-only paths, from
                // counting as failed.
                if ((result.isDone() && result.isFailed()) || !metadataSaved || !fileSaved) {
                    String error = result.getError();

                    // Without a server message, the tag failure is reported before the file
                    // failure.
                    if (TextUtils.isEmpty(error)) {
                        if (!metadataSaved) {
                            error = "Problems with tags";
                        } else if (!fileSaved) {
                            error = "Problems uploading new file";
                        }
                    }

                    activity.reshowFragment(DocumentArchiveFragment.newInstance(context, ArchiveResultFragment.ResultType.FAILED, error, viewMode));
                } else {
                    OfflineDoc offline = getOfflineDoc();
                    if (offline != null) {
                        // An unsigned offline copy takes the uploaded file's path so the local
                        // copy matches the server.
                        if (! offline.isSigned && fileSaved && pendingFile != null) {
                            offline.filePath = pendingFile.getAbsolutePath();
                            offlineStore.saveOfflineDoc(offline);
                        }

                        // The save event is posted only when an offline copy exists.
                        EventBus.getDefault().post(new DocumentSavedEvent(Integer.parseInt(docType.tId), getDocumentId(), docType.sequence));
                    }

                    // An update of an existing document reports SUCCESS_MODIFY; a new archive
                    // reports SUCCESS.
                    ArchiveResultFragment.ResultType resultType = searchResult != null ? ArchiveResultFragment.ResultType.SUCCESS_MODIFY : ArchiveResultFragment.ResultType.SUCCESS;
                    activity.reshowFragment(DocumentArchiveFragment.newInstance(context, resultType, "", viewMode));
                }
            } else {
                // Errors with no text (such as an exception with no message) show nothing.
                if (! TextUtils.isEmpty(error)) {
                    SurferUtils.showErrorDialog(context, error);
                }
            }
        }
    }

    /**
     * Opens the dynamic-list picker for one field, passing the full descriptor list, the current
     * values from collectMetadataValues and the field's index in metadataList.
     */
    private class MetadataDialogClickListener implements View.OnClickListener  {
        MetadataLightDescriptor metadata;
        public int metadataIndex;

        public MetadataDialogClickListener(int metadataIndex, MetadataLightDescriptor metadata) {
            this.metadataIndex = metadataIndex;
            this.metadata = metadata;
        }

        @Override
        public void onClick(View view) {
            DynDataListPickerFragment.newInstance(
                    context,
                    Integer.parseInt(docType.tId),
                    metadata.mid,
                    null,
                    metadataList,
                    collectMetadataValues(),
                    metadataIndex,
                    DynDataListPickerFragment.PickerMode.ARCHIVE
            ).show(activity.getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * EventBus calls the onEvent methods by their parameter type while the fragment is registered.
     * After a graphometric signature this handler returns the stack to this fragment, when the
     * activity reports one.
     */
    public void onEvent(EventBusGraphoSignDone signDone) {
        if (! activity.hasFragmentOfType(this, MetadataFragment.class)) {
            return;
        }

        activity.popFragmentsUntil(this);
    }

    /**
     * Same as the graphometric case; when no such fragment is reported, a toast is shown instead.
     */
    public void onEvent(EventBusMarkSignDone signDone) {
        if (! activity.hasFragmentOfType(this, MetadataFragment.class)) {
            Toast.makeText(context, "Got it!", Toast.LENGTH_SHORT).show();

            return;
        }

        activity.popFragmentsUntil(this);
    }

    /**
     * Changing the file of a document signed offline is refused until it is synced; otherwise the
     * file picker opens with picker mode turned on.
     */
    public void onEvent(BaseActivity.ChangeDocumentEvent event) {
        if (! activity.hasFragmentOfType(this, MetadataFragment.class)) {
            return;
        }

        if (isOfflineSigned()) {
            SurferUtils.showErrorDialog(context, context.getString(R.string.offline_cant_change_need_sync));
        } else {
            activity.pushFragment(ArchiveFragment.newInstance(context), SurferUtils.enablePickerMode(this));
        }
    }

    /**
     * Keeps the picked file for saving, downloading and sharing, shows its extension as the
     * section title, and returns to this fragment.
     */
    public void onEvent(EventBusFilePicker filePicker) {
        if (! activity.hasFragmentOfType(this, MetadataFragment.class)) {
            return;
        }

        pendingFile = new File(filePicker.fileUri);
        updateSectionTitle(pendingFile.getAbsolutePath());

        activity.popFragmentsUntil(this);
    }

    /**
     * Only the top fragment answers the toolbar delete, so a fragment further down the stack
     * ignores it.
     */
    public void onEvent(BaseActivity.DeleteDocumentEvent event) {
        if (! activity.isTopFragment(this)) {
            return;
        }

        String fileExt = getFileExtension();
        showDeleteDialog(! TextUtils.isEmpty(fileExt));
    }

    /**
     * Same top-fragment rule; opens the file picker.
     */
    public void onEvent(BaseActivity.AddDocumentEvent event) {
        if (! activity.isTopFragment(this)) {
            return;
        }

        activity.pushFragment(ArchiveFragment.newInstance(context), SurferUtils.enablePickerMode(this));
    }

    /**
     * Starts DynamicValuesTask for the chosen picker row; the event's attributeIndex points into
     * metadataList.
     */
    public void onEvent(DynDataListPickerFragment.ArchiveSelectEvent event) {
        new DynamicValuesTask().execute(event);
    }

    /**
     * Posted after a successful save when an offline copy exists, carrying the type id, document
     * id and sequence.
     */
    public class DocumentSavedEvent {
        int tId;
        int documentId;
        int sequence;

        public DocumentSavedEvent(int tId, int documentId, int sequence) {
            this.tId = tId;
            this.documentId = documentId;
            this.sequence = sequence;
        }
    }

    /**
     * Posted by the delete, logical delete and restore tasks when the server accepts them.
     */
    public class DocumentDeletedEvent {

    }

    public class FavouriteChangedEvent extends Events.ArchiveChangedEvent {

    }

    /**
     * True only when the result's IsLogDel column holds 1; any other number, no column, or no
     * search result gives false.
     */
    private  boolean hasLogicalDelete() {
        if (searchResult == null) {
            return false;
        }

        boolean deleted = false;

        for (int i=0; i < searchResult.selectMIDs.size(); i++) {
            if (searchResult.selectMIDs.get(i) == MetadataType.IsLogDel.mID) {
                int value = Integer.parseInt(searchResult.jsonResult.get(0).get(i));

                deleted = value == 1 ? true : false;
                break;
            }
        }

        return deleted;
    }

    /**
     * Looks up the offline copy for this fromTID and document id; null when there is no search
     * result or no stored copy.
     */
    private OfflineDoc getOfflineDoc() {
        OfflineDoc doc = null;
        if (searchResult != null) {
            doc = offlineStore.getOfflineDoc(
                    searchResult.fromTID,
                    getDocumentId()
            );
        }

        return doc;
    }

    /**
     * True when an offline copy exists and is marked signed; used to block changing the document's
     * file.
     */
    private boolean isOfflineSigned() {
        OfflineDoc doc = getOfflineDoc();
        if (doc != null && doc.isSigned) {
            return true;
        }

        return false;
    }

}
