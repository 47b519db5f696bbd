package com.galmelia.cs_home.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter interface for wheel view component.
 */
public interface WheelViewAdapter {
    /**
     * Number of items in wheel view
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Returns view for appropriate item in the wheel
     * @param item Position of the item in wheel
     * @param convertView View to use
     * @param parent Parent view to attach item to
     * @return View to show the item
     */
    View getItem(int item, View convertView, ViewGroup parent);

    /**
     * Returns view for an empty item
     * @param convertView View of the item
     * @param parent Parent view to attach item to
     * @return View to show the item
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this adapter via
     * {@link #registerDataSetObserver}.
     * @param observer the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
