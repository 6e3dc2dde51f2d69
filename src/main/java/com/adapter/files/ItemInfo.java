/*
 * Holds a label, a count, a rank and a list of integer ids given to the constructor; label, count
 * and ids are read back through getters.
 */
package com.adapter.files;

import java.util.ArrayList;

public class ItemInfo {

    private int count;
    private String label;
    private int rank;

    /**
     * Package-visible and returned as the very list the caller passed in, so changes to it show
     * through getIds.
     */
    ArrayList<Integer> ids;

    public ItemInfo(String label, int count, int rank, ArrayList<Integer> ids) {
        this.label = label;
        this.count = count;
        this.rank = rank;
        this.ids = ids;
    }

    public ArrayList<Integer> getIds() {
        return ids;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }
}
