package com.jalnono.eccore.model;

import java.io.Serializable;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A session of the event agenda (or a one-to-one meeting stored as a session), parsed by Gson
 * and stored in sessionTable. The date is read from time ("yyyy-MM-dd", optionally followed by a
 * time), or from opening when time has none; opening and closing give the hours ("HH:mm" or
 * "HH:mm:ss", optionally after a date).
 */
public class Session implements Serializable {

    private static final Pattern DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");
    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2})");

    String id;
    String eventId;
    String event_day_id;
    String time;
    String opening;
    String description;
    String short_description;
    String room;
    String title;
    String order;
    String event_stream_id;
    String closing;
    String rate;
    String numspeakers;
    String translation_of;
    boolean isMeeting;
    /**
     * Filled from the streamTable join, not from the JSON; transient so Gson never tries to read
     * a "stream" key into it.
     */
    transient Stream stream;

    public Session() {
    }

    /**
     * Arguments follow the sessionTable column order.
     */
    public Session(String id, String eventId, String event_day_id, String time, String opening, String description, String short_description, String room, String title, String order, String event_stream_id, String closing, String rate, String numspeakers, String translation_of, boolean isMeeting) {
        this.id = id;
        this.eventId = eventId;
        this.event_day_id = event_day_id;
        this.time = time;
        this.opening = opening;
        this.description = description;
        this.short_description = short_description;
        this.room = room;
        this.title = title;
        this.order = order;
        this.event_stream_id = event_stream_id;
        this.closing = closing;
        this.rate = rate;
        this.numspeakers = numspeakers;
        this.translation_of = translation_of;
        this.isMeeting = isMeeting;
    }

    public String getId() {
        return id;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEvent_day_id() {
        return event_day_id;
    }

    public String getTime() {
        return time;
    }

    public String getOpening() {
        return opening;
    }

    public String getDescription() {
        return description;
    }

    public String getShort_description() {
        return short_description;
    }

    /**
     * Returns "" instead of null; the detail screen matches it against a pattern.
     */
    public String getRoom() {
        return room == null ? "" : room;
    }

    public String getTitle() {
        return title;
    }

    public String getOrder() {
        return order;
    }

    public String getEvent_stream_id() {
        return event_stream_id;
    }

    public String getClosing() {
        return closing;
    }

    public String getRate() {
        return rate;
    }

    public String getNumspeakers() {
        return numspeakers;
    }

    public String getTranslationOf() {
        return translation_of;
    }

    public void setStream(Stream stream) {
        this.stream = stream;
    }

    /**
     * The session date as "dd/MM/yyyy", or "" when no date is known.
     */
    public String getFormattedDate() {
        int[] date = getDate();
        if (date == null) {
            return "";
        }
        return String.format(Locale.US, "%02d/%02d/%04d", date[2], date[1], date[0]);
    }

    /**
     * "10:00 - 11:30" (12-hour clock with AM/PM for English), only the opening hour when there is
     * no closing one, and "" when there is no opening hour.
     */
    public String getFormattedOpeningCLose(String language) {
        String open = formatTime(parseTime(opening), language);
        if (open.equals("")) {
            return "";
        }
        String close = formatTime(parseTime(closing), language);
        return close.equals("") ? open : open + " - " + close;
    }

    public int getSessionYear() {
        int[] date = getDate();
        return date == null ? 0 : date[0];
    }

    /**
     * The month counted from 0, as java.util.Calendar expects it.
     */
    public int getSessionMonthMinusOne() {
        int[] date = getDate();
        return date == null ? 0 : date[1] - 1;
    }

    public int getSessionDay() {
        int[] date = getDate();
        return date == null ? 0 : date[2];
    }

    public int getSessionOpenHour() {
        int[] hm = parseTime(opening);
        return hm == null ? 0 : hm[0];
    }

    public int getSessionOpenMinutes() {
        int[] hm = parseTime(opening);
        return hm == null ? 0 : hm[1];
    }

    public int getSessionCloseHour() {
        int[] hm = parseTime(closing);
        return hm == null ? 0 : hm[0];
    }

    public int getSessionCloseMinutes() {
        int[] hm = parseTime(closing);
        return hm == null ? 0 : hm[1];
    }

    private int[] getDate() {
        int[] date = parseDate(time);
        return date != null ? date : parseDate(opening);
    }

    /**
     * {year, month 1-12, day} from the first "yyyy-MM-dd" in the text, or null.
     */
    private static int[] parseDate(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = DATE.matcher(text);
        if (!m.find()) {
            return null;
        }
        return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))};
    }

    /**
     * {hour, minute} from the first "H:mm" in the text once any date is removed, or null.
     */
    private static int[] parseTime(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = TIME.matcher(DATE.matcher(text).replaceAll(""));
        if (!m.find()) {
            return null;
        }
        return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }

    private static String formatTime(int[] hm, String language) {
        if (hm == null) {
            return "";
        }
        if ("en".equalsIgnoreCase(language)) {
            int hour = hm[0] % 12 == 0 ? 12 : hm[0] % 12;
            return String.format(Locale.US, "%d:%02d %s", hour, hm[1], hm[0] < 12 ? "AM" : "PM");
        }
        return String.format(Locale.US, "%02d:%02d", hm[0], hm[1]);
    }
}
