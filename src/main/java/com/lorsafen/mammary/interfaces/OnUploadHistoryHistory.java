/*
 * Callbacks marking the start and the end of a history upload.
 */
package com.lorsafen.mammary.interfaces;

public interface OnUploadHistoryHistory {
    void onUploading();

    void onUploaded();
}
