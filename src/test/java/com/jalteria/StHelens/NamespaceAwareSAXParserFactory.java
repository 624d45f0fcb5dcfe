/*
 * Wraps the JDK's built-in SAXParserFactory and turns on namespace awareness in the constructor,
 * so the parsers it hands out report localName as the handlers expect. newSAXParser, setFeature
 * and getFeature pass straight through to the wrapped factory.
 */
package com.jalteria.StHelens;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Host configuration (surefire's javax.xml.parsers.SAXParserFactory): Android's SAX parser fills
 * localName, the JDK's default one only does so when namespace-aware.
 */
public class NamespaceAwareSAXParserFactory extends SAXParserFactory {
    /**
     * Uses newDefaultInstance, not newInstance, because newInstance would read the same system
     * property and construct this class again, recursing.
     */
    private final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

    public NamespaceAwareSAXParserFactory() {
        factory.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, org.xml.sax.SAXException {
        return factory.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        factory.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return factory.getFeature(name);
    }
}
