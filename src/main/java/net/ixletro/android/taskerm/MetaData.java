/*
 * Builds one manifest meta-data element as an XML line, with name and value attribute-escaped and
 * a null value written empty.
 */
package net.ixletro.android.taskerm;

/**
 * Builds the manifest's meta-data entries of an exported app.
 */
public class MetaData {
    public static String build(String name, String value) {
        return "<meta-data android:name=\"" + PackedObject.escapeXmlAttr(name) + "\" android:value=\""
                + PackedObject.escapeXmlAttr(value == null ? "" : value) + "\" />\n";
    }
}
