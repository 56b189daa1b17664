package com.lorsafen.mammary.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.lorsafen.mammary.MammaryApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Permit {

    /**
     * True when every permission is granted. Uses the application as the context.
     */
    public static boolean isGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(MammaryApp.instance, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The Bluetooth permissions plus storage, requested together before scanning or connecting.
     * Storage is left out from Android 13, where it can no longer be granted.
     */
    public static String[] getAll() {
        List<String> list = new ArrayList<>(Arrays.asList(getBT()));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return list.toArray(new String[0]);
    }

    /**
     * Bluetooth and location, which BLE scanning needs. Android 12 adds BLUETOOTH_SCAN and
     * BLUETOOTH_CONNECT.
     */
    public static String[] getBT() {
        List<String> list = new ArrayList<>(Arrays.asList(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            list.add(Manifest.permission.BLUETOOTH_SCAN);
            list.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        return list.toArray(new String[0]);
    }
}
