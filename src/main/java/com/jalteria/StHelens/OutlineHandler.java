/*
 * Parses the outlines feed with SAX into a list of Outline objects. A servicename element starts a
 * new Outline, a code element fills it, and a bible_ref element completes it and adds it to the
 * list. Each entry must therefore give these three in that order.
 */
package com.jalteria.StHelens;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OutlineHandler extends DefaultHandler {
    private ArrayList<Outline> itemList;
    private Outline outline;
    private String currentChars;

    public ArrayList<Outline> getData() {
        return itemList;
    }
    public void startDocument() throws SAXException {
        itemList = new ArrayList<Outline>();
    }

    public void endDocument() throws SAXException {
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        // Reset on every element start, so only the text after the last opening tag is kept.
        currentChars = "";
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException  {
        currentChars = currentChars.trim();
        if (localName.equals("servicename")) {
            outline = new Outline();
            outline.servicename = currentChars;
        } else if (localName.equals("code")) {
            // A code or bible_ref that comes before the first servicename has no Outline to write
            // to and throws NullPointerException.
            outline.code = currentChars;
        } else if (localName.equals("bible_ref")) {
            outline.bible_ref = currentChars;
            if (outline.bible_ref.isEmpty()) {
                outline.bible_ref = "(unavailable)";
            }
            itemList.add(outline);
        }
    }
    public void characters(char[] ch,int start,int length) {
        currentChars = currentChars + new String(ch,start,length);
    }
}
