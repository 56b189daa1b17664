/*
 * A small stand-in for Android-PickerView's OnItemSelectedListener, written for this app (the
 * library is served by no registry here). Only the member the app implements: told the new index
 * when the user turns a WheelView to another item.
 */
package com.contrarywind.listener;

public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
