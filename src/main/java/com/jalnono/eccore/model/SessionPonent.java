package com.jalnono.eccore.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A session a speaker takes part in, parsed by Gson from the speaker's sessions endpoint and
 * stored in sessionponentTable. Dates and hours are read as in Session: the date from time (or
 * opening), the hours from opening and closing.
 */
public class SessionPonent implements Serializable {

    private static final Pattern DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");
    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2})");

    String id;
    String event_day_id;
    String time;
    String description;
    String session_color;
    String session_image;
    String short_description;
    String room;
    String title;
    String opening;
    String closing;
    String type;
    String max_attendees;
    String languaje;
    String translation_complete;
    String event_stream_id;
    String register_per_session;
    String speakers_alias;
    String privates;
    String speaker_id;
    String eventId;

    public SessionPonent() {
    }

    /**
     * Arguments follow the sessionponentTable column order.
     */
    public SessionPonent(String id, String event_day_id, String time, String description, String session_color, String session_image, String short_description, String room, String title, String opening, String closing, String type, String max_attendees, String languaje, String translation_complete, String event_stream_id, String register_per_session, String speakers_alias, String privates, String speaker_id, String eventId) {
        this.id = id;
        this.event_day_id = event_day_id;
        this.time = time;
        this.description = description;
        this.session_color = session_color;
        this.session_image = session_image;
        this.short_description = short_description;
        this.room = room;
        this.title = title;
        this.opening = opening;
        this.closing = closing;
        this.type = type;
        this.max_attendees = max_attendees;
        this.languaje = languaje;
        this.translation_complete = translation_complete;
        this.event_stream_id = event_stream_id;
        this.register_per_session = register_per_session;
        this.speakers_alias = speakers_alias;
        this.privates = privates;
        this.speaker_id = speaker_id;
        this.eventId = eventId;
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

    public String getDescription() {
        return description;
    }

    public String getSession_color() {
        return session_color;
    }

    public String getSession_image() {
        return session_image;
    }

    public String getRoom() {
        return room;
    }

    public String getTitle() {
        return title;
    }

    public String getOpening() {
        return opening;
    }

    public String getClosing() {
        return closing;
    }

    public String getType() {
        return type;
    }

    public String getMax_attendees() {
        return max_attendees;
    }

    public String getLanguaje() {
        return languaje;
    }

    public String getTranslation_complete() {
        return translation_complete;
    }

    public String getEvent_stream_id() {
        return event_stream_id;
    }

    public String getRegister_per_session() {
        return register_per_session;
    }

    public String getSpeakers_alias() {
        return speakers_alias;
    }

    public String getPrivates() {
        return privates;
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

    /**
     * The weekday in the given language followed by the hours, e.g. "Martes 10:00 - 11:30". Only
     * the hours when no date is known, and only the weekday when there are no hours.
     */
    public String getFormattedDayPlusOpeningCLose(String language) {
        String hours = getFormattedOpeningCLose(language);
        int[] date = getDate();
        if (date == null) {
            return hours;
        }
        Locale locale = language == null || language.equals("") ? Locale.getDefault() : new Locale(language);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(date[0], date[1] - 1, date[2]);
        String day = new SimpleDateFormat("EEEE", locale).format(calendar.getTime());
        if (day.length() > 0) {
            day = day.substring(0, 1).toUpperCase(locale) + day.substring(1);
        }
        return hours.equals("") ? day : day + " " + hours;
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
