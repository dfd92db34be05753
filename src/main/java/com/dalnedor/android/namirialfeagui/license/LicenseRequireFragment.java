/*
 * Base for form pages that the adapter can fill from a RequireLicenseData.
 */
package com.dalnedor.android.namirialfeagui.license;

import com.dalnedor.android.namirialfea.license.License;

abstract public class LicenseRequireFragment extends LicenseFragment {
    public abstract void setRequireLicenseData( License.RequireLicenseData data );

}
