package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * The configuration of one event inside Client, stored in configTable (and privilegesTable):
 * privacy ("true"/"false"), style, menu URL and JSON, languages, privileges and the wl flag.
 */
public class EventConfig implements Serializable {

    String isprivate;
    EventStyle style;
    String eventId;
    String menuurl;
    String jsonmenu;
    String multilanguage;
    String defaultlanguage;
    EventPrivileges privileges;
    String wl;
    String hasBanners;

    public EventConfig() {
    }

    /**
     * ORMConfig passes configTable columns private, (style), eventId, urlmenu, jsonmenu,
     * multilanguage, defaultlanguage, (privileges), wl.
     */
    public EventConfig(String isprivate, EventStyle style, String eventId, String menuurl, String jsonmenu, String multilanguage, String defaultlanguage, EventPrivileges privileges, String wl) {
        this.isprivate = isprivate;
        this.style = style;
        this.eventId = eventId;
        this.menuurl = menuurl;
        this.jsonmenu = jsonmenu;
        this.multilanguage = multilanguage;
        this.defaultlanguage = defaultlanguage;
        this.privileges = privileges;
        this.wl = wl;
    }

    public String getIsprivate() {
        return isprivate;
    }

    public EventStyle getStyle() {
        return style;
    }

    public String getEventId() {
        return eventId;
    }

    public String getMenuurl() {
        return menuurl;
    }

    public String getJsonmenuString() {
        return jsonmenu;
    }

    public EventPrivileges getPrivileges() {
        return privileges;
    }

    public String getWl() {
        return wl;
    }

    public String getHasBanners() {
        return hasBanners;
    }
}
