/*
 * Read-only comment record of name, text and time; BottomAnimDialog builds a list of these from
 * the comment endpoint's JSON and shows them.
 */
package com.valtevex.adsdk.modul;

/** A user comment on an ad. */
public class Comment {
    private String name;
    private String content;
    private String time;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
