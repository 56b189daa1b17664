/*
 * Callbacks for the confirm and cancel answers of a confirmation prompt.
 */
package com.lorsafen.mammary.interfaces;

public interface OnShowConfirmListener {
    void onConfirm();

    void onCancel();
}
