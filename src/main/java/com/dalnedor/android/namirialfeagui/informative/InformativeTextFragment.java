/*
 * Shows a read-only page of HTML passed at creation; it always allows moving on and produces no
 * result.
 */
package com.dalnedor.android.namirialfeagui.informative;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnedor.android.namirialfeagui.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link InformativeTextFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InformativeTextFragment extends InformativeFragment
{
    public static final String KEY_HTML = "html";

    /**
     * The markup is kept in the arguments, so it is available again after recreation without using
     * saved state.
     */
    public static InformativeTextFragment newInstance(String html)
    {
        InformativeTextFragment fragment = new InformativeTextFragment();
        Bundle args = new Bundle();
        args.putString(KEY_HTML, html);
        fragment.setArguments(args);
        return fragment;
    }

    public InformativeTextFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_informative_text, container, false);

        // A missing key gives an empty page; Html.fromHtml turns the markup into styled text.
        String html = getArguments().getString(KEY_HTML, "");
        TextView tv = view.findViewById(R.id.fragment_informative_text);
        tv.setText(Html.fromHtml(html));

        return view;
    }

    @Override
    public void doSomething()
    {

    }

    @Override
    public boolean canProcede()
    {
        return true;
    }

    /**
     * A host collecting results must allow for a null Bundle from this step.
     */
    @Override
    public Bundle getResult()
    {
        return null;
    }
}
