// Stand-in for the vendor's Bluetooth pen module (not available): what discovery reports.
package com.dalnedor.android.namirialfeastylus.bt;

public interface DeviceDiscoveredListener {
    void onDeviceDiscovered(Device device, boolean firstTime, boolean supported);

    void onDeviceStatusChange(Device device, int status);

    void onDeviceDisconnectedByDevice(Device device);

    void onDeviceBatteryLevelChange(Device device, int batteryLevel);
}
