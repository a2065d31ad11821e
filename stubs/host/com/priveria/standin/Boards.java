/*
 * Stand-in for the web server's mobile boards (www.camera-service.example/web/mobile/...): the help board
 * (mobile_help) and the notice board (mobile_notice) that AppInfo opens in WebViewActivity. It keeps the posts
 * it was given, lists them as an HTML page for boardList.do, and answers boardNewChk.do with "Y" for a board
 * that has a post of the last 7 days. For a start run, the environment can give the web stand-in its content
 * (none by default): STANDIN_NOTICES="idx|title|body;..." the popup notices of Notification2.stw,
 * STANDIN_BOARDS="boardType|title|body|days old;..." the board posts.
 */
package com.priveria.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Boards {
    static final long DAY = 24L * 3600 * 1000, NEW_FOR = 7 * DAY;

    /** A post on a board. */
    public static class Post {
        public final String title, body;
        public final long time;

        public Post(String title, String body, long time) {
            this.title = title;
            this.body = body;
            this.time = time;
        }
    }

    public final Map<String, List<Post>> posts = new LinkedHashMap<>();

    public synchronized void post(String boardType, String title, String body, long time) {
        posts.computeIfAbsent(boardType, k -> new ArrayList<>()).add(new Post(title, body, time));
    }

    public synchronized void clear() {
        posts.clear();
    }

    synchronized boolean isNew(String boardType) {
        for (Post p : posts.getOrDefault(boardType, List.of())) if (System.currentTimeMillis() - p.time < NEW_FOR) return true;
        return false;
    }

    /** boardNewChk.do: {"help":"Y|N","notice":"Y|N"}. */
    String newCheck() {
        return "{\"help\":\"" + (isNew("mobile_help") ? "Y" : "N") + "\",\"notice\":\"" + (isNew("mobile_notice") ? "Y" : "N") + "\"}";
    }

    /** boardList.do: the board's posts, newest first, as an HTML page; empty (404) for an unknown board. */
    synchronized String list(String boardType, String country) {
        if (!"mobile_help".equals(boardType) && !"mobile_notice".equals(boardType)) return "";
        StringBuilder s = new StringBuilder("<html lang=\"").append(html(String.valueOf(country))).append("\"><body><h1>")
                .append(boardType).append("</h1><ul>");
        List<Post> list = new ArrayList<>(posts.getOrDefault(boardType, List.of()));
        list.sort((a, b) -> Long.compare(b.time, a.time));
        for (Post p : list) s.append("<li><h2>").append(html(p.title)).append("</h2><p>").append(html(p.body)).append("</p></li>");
        return s.append("</ul></body></html>").toString();
    }

    /** Gives the web stand-in the notices and posts that the environment names (a start run's content). */
    static void fromEnvironment(WebStandIn web) {
        String notices = System.getenv("STANDIN_NOTICES"), boards = System.getenv("STANDIN_BOARDS");
        if (notices != null && !notices.isEmpty()) {
            for (String n : notices.split(";")) {
                String[] f = n.split("\\|", 3);
                web.notices.add(new WebStandIn.Notice(Integer.parseInt(f[0].trim()), f[1], f.length > 2 ? f[2] : ""));
            }
        }
        if (boards != null && !boards.isEmpty()) {
            for (String b : boards.split(";")) {
                String[] f = b.split("\\|", 4);
                web.boards.post(f[0].trim(), f[1], f[2], System.currentTimeMillis() - Long.parseLong(f[3].trim()) * DAY);
            }
        }
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
