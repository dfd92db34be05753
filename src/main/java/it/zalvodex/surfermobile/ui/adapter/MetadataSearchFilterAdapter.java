/*
 * Binds a list of search attributes to expandable rows, each with a title (name, condition
 * summary, eye toggle, sort order, state indicator) and a content part (operator button, up to two
 * value fields, and/or buttons). getView lets the base class build the title and content through
 * getTitleView and getContentView, then wires listeners on the combined row. Edits flow from the
 * value fields through FirstValueWatcher and SecondValueWatcher back into the attribute at that
 * position, and the watchers also rebuild the condition text and the indicator. Every listener
 * writes to getItem(position), so the item list holds the user's filter choices. Watchers are kept
 * in a WatcherTags on the first-row container so a recycled row can drop them before new ones are
 * added.
 */
package it.zalvodex.surfermobile.ui.adapter;

import android.animation.LayoutTransition;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhaarman.listviewanimations.itemmanipulation.ExpandableListItemAdapter;

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.model.DataListItem;
import it.zalvodex.surfermobile.model.MetadataLightDescriptor;
import it.zalvodex.surfermobile.model.MetadataSearchAttribute;
import it.zalvodex.surfermobile.model.SearchOperator;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.view.picker.ListPickerDialog;
import it.zalvodex.surfermobile.ui.widget.LengthScaleInputFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * Metadata adapter used in the document search binder filter
 */

public class MetadataSearchFilterAdapter extends ExpandableListItemAdapter<MetadataSearchAttribute> {

    /**
     * Created once from the constructor's context and reused for both title and content inflation.
     */
    LayoutInflater inflater;
    /**
     * Used for drawable lookups and passed to the picker dialog and popups.
     */
    Context context;

    // Spinner items
    List<DataListItem> varcharItems;
    /**
     * Each operator list lines up index for index with the picker-row list built from it in the
     * constructor, because OperatorPopup maps a picked position back to an operator by that same
     * index.
     */
    List<SearchOperator> varcharOperators;
    List<DataListItem> numberItems;
    List<SearchOperator> numberOperators;
    List<DataListItem> datetimeItems;
    List<SearchOperator> datetimeOperators;


    // // CONSTRUCTORS /////////

    public MetadataSearchFilterAdapter(Context context, List<MetadataSearchAttribute> items) {
        // The base adapter receives the wrapper layout, the ids of its title and content
        // containers, and the items; getItem and getItems read from that list.
        super(context, R.layout.expandable_metadata_item, R.id.expandable_metadata_item_title, R.id.expandable_metadata_item_content, items);
        inflater = LayoutInflater.from(context);
        this.context = context;

        // List of operators for string metadata
        varcharOperators = SurferUtils.loadSearchOperators(this.context);
        // Each operator becomes one picker row, built from its value, an empty string and its key,
        // and is appended in the same order as the operators so index i matches in both lists.
        varcharItems = new ArrayList<>();
        for(SearchOperator operator : varcharOperators) {
            DataListItem item = DataListItem.newInstance(operator.value, "", operator.key);
            varcharItems.add(item);
        }

        // List of operators for number metadata
        numberOperators = SurferUtils.loadNumericOperators(this.context);
        // Same pairing as for text operators: numberItems index i is built from numberOperators
        // index i.
        numberItems = new ArrayList<>();
        for(SearchOperator operator : numberOperators) {
            DataListItem item = DataListItem.newInstance(operator.value, "", operator.key);
            numberItems.add(item);
        }

        // List of operators for date metadata
        datetimeOperators = SurferUtils.loadDateOperators(this.context);
        // Same pairing for date operators; a reorder of either list alone would make the picker
        // select the wrong operator.
        datetimeItems = new ArrayList<>();
        for(SearchOperator operator : datetimeOperators) {
            DataListItem item = DataListItem.newInstance(operator.value, "", operator.key);
            datetimeItems.add(item);
        }
    }


    // // METHODS LISTVIEW /////////

    @Override
    public View getTitleView(int position, View convertView, ViewGroup parent) {
        // Fills the title row from the attribute at this position (name, condition, eye,
        // indicator, order) and installs the eye and order click handlers, reusing child views
        // through a TitleViewHolder kept in the view's tag.
        final View view;
        final TitleViewHolder holder;
        MetadataSearchAttribute item = getItem(position);
        final MetadataLightDescriptor metadataLightDescriptor = item.metadataLightDescriptor;

        // Create View
        if (convertView == null) {
            // A new row is inflated once and its child views are cached in the holder, so later
            // binds of a recycled row skip the lookups.
            holder = new TitleViewHolder();
            LayoutInflater inf = inflater;
            view = inf.inflate(R.layout.metadata_search_filter_item_title, parent, false);
            holder.nameView = (TextView) view.findViewById(R.id.txtMetadataName);
            holder.conditionView = (TextView) view.findViewById(R.id.txtCondition);
            holder.eyeView = (ImageView) view.findViewById(R.id.eyeView);
            holder.orderView = (ImageView) view.findViewById(R.id.orderView);
            holder.indicatorView = (ImageView) view.findViewById(R.id.indicator);
            view.setTag(holder);
        } else {
            // A recycled row may still show another attribute, so every field below is set again
            // on each bind.
            view = convertView;
            holder = (TitleViewHolder) convertView.getTag();
        }

        // Fill data
        holder.nameView.setText(metadataLightDescriptor.metadataNameLocalized);

        // Condition
        if(!TextUtils.isEmpty(item.userCondition)) {
            // The condition line is shown only when the attribute has a non-empty condition;
            // otherwise it is hidden and its text cleared so a recycled row shows nothing stale.
            holder.conditionView.setVisibility(View.VISIBLE);
            holder.conditionView.setText(item.userCondition);
        } else {
            holder.conditionView.setVisibility(View.GONE);
            holder.conditionView.setText("");
        }

        // Eye view
        if(item.userEyePressed) {
            // The order control is visible only while the eye is pressed, matching what the eye
            // click handler does.
            holder.eyeView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_eye));
            holder.orderView.setVisibility(View.VISIBLE);
        } else {
            holder.eyeView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_eye_empty));
            holder.orderView.setVisibility(View.GONE);
        }

        // Set indicator
        switch (item.userIndicator) {
            // Indicator codes map to drawables as 3 grey filled, 2 blue filled, 1 blue border, 0
            // grey border; any other value leaves the current drawable in place.
            case 3:
                holder.indicatorView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_dot_grey));
                break;

            case 2:
                holder.indicatorView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_dot_blue));
                break;

            case 1:
                holder.indicatorView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_dot_blue_border));
                break;

            case 0:
                holder.indicatorView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_dot_grey_border));
                break;
        }

        // The click handler reads the position from this tag at click time rather than from the
        // method parameter.
        holder.eyeView.setTag(position);

        //  Set the eye's click listener
        holder.eyeView.setOnClickListener(new View.OnClickListener() {
            // Toggles userEyePressed, then recomputes the indicator from the new eye state, the
            // operator's field count and the two field values, swaps the eye drawable, and shows
            // or hides the order control.
            @Override
            public void onClick(View v) {

                // Get the item position
                Integer position = (Integer)v.getTag();

                // Get on the attribute
                MetadataSearchAttribute item = getItem(position);

                // Change eye status
                item.userEyePressed = !item.userEyePressed;

                // Get the container layout
                ViewGroup vgg = (ViewGroup)v.getParent().getParent();
                // The graphic container is two parents above the eye; a LayoutTransition is
                // attached only for the length of this toggle and removed at the end, so only this
                // change is animated.
                LinearLayout layout = (LinearLayout)vgg.findViewById(R.id.graphicChildContainer);
                layout.setLayoutTransition(createLayoutTransition());

                // Find the indicator and order icons
                vgg = (ViewGroup)v.getParent().getParent().getParent();
                // The indicator sits three parents above the eye, so these casts depend on the
                // layout's nesting and break if the hierarchy changes.
                ImageView indicatorView = (ImageView)vgg.findViewById(R.id.indicator);

                // Update the indicator according to the eye state
                if(getItem(position).userEyePressed) {

                    // With the eye on, a zero-field operator gives 2; otherwise both fields empty
                    // gives 1 and any value gives 2. For example, a one-field operator with
                    // userField1 "abc" ends at 2, blue filled.
                    if(getItem(position).userOperationField == 0) {
                        // Set the indicator full and image by default
                        getItem(position).userIndicator = 2;
                        indicatorView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_dot_blue));
                    } else {
                        if(TextUtils.isEmpty(getItem(position).userField1) &&
                                TextUtils.isEmpty(getItem(position).userField2)) {
                            getItem(position).userIndicator = 1;
                            indicatorView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_dot_blue_border));
                        } else {
                            getItem(position).userIndicator = 2;
                            indicatorView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_dot_blue));
                        }
                    }
                    ((ImageView)v).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_eye));
                    ViewGroup vg = (ViewGroup) v.getParent();
                    ImageView orderView = (ImageView)vg.findViewById(R.id.orderView);
                    orderView.setVisibility(View.VISIBLE);
                    // Turning the eye on always resets the order to 0 and shows the equal icon, so
                    // an order picked earlier is discarded.
                    orderView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_equal));
                    getItem(position).userOrder = 0;

                } else {

                    // With the eye off, a zero-field operator gives 3; otherwise both fields empty
                    // gives 0 and any value gives 3, the grey versions of the eye-on states.
                    if(getItem(position).userOperationField == 0) {
                        getItem(position).userIndicator = 3;
                        indicatorView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_dot_grey));
                    } else
                    if(TextUtils.isEmpty(getItem(position).userField1) &&
                        TextUtils.isEmpty(getItem(position).userField2)) {
                        getItem(position).userIndicator = 0;
                        indicatorView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_dot_grey_border));
                    } else {
                        getItem(position).userIndicator = 3;
                        indicatorView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_dot_grey));
                    }
                    ((ImageView)v).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_eye_empty));
                    ViewGroup vg = (ViewGroup) v.getParent();
                    ImageView orderView = (ImageView)vg.findViewById(R.id.orderView);
                    orderView.setVisibility(View.GONE);
                }

                // Removing the transition stops later layout changes in this container, such as
                // rebinds, from being animated.
                layout.setLayoutTransition(null);
            }
        });

        // Order
        switch (item.userOrder) {

            // Order codes map to drawables as 0 equal, 1 triangle down, 2 triangle up; the click
            // handler below uses the same mapping.
            case 0:
                holder.orderView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_equal));
                break;
            case 1:
                holder.orderView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_triangle_down));
                break;
            case 2:
                holder.orderView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_triangle_up));
                break;
        }
        // As with the eye, the order handler reads its position from this tag.
        holder.orderView.setTag(position);

        holder.orderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer position = (Integer) v.getTag();
                // Get attribute
                MetadataSearchAttribute item = getItem(position);

                // Change order status
                int order = item.userOrder;
                // Cycles the order 0 to 1 to 2 and back to 0; for example a stored 2 becomes 0 and
                // shows the equal icon.
                if(order == 2) order = 0;
                else order++;
                item.userOrder = order;

                // Change image
                switch (order) {
                    // Only the clicked icon is updated here; getTitleView redraws the same state
                    // from userOrder on the next bind.
                    case 0:
                        ((ImageView)v).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_equal));
                        break;
                    case 1:
                        ((ImageView)v).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_triangle_down));
                        break;
                    case 2:
                        ((ImageView)v).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_triangle_up));
                        break;
                }

            }
        });

        return view;
    }


    /**
     * Create a layoutTransation with some stagger effect
     */
    private LayoutTransition createLayoutTransition() {
        // Each change animation is staggered by 30 milliseconds between the children that shift
        // when another child appears or disappears.
        LayoutTransition transition = new LayoutTransition();
        transition.setStagger(LayoutTransition.CHANGE_APPEARING, 30);
        transition.setStagger(LayoutTransition.CHANGE_DISAPPEARING, 30);
        return transition;
    }


    @Override
    public View getContentView(int position, View convertView, ViewGroup parent) {
        // Binds the operator button, the visibility of the value fields and the and/or buttons;
        // the field text and its watchers are set later in getView.
        final View view;
        ContentViewHolder holder;
        MetadataSearchAttribute item = getItem(position);

        // Create view
        if (convertView == null) {
            // A new content view is inflated and its children are cached in a ContentViewHolder
            // kept in the view's tag.
            holder = new ContentViewHolder();
            LayoutInflater inf = inflater;
            view = inf.inflate(R.layout.metadata_search_filter_item_content, parent, false);
            holder.andOrContainer = (LinearLayout)view.findViewById(R.id.andOrContainer);;
            holder.andButton = (Button) view.findViewById(R.id.btnAnd);
            holder.orButton = (Button) view.findViewById(R.id.btnOr);
            holder.operationButton = (Button) view.findViewById(R.id.operationButton);
            holder.value1View = (TextView) view.findViewById(R.id.metaDataValue1);
            holder.value2View = (TextView) view.findViewById(R.id.metaDataValue2);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ContentViewHolder)convertView.getTag();
        }

        // Fill view with data
        LinearLayout container1 = (LinearLayout) view.findViewById(R.id.firstRowContainer);
        WatcherTags tags = null;

        // Remove old watchers
        if(container1.getTag() != null) {
            tags = (WatcherTags) container1.getTag();
            if(tags != null) {
                if(tags.firstWatcher != null) holder.value1View.removeTextChangedListener(tags.firstWatcher);
                if(tags.secondWatcher != null) holder.value2View.removeTextChangedListener(tags.secondWatcher);
            }
        }

        // Debug log of the position and its stored first field.
        SurferUtils.logDebug("Scrivo " + position + " field1: " +  item.userField1);

        // Set operator
        int numberOfFieds;
        if(TextUtils.isEmpty(item.userOperatorValue)) {
          // With no user operator chosen, the button shows the default operator text, keeps the
          // default key in its tag and takes the field count from the default. For example, an
          // empty userOperatorValue with defaultOperationField 2 shows both fields.
          holder.operationButton.setText(item.defaultOperatorValue);
          holder.operationButton.setTag(item.defaultOperatorKey);
            numberOfFieds = item.defaultOperationField;
        } else {
            holder.operationButton.setText(item.userOperatorValue);
            holder.operationButton.setTag(item.userOperatorKey);
            numberOfFieds = item.userOperationField;
        }

        //*************** Set field visibility
        if(numberOfFieds == 0) {
            // A zero-field operator hides both inputs with INVISIBLE, which keeps their space in
            // the layout; a count other than 0, 1 or 2 leaves the visibility from the previous
            // bind.
            holder.value1View.setVisibility(View.INVISIBLE);
            holder.value2View.setVisibility(View.INVISIBLE);
        } else if(numberOfFieds == 1) {
            holder.value1View.setVisibility(View.VISIBLE);
            holder.value2View.setVisibility(View.INVISIBLE);
        } else if(numberOfFieds == 2) {
            holder.value1View.setVisibility(View.VISIBLE);
            holder.value2View.setVisibility(View.VISIBLE);
        }

        // And-Or container visibility
        if(item.userOperatorKey.equalsIgnoreCase("0")) {
            // The and/or buttons are hidden when the user operator key equals "0" in a
            // case-insensitive comparison.
            holder.andOrContainer.setVisibility(View.INVISIBLE);
        } else {
            holder.andOrContainer.setVisibility(View.VISIBLE);

            // Set and-or buttons
            if(item.userAndClause == true) {
                // The button for the clause already in force is disabled, so only one of And and
                // Or can be clicked; userAndClause true disables And.
                holder.andButton.setEnabled(false);
                holder.orButton.setEnabled(true);
            } else {
                holder.andButton.setEnabled(true);
                holder.orButton.setEnabled(false);
            }
        }

        return view;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The row returned by the base class contains both the title and the content, so the id
        // lookups below search both.
        View v = super.getView(position, convertView, parent);

        // The attribute is captured once for the operator handler; the other handlers call
        // getItem(position) when they run.
        final MetadataSearchAttribute item = getItem(position);

        // Find view by id
        TextView conditionView = (TextView)v.findViewById(R.id.txtCondition);
        final EditText metadataValue1 = (EditText)v.findViewById(R.id.metaDataValue1);
        final EditText metadataValue2 = (EditText)v.findViewById(R.id.metaDataValue2);
        LinearLayout container1 = (LinearLayout) v.findViewById(R.id.firstRowContainer);
        WatcherTags tags;

        // Remove old watchers
        if(container1.getTag() != null) {
            // A recycled row already carries a WatcherTags, and its watchers are removed before
            // new ones are added, so each field ends up with exactly one watcher.
            tags = (WatcherTags) container1.getTag();
            if(tags != null) {
                if(tags.firstWatcher != null) metadataValue1.removeTextChangedListener(tags.firstWatcher);
                if(tags.secondWatcher != null) metadataValue2.removeTextChangedListener(tags.secondWatcher);
            }
        } else {
            // The first bind of this view creates the holder that the new watchers are stored in.
            tags = new WatcherTags();
        }

        // Button choose action
        Button selectOperationButton = (Button)v.findViewById(R.id.operationButton);

        // Set on click listener
        selectOperationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final List<DataListItem> spinnerItems;
                // The picker rows are chosen by the attribute's data type; any type other than
                // number, text or date passes a null list to the dialog.
                if(item.dataType == MetadataLightDescriptor.MetadataDataTypes.NUMBER()) {
                    spinnerItems = numberItems;
                } else if(item.dataType == MetadataLightDescriptor.MetadataDataTypes.VARCHAR()) {
                    spinnerItems = varcharItems;
                } else if(item.dataType == MetadataLightDescriptor.MetadataDataTypes.DATETIME()) {
                    spinnerItems = datetimeItems;
                }
                else
                    spinnerItems = null;

                // Create the dialog
                class OperatorPopup extends ListPickerDialog {

                    /**
                     * Local picker whose item click maps the picked position back to a
                     * SearchOperator and applies it to the attribute and the row's views.
                     */
                    public OperatorPopup(Context context, Button button, List<DataListItem> items) {
                        super(context, button, items);
                    }

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        // The base handling runs first; the operator is then taken from the
                        // operator list of the same data type, at the same index as the picked
                        // row.
                        super.onItemClick(parent, view, pos, id);

                        // Get the selector operator
                        SearchOperator op = null;

                        // Select the operator depending on dataType
                        if(item.dataType == MetadataLightDescriptor.MetadataDataTypes.NUMBER()) {
                            op = numberOperators.get(pos);
                        } else if (item.dataType == MetadataLightDescriptor.MetadataDataTypes.VARCHAR()) {
                            op =  varcharOperators.get(pos);
                        } else if (item.dataType == MetadataLightDescriptor.MetadataDataTypes.DATETIME()) {
                            op =  datetimeOperators.get(pos);
                        }

                        // Find other views
                        View vg = (View)button.getParent().getParent();
                        TextView value1View = (TextView)vg.findViewById(R.id.metaDataValue1);
                        TextView value2View= (TextView)vg.findViewById(R.id.metaDataValue2);
                        vg = (View)button.getParent();
                        LinearLayout andOrContainer = (LinearLayout)vg.findViewById(R.id.andOrContainer);

                        // Set the value
                        getItem(position).userOperatorKey = op.key;
                        // The operator's key, display value and field count are stored on the
                        // attribute, where the watchers and getContentView read them.
                        getItem(position).userOperatorValue = op.value;
                        getItem(position).userOperationField = op.fields;

                        // Set eventual fields
                        if(op.fields == 0) {
                            // A zero-field operator hides both inputs and the and/or buttons and
                            // clears both fields and the condition; the setText calls below then
                            // fire the row's watchers, which for zero fields set the condition to
                            // the operator's value alone.
                            value1View.setVisibility(View.INVISIBLE);
                            value2View.setVisibility(View.INVISIBLE);
                            andOrContainer.setVisibility(View.INVISIBLE);
                            getItem(position).userField1 = "";
                            getItem(position).userField2 = "";
                            // Condition
                            getItem(position).userCondition = "";

                            value1View.setText("");
                            value2View.setText("");
                        } else if(op.fields == 1) {

                            // One field: the first input is reset to its own text only to fire its
                            // watcher, which rebuilds the condition with the new operator. For
                            // example, operator value "X" and field "10" give "X {10}".
                            value1View.setVisibility(View.VISIBLE);
                            value2View.setVisibility(View.INVISIBLE);
                            andOrContainer.setVisibility(View.VISIBLE);
                            // Set value as previous text field
                            value1View.setText(value1View.getText() + "");
                        } else if(op.fields == 2) {

                            // Two fields: only the first input is refired, because its watcher
                            // reads userField2 from the attribute and so adds both values to the
                            // condition.
                            value1View.setVisibility(View.VISIBLE);
                            value2View.setVisibility(View.VISIBLE);
                            andOrContainer.setVisibility(View.VISIBLE);
                            // Set value as previous text fields
                            value1View.setText(value1View.getText() + "");
                        }

                        // Operator keys "19" and "20" switch both inputs to plain text input
                        // whatever the data type; their filters are left as they are.
                        if(op.key.equals("19")||op.key.equals("20")) {
                            value1View.setInputType( InputType.TYPE_CLASS_TEXT);
                            value2View.setInputType( InputType.TYPE_CLASS_TEXT);
                        } else
                        // Check if the field is numeric, so filter
                        if(getItem(position).dataType == MetadataLightDescriptor.MetadataDataTypes.NUMBER()) {
                            // Number attributes use the visible-password input variation, and a
                            // LengthScaleInputFilter built from the descriptor's length and scale
                            // limits what can be typed.
                            value1View.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            value1View.setFilters(new InputFilter[]{new LengthScaleInputFilter(getItem(position).metadataLightDescriptor.length,getItem(position).metadataLightDescriptor.scale)});

                            value2View.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            value2View.setFilters(new InputFilter[]{new LengthScaleInputFilter(getItem(position).metadataLightDescriptor.length, getItem(position).metadataLightDescriptor.scale)});
                        } else {
                            // Other types get plain text input, and the empty filter array drops a
                            // numeric filter left from a number operator or a recycled row.
                            value1View.setInputType( InputType.TYPE_CLASS_TEXT);
                            value1View.setFilters(new InputFilter[]{});

                            value2View.setInputType( InputType.TYPE_CLASS_TEXT);
                            value2View.setFilters(new InputFilter[]{});
                        }
                    }
                }

                // Show dialog
                OperatorPopup popup = new OperatorPopup(context, (Button) v, spinnerItems);
                // The dialog is handed the clicked button as well as the rows for this data type.
                popup.show();
            }
        });

        // Button And and button Or
        Button andButton = (Button)v.findViewById(R.id.btnAnd);
        Button orButton = (Button)v.findViewById(R.id.btnOr);

        // And disables itself, enables its sibling Or in the same parent and records userAndClause
        // true, the same state rule getContentView draws on bind.
        andButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                View vg = (View) v.getParent();
                vg.findViewById(R.id.btnOr).setEnabled(true);
                getItem(position).userAndClause = true;
            }
        });

        // Or mirrors And: it disables itself, enables And and records userAndClause false.
        orButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                View vg = (View) v.getParent();
                vg.findViewById(R.id.btnAnd).setEnabled(true);
                getItem(position).userAndClause = false;
            }
        });

        // Find views
        final ImageView eyeView = (ImageView)v.findViewById(R.id.eyeView);
        final ImageView orderView = (ImageView)v.findViewById(R.id.orderView);
        ImageView indicatorView = (ImageView)v.findViewById(R.id.indicator);
        RelativeLayout textContainer = (RelativeLayout)v.findViewById(R.id.textContainer);
        LinearLayout graphicContainer = (LinearLayout)v.findViewById(R.id.graphicChildContainer);


        // Free typing is used only for non-date attributes without a user data list whose domain
        // is not a dynamic data list, or whose dynamic list is not used for search; every other
        // case fills the values through a popup or an event.
        if(getItem(position).dataType != MetadataLightDescriptor.MetadataDataTypes.DATETIME() &&
                getItem(position).userDataListID == 0 &&
                ((getItem(position).metadataLightDescriptor.dataDomain != MetadataLightDescriptor.MetadataDataDomains.DYNAMICDATALIST()) ||
                        !getItem(position).metadataLightDescriptor.dynDlForSearch)) {

            // Check if the field is numeric, so filter
            if(getItem(position).dataType == MetadataLightDescriptor.MetadataDataTypes.NUMBER()) {
                metadataValue1.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                metadataValue1.setFilters(new InputFilter[]{new LengthScaleInputFilter(getItem(position).metadataLightDescriptor.length, getItem(position).metadataLightDescriptor.scale)});

                metadataValue2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                metadataValue2.setFilters(new InputFilter[]{new LengthScaleInputFilter(getItem(position).metadataLightDescriptor.length, getItem(position).metadataLightDescriptor.scale)});
            } else {
                metadataValue1.setInputType( InputType.TYPE_CLASS_TEXT);
                metadataValue1.setFilters(new InputFilter[]{});

                metadataValue2.setInputType( InputType.TYPE_CLASS_TEXT);
                metadataValue2.setFilters(new InputFilter[]{});
            }

            // Clear editText's listeners
            metadataValue1.setOnClickListener(null);
            // Click listeners are cleared because a recycled view may still carry popup listeners
            // from the other branch.
            metadataValue2.setOnClickListener(null);

            // Allow input focus on touch
            metadataValue1.setFocusableInTouchMode(true);
            // Focusable in touch mode lets a tap focus the field for typing.
            metadataValue2.setFocusableInTouchMode(true);

            // Set the TextWatchers
            FirstValueWatcher watcher1 = new FirstValueWatcher(position, conditionView, eyeView, orderView, indicatorView, metadataValue1, graphicContainer, textContainer);
            // Each watcher is built for this position and this row's views and kept in the tags,
            // so the next bind of this view can remove it.
            metadataValue1.addTextChangedListener(watcher1);
            tags.firstWatcher = watcher1;
            SecondValueWatcher watcher2 = new SecondValueWatcher(position, conditionView, eyeView, orderView, indicatorView, metadataValue2, graphicContainer, textContainer);
            metadataValue2.addTextChangedListener(watcher2);
            tags.secondWatcher = watcher2;
        } else {

            // Remove input manager focus
            metadataValue1.setFocusableInTouchMode(false);
            // The inputs are not focusable in touch mode here, so a tap reaches the click
            // listeners set below.
            metadataValue2.setFocusableInTouchMode(false);

            // With a user data list, either field opens a data-list popup over the attribute's
            // dataListValues.
            if (getItem(position).userDataListID != 0) {

                // Set Listener for value1
                metadataValue1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SurferUtils.showDataListPopup(metadataValue1, context, getItem(position).dataListValues);
                    }
                });

                // Set Listener for value2
                metadataValue2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SurferUtils.showDataListPopup(metadataValue2, context, getItem(position).dataListValues);
                    }
                });
            } else if(getItem(position).dataType ==
                    MetadataLightDescriptor.MetadataDataTypes.DATETIME()) {
                // Date attributes open a suggestion popup using the pattern from the format
                // descriptor and the value stored for that field.
                metadataValue1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SurferUtils.showSuggestionPopup(metadataValue1, context,
                                SurferUtils.getDatePattern(getItem(position).metadataFormatDescriptor, context), getItem(position).dataListValueField1);
                    }
                });

                // Set Listener for value2
                metadataValue2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SurferUtils.showSuggestionPopup(metadataValue2, context,
                                SurferUtils.getDatePattern(getItem(position).metadataFormatDescriptor, context), getItem(position).dataListValueField2);
                    }
                });

            } else {

                // Set onclick listener on textviews
                metadataValue1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Otherwise a tap on the first field posts a MetadataEditEvent with the
                        // descriptor's mid and this position on the default EventBus; the second
                        // field gets no click action.
                        EventBus.getDefault().post(new MetadataEditEvent(getItem(position).metadataLightDescriptor.mid, position));
                    }
                });
                metadataValue2.setOnClickListener(null);
            }

            // Set the TextWatchers
            FirstValueWatcher watcher1 = new FirstValueWatcher(position, conditionView, eyeView, orderView, indicatorView, metadataValue1, graphicContainer, textContainer);
            // Watchers are attached in this branch too, so text set from popups or from outside
            // still updates the attribute, the condition and the indicator.
            metadataValue1.addTextChangedListener(watcher1);
            tags.firstWatcher = watcher1;
            SecondValueWatcher watcher2 = new SecondValueWatcher(position, conditionView, eyeView, orderView, indicatorView, metadataValue2, graphicContainer, textContainer);
            metadataValue2.addTextChangedListener(watcher2);
            tags.secondWatcher = watcher2;
        }

        // Save tags in View
        container1.setTag(tags);

        // Fill data
        if(!TextUtils.isEmpty(item.userField1)) {
            // setText fires the watchers just attached, so every bind recomputes the condition and
            // the indicator from the stored fields, and a tag left on the field is consumed.
            metadataValue1.setText(item.userField1);
        } else {
                // An empty stored value clears the field so a recycled view does not keep another
                // attribute's text.
                metadataValue1.setText("");
        }

        if(!TextUtils.isEmpty(item.userField2)) {
            // Same rule for the second field; its watcher runs after the first field's, using the
            // userField1 just stored.
            metadataValue2.setText(item.userField2);
        } else {
            metadataValue2.setText("");
        }

        // The returned row is the base class's view, now carrying this position's listeners and
        // watchers.
        return v;
    }


    /**
     * Watcher for second value view
     */
    class SecondValueWatcher  implements TextWatcher {

        /**
         * Position and views are fixed when the watcher is built; only afterTextChanged does any
         * work.
         */
        int position;
        TextView conditionView;
        ImageView eyeView;
        ImageView orderView;
        ImageView indicatorView;
        EditText  secondValueView;
        LinearLayout graphicContainer;
        RelativeLayout textContainer;

        SecondValueWatcher(int position, TextView conditionView,
                           ImageView eyeView, ImageView orderView, ImageView indicatorView,
                           EditText secondValueView, LinearLayout graphicContainer, RelativeLayout textContainer) {
            this.position = position;
            this.conditionView = conditionView;
            this.eyeView = eyeView;
            this.orderView = orderView;
            this.indicatorView = indicatorView;
            this.secondValueView = secondValueView;
            this.graphicContainer = graphicContainer;
            this.textContainer = textContainer;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }


        @Override
        public void afterTextChanged(Editable s) {

            // Builds the condition from the operator and both values, stores field 2, updates the
            // condition line and the indicator, and then consumes any string tag on the field.
            MetadataSearchAttribute item = getItem(position);

            // LayoutTransationMoment
            graphicContainer.setLayoutTransition(createLayoutTransition());
            textContainer.setLayoutTransition(createLayoutTransition());

            // Create condition string
            String condition = "" + getItem(position).userOperatorValue;

            // The condition is the operator value, then " {field1}" when the operator takes at
            // least one field, then " {new text}" when it takes two. For example, "X" with "1" and
            // "5" gives "X {1} {5}".
            if(item.userOperationField >= 1)
                condition += " {" + item.userField1 + "}";
            if (item.userOperationField == 2) {
                condition += " {" + s.toString() + "}";
            }


            // If the operation has 0 fields, view the condition
            if(item.userOperationField == 0) {
                // A zero-field operator always shows a condition made of the operator value alone,
                // and userField2 is not updated in this case.
                conditionView.setVisibility(View.VISIBLE);
                conditionView.setText(condition);
                getItem(position).userCondition = condition;
            } else {
                // Set field 2
                getItem(position).userField2 = s.toString();
               // userField2 is stored before the emptiness check, so the indicator logic below
               // sees the new value.
               conditionView.setText(condition);

                // The condition line is hidden and cleared only when both values are empty; one
                // non-empty value is enough to show it.
                if(TextUtils.isEmpty(s.toString()) &&
                        TextUtils.isEmpty(item.userField1)) {
                    conditionView.setVisibility(View.GONE);
                    conditionView.setText("");
                    getItem(position).userCondition = "";
                } else {
                    conditionView.setVisibility(View.VISIBLE);
                    conditionView.setText(condition);
                    getItem(position).userCondition = condition;
                }
            }

            // Check eye status
            if(getItem(position).userEyePressed) {

                // Same indicator rules as the eye click: eye on gives 2, or 1 when both fields are
                // empty and the operator takes fields; eye off gives 3, or 0 in that same empty
                // case.
                if (item.userOperationField == 0) {
                    // Set the indicator full and image by default
                    indicatorView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_dot_blue));
                    getItem(position).userIndicator = 2;
                } else {
                    if (TextUtils.isEmpty(getItem(position).userField1) &&
                            TextUtils.isEmpty(getItem(position).userField2)) {
                        indicatorView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_dot_blue_border));
                        getItem(position).userIndicator = 1;
                    } else {
                        indicatorView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_dot_blue));
                        getItem(position).userIndicator = 2;
                    }
                }
            } else {

                if(getItem(position).userOperationField == 0) {
                    indicatorView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_dot_grey));
                    getItem(position).userIndicator = 3;
                } else {
                    if (TextUtils.isEmpty(getItem(position).userField1) &&
                            TextUtils.isEmpty(getItem(position).userField2)) {
                        indicatorView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_dot_grey_border));
                        getItem(position).userIndicator = 0;
                    } else {
                        indicatorView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_dot_grey));
                        getItem(position).userIndicator = 3;
                    }
                }
            }

            // Dismiss animation
            graphicContainer.setLayoutTransition(null);
            // The transitions exist only while this update runs, so later layout changes are not
            // animated.
            textContainer.setLayoutTransition(null);

            // Try get data list values
            try {
                // A non-empty String tag on the field is copied into dataListValueField2 and
                // replaced by "", so it is used once; a non-String tag raises a
                // ClassCastException, which is caught and ignored.
                String value = (String)secondValueView.getTag();
                if(!TextUtils.isEmpty(value)) {
                    getItem(position).dataListValueField2 = value;
                    secondValueView.setTag("");
                }
            } catch (Exception e) {
                // Ignore tags that are not strings
            }
        }
    }


    /**
     * Watcher for first value view
     */
    class FirstValueWatcher implements TextWatcher {

        /**
         * Mirror of SecondValueWatcher for the first input, built with the same position and views
         * and kept in the first slot of WatcherTags.
         */
        int position;
        TextView conditionView;
        ImageView eyeView;
        ImageView orderView;
        ImageView indicatorView;
        EditText  firstValueView;
        LinearLayout graphicContainer;
        RelativeLayout textContainer;

        FirstValueWatcher(int position, TextView conditionView,
                          ImageView eyeView, ImageView orderView,
                          ImageView indicatorView, EditText firstValueView,  LinearLayout graphicContainer, RelativeLayout textContainer) {
            this.position = position;
            this.conditionView = conditionView;
            this.eyeView = eyeView;
            this.orderView = orderView;
            this.indicatorView = indicatorView;
            this.firstValueView = firstValueView;
            this.graphicContainer = graphicContainer;
            this.textContainer = textContainer;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }


        @Override
        public void afterTextChanged(Editable s) {
            // Differs from the second watcher: the new text is the first value, the stored
            // userField2 is the second, and userField1 is stored for any field count, including
            // zero.
            MetadataSearchAttribute item = getItem(position);

            // LayoutTransationMoment
            graphicContainer.setLayoutTransition(createLayoutTransition());
            textContainer.setLayoutTransition(createLayoutTransition());

            // Create condition string
            String condition = "" + item.userOperatorValue;

            // For example, a two-field operator "X" with new text "1" and stored field 2 "5" gives
            // "X {1} {5}"; with one field it gives "X {1}".
            if(item.userOperationField >= 1)
                condition += " {" + s.toString() + "}";
            if (item.userOperationField == 2) {
                condition += " {" + item.userField2 + "}";
            }

            // Set field 1
            getItem(position).userField1 = s.toString();

            // If the operation has 0 fields, view the condition
            if(item.userOperationField == 0) {
                // With zero fields the condition is the operator value, shown even when the text
                // is empty.
                conditionView.setVisibility(View.VISIBLE);
                conditionView.setText(condition);
                getItem(position).userCondition = condition;
            } else {
                // The condition line is hidden only when both the new text and the stored second
                // value are empty.
                if(TextUtils.isEmpty(s.toString()) &&
                        TextUtils.isEmpty(item.userField2)) {
                    conditionView.setVisibility(View.GONE);
                    conditionView.setText("");
                    getItem(position).userCondition = "";
                } else {
                    conditionView.setVisibility(View.VISIBLE);
                    conditionView.setText(condition);
                    getItem(position).userCondition = condition;
                }
            }

            // Check eye status
            if(getItem(position).userEyePressed) {
                // Set the indicator full and image by default if all empty:
                if(getItem(position).userOperationField == 0) {
                    // The indicator rules match the second watcher; userField1 already holds the
                    // new text when it is read here.
                    indicatorView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_dot_blue));
                    getItem(position).userIndicator = 2;
                } else {
                    if(TextUtils.isEmpty(getItem(position).userField1) &&
                            TextUtils.isEmpty(getItem(position).userField2)) {
                        indicatorView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_dot_blue_border));
                        getItem(position).userIndicator = 1;
                    } else {
                        indicatorView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_dot_blue));
                        getItem(position).userIndicator = 2;
                    }
                }
            } else {
                if(getItem(position).userOperationField == 0) {
                    indicatorView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_dot_grey));
                    getItem(position).userIndicator = 3;
                } else {
                    if(TextUtils.isEmpty(getItem(position).userField1) &&
                            TextUtils.isEmpty(getItem(position).userField2)) {
                        indicatorView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_dot_grey_border));
                        getItem(position).userIndicator = 0;
                    } else {
                        indicatorView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_dot_grey));
                        getItem(position).userIndicator = 3;
                    }
                }
            }

            // Dismiss animation
            graphicContainer.setLayoutTransition(null);
            // The transitions are removed as in the second watcher.
            textContainer.setLayoutTransition(null);

            // Try get data list values
            try {
                // A non-empty String tag is moved into dataListValueField1 and reset to ""; other
                // tag types are ignored through the caught exception.
                String value = (String)firstValueView.getTag();
                if(!TextUtils.isEmpty(value)) {
                    getItem(position).dataListValueField1 = value;
                    firstValueView.setTag("");
                }
            } catch (Exception e) {
                // Ignore tags that are not strings
            }
        }
    }


    /**
     * Posted on the EventBus when the first field of an attribute edited outside the row is
     * tapped; it carries the descriptor's mid and the row position.
     */
    public class MetadataEditEvent {
        public Integer metadataId;
        public int position;

        public MetadataEditEvent(Integer metadataId, int position) {
            this.metadataId = metadataId;
            this.position = position;
        }
    }


    /**
     * Holds the two watchers last attached to a row so getContentView and getView can detach them
     * before the row is bound again.
     */
    class WatcherTags {
        TextWatcher firstWatcher;
        TextWatcher secondWatcher;
    }


    // // VIEW HOLDERS /////////

    /**
     * Holder for the Header view
     */

    class TitleViewHolder {
        /**
         * Title child views cached in the title row's tag to avoid repeated lookups.
         */
        TextView nameView;
        TextView conditionView;
        ImageView eyeView;
        ImageView orderView;
        ImageView indicatorView;
    }


    /**
     * Holder for the content view
     */
    class ContentViewHolder {
        /**
         * Content child views cached in the content view's tag; value1View and value2View are the
         * same inputs getView later finds by id.
         */
        LinearLayout andOrContainer;
        Button andButton;
        Button orButton;
        Button operationButton;

        TextView value1View;
        TextView value2View;
    }


    /**
     * Returns the base adapter's item list; its attributes are the objects every listener and
     * watcher writes to, so they hold the user's current filter choices.
     */
    public List<MetadataSearchAttribute> getItems() {
        return mItems;
    }
}
