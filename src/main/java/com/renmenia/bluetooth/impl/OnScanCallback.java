/*
 * Mirrors the three callbacks of Android's ScanCallback as an interface, which XScanCallback
 * forwards to.
 */
package com.renmenia.bluetooth.impl;

import android.bluetooth.le.ScanResult;

import java.util.List;

public interface OnScanCallback {


    public void onScanResult(int callbackType, ScanResult result);

    public void onBatchScanResults(List<ScanResult> results);

    public void onScanFailed(int errorCode) ;
}
