package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * The colours of an event (or of the client when it has no event), as configTable columns
 * main_color to barcolor_color hold them.
 */
public class EventStyle implements Serializable {

    String mainColor;
    String secondaryColor;
    String backgroundColor;
    String barTintColor;
    String barColor;

    public EventStyle() {
    }

    /**
     * Arguments follow configTable columns 6-10.
     */
    public EventStyle(String mainColor, String secondaryColor, String backgroundColor, String barTintColor, String barColor) {
        this.mainColor = mainColor;
        this.secondaryColor = secondaryColor;
        this.backgroundColor = backgroundColor;
        this.barTintColor = barTintColor;
        this.barColor = barColor;
    }

    public String getMainColor() {
        return mainColor;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBarTintColor() {
        return barTintColor;
    }

    public String getBarColor() {
        return barColor;
    }
}
