package com.dalnedor.android.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class Bluetooth {

    private Bluetooth() {
    }

    /**
     * @return true if the device has Bluetooth Low Energy and an adapter.
     */
    public static boolean isBLEAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * Asks the user to turn Bluetooth on; the answer arrives in onActivityResult under requestCode.
     */
    public static void enableBLE(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
    }
}
