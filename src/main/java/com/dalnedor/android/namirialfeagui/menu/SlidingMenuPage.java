/*
 * Base fragment for menu pages. It wraps a subclass layout below a shared title and calls refresh
 * with its arguments on every resume; the container can also call refresh directly. Subclasses
 * supply the layout id, title, view setup and refresh.
 */
package com.dalnedor.android.namirialfeagui.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalnedor.android.namirialfeagui.R;

public abstract class SlidingMenuPage extends Fragment {

    protected abstract void setUpView(View viewLayout);
    protected abstract int getLayoutID();
    protected abstract String getTitle();
    protected abstract void refresh(Bundle args);

    @Override
    public void onResume() {
        super.onResume();

        refresh(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        // Inflated without a parent; the fragment container lays out the returned root when the
        // view is attached.
        View rootLayout = inflater.inflate(R.layout.com_dalnedor_android_namirialfeagui_menu_slidingmenupage,null);
        TextView title = (TextView) rootLayout.findViewById(R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_title);
        String titleString = getTitle();

        // A null or empty title hides the title view with GONE, so it takes no space.
        if(titleString==null || titleString.equals(""))
        {
            title.setVisibility(View.GONE);
        }
        else
            title.setText(titleString);


        ViewGroup containerView = (ViewGroup) rootLayout.findViewById(R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_container);
        View childLayout = inflater.inflate(getLayoutID(), null);
        containerView.addView(childLayout);

        // setUpView receives the subclass layout rather than the root, so its lookups cover only
        // the subclass's own views.
        setUpView(childLayout);

        return rootLayout;
    }
}
