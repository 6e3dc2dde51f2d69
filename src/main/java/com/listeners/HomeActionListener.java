package com.listeners;

/**
 * Receives a tap on one of the home screen's menu entries: the entry's link and its position in
 * the menu.
 */
public interface HomeActionListener {
    /**
     * Both values come from the tapped entry; index is its position in the menu.
     */
    void onMenuItemClick(String link, int index);
}
