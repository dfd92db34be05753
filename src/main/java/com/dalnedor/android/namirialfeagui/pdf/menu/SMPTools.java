/*
 * Abstract menu page that turns the sections and tools supplied by subclasses into a three-column
 * grid of tool tiles under full-width section headers. setUpView calls init first, then walks
 * every section through getSectionCount, getSectionName, getSectionToolsCount and getSectionTool.
 * It builds one flat list of ToolsAdapterItem entries, which ToolsAdapter renders. Each item's
 * type field is both its RecyclerView view type and the key the grid's span lookup uses to size
 * it.
 */
package com.dalnedor.android.namirialfeagui.pdf.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnedor.android.namirialfeagui.R;

import java.util.ArrayList;

public abstract class SMPTools extends SMPFile
{
    private ToolsAdapter mAdapter;
    private RecyclerView rvTools;
    /**
     * Number of grid columns; a section header spans all of them.
     */
    private final int COLS_COUNT = 3;

    /**
     * These values double as view types. onCreateViewHolder and onBindViewHolder treat any value
     * other than TYPE_TOOL as a section header.
     */
    public final int TYPE_TOOL = -1;
    public final int TYPE_SECTION = 1;

    public abstract void init();
    public abstract int getSectionCount();
    public abstract String getSectionName(int sectionNumber);
    public abstract int getSectionToolsCount(int sectionNumber);
    public abstract Tool getSectionTool(int sectionNumber, int index);

    @Override
    protected int getLayoutID()
    {
        return R.layout.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_tools;
    }

    @Override
    protected void setUpView(View v)
    {
        rvTools = (RecyclerView)v.findViewById(R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_tools_rv);
        rvTools.setHasFixedSize(true);

        // Runs before any section is queried, so subclasses can prepare their tools first.
        init();

        ArrayList<ToolsAdapterItem> list = new ArrayList<ToolsAdapterItem>();

        int sectionCount = getSectionCount();
        for(int i = 0; i < sectionCount; i++)
        {
            String sectionName = getSectionName(i);
            ToolsAdapterItem mAdapter_i = new ToolsAdapterItem();
            mAdapter_i.type = TYPE_SECTION;
            mAdapter_i.name = sectionName;

            int toolCount = getSectionToolsCount(i);

            // A section with zero tools gets no header, so it does not appear in the grid.
            if(toolCount > 0)
            {
                list.add(mAdapter_i);
            }

            for(int j = 0; j < toolCount; j++)
            {
                ToolsAdapterItem mAdapter_j = new ToolsAdapterItem();
                mAdapter_j.type = TYPE_TOOL;
                mAdapter_j.tool = getSectionTool(i, j);

                list.add(mAdapter_j);
            }
        }

        GridLayoutManager gLayoutManager = new GridLayoutManager(getActivity(), COLS_COUNT);
        gLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // This reads mAdapter, which is assigned only below; it works because spans are
                // asked for during layout, after the adapter is attached. For example, a section
                // with 4 tools takes one full row for its header, one row of 3 tiles and one row
                // with a single tile.
                switch(mAdapter.getItemViewType(position))
                {
                    case TYPE_SECTION :
                        return COLS_COUNT;
                    case TYPE_TOOL :
                    default:
                        return 1;
                }
            }
        });
        rvTools.setLayoutManager(gLayoutManager);

        mAdapter = new ToolsAdapter(list);
        rvTools.setAdapter(mAdapter);
    }

    /**
     * One tile: its label, the drawable resource id shown in the image view, its click handler and
     * whether it is enabled.
     */
    public class Tool
    {
        public Tool(String name, int image, View.OnClickListener onClickTool, boolean enabled)
        {
            this.name = name;
            this.image = image;
            this.action = onClickTool;
            this.enabled = enabled;
        }

        String name = "";
        int image;
        View.OnClickListener action = null;
        boolean enabled;
    }

    public class ToolsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private final ArrayList<ToolsAdapterItem> mDataset;

        public ToolsAdapter(ArrayList<ToolsAdapterItem> dataset)
        {
            mDataset = dataset;
        }

        public class ViewHolderTool extends RecyclerView.ViewHolder
        {
            public View root;
            public TextView tvToolName;
            public ImageView tvToolImage;

            public ViewHolderTool(View v)
            {
                super(v);

                root = v;
                tvToolName = (TextView)root.findViewById(R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_tools_item_name);
                tvToolImage = (ImageView) root.findViewById(R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_tools_item_image);
            }
        }

        public class ViewHolderSection extends RecyclerView.ViewHolder
        {
            public View root;
            public TextView tvSectionName;

            public ViewHolderSection(View v)
            {
                super(v);

                root = v;

                tvSectionName = (TextView)root.findViewById(R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_tools_section_name);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            RecyclerView.ViewHolder vh = null;
            View v = null;

            if(viewType == TYPE_TOOL)
            {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_tools_item, parent, false);
                vh = new ViewHolderTool(v);
            }
            else
            {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_tools_section, parent, false);
                vh = new ViewHolderSection(v);
            }

            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            final ToolsAdapterItem item = mDataset.get(position);

            if(getItemViewType(position) == TYPE_TOOL)
            {
                Tool tool = item.tool;

                ViewHolderTool vh = (ViewHolderTool)holder;

                vh.tvToolName.setText(tool.name);
                vh.tvToolImage.setImageResource(tool.image);
                // Alpha and enabled state are set on every bind, so a recycled tile does not keep
                // the look of a tool bound earlier.
                vh.root.setOnClickListener(tool.action);

                // A disabled tool is dimmed to half opacity. setEnabled(false) stops its root from
                // taking taps while the listener stays attached.
                vh.root.setAlpha(item.tool.enabled ? 1.0f : 0.5f);
                vh.root.setEnabled(item.tool.enabled);
            }
            else
            {
                ViewHolderSection vh = (ViewHolderSection)holder;

                vh.tvSectionName.setText(item.name);
            }
        }

        @Override
        public int getItemCount()
        {
            return mDataset.size();
        }

        @Override
        public int getItemViewType(int position)
        {
            return mDataset.get(position).type;
        }
    }

    /**
     * One grid entry: a header uses name, and a tool tile uses tool.
     */
    public class ToolsAdapterItem
    {
        int type;
        String name;
        Tool tool;
    }

    @Override
    protected void refresh(String tag, String path) { }
}
