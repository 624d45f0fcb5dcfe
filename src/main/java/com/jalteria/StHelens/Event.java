/*
 * Plain record for one calendar event; pubDate is kept as unparsed text.
 */
package com.jalteria.StHelens;

public class Event {
    public String title;
    public String pubDate;
    public String description;
}
