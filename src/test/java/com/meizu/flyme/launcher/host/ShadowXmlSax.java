/*
 * Stands in for Xml.parse(String, ContentHandler) under Robolectric by walking a pull parser over
 * the string and forwarding start and end tags to the SAX handler, between startDocument and
 * endDocument.
 */
package com.meizu.flyme.launcher.host;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * The host's part: a device parses Xml.parse(String, ContentHandler) with its native Expat, which
 * Robolectric does not have. This feeds the handler from Android's pull parser instead.
 */
@Implements(Xml.class)
public class ShadowXmlSax {
    @Implementation
    protected static void parse(String xml, ContentHandler handler) throws SAXException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            handler.startDocument();
            // Text, comments and processing instructions are skipped, so the handler never
            // receives characters callbacks.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    AttributesImpl attributes = new AttributesImpl();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String name = parser.getAttributeName(i);
                        // Namespace URIs stay empty, local and qualified names are both the raw
                        // attribute name, and every value is typed CDATA.
                        attributes.addAttribute("", name, name, "CDATA", parser.getAttributeValue(i));
                    }
                    handler.startElement("", parser.getName(), parser.getName(), attributes);
                } else if (type == XmlPullParser.END_TAG) {
                    handler.endElement("", parser.getName(), parser.getName());
                }
            }
            handler.endDocument();
        } catch (Exception e) {
            // Any failure, including a SAXException from the handler, is wrapped in a new
            // SAXException.
            throw new SAXException(e);
        }
    }
}
