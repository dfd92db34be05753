/*
 * Defines what each informative step offers: an action to perform, a check on whether the flow may
 * go on, and a result Bundle. The hosting context must implement the listener. The listener is
 * captured on attach, and sendResult uses it to pass the fragment itself back.
 */
package com.dalnedor.android.namirialfeagui.informative;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class InformativeFragment extends Fragment
{
    private OnInformativeFragmentInteractionListener mListener;

    public interface OnInformativeFragmentInteractionListener
    {
        void receiveResult(InformativeFragment fragment);
    }

    public abstract void doSomething();
    public abstract boolean canProcede();
    public abstract Bundle getResult();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnInformativeFragmentInteractionListener) {
            mListener = (OnInformativeFragmentInteractionListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement OnInformativeFragmentInteractionListener");
        }
    }

    /**
     * Uses the listener set in onAttach, so it must be called while the fragment is attached.
     */
    protected void sendResult()
    {
        mListener.receiveResult(this);
    }
}
