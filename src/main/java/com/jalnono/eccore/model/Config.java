package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * The look of an event's drawer menu (header image, background colour, text tint, background
 * image), stored in menuconfigTable.
 */
public class Config implements Serializable {

    String headerImage;
    /**
     * Not stored in menuconfigTable; ORMMenu passes "".
     */
    String headerColor;
    String backgorundColor;
    String tintColor;
    String backgroundImage;

    public Config() {
    }

    /**
     * ORMMenu passes menuconfigTable columns header, "" (no column), color, colortext and
     * backimage.
     */
    public Config(String headerImage, String headerColor, String backgorundColor, String tintColor, String backgroundImage) {
        this.headerImage = headerImage;
        this.headerColor = headerColor;
        this.backgorundColor = backgorundColor;
        this.tintColor = tintColor;
        this.backgroundImage = backgroundImage;
    }

    public String getHeaderImage() {
        return headerImage;
    }

    public String getBackgorundColor() {
        return backgorundColor;
    }

    public String getTintColor() {
        return tintColor;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }
}
