/*
 * Reads the attributes of the first element with a given name from an XML resource parser supplied
 * on demand. Each findAttributes call asks the function for a parser and walks its events from the
 * current position until the name matches or the document ends. It returns the attributes as a
 * name-to-value map, which is empty if nothing matches.
 */
package com.fenvolia.taskerm.util;

import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public final class XmlAttributeReader {

  private final kotlin.jvm.functions.Function0<XmlResourceParser> parserGetter;


  public final HashMap<String, String> findAttributes(String tag)
      throws IOException, XmlPullParserException {
    HashMap<String, String> attributes = new HashMap<>();
    XmlResourceParser xmlresourceparser = this.parserGetter.invoke();
    int event = xmlresourceparser.getEventType();

    // 1 is XmlPullParser.END_DOCUMENT
    while (event != 1) {
      // getName can be null, for example on text events; tag.equals then yields false instead of
      // throwing.
      if (!tag.equals(xmlresourceparser.getName())) {
        event = xmlresourceparser.next();
        continue;
      }

      // On an event that is not a start tag the count is -1, so the loop adds nothing and an empty
      // map is returned.
      int attributeCount = xmlresourceparser.getAttributeCount();
      for (int i = 0; i < attributeCount; i++) {
        // If an attribute name repeats, the later value replaces the earlier one.
        attributes.put(xmlresourceparser.getAttributeName(i),
            xmlresourceparser.getAttributeValue(i));
      }
      return attributes;
    }

    return attributes;
  }


  public XmlAttributeReader(kotlin.jvm.functions.Function0<? extends XmlResourceParser> parserGetter) {
    super();
    this.parserGetter = (kotlin.jvm.functions.Function0<XmlResourceParser>) parserGetter;
  }
}
