package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * A group of the exhibitor filter, stored in ExhibitorsFilterGroup.
 */
public class ExhibitorGroup implements Serializable {

    String groupId;
    String name;

    public ExhibitorGroup() {
    }

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }
}
