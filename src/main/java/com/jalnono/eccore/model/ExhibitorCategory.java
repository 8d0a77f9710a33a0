package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * A category of the exhibitor filter, inside one group; stored in ExhibitorsFilterCategory.
 */
public class ExhibitorCategory implements Serializable {

    String groupId;
    String categoryId;
    String name;
    String description;

    public ExhibitorCategory() {
    }

    public String getGroupId() {
        return groupId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
