package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * A room of the event venue, parsed by Gson and stored in roomTable.
 */
public class Room implements Serializable {

    String id;
    String name;

    public Room() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
