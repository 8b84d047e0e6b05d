/*
 * Stand-in for the android XML plist parser that the code calls under these shortened names
 * (not served by Maven Central). A small working replacement: it parses plist XML with SAX.
 */
package com.longevitysoft.android.b.a;

import com.longevitysoft.android.b.a.a.a_2;
import com.longevitysoft.android.b.a.a.d;
import com.longevitysoft.android.b.a.a.f;
import com.longevitysoft.android.b.a.a.g;
import com.longevitysoft.android.b.a.a.h;
import com.longevitysoft.android.b.a.a.k;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * SAX handler that builds the plist tree; a() gives the document parsed so far.
 */
public class b extends DefaultHandler {

    private final g mPList = new g();
    private final Deque<h> mContainers = new ArrayDeque<h>();
    private final StringBuilder mText = new StringBuilder();
    private String mKey;

    public g a() {
        return mPList;
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        // The plist DTD is never fetched.
        return new InputSource(new StringReader(""));
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        mText.setLength(0);
        if ("dict".equals(qName))
            mContainers.push(new d());
        else if ("array".equals(qName))
            mContainers.push(new a_2());
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        mText.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        final String text = mText.toString().trim();
        mText.setLength(0);
        if ("plist".equals(qName))
            return;
        if ("key".equals(qName))
            mKey = text;
        else if ("dict".equals(qName) || "array".equals(qName))
            add(mContainers.pop());
        else if ("integer".equals(qName))
            add(new f(Integer.parseInt(text)));
        else if ("true".equals(qName) || "false".equals(qName))
            add(new k(qName));
        else
            add(new k(text));
    }

    private void add(h value) {
        final h parent = mContainers.peek();
        if (parent instanceof d)
            ((d) parent).a().put(mKey, value);
        else if (parent instanceof a_2)
            ((a_2) parent).a(value);
        else
            mPList.a(value);
    }
}
