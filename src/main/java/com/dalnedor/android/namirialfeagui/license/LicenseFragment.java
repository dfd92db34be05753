/*
 * Base for the license pages: the final onCreateView inflates a shared frame and then places the
 * subclass's layout into its inner container. It passes that inner content view, not the frame,
 * with the saved state to setUpView, and returns the frame. getLicense gives the License instance
 * for the fragment's context.
 */
package com.dalnedor.android.namirialfeagui.license;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

import com.dalnedor.android.namirialfea.license.License;
import com.dalnedor.android.namirialfeagui.R;

abstract class LicenseFragment extends Fragment {
    protected License getLicense()
    {
        return License.getInstance(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_license, container, false);

        ViewGroup v = view.findViewById(R.id.fragment_license_container );

        // The container is the parent for layout params, but the view is not attached, so addView
        // attaches it once.
        View content = inflater.inflate(getLayoutId(), v, false );

        v.addView(content);
        setUpView(content, savedInstanceState);

        return view;
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void setUpView(View view, Bundle savedInstanceState);
}
