/*
 * Stand-in for a camera's SD-card recordings: the clips a stand-in camera keeps (start, end, kind), and its
 * answers to the record searches the app sends over "ipc://": CMD_TIME_SEARCH (one flag byte per day of a
 * month), CMD_RECORD_SEARCH (how many clips of a kind on a day) and CMD_RECORD_SEARCH_DETAIL (the clips of a
 * kind on a day, 69-byte records, pages of 800). Layouts as notes C §6 / G §6.2; ints little-endian. Its RTSP
 * server (CameraRtspServer) plays a recorded range "/recording/play.smp" with "Range: clock=<start>-<end>" from them.
 */
package com.priveria.standin;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class CameraRecordings {
    static final int TIME_SEARCH = 0x98, RECORD_SEARCH = 0x2F, RECORD_SEARCH_DETAIL = 0x3B, PAGE = 800, RECORD = 69;

    /** One clip on the SD card; kind is "motion", "audio", "continuous" or "manual". */
    public static class Clip {
        public final LocalDateTime start, end;
        public final String kind;

        Clip(LocalDateTime start, LocalDateTime end, String kind) {
            this.start = start;
            this.end = end;
            this.kind = kind;
        }
    }

    public final List<Clip> clips = new ArrayList<>();
    private final String model;

    CameraRecordings(String model) {
        this.model = model;
    }

    public synchronized Clip add(LocalDateTime start, LocalDateTime end, String kind) {
        Clip c = new Clip(start, end, kind);
        clips.add(c);
        return c;
    }

    /**
     * A manual recording ("ctrl://record"): "on" starts a clip of the asked length (or, while one runs, keeps it
     * going that much longer) and answers its number ("rno"); "off" ends the numbered clip now.
     */
    synchronized String manual(String mode, java.util.Map<String, String> p) {
        LocalDateTime now = LocalDateTime.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS); // clips are kept to the second
        int i = mode.equals("off") ? Integer.parseInt(p.get("rno")) : clips.size();
        for (int k = 0; mode.equals("on") && k < clips.size(); k++) if (clips.get(k).kind.equals("manual") && clips.get(k).end.isAfter(now)) i = k;
        LocalDateTime start = i < clips.size() ? clips.get(i).start : now;
        Clip c = new Clip(start, mode.equals("off") ? now : now.plusSeconds(Long.parseLong(p.get("length"))), "manual");
        if (i < clips.size()) clips.set(i, c);
        else clips.add(c);
        return "&rno=" + i;
    }

    /** The clip playing at this moment, or null. */
    public synchronized Clip at(LocalDateTime t) {
        for (Clip c : clips) if (!t.isBefore(c.start) && t.isBefore(c.end)) return c;
        return null;
    }

    /** The ranges asked to be played, in order ("clock=20241215T100000Z-20241215T100500Z"). */
    public final List<String> played = new ArrayList<>();

    /**
     * The frames a recorded range holds at fps frames a second: from its start to its end or the end of the clip
     * its start falls in, whichever comes first; -1 when the start is in no clip (the camera answers 457).
     */
    synchronized long frames(String range, int fps) {
        played.add(range);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("clock=(\\d{8}T\\d{6})Z?-(\\d{8}T\\d{6})").matcher(range == null ? "" : range);
        if (!m.find()) return -1;
        java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss");
        LocalDateTime start = LocalDateTime.parse(m.group(1), f), end = LocalDateTime.parse(m.group(2), f);
        Clip c = at(start);
        if (c == null || !end.isAfter(start)) return -1;
        return java.time.Duration.between(start, end.isBefore(c.end) ? end : c.end).getSeconds() * fps;
    }

    /** The search's limit field names a kind: 3 motion, 7 audio; on a P6410 9 continuous, 8 manual, else 10, 9. */
    String kind(int limit) {
        boolean p6410 = model.contains("P6410");
        if (limit == 3) return "motion";
        if (limit == 7) return "audio";
        if (limit == (p6410 ? 9 : 10)) return "continuous";
        if (limit == (p6410 ? 8 : 9)) return "manual";
        return "";
    }

    /** The reply payload to a search's payload. */
    synchronized byte[] search(int command, byte[] q) {
        if (command == TIME_SEARCH) { // year-1900, month (0-based), 1
            int year = CameraStandIn.readInt(q, 0) + 1900, month = CameraStandIn.readInt(q, 4) + 1;
            byte[] days = new byte[31];
            for (Clip c : clips) {
                if (c.start.getYear() == year && c.start.getMonthValue() == month) days[c.start.getDayOfMonth() - 1] = 1;
            }
            return days;
        }
        LocalDate day = LocalDate.of(CameraStandIn.readInt(q, 16), CameraStandIn.readInt(q, 20), CameraStandIn.readInt(q, 24));
        String kind = kind(CameraStandIn.readInt(q, 12));
        List<Clip> found = new ArrayList<>();
        for (Clip c : clips) if (c.kind.equals(kind) && c.start.toLocalDate().equals(day)) found.add(c);
        found.sort((a, b) -> a.start.compareTo(b.start));
        if (command == RECORD_SEARCH) {
            byte[] r = new byte[20];
            CameraStandIn.writeInt(r, 16, found.size());
            return r;
        }
        int page = Math.max(CameraStandIn.readInt(q, 4), 1); // the page number, from 1 (0 is taken as 1)
        List<Clip> part = found.subList(Math.min((page - 1) * PAGE, found.size()), Math.min(page * PAGE, found.size()));
        byte[] r = new byte[20 + part.size() * RECORD];
        CameraStandIn.writeInt(r, 4, found.size());
        CameraStandIn.writeInt(r, 16, part.size());
        for (int i = 0; i < part.size(); i++) {
            Clip c = part.get(i);
            int at = 20 + i * RECORD;
            int[] f = {c.start.getYear(), c.start.getMonthValue(), c.start.getDayOfMonth(), c.start.getHour(), c.start.getMinute(),
                c.start.getSecond(), c.end.getYear(), c.end.getMonthValue(), c.end.getDayOfMonth(), c.end.getHour(), c.end.getMinute(),
                c.end.getSecond()};
            for (int k = 0; k < f.length; k++) CameraStandIn.writeInt(r, at + 4 * k, f[k]);
            CameraStandIn.writeInt(r, at + 53, 1280);
            CameraStandIn.writeInt(r, at + 57, 720);
            CameraStandIn.writeInt(r, at + 61, clips.indexOf(c));
        }
        return r;
    }
}
