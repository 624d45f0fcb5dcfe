package com.jalteria.StHelens;

import android.text.Html;
import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns each post element into a Post, filled from its title, description and
 * link children.
 */
public class BlogHandler extends DefaultHandler {
    // To track xml element interested
    private boolean inPost = false;
    private boolean inTitle = false;
    private boolean inDescription = false;
    private boolean inURL = false;

    // Retrieve content from XML tag
    private ArrayList<Post> postList;
    private Post post;
    // Text of the current element so far; the parser may hand it over in several pieces.
    private final StringBuilder chars = new StringBuilder();

    public ArrayList<Post> getData() {
        return postList;
    }

    // Invoked on start of document
    @Override
    public void startDocument() throws SAXException {
        // A fresh list is made for each parse, so getData returns null before startDocument has
        // run.
        postList = new ArrayList<>();
    }

    // Invoked on end of document
    @Override
    public void endDocument() throws SAXException {
        Log.v("array size", Integer.toString(postList.size()));

    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attribute) throws SAXException {
        chars.setLength(0);
        // Children named title, description or link are only tracked while inside a post.
        if (localName.equals("post")) {
            inPost = true;
            post = new Post();
        } else if (inPost) {
            // See which tag it is.
            if (localName.equals("title")) {
                inTitle = true;
            } else if (localName.equals("description")) {
                inDescription = true;
            } else if (localName.equals("link")) {
                inURL = true;
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals("post")) {
            // The post is added even if some children were missing; those fields keep their
            // defaults.
            postList.add(post);
            inPost = false;
        } else if (localName.equals("link")) {
            inURL = false;
        } else if (localName.equals("description")) {
            inDescription = false;
        } else if (localName.equals("title")) {
            inTitle = false;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // The element's text so far is trimmed. The description is HTML, so its tags and entities
        // are turned into plain text.
        chars.append(ch, start, length);
        String word = chars.toString().trim();
        if (inURL) {
            post.url = word;
       } else  if (inDescription) {
            post.description = Html.fromHtml(word).toString();

        } else if (inTitle) {
            post.title = word;
        }
    }

}
