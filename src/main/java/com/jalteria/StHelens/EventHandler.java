/*
 * Parses an RSS-style XML feed with SAX into a list of Event objects, one per item element. Each
 * item start creates a fresh Event, and the title, description and pubDate elements that close
 * while it is current fill its fields. The item end then appends it to the list. Text is gathered
 * across characters calls into currentChars, which every element start resets, so a value holds
 * only the text after its last opening tag.
 */
package com.jalteria.StHelens;

import android.text.Html;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EventHandler extends DefaultHandler {
    private ArrayList<Event> eventList;
    private Event event;
    private String currentChars;
    private int dayCnt;
    private int today;

    /**
     * Null until startDocument has run, so calling this before parsing starts returns null.
     */
    public ArrayList<Event> getData() {
        return eventList;
    }
    public void startDocument() throws SAXException {
        eventList = new ArrayList<Event>();
        event = null;
        dayCnt = 0;
        currentChars = "";
    }

    public void endDocument() throws SAXException {
        Log.v("array size",Integer.toString(eventList.size()));
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        if (localName.equals("item")) {
            event = new Event();
        }
        currentChars = "";
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException  {
        currentChars = currentChars.trim();
        if (localName.equals("item")) {
            if (event != null) eventList.add(event);
        } else if (localName.equals("pubDate")) {
            // Elements before the first item are skipped because event is still null then.
            if (event!= null) {
                // Keeps at most the first 22 characters: a 31-character value is cut to 22, a
                // 16-character one is kept whole.
                if (currentChars.length() >= 22) {
                    event.pubDate = currentChars.substring(0, 22);
                } else {
                    event.pubDate = currentChars;
                }
                dayCnt++;
            }
        } else if (localName.equals("description")) {
            if ((event!= null)) {
                // Turns HTML tags and entities in the description into plain text.
                String fixed = Html.fromHtml(currentChars).toString();
                event.description = new String(fixed.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
            }
        } else if (localName.equals("title")) {
            if (event != null)  event.title= currentChars;
        }
    }
    public void characters(char[] ch,int start,int length) {
        currentChars = currentChars + new String(ch,start,length);
    }
}
