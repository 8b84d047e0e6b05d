/*
 * Stand-in for the android XML plist parser that the code calls under these shortened names
 * (not served by Maven Central). A small working replacement: it parses plist XML with SAX.
 */
package com.longevitysoft.android.b.a;

import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/**
 * Parses plist XML into the handler set with a(b).
 */
public class c {

    private b mHandler;

    public void a(b handler) {
        mHandler = handler;
    }

    public Object a() {
        return mHandler;
    }

    /**
     * Throws IllegalStateException without a handler, or when the XML cannot be parsed; what was
     * read before the fault stays in the handler.
     */
    public void a(String xml) {
        if (mHandler == null)
            throw new IllegalStateException("No handler set.");
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), mHandler);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
