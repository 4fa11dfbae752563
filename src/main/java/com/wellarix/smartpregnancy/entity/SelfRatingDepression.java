package com.wellarix.smartpregnancy.entity;

/**
 * One question of the depression self-rating test: its title and the answer texts.
 */
public class SelfRatingDepression {

    private String title;
    private String[] contents;

    public String getTitle() {
        return title;
    }

    public SelfRatingDepression setTitle(String title) {
        this.title = title;
        return this;
    }

    public String[] getContents() {
        return contents;
    }

    public SelfRatingDepression setContents(String[] contents) {
        this.contents = contents;
        return this;
    }
}
