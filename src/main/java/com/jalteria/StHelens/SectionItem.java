/*
 * A list Item marked as a section header, holding only a title.
 */
package com.jalteria.StHelens;

public class SectionItem extends Item{

    public SectionItem(String title) {
        this.isSection = true;
        this.title = title;
    }
}
