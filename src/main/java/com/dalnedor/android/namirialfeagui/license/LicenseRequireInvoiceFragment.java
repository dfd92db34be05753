/*
 * Shows a form of nine invoice fields and moves their text to and from a
 * License.RequireLicenseData. setUpView binds the fields and, when the fragment is recreated,
 * refills them from the object that onSaveInstanceState stored under the require_license_data key.
 * setRequireLicenseData fills the same fields from caller data, but only where a value passes its
 * check. It dereferences the bound fields, so setUpView has to run before it.
 */
package com.dalnedor.android.namirialfeagui.license;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.dalnedor.android.namirialfea.license.License;
import com.dalnedor.android.namirialfeagui.R;
import com.dalnedor.android.utils.Strings;

public class LicenseRequireInvoiceFragment extends LicenseRequireFragment{

    /**
     * Bundle key used both to write the form in onSaveInstanceState and to read it back in
     * setUpView, so the two sides must use the same string.
     */
    private final String require_license_data = "require_license_data";

    /**
     * Bound in setUpView and null until then; each method below reaches the text through
     * getEditText() on these views.
     */
    public TextInputLayout tiInvoiceName;
    public TextInputLayout tiInvoiceVat;
    public TextInputLayout tiInvoiceAddress;
    public TextInputLayout tiInvoiceZipCode;
    public TextInputLayout tiInvoiceCountry;
    public TextInputLayout tiInvoiceProvince;
    public TextInputLayout tiInvoiceCity;
    public TextInputLayout tiInvoiceEmailPec;
    public TextInputLayout tiInvoicePhoneNumber;

    @Override
    protected int getLayoutId() {
        // Layout whose fragment_license_require_invoice_* ids setUpView looks up; an id missing
        // from it would leave the matching field null.
        return R.layout.fragment_license_require_invoice;
    }

    @Override
    protected void setUpView(View view, Bundle savedInstanceState) {
        tiInvoiceName = view.findViewById(R.id.fragment_license_require_invoice_name);
        tiInvoiceVat = view.findViewById(R.id.fragment_license_require_invoice_vat);
        tiInvoiceAddress = view.findViewById(R.id.fragment_license_require_invoice_address);
        tiInvoiceZipCode = view.findViewById(R.id.fragment_license_require_invoice_zipcode);
        tiInvoiceCountry = view.findViewById(R.id.fragment_license_require_invoice_country);
        tiInvoiceProvince = view.findViewById(R.id.fragment_license_require_invoice_province);
        tiInvoiceCity = view.findViewById(R.id.fragment_license_require_invoice_city);
        tiInvoiceEmailPec = view.findViewById(R.id.fragment_license_require_invoice_emailpec);
        tiInvoicePhoneNumber = view.findViewById(R.id.fragment_license_require_invoice_phonenumber);
        // Only on recreation is the saved parcel read back. Unlike setRequireLicenseData, every
        // field is assigned here without a check, so a value saved as an empty string clears its
        // field.
        if(savedInstanceState != null) {
            License.RequireLicenseData requireLicenseData =
                    (License.RequireLicenseData) savedInstanceState.getParcelable(require_license_data);

            String name = requireLicenseData.getInvoiceName();
            String vat = requireLicenseData.getInvoiceVAT();
            String address = requireLicenseData.getInvoiceAddress();
            String zipCode = requireLicenseData.getInvoiceZipCode();
            String country = requireLicenseData.getInvoiceCountry();
            String province = requireLicenseData.getInvoiceProvince();
            String city = requireLicenseData.getInvoiceCity();
            String emailPec = requireLicenseData.getInvoiceMailPEC();
            String phoneNumber = requireLicenseData.getInvoiceTels();

            tiInvoiceName.getEditText().setText(name);
            tiInvoiceVat.getEditText().setText(vat);
            tiInvoiceAddress.getEditText().setText(address);
            tiInvoiceZipCode.getEditText().setText(zipCode);
            tiInvoiceCountry.getEditText().setText(country);
            tiInvoiceProvince.getEditText().setText(province);
            tiInvoiceCity.getEditText().setText(city);
            tiInvoiceEmailPec.getEditText().setText(emailPec);
            tiInvoicePhoneNumber.getEditText().setText(phoneNumber);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // getText().toString() gives "" for a blank field, so the saved object holds empty strings
        // rather than nulls for inputs the user left empty.
        String name = tiInvoiceName.getEditText().getText().toString();
        String vat = tiInvoiceVat.getEditText().getText().toString();
        String address = tiInvoiceAddress.getEditText().getText().toString();
        String zipCode = tiInvoiceZipCode.getEditText().getText().toString();
        String country = tiInvoiceCountry.getEditText().getText().toString();
        String province = tiInvoiceProvince.getEditText().getText().toString();
        String city = tiInvoiceCity.getEditText().getText().toString();
        String emailPec = tiInvoiceEmailPec.getEditText().getText().toString();
        String phoneNumber = tiInvoicePhoneNumber.getEditText().getText().toString();

        // A fresh object that carries only the nine invoice values read above; nothing else from
        // data passed earlier to setRequireLicenseData is saved with it.
        License.RequireLicenseData requireLicenseData = new License.RequireLicenseData();
        requireLicenseData.setInvoiceName(name);
        requireLicenseData.setInvoiceVAT(vat);
        requireLicenseData.setInvoiceAddress(address);
        requireLicenseData.setInvoiceZipCode(zipCode);
        requireLicenseData.setInvoiceCountry(country);
        requireLicenseData.setInvoiceProvince(province);
        requireLicenseData.setInvoiceCity(city);
        requireLicenseData.setInvoiceMailPEC(emailPec);
        requireLicenseData.setInvoiceTels(phoneNumber);

        // Written under the same key setUpView reads, before the superclass adds its own state to
        // the bundle.
        outState.putParcelable(require_license_data, requireLicenseData);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void setRequireLicenseData(License.RequireLicenseData data) {
        // Reads all nine invoice values, then writes each one only when
        // Strings.isNotNullOrEmptyAND accepts it. A rejected value leaves whatever the field
        // already shows. For example, data that carries only a VAT number changes just the VAT
        // field and keeps the user's other input.
        String name = data.getInvoiceName();
        String vat = data.getInvoiceVAT();
        String address = data.getInvoiceAddress();
        String zipCode = data.getInvoiceZipCode();
        String country = data.getInvoiceCountry();
        String province = data.getInvoiceProvince();
        String city = data.getInvoiceCity();
        String emailPec = data.getInvoiceMailPEC();
        String phoneNumber = data.getInvoiceTels();

        if(Strings.isNotNullOrEmptyAND(name)) {
            tiInvoiceName.getEditText().setText(name);
        }
        if(Strings.isNotNullOrEmptyAND(vat)) {
            tiInvoiceVat.getEditText().setText(vat);
        }
        if(Strings.isNotNullOrEmptyAND(address)) {
            tiInvoiceAddress.getEditText().setText(address);
        }
        if(Strings.isNotNullOrEmptyAND(zipCode)) {
            tiInvoiceZipCode.getEditText().setText(zipCode);
        }
        if(Strings.isNotNullOrEmptyAND(country)) {
            tiInvoiceCountry.getEditText().setText(country);
        }
        if(Strings.isNotNullOrEmptyAND(province)) {
            tiInvoiceProvince.getEditText().setText(province);
        }
        if(Strings.isNotNullOrEmptyAND(city)) {
            tiInvoiceCity.getEditText().setText(city);
        }
        if(Strings.isNotNullOrEmptyAND(emailPec)) {
            tiInvoiceEmailPec.getEditText().setText(emailPec);
        }
        if(Strings.isNotNullOrEmptyAND(phoneNumber)) {
            tiInvoicePhoneNumber.getEditText().setText(phoneNumber);
        }
    }
}
