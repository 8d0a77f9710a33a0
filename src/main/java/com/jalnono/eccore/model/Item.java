package com.jalnono.eccore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One entry of the drawer menu, stored in menuTable. A private item is shown only to users whose
 * ticket id or delegate type is in its rights lists.
 */
public class Item implements Serializable {

    String color;
    String titleColor;
    String title;
    String icon;
    String width;
    String action;
    String object;
    boolean isPrivate;
    int order;
    String tintColor;
    String secondTitle;
    SecondStatus secondStatus;
    ArrayList<String> alTicketRights;
    ArrayList<String> alDelegateRights;

    public Item() {
    }

    /**
     * ORMMenu passes menuTable columns color (twice), title, icon, witdh, action, object,
     * is_private, withorder, colortxt and secondTitle.
     */
    public Item(String color, String titleColor, String title, String icon, String width, String action, String object, boolean isPrivate, int order, String tintColor, String secondTitle) {
        this.color = color;
        this.titleColor = titleColor;
        this.title = title;
        this.icon = icon;
        this.width = width;
        this.action = action;
        this.object = object;
        this.isPrivate = isPrivate;
        this.order = order;
        this.tintColor = tintColor;
        this.secondTitle = secondTitle;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getWidth() {
        return width;
    }

    public String getAction() {
        return action;
    }

    public String getObject() {
        return object;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public int getOrder() {
        return order;
    }

    /**
     * The alternative state of the entry, or null when it has none.
     */
    public SecondStatus getSecondStatus() {
        return secondStatus;
    }

    /**
     * Ticket ids allowed to see a private item, or null when the item sets none.
     */
    public ArrayList<String> getAlTicketRights() {
        return alTicketRights;
    }

    /**
     * Delegate types allowed to see a private item, or null when the item sets none.
     */
    public ArrayList<String> getAlDelegateRights() {
        return alDelegateRights;
    }

    /**
     * The ticket rights keyed by ticket id; empty, never null.
     */
    public HashMap<String, String> getHmTicketRights() {
        return toMap(alTicketRights);
    }

    /**
     * The delegate rights keyed by delegate type; empty, never null.
     */
    public HashMap<String, String> getHmDelegateRights() {
        return toMap(alDelegateRights);
    }

    private static HashMap<String, String> toMap(ArrayList<String> rights) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (rights != null) {
            for (String right : rights) {
                map.put(right, right);
            }
        }
        return map;
    }

    /**
     * The second state of a menu entry; its title is stored as menuTable.secondTitle.
     */
    public static class SecondStatus implements Serializable {

        String title;

        public SecondStatus() {
        }

        public String getTitle() {
            return title;
        }
    }
}
