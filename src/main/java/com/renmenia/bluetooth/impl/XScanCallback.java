/*
 * Adapts Android's ScanCallback to the OnScanCallback interface, passing each of the three scan
 * events on with its arguments unchanged.
 */
package com.renmenia.bluetooth.impl;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import java.util.List;

public class XScanCallback extends ScanCallback {

    /**
     * May be null: each method checks it first, so a null listener silently drops scan events
     * instead of throwing.
     */
    private OnScanCallback onScanCallback = null;

    public XScanCallback(OnScanCallback onScanCallback) {
        this.onScanCallback = onScanCallback;
    }


    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        if (onScanCallback != null)
            onScanCallback.onScanResult(callbackType, result);
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        if (onScanCallback != null)
            onScanCallback.onBatchScanResults(results);
    }

    @Override
    public void onScanFailed(int errorCode) {
        if (onScanCallback != null)
            onScanCallback.onScanFailed(errorCode);
    }
}
