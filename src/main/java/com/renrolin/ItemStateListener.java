/*
 * Hooks for a view holder that a touch gesture selects and later releases.
 */
package com.renrolin;

public interface ItemStateListener {
    void onSelected();
    void onCleared();
}
