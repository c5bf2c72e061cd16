package com.valtevex.adsdk.modul;

import java.io.Serializable;

/** Header and buttons of the pause (and back) page, read from the assets. */
public class PausePageConfig implements Serializable {
    private Text title;
    private Text subtitle;
    private Button resumeButton;
    private Button menuButton;

    public Text getTitle() {
        return title;
    }

    public void setTitle(Text title) {
        this.title = title;
    }

    public Text getSubtitle() {
        return subtitle;
    }

    public Button getResumeButton() {
        return resumeButton;
    }

    public Button getMenuButton() {
        return menuButton;
    }

    public static class Text implements Serializable {
        private String content;
        private String color;

        public String getContent() {
            return content;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }
    }

    public static class Button implements Serializable {
        private String src;

        public String getSrc() {
            return src;
        }
    }
}
