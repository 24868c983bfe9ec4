/*
 * Parses an AMX page resource with a namespace-aware SAX parser into a tree of TagImpl objects and
 * returns the root tag. FileParser keeps a last-in-first-out stack of open elements. startElement
 * creates a tag under the element on top, characters appends text to the top element's buffer, and
 * endElement pops that element and stores its text. A missing resource, or any parse or I/O
 * failure, yields null.
 */
package oracle.maf.impl.amx;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the resource located at the specified view ID and constructs a corresponding AMX tree
 */
public class PageFactory {
  private PageFactory() {
    super();
  }

  /**
   * Builds an AMX tree for the resource located at the specified view Id
   * 
   * @param viewId AMX view id to construct the root TagImpl
   * @return tree for the view id. null in case the view id could not be read.
   */
  public static TagImpl getAmxPage(String viewId) {
    // No stream means no page, so null is returned and there is nothing to close.
    InputStream stream = Utility.getResourceAsStream(viewId);
    if (stream == null) {
      return null;
    }

    SAXParserFactory spf = SAXParserFactory.newInstance();
    spf.setNamespaceAware(true);

    try {
      // Do not resolve external entities or external DTDs
      spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      SAXParser saxParser = spf.newSAXParser();
      XMLReader xmlReader = saxParser.getXMLReader();
      FileParser fileParser = new FileParser();
      xmlReader.setContentHandler(fileParser);
      xmlReader.parse(new InputSource(stream));
      return fileParser.getRootTag();
    } catch (SAXException | IOException | ParserConfigurationException ex) {
      Trace.logSevere(Utility.AMXLogger, PageFactory.class, 
                      "getAmxPage", "oracle.adfmf.resource.AMXErrorBundle", 
                      "ADF-MF-15014", new Object[] { viewId });
    } finally {
      // The stream is closed in the finally block, on success as well as failure.
      try {
        stream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return null;
  }

  private static class FileParser extends DefaultHandler {
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
      // The stack is last-in-first-out, so poll removes the element that is ending. Its text is
      // all of its direct character data joined together. For example, <a>x<b/>y</a> gives a the
      // text "xy".
      StackItem item = _stack.poll();
      item.getTag().__setTextContent(item.getContent().toString());
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      // An empty stack means this is the root element; its tag is recorded as the root only once.
      StackItem item = _stack.isEmpty() ? null : _stack.peek();
      Map<String, String> attrs = _convertAttributes(attributes);
      TagImpl parent = item == null ? null : item.getTag();
      TagImpl tag = new TagImpl(parent, uri, localName, attrs);
      if (_rootTag == null) {
        _rootTag = tag;
      }
      _stack.offer(new StackItem(tag));
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
      // Character data reported while no element is open is ignored.
      if (!_stack.isEmpty()) {
        _stack.peek().getContent().append(ch, start, length);
      }
    }

    public TagImpl getRootTag() {
      return _rootTag;
    }

    private Map<String, String> _convertAttributes(Attributes attributes) {
      int count = attributes.getLength();
      Map<String, String> map = new HashMap<String, String>(count);
      for (int i = 0; i < count; i++) {
        // Keys are local names, so prefixes are dropped. Two attributes with the same local name
        // in different namespaces collide, and the last one wins.
        map.put(attributes.getLocalName(i), attributes.getValue(i));
      }
      return map;
    }

    private TagImpl _rootTag;
    /**
     * asLifoQueue makes offer, peek and poll act as push, top and pop.
     */
    private Queue<StackItem> _stack = Collections.asLifoQueue(new ArrayDeque<StackItem>());
  }

  /**
   * Tracks an XML tag, and it's corresponding character data
   */
  private static class StackItem {
    private StackItem(TagImpl tag) {
      _tag = tag;
    }

    public TagImpl getTag() {
      return _tag;
    }

    public StringBuilder getContent() {
      return _content;
    }

    private final TagImpl _tag;
    /**
     * The buffer collects the chunks, because a SAX parser may split an element's text across
     * several characters calls.
     */
    private final StringBuilder _content = new StringBuilder();
  }
}
