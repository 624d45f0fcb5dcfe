/*
 * Item for a list entry that carries only a title.
 */
package com.jalteria.StHelens;

public class EntryItem extends Item{

    public EntryItem(String title){
        this.title = title;
    }
}
