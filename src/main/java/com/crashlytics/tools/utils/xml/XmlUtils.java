/*
 * Helpers that render XML elements as text and read indentation from a StAX stream.
 * getElementString prints a tag and its attributes through convertToXmlString, ordered by
 * NAME_PRIORITIZER with TagStyle choosing the whitespace before each attribute. It then either
 * wraps the contents or closes the tag itself. getIndent and getTabWhitespace produce indentation
 * strings of the kind getElementString takes.
 */
package com.crashlytics.tools.utils.xml;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.com.google.common.base.Strings;
import com.crashlytics.reloc.com.google.common.collect.ImmutableSortedMap;
import com.crashlytics.tools.android.onboard.dsl.xml.TagStyle;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class XmlUtils {
    private static final String NAME_STRING = "name";
    /**
     * Puts an attribute whose local part is "name" first and orders the rest by QName.toString(),
     * which is "{namespaceURI}localPart", so attributes group by namespace URI before local name.
     */
    private static final Comparator<QName> NAME_PRIORITIZER = new Comparator<QName>() {
        @Override
        public int compare(QName o1, QName o2) {
            if (NAME_STRING.equals(o1.getLocalPart())) {
                return -1;
            }
            if (NAME_STRING.equals(o2.getLocalPart())) {
                return 1;
            }
            return o1.toString().compareTo(o2.toString());
        }
    };

    /**
     * Example: depth 2 gives eight spaces; a negative depth gives the empty string.
     */
    public static String getTabWhitespace(int depth) {
        return Strings.repeat(XmlNode.TAB_STRING, Math.max(0, depth));
    }

    /**
     * looks for the last renderable whitespace before the element elementLocalName starts, or a
     * single space as a default fall back.
     * @param xmlReader to read from
     * @param lineSep line separator
     * @param elementLocalName local name of the element being looked for
     * @return string that is renderable whitespace
     * @throws javax.xml.stream.XMLStreamException if xml parsing fails
     */
    public static String getIndent(XMLStreamReader xmlReader, String lineSep, String elementLocalName)
            throws XMLStreamException {
        String indent = null;
        // Consumes events up to and including the wanted start tag, leaving the reader on it; if
        // that tag never appears, the loop runs to the end of the document.
        while (xmlReader.hasNext()) {
            xmlReader.next();

            if (xmlReader.isStartElement() && xmlReader.getLocalName().equals(elementLocalName)) {
                break;
            }
            // Only a whitespace event directly before the tag counts; any other event in between
            // clears it, so the single-space fallback applies.
            indent = xmlReader.isWhiteSpace() ? xmlReader.getText() : null;
        }

        if (indent == null) {
            indent = " ";
        } else {
            // Keeps only what follows the last line separator, the leading whitespace of the tag's
            // own line. Example: "\n        " with lineSep "\n" gives eight spaces; whitespace
            // without a separator is returned whole.
            int lastLineBreak = indent.lastIndexOf(lineSep);
            if (lastLineBreak >= 0) {
                indent = indent.substring(lastLineBreak + Math.max(1, lineSep.length()));
            }
        }

        return indent;
    }

    public static String getElementString(QName name, Map<QName, String> attributes,
            String indent, String lineSep, Optional<String> contents) {
        // TagStyle is picked from the contents and attributes and writes the whitespace placed
        // before every attribute, using indent and TAB_STRING.
        TagStyle tagStyle = TagStyle.from(contents, attributes);

        StringBuilder builder = new StringBuilder();
        String tag = convertToXmlString(name);
        builder.append("<").append(tag);
        // Copying into a map sorted by NAME_PRIORITIZER makes attribute order independent of the
        // caller's map order.
        for (Map.Entry<QName, String> attribute :
                new ImmutableSortedMap.Builder<QName, String>(NAME_PRIORITIZER)
                        .putAll(attributes).build().entrySet()) {
            tagStyle.appendWhitespaceTo(builder, lineSep, indent, XmlNode.TAB_STRING);
            builder.append(convertToXmlString(attribute.getKey()))
                    .append("=\"").append(attribute.getValue()).append("\"");
        }

        // Present contents, even an empty string, give an open and close tag pair; absent contents
        // give a self-closing tag such as <meta android:name="x" />.
        if (contents.isPresent()) {
            builder.append(">")
                    .append(contents.get())
                    .append("</").append(tag).append(">");
        } else {
            builder.append(" />");
        }

        return builder.toString();
    }

    public static String convertToXmlString(final QName name) {
        // An empty prefix gives the bare local part; otherwise the result is prefix:local, e.g.
        // android:name. The namespace URI is dropped.
        return "".equals(name.getPrefix()) ?
                name.getLocalPart() : name.getPrefix() + ":" + name.getLocalPart();
    }

    public static String convertToXmlString(final Map<QName, String> attributes) {
        // Keys become prefixed strings, so QNames differing only in namespace URI collapse into
        // one entry; the result is HashMap.toString, e.g. {android:name=x}.
        Map<String, String> converted = new HashMap<String, String>();
        for (Map.Entry<QName, String> entry : attributes.entrySet()) {
            converted.put(convertToXmlString(entry.getKey()), entry.getValue());
        }
        return converted.toString();
    }
}
