/*
 * Adds tools supplied by a subclass to the parent's tool sections, appending them after the
 * parent's own tools in sections 0, 1 and 2. Final overrides keep the title and the section names
 * and count equal to the parent's. init runs the parent's init before initializeAdditionTools, and
 * the count and lookup methods add the subclass's tools on top of super's results.
 */
package com.dalnedor.android.namirialfeagui.pdf.menu;

public abstract class SMPToolsHelper extends SMPPDFViewerActivityTools
{
    @Override
    protected final String getTitle()
    {
        return super.getTitle();
    }

    @Override
    public final String getSectionName(int sectionNumber)
    {
        return super.getSectionName(sectionNumber);
    }

    @Override
    public final int getSectionCount()
    {
        return super.getSectionCount();
    }

    protected abstract void initializeAdditionTools();

    @Override
    public final void init()
    {
        super.init();

        initializeAdditionTools();
    }

    @Override
    public final int getSectionToolsCount(int sectionNumber)
    {
        int count = super.getSectionToolsCount(sectionNumber);

        // For example, if the parent has 4 tools in section 0 and getAdditionalSignToolsCount
        // returns 2, section 0 reports 6. Sections above 2 get no extra tools.
        if(sectionNumber == 0)
        {
            count += getAdditionalSignToolsCount();
        }
        else if(sectionNumber == 1)
        {
            count += getAdditionalDocumentToolsCount();
        }
        else if(sectionNumber == 2)
        {
            count += getAdditionalGeneralToolsCount();
        }

        return count;
    }

    @Override
    public final Tool getSectionTool(int sectionNumber, int index)
    {
        Tool tool = null;

        // A single-pass block. An index below the parent's count, or a section with no extra
        // tools, leaves tool null so the lookup falls through to super. With the numbers above,
        // index 5 maps to getAdditionalSignTool(1) and index 2 to super.getSectionTool(0, 2).
        do
        {
            if(sectionNumber == 0)
            {
                int count = getAdditionalSignToolsCount();

                if (count > 0)
                {
                    int perentticount = super.getSectionToolsCount(sectionNumber);

                    if(index >= perentticount)
                    {
                        tool = getAdditionalSignTool(index - perentticount);
                    }
                }
            }
            else if(sectionNumber == 1)
            {
                int count = getAdditionalDocumentToolsCount();

                if (count > 0)
                {
                    int perentticount = super.getSectionToolsCount(sectionNumber);

                    if(index >= perentticount)
                    {
                        tool = getAdditionalDocumentTool(index - perentticount);
                    }
                }
            }
            else if(sectionNumber == 2)
            {
                int count = getAdditionalGeneralToolsCount();

                if (count > 0)
                {
                    int perentticount = super.getSectionToolsCount(sectionNumber);

                    if(index >= perentticount)
                    {
                        tool = getAdditionalGeneralTool(index - perentticount);
                    }
                }
            }


        } while (false);

        if(tool != null)
        {
            return tool;
        }

        // Reached for indices within the parent's range, and also whenever an additional getter
        // returns null.
        return super.getSectionTool(sectionNumber, index);
    }

    /**
     * Each pair supplies one section's extra tools: how many are added, and the tool at a
     * zero-based index counted from just after the parent's tools.
     */
    protected abstract int getAdditionalSignToolsCount();
    protected abstract SMPTools.Tool getAdditionalSignTool(int index);

    protected abstract int getAdditionalDocumentToolsCount();
    protected abstract SMPTools.Tool getAdditionalDocumentTool(int index);

    protected abstract int getAdditionalGeneralToolsCount();
    protected abstract SMPTools.Tool getAdditionalGeneralTool(int index);
}
