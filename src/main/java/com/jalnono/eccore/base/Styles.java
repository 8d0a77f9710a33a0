/*
 * Holds one process-wide map from event id to style, which setcolors fills from the event
 * configurations and every colour getter reads. Each getter looks up the event's style, falls back
 * to the "-1" entry, and then to a built-in default colour when the style or its field is missing
 * or blank, before parsing the result with Color.parseColor. The drawable helpers tint a given
 * drawable with one of those colours, and getShapeColorEvent builds a new rounded shape on each
 * call.
 */
package com.jalnono.eccore.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.jalnono.eccore.model.EventConfig;
import com.jalnono.eccore.model.EventStyle;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The colours of each event, from the client configuration. The entry with event id "-1" holds the
 * client's own style and serves events that have none.
 */
public class Styles {

    /**
     * Used when neither the event's style nor the "-1" entry supplies that colour.
     */
    private static final String DEFAULT_PRIMARY = "#1565C0";
    private static final String DEFAULT_SECONDARY = "#90CAF9";
    private static final String DEFAULT_BACKGROUND = "#FFFFFF";
    private static final String DEFAULT_BAR = "#1565C0";
    private static final String DEFAULT_BAR_TINT = "#FFFFFF";

    /**
     * Created eagerly; all callers share this instance and its map.
     */
    private static Styles ourInstance = new Styles();
    private HashMap<String, EventStyle> styles = new HashMap<>();

    private Styles() {
    }

    public static Styles getInstance() {
        return ourInstance;
    }

    /**
     * Adds or overwrites entries by event id and never removes any; configs without a style are
     * skipped, so their events keep the fallback.
     */
    public void setcolors(ArrayList<EventConfig> configs) {
        for (EventConfig config : configs) {
            if (config.getStyle() != null) {
                styles.put(config.getEventId(), config.getStyle());
            }
        }
    }

    private EventStyle getStyle(String eventId) {
        EventStyle style = styles.get(eventId);
        return style != null ? style : styles.get("-1");
    }

    /**
     * "#RRGGBB" or "RRGGBB" as the backend may send it; an empty colour gives the fallback.
     */
    private static int parse(String color, String fallback) {
        // For example, null or "  " becomes the fallback, and " 1565c0 " becomes "#1565c0"; a
        // string that parseColor cannot read still throws IllegalArgumentException.
        if (color == null || color.trim().equals("")) {
            color = fallback;
        }
        color = color.trim();
        return Color.parseColor(color.startsWith("#") ? color : "#" + color);
    }

    public int getPrimaryColor(String eventId) {
        EventStyle style = getStyle(eventId);
        return parse(style == null ? null : style.getMainColor(), DEFAULT_PRIMARY);
    }

    public int getPrimaryColor(String eventId, Context context) {
        return getPrimaryColor(eventId);
    }

    public String getPrimaryColorAsString(String eventId) {
        // The mask drops the alpha byte, so 0xFF112233 gives "#112233".
        return String.format("#%06X", 0xFFFFFF & getPrimaryColor(eventId));
    }

    public int getSecondaryColor(String eventId) {
        EventStyle style = getStyle(eventId);
        return parse(style == null ? null : style.getSecondaryColor(), DEFAULT_SECONDARY);
    }

    public int getBackgroundColor(String eventId) {
        EventStyle style = getStyle(eventId);
        return parse(style == null ? null : style.getBackgroundColor(), DEFAULT_BACKGROUND);
    }

    public int getBarTintColor(String eventId) {
        EventStyle style = getStyle(eventId);
        return parse(style == null ? null : style.getBarTintColor(), DEFAULT_BAR_TINT);
    }

    public int getBarColor(String eventId) {
        EventStyle style = getStyle(eventId);
        return parse(style == null ? null : style.getBarColor(), DEFAULT_BAR);
    }

    private static Drawable tint(Drawable drawable, int color) {
        if (drawable != null) {
            // mutate gives this drawable its own state, so the filter does not tint other
            // drawables loaded from the same resource; SRC_ATOP keeps the drawable's transparent
            // areas transparent.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }

    public Drawable getDrawableColorEvent(Drawable drawable, String eventId) {
        return tint(drawable, getPrimaryColor(eventId));
    }

    public Drawable getDrawableColorSecondary(Drawable drawable, String eventId) {
        return tint(drawable, getSecondaryColor(eventId));
    }

    public Drawable getDrawableBarTintColorEvent(Drawable drawable, String eventId, Context context) {
        return tint(drawable, getBarTintColor(eventId));
    }

    public Drawable getDrawableBarColorEvent(Drawable drawable, String eventId, Context context) {
        return tint(drawable, getBarColor(eventId));
    }

    public Drawable getDrawableSetColor(Drawable drawable, String color) {
        return tint(drawable, parse(color, DEFAULT_PRIMARY));
    }

    /**
     * A rounded shape filled with the event's primary colour.
     */
    public Drawable getShapeColorEvent(String eventId) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(12);
        shape.setColor(getPrimaryColor(eventId));
        return shape;
    }
}
