// Stand-in for the vendor's Bluetooth pen module (not available): a pen as discovery reports it.
package com.dalnedor.android.namirialfeastylus.bt;

import org.json.JSONException;
import org.json.JSONObject;

public class Device {
    private String name;
    private String macAddress;
    private String manufacturerName;
    private int maximumPressure;
    private int batteryLevel;
    private boolean currentlyConnected;

    public String getName() { return name; }

    public String getMacAddress() { return macAddress; }

    public String getManufacturerName() { return manufacturerName; }

    public int getMaximumPressure() { return maximumPressure; }

    public int getBatteryLevel() { return batteryLevel; }

    public boolean isCurrentlyConnected() { return currentlyConnected; }

    public void setIsCurrentlyConnected(boolean connected) { currentlyConnected = connected; }

    public String toJson() {
        try {
            return new JSONObject().put("name", name).put("macAddress", macAddress)
                    .put("manufacturerName", manufacturerName).put("maximumPressure", maximumPressure).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public static Device fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            Device device = new Device();
            device.name = o.optString("name");
            device.macAddress = o.optString("macAddress");
            device.manufacturerName = o.optString("manufacturerName");
            device.maximumPressure = o.optInt("maximumPressure");
            return device;
        } catch (JSONException e) {
            return null;
        }
    }
}
