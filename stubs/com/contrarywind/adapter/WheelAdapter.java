/*
 * A small stand-in for Android-PickerView's WheelAdapter, written for this app (the library is
 * served by no registry here). Only the members the app implements: the items a WheelView shows.
 */
package com.contrarywind.adapter;

public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
