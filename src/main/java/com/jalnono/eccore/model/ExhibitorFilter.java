package com.jalnono.eccore.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The exhibitor filter of an event as Gson parses it: the filter groups and the categories inside
 * them.
 */
public class ExhibitorFilter implements Serializable {

    ArrayList<ExhibitorGroup> groups;
    ArrayList<ExhibitorCategory> categories;

    public ExhibitorFilter() {
    }

    /**
     * An empty list, never null.
     */
    public ArrayList<ExhibitorGroup> getGroups() {
        if (groups == null) {
            groups = new ArrayList<ExhibitorGroup>();
        }
        return groups;
    }

    /**
     * An empty list, never null.
     */
    public ArrayList<ExhibitorCategory> getCategories() {
        if (categories == null) {
            categories = new ArrayList<ExhibitorCategory>();
        }
        return categories;
    }
}
