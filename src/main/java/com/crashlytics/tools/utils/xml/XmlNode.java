package com.crashlytics.tools.utils.xml;

import com.crashlytics.reloc.com.google.common.base.Joiner;
import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.org.apache.commons.io.IOUtils;
import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.utils.StringUtils;
import com.ctc.wstx.stax.WstxInputFactory;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;

import org.codehaus.stax2.XMLStreamReader2;

/**
 * This class represents an XML Node.
 */
public class XmlNode {
    /** Indentation unit of four spaces. */
    public static final String TAB_STRING = "    ";

    /** The full qualified name of the node */
    private QName _name = new QName("");

    /** A Map of the attributes contained in this node. */
    private Map<QName, String> _attributes = new HashMap<QName, String>();

    /** The children of this node. */
    private List<XmlNode> _children = new LinkedList<XmlNode>();

    /** The character offset of this node's start element tag's start in the XML tree */
    private int _startElementLocation = -1;

    /** The character offset of this node's end element tag's end in the XML tree */
    private int _endElementLocation = -1;

    /** The character offset where this node's contents begin */
    private Optional<Integer> _startInnerLocation = Optional.absent();

    /** The character offset of the start of this node's end element tag */
    private int _endInnerLocation;

    /** The depth of this node in the XML tree. */
    private int _depth;

    /** Text associated with this node. For example in <Test>End your journey!</Test>
     * This String would be: End your journey!
     */
    private Optional<String> _text = Optional.absent();

    /**
     * Builds a tree from the stream and returns the last element closed, which is the root
     * element. Returns null if no element is present. The input stream is always closed, even on
     * failure.
     */
    public static XmlNode fromInput(InputStream input) throws XMLStreamException {
        WstxInputFactory inputFactory = new WstxInputFactory();
        // external entities are never resolved
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
	    try {
            XMLStreamReader2 xmlr = (XMLStreamReader2) inputFactory.createXMLStreamReader(input);

            Optional<XmlNode> nodeWithNeededEnding = Optional.absent();
            LinkedList<XmlNode> nodeStack = new LinkedList<XmlNode>();

            XmlNode lastNodeClosed = null;

            while (xmlr.hasNext()) {
		        int eventType = xmlr.next();

                // The end of an element's end tag is only known from the position of the event
                // after it. The node closed on the previous event gets that position here, before
                // the current event is handled.
                if (nodeWithNeededEnding.isPresent()) {
                    nodeWithNeededEnding.get().setEndElementLocation(xmlr.getLocation().getCharacterOffset());
                    nodeWithNeededEnding = Optional.absent();
                }

                switch (eventType) {
                    case XMLStreamConstants.START_ELEMENT:
                        if (!nodeStack.isEmpty()) {
                            // A child start tag marks where the parent's contents begin if no text
                            // came first.
                            setCharactersLocation(nodeStack.peekLast(), xmlr.getLocation().getCharacterOffset());
                        }

        			    // The stack holds the open elements, with the innermost last.
        			    nodeStack.add(createNode(xmlr));
        			    break;
        		    case XMLStreamConstants.END_ELEMENT:
                        // The closed node is attached to its parent here, at its end tag. Children
                        // therefore keep their document order.
                        lastNodeClosed = nodeStack.pollLast();
                        nodeWithNeededEnding = Optional.of(lastNodeClosed);
                        lastNodeClosed.setEndInnerLocation(xmlr.getLocation().getCharacterOffset());
        			    if (!nodeStack.isEmpty()) {
            			    nodeStack.peekLast().addChild(lastNodeClosed);
        			    }
                        break;
        		    case XMLStreamConstants.CHARACTERS:
                        // The parser may split text into several CHARACTERS events, so the pieces
                        // are appended together.
                        nodeStack.peekLast().appendText(xmlr.getText());
                        setCharactersLocation(nodeStack.peekLast(), xmlr.getLocation().getCharacterOffset());
                        break;
                    case XMLStreamConstants.END_DOCUMENT:
                        break;
                    default:
                        DeveloperTools.logD("Skipped Node:"+ eventType+" "+xmlr.getLocation().getCharacterOffset());
    		    }
            }

            // The root's end tag may have no following event, so it falls back to the reader's
            // text length.
            if (nodeWithNeededEnding.isPresent()) {
                nodeWithNeededEnding.get().setEndElementLocation(xmlr.getTextLength());
            }

            return lastNodeClosed;
        } finally {
            IOUtils.closeQuietly(input);
        }
    }

    // keeps the first recorded location, if there is one
    private static void setCharactersLocation(XmlNode xmlNode, int charactersLocation) {
        if (!xmlNode._startInnerLocation.isPresent()) {
            xmlNode.setStartInnerLocation(charactersLocation);
        }
    }

    private static XmlNode createNode(XMLStreamReader2 startElement) {
        XmlNode node = new XmlNode();
        node.setName(startElement.getName());
        // Reader depth counts from 1 for the root element, so the root node gets depth 0.
        node.setDepth(startElement.getDepth() - 1);
        node.setStartElementLocation(startElement.getLocation().getCharacterOffset());

        Map<QName, String> attributes = new HashMap<QName, String>();
        // Attributes go into a HashMap, so their source order is not kept.
        for (int i = 0; i < startElement.getAttributeCount(); i++) {
            attributes.put(startElement.getAttributeName(i), startElement.getAttributeValue(i));
        }
        node.setAttributes(attributes);

        return node;
    }

    public QName getName() { return _name; }

    public Map<QName, String> getAttributes() { return _attributes; }

    public List<XmlNode> getChildren() { return _children; }

    /**
     * Returns the location where the start element portion of this node ends and the contents begin.
     */
    public Optional<Integer> startInnerLocation() { return _startInnerLocation; }

    public int getStartElementLocation() { return _startElementLocation; }

    public int getEndElementLocation() { return _endElementLocation; }

    /**
     * Returns the location where the contents of this node end and the end tag begins.
     */
    public int getEndInnerLocation() { return _endInnerLocation; }

    public void setStartElementLocation(int location) { _startElementLocation = location; }

    public void setEndElementLocation(int endElementLocation) { _endElementLocation = endElementLocation; }

    public void setStartInnerLocation(int charactersLocation) { _startInnerLocation = Optional.of(charactersLocation); }

    public void setEndInnerLocation(int endInnerLocation) { _endInnerLocation = endInnerLocation; }

    public void setName(QName name) { _name = name; }

    public void setAttributes(Map<QName, String> attributes) { _attributes = attributes; }

    public void addChild(XmlNode child) { _children.add(child); }

    @Override
    public String toString() {
        return _name + " " + _attributes + " " +
            "(DEPTH:" + _depth + " location:" + _startElementLocation + " characters" +
            ":" + _text + " (" + _startInnerLocation + " " + _endElementLocation + "))" + "\n" +
            StringUtils.tabAppender(1).apply(Joiner.on("\n").join(_children));
    }

    public int getDepth() { return _depth; }

    public void setDepth(int depth) { _depth = depth; }

    public void appendText(String text) {
        // An absent text counts as empty, so the first append stores the text as given.
        String existingText = _text.isPresent() ? _text.get() : "";
        _text = Optional.of(existingText + text);
    }

    public Optional<String> getText() { return _text; }
}
