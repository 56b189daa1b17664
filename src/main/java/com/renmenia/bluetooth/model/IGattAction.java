/*
 * Single write hook through which device requests send their bytes, returning a boolean outcome.
 */
package com.renmenia.bluetooth.model;

public interface IGattAction {
    public boolean onWrite(byte[] data);
}
