/*
 * Describes one place to sign in a PDF (file, password, page, rectangle, type and flags) and
 * converts it to and from a JSON string so it can move between components as text. The photo
 * bitmap is not written, so it does not survive a round trip. On reading, absent keys give the
 * JSONObject opt defaults rather than the field initialisers below.
 */
package com.dalnedor.android.namirialfeagui.pdf;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

class SignatureAreaField {

    /**
     * Stored in JSON by ordinal, so reordering or inserting constants changes the meaning of saved
     * values.
     */
    public enum SIGNATURE_FIELD_TYPE {
        FIELD,
        AREA,
        AREA_AUTOCROP
    }

    String fileName = "";;
    String password = "";
    String description = "";
    boolean includeBiometricData = true;
    boolean required = true;
    float aspectRatio = 0.0f;
    SIGNATURE_FIELD_TYPE type = SIGNATURE_FIELD_TYPE.FIELD;
    int page = 0;
    float x0 = 0.0f;
    float y0 = 0.0f;
    float width = 0.0f;
    float height = 0.0f;
    boolean photoRequired = false;
    Bitmap photo = null;
    String name = "";

    /**
     * JSONObject rejects NaN or infinite numbers, so a NaN aspectRatio or coordinate makes this
     * throw JSONException.
     */
    String toJsonString() throws JSONException {

        JSONObject signatureAreaFieldJSONObject = new JSONObject();

        signatureAreaFieldJSONObject.put("fileName", this.fileName);
        signatureAreaFieldJSONObject.put("password", this.password);
        signatureAreaFieldJSONObject.put("description", this.description);
        signatureAreaFieldJSONObject.put("includeBiometricData", this.includeBiometricData);
        signatureAreaFieldJSONObject.put("required", this.required);
        signatureAreaFieldJSONObject.put("aspectRatio", this.aspectRatio);
        signatureAreaFieldJSONObject.put("type", this.type.ordinal());
        signatureAreaFieldJSONObject.put("page", this.page);
        signatureAreaFieldJSONObject.put("x0", this.x0);
        signatureAreaFieldJSONObject.put("y0", this.y0);
        signatureAreaFieldJSONObject.put("width", this.width);
        signatureAreaFieldJSONObject.put("height", this.height);
        signatureAreaFieldJSONObject.put("name", this.name);
        signatureAreaFieldJSONObject.put("photoRequired", this.photoRequired);

        return signatureAreaFieldJSONObject.toString();
    }

    /**
     * Absent keys give empty strings, false booleans, 0 for page and type, and NaN for float
     * values. A type outside 0–2 throws ArrayIndexOutOfBoundsException rather than JSONException,
     * and fields are assigned in order, so earlier values are already overwritten when it fails.
     */
    void setValuesFromJsonString(String jsonString) throws JSONException {

        JSONObject signatureAreaFieldJSONObject = new JSONObject(jsonString);

        this.fileName = signatureAreaFieldJSONObject.optString("fileName");
        this.password = signatureAreaFieldJSONObject.optString("password");
        this.description = signatureAreaFieldJSONObject.optString("description");
        this.includeBiometricData = signatureAreaFieldJSONObject.optBoolean("includeBiometricData");
        this.required = signatureAreaFieldJSONObject.optBoolean("required");
        this.aspectRatio = (float)signatureAreaFieldJSONObject.optDouble("aspectRatio");
        this.type = SIGNATURE_FIELD_TYPE.values()[signatureAreaFieldJSONObject.optInt("type")];
        this.page = signatureAreaFieldJSONObject.optInt("page");
        this.x0 = (float)signatureAreaFieldJSONObject.optDouble("x0");
        this.y0 = (float)signatureAreaFieldJSONObject.optDouble("y0");
        this.width = (float)signatureAreaFieldJSONObject.optDouble("width");
        this.height = (float)signatureAreaFieldJSONObject.optDouble("height");
        this.name = signatureAreaFieldJSONObject.optString("name");
        this.photoRequired = signatureAreaFieldJSONObject.optBoolean("photoRequired");

    }

}
