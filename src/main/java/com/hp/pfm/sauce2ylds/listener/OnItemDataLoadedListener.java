/*
 * Callback type declaring a single no-argument method, onLoaded.
 */
package com.hp.pfm.sauce2ylds.listener;

public interface OnItemDataLoadedListener<T> {
    void onLoaded();
}
