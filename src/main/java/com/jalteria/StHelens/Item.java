/*
 * Base list entry with a title and a flag marking section headers, false by default.
 */
package com.jalteria.StHelens;

public class Item {
    protected  String title;
    protected Boolean isSection = false;

    public Item() {
    }

    public Boolean isSection() {
        return isSection;
    }

    public String getTitle() {
        return title;
    }
}
