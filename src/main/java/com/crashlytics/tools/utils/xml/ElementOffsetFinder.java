/*
 * Finds, in one SAX pass, where a chosen element sits in an XML stream. At each start tag with a
 * different name, the handler copies the parser's locator into _startOffset. It stops at the first
 * start tag whose name matches and whose attributes agree with the template. After that match it
 * copies the locator into _endOffset at each differently named end tag, until an end tag with the
 * target name arrives. The static getElementOffset methods build a parser with external entities
 * turned off, run it over the stream and return the handler, from which callers read the two
 * locators; either stays null when no such tag was passed.
 */
package com.crashlytics.tools.utils.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.LocatorImpl;

public class ElementOffsetFinder extends DefaultHandler {

  /**
   * Snapshot taken at the last differently named start tag seen before the match; null if the
   * matching element came first.
   */
  private Locator _startOffset = null;
  private boolean _foundStart = false;

  private Locator _endOffset = null;
  private boolean _foundEnd = false;

  /**
   * Live locator handed over by the parser before element events; its position moves with every
   * event, so positions are kept by copying it into a LocatorImpl.
   */
  private Locator _locator;

  private final String _elementQName;

  private Map<String, String> _attributeMatchTemplate;

  public ElementOffsetFinder(String elementQName,
                             Map<String, String> attributeMatchTemplate) {
    _elementQName = elementQName;
    this._attributeMatchTemplate = attributeMatchTemplate;
  }

  public ElementOffsetFinder(String elementQName) {
    _elementQName = elementQName;
    // With an empty template, any element with the target name matches.
    _attributeMatchTemplate = Collections.emptyMap();
  }

  public Locator getEndOffsetLocator() {
    return _endOffset;
  }

  public Locator getStartOffsetLocator() {
    return _startOffset;
  }

  @Override
  public void setDocumentLocator(Locator locator) {
    super.setDocumentLocator(locator);
    _locator = locator;
  }

  @Override
  public void startElement(String uri, String localName, String qName,
                           Attributes attributes) throws SAXException {
    super.startElement(uri, localName, qName, attributes);

    if (!_foundStart) {
      if (qName.equals(_elementQName)) {
        _foundStart = true;
        // The match is accepted first and then revoked by any template entry that the element
        // carries with a different value, or whose template value is null; template attributes the
        // element lacks do not disqualify it. Example: template {type=a} against <item type="b">
        // resets the flag and the search continues.
        for (Map.Entry<String, String> attribute : _attributeMatchTemplate.entrySet()) {
          int index = attributes.getIndex(attribute.getKey());
          if(index > -1){
            String value = attribute.getValue();
            if(value == null || !value.equals(attributes.getValue(index))){
              _foundStart =false;
            }
          }
        }

      } else {
        // Elements with the target name whose attributes fail the template do not move
        // _startOffset.
        _startOffset = new LocatorImpl(_locator);
      }

    }

  }

  @Override
  public void endElement(String uri, String localName, String qName)
      throws SAXException {
    super.endElement(uri, localName, qName);

    if (_foundStart && !_foundEnd) {

      if (qName.equals(_elementQName)) {
        _foundEnd = true;
      } else {
        // Records the position just after each differently named end tag closed between the match
        // and the first end tag bearing the target name.
        _endOffset = new LocatorImpl(_locator);
      }
    }
  }

  public static ElementOffsetFinder getElementOffset(InputStream xmlStream,
                                                     String elementTag) throws Exception {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    // external entities are never resolved
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    SAXParser parser = factory.newSAXParser();

    ElementOffsetFinder handler = new ElementOffsetFinder(elementTag);
    // Parsing runs to the end of the stream; results exist only in the returned handler's
    // locators.
    parser.parse(xmlStream, handler);

    return handler;
  }

  /**
   * Same as the single-tag variant, except the match must also satisfy the attribute template.
   */
  public static ElementOffsetFinder getElementOffset(InputStream xmlStream,
                                                     String elementTag,
                                                     Map<String, String> attributes) throws SAXException, IOException, ParserConfigurationException {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    // external entities are never resolved
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    SAXParser parser;

      parser = factory.newSAXParser();
      ElementOffsetFinder handler = new ElementOffsetFinder(elementTag,
              attributes);
      parser.parse(xmlStream, handler);

      return handler;

  }
}
