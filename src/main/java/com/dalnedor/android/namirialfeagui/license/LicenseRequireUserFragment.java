/*
 * Shows a form of thirteen user fields and moves their text to and from a
 * License.RequireLicenseData, where first name and surname share the single user-name value.
 * onSaveInstanceState reads every field into a new data object and stores it under the
 * require_license_data key. On recreation, setUpView binds the fields and hands that object to
 * setRequireLicenseData, so restoring and filling from caller data take the same path. That method
 * splits the stored name at its first space and writes only the values that pass
 * Strings.isNotNullOrEmptyAND, leaving other fields as they are.
 */
package com.dalnedor.android.namirialfeagui.license;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.dalnedor.android.namirialfea.license.License;
import com.dalnedor.android.namirialfeagui.R;
import com.dalnedor.android.utils.Strings;

public class LicenseRequireUserFragment extends LicenseRequireFragment {

    /**
     * Bundle key shared by onSaveInstanceState, which writes the form, and setUpView, which reads
     * it back.
     */
    private final String require_license_data = "require_license_data";

    /**
     * Package-private views bound in setUpView and null until then; setRequireLicenseData
     * dereferences them, so it needs setUpView to have run first.
     */
    TextInputLayout tiUserName;
    TextInputLayout tiUserSurname;
    TextInputLayout tiUserResidenceAddress;
    TextInputLayout tiUserResidenceCity;
    TextInputLayout tiUserResidenceProvince;
    TextInputLayout tiUserResidenceCountry;
    TextInputLayout tiUserResidenceZipCode;
    TextInputLayout tiUserSocialNumber;
    TextInputLayout tiUserPhoneNumber;
    TextInputLayout tiUserCompany;
    TextInputLayout tiUserCompanyVat;
    TextInputLayout tiUserEmail;
    TextInputLayout tiUserPec;


    @Override
    protected void setUpView(View view, Bundle savedInstanceState) {
        tiUserName = view.findViewById(R.id.fragment_license_require_user_name);
        tiUserSurname = view.findViewById(R.id.fragment_license_require_user_surname);
        tiUserResidenceAddress = view.findViewById(R.id.fragment_license_require_user_residence_address);
        tiUserResidenceCity = view.findViewById(R.id.fragment_license_require_user_residence_city);
        tiUserResidenceProvince = view.findViewById(R.id.fragment_license_require_user_residence_province);
        tiUserResidenceCountry = view.findViewById(R.id.fragment_license_require_user_residence_country);
        tiUserResidenceZipCode = view.findViewById(R.id.fragment_license_require_user_residence_zip_code);
        tiUserSocialNumber = view.findViewById(R.id.fragment_license_require_user_social_number);
        tiUserPhoneNumber = view.findViewById(R.id.fragment_license_require_user_phone_number);
        tiUserCompany = view.findViewById(R.id.fragment_license_require_user_company);
        tiUserCompanyVat = view.findViewById(R.id.fragment_license_require_user_company_vat);
        tiUserEmail = view.findViewById(R.id.fragment_license_require_user_email);
        tiUserPec = view.findViewById(R.id.fragment_license_require_user_pec);

        // Restores through setRequireLicenseData, so a saved empty value is skipped instead of
        // written. A form saved with both name fields empty is stored as " ", and on restore
        // neither name field is touched.
        if(savedInstanceState != null) {
            License.RequireLicenseData requireLicenseData =
                    savedInstanceState.getParcelable(require_license_data);
            setRequireLicenseData(requireLicenseData);
        }
    }

    @Override
    protected int getLayoutId() {
        // Layout whose fragment_license_require_user_* ids setUpView looks up; each one must
        // resolve to a TextInputLayout or the matching field stays null.
        return R.layout.fragment_license_require_user;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        String name = tiUserName.getEditText().getText().toString();
        //tiUserName and tiUserSurname are stored in one field, so concatenate their values
        String surname = tiUserSurname.getEditText().getText().toString();
        String address = tiUserResidenceAddress.getEditText().getText().toString();
        String city = tiUserResidenceCity.getEditText().getText().toString();
        String province = tiUserResidenceProvince.getEditText().getText().toString();
        String country = tiUserResidenceCountry.getEditText().getText().toString();
        String zipCode = tiUserResidenceZipCode.getEditText().getText().toString();
        String fiscalCode = tiUserSocialNumber.getEditText().getText().toString();
        String phone = tiUserPhoneNumber.getEditText().getText().toString();
        String company = tiUserCompany.getEditText().getText().toString();
        String vat = tiUserCompanyVat.getEditText().getText().toString();
        String mailAddress = tiUserEmail.getEditText().getText().toString();
        String mailPecAddress = tiUserPec.getEditText().getText().toString();

        License.RequireLicenseData requireLicenseData = new License.RequireLicenseData();
        // Joined with one space, so "Mario" and "Rossi" become "Mario Rossi".
        // setRequireLicenseData later splits at the first space, which means a first name that
        // itself holds a space comes back differently: "Anna Maria" with "Rossi" returns as "Anna"
        // and "Maria Rossi".
        requireLicenseData.setUserName(name + " " + surname);
        requireLicenseData.setUserResidenceAddress(address);
        requireLicenseData.setUserResidenceCity(city);
        requireLicenseData.setUserResidenceProvince(province);
        requireLicenseData.setUserResidenceCountry(country);
        requireLicenseData.setUserResidenceCountry(country);
        requireLicenseData.setUserResidenceZipCode(zipCode);
        requireLicenseData.setUserSocialNumber(fiscalCode);
        requireLicenseData.setUserTels(phone);
        requireLicenseData.setUserCompanyName(company);
        requireLicenseData.setUserCompanyVAT(vat);
        requireLicenseData.setUserMailAddress(mailAddress);
        requireLicenseData.setUserMailPECAddress(mailPecAddress);

        // Written under the key setUpView reads, before the superclass saves its own state.
        outState.putParcelable(require_license_data, requireLicenseData);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setRequireLicenseData(License.RequireLicenseData data) {
        // Name and surname are both derived from this one user-name value.
        String name = data.getUserName();
        if(name != null && name.contains(" ")) {
            // Takes the text before the first space. For " Cd" this gives "", so the name field
            // keeps its current text; a name without a space is kept whole.
            name = name.substring(0, name.indexOf(" "));
        }
        String surname = data.getUserName();
        // The surname is the text after the first space: "Mario Rossi" gives "Rossi" and " Rossi"
        // gives "Rossi". With no space, indexOf returns -1, so the substring starts at 0 and the
        // surname becomes the whole value, the same text the name field gets. A null or empty
        // value skips the substring and is left to the check below.
        if(surname != null && !surname.equals("")) {
            surname = surname.substring(surname.indexOf(" ") + 1, surname.length());
        }
        String address = data.getUserResidenceAddress();
        String city = data.getUserResidenceCity();
        String province = data.getUserResidenceProvince();
        String country = data.getUserResidenceCountry();
        String zipCode = data.getUserResidenceZipCode();
        String fiscalCode = data.getUserSocialNumber();
        String phone = data.getUserTels();
        String company = data.getUserCompanyName();
        String vat = data.getUserCompanyVAT();
        String mailAddress = data.getUserMailAddress();
        String pecMailAddress = data.getUserMailPECAddress();

        // Each value is written only when Strings.isNotNullOrEmptyAND accepts it; otherwise the
        // field keeps its current text. A data object holding only a few values therefore updates
        // just those fields.
        if(Strings.isNotNullOrEmptyAND(name)) {
            tiUserName.getEditText().setText(name);
        }
        if(Strings.isNotNullOrEmptyAND(surname)) {
            tiUserSurname.getEditText().setText(surname);
        }
        if(Strings.isNotNullOrEmptyAND(address)) {
            tiUserResidenceAddress.getEditText().setText(address);
        }
        if(Strings.isNotNullOrEmptyAND(city)) {
            tiUserResidenceCity.getEditText().setText(city);
        }
        if(Strings.isNotNullOrEmptyAND(province)) {
            tiUserResidenceProvince.getEditText().setText(province);
        }
        if(Strings.isNotNullOrEmptyAND(country)) {
            tiUserResidenceCountry.getEditText().setText(country);
        }
        if(Strings.isNotNullOrEmptyAND(zipCode)) {
            tiUserResidenceZipCode.getEditText().setText(zipCode);
        }
        if(Strings.isNotNullOrEmptyAND(fiscalCode)) {
            tiUserSocialNumber.getEditText().setText(fiscalCode);
        }
        if(Strings.isNotNullOrEmptyAND(phone)) {
            tiUserPhoneNumber.getEditText().setText(phone);
        }
        if(Strings.isNotNullOrEmptyAND(company)) {
            tiUserCompany.getEditText().setText(company);
        }
        if(Strings.isNotNullOrEmptyAND(vat)) {
            tiUserCompanyVat.getEditText().setText(vat);
        }
        if(Strings.isNotNullOrEmptyAND(mailAddress)) {
            tiUserEmail.getEditText().setText(mailAddress);
        }
        if(Strings.isNotNullOrEmptyAND(pecMailAddress)) {
            tiUserPec.getEditText().setText(pecMailAddress);
        }
    }
}
