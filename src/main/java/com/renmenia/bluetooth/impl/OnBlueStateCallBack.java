/*
 * Listener for connecting starting and stopping, and for onNoPermission with an array of
 * permission strings.
 */
package com.renmenia.bluetooth.impl;

public interface OnBlueStateCallBack {

    public void onBlueStartConnect();

    public void onBlueStopConnect();

    public void onNoPermission(String[] permissions);
}
