/*
 * Stand-in for the web server's event store (event.stw): the events the stand-in cameras raised
 * (CameraStandIn.raiseEvent), kept per camera serial, and the answers to the app's event.stw actions:
 * MOBILE_EVENT_COUNT (days with events), MOBILE_EVENT_DAILY (a day's events, newest first, 1-based windows),
 * d (delete one), MOBILE_EVENT_SEL_DEL (delete several; body 1) and a (delete all of a camera). Formats: notes G §6.1.
 */
package com.priveria.standin;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class WebEvents {
    public static final WebEvents INSTANCE = new WebEvents();
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd"),
            TIME = DateTimeFormatter.ofPattern("MMM-dd-yyyy HH:mm:ss", Locale.US);

    /** One event as the web keeps it: type "m" (motion) or "a" (audio). */
    public static class Event {
        public final int id;
        public final String serial, type;
        public final LocalDateTime time;

        Event(int id, String serial, String type, LocalDateTime time) {
            this.id = id;
            this.serial = serial;
            this.type = type;
            this.time = time;
        }
    }

    public final List<Event> events = new ArrayList<>();
    private int nextId = 1;

    public synchronized Event add(String serial, String type, LocalDateTime time) {
        Event e = new Event(nextId++, serial, type, time);
        events.add(e);
        return e;
    }

    /** The body for an event.stw request. */
    synchronized String answer(Map<String, String> p) {
        String serial = p.get("serial"), action = String.valueOf(p.get("action"));
        switch (action) {
            case "MOBILE_EVENT_COUNT": { // the days of the 30 up to date that have events
                LocalDate last = LocalDate.parse(p.get("date"), DAY), first = last.minusDays(30);
                Map<String, Integer> days = new TreeMap<>();
                for (Event e : events) {
                    LocalDate d = e.time.toLocalDate();
                    if (e.serial.equalsIgnoreCase(serial) && !d.isBefore(first) && !d.isAfter(last)) days.merge(d.format(DAY), 1, Integer::sum);
                }
                StringBuilder s = new StringBuilder("[");
                days.forEach((d, n) -> s.append(s.length() > 1 ? "," : "").append("{\"date\":\"").append(d).append("\",\"count\":\"").append(n).append("\"}"));
                return s.append(']').toString();
            }
            case "MOBILE_EVENT_DAILY": {
                LocalDate day = LocalDate.parse(p.get("date"), DAY);
                List<Event> list = new ArrayList<>();
                for (Event e : events) if (e.serial.equalsIgnoreCase(serial) && e.time.toLocalDate().equals(day)) list.add(e);
                list.sort((a, b) -> b.time.compareTo(a.time));
                int start = Integer.parseInt(p.get("start")), end = Integer.parseInt(p.get("end"));
                StringBuilder s = new StringBuilder("[");
                for (Event e : list.subList(Math.min(start - 1, list.size()), Math.min(end, list.size()))) {
                    s.append(s.length() > 1 ? "," : "").append("{\"ev_type\":\"").append(e.type).append("\",\"time\":\"")
                            .append(e.time.format(TIME)).append("\",\"ev_id\":\"").append(e.id)
                            .append("\",\"you_url\":\"\",\"pic_url\":\"\",\"gdrive_url\":\"\"}");
                }
                return s.append(']').toString();
            }
            case "d":
            case "MOBILE_EVENT_SEL_DEL": { // ev_id, repeated for several
                List<String> ids = Arrays.asList(String.valueOf(p.get("ev_id")).split(","));
                int before = events.size();
                events.removeIf(e -> ids.contains(String.valueOf(e.id)));
                return before > events.size() ? "1" : "0";
            }
            case "a":
                events.removeIf(e -> e.serial.equalsIgnoreCase(serial));
                return "1";
            default:
                return "";
        }
    }
}
