/*
 * Builds one read-only map from namespace to tag library, once, when the class loads: it
 * SAX-parses every "META-INF/amx-tag-libraries.xml" resource that the context class loader can
 * see, and getTagLibrary reads from that map. Each file gets its own AmxTagHandler. That handler
 * tracks a current library, a current tag and a pending method or event as elements stream in. A
 * library element must therefore come before its tags, and a tag before its attributes, methods,
 * events and facets. Handler objects are built by class name and kept in a static cache.
 * createDefaultTagDefinition infers a definition from a tag's own attributes and facet children.
 */
package oracle.maf.impl.amx.metadata;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oracle.adfmf.amx.event.AMXEvent;
import oracle.adfmf.amx.event.ActionEvent;
import oracle.adfmf.amx.event.RangeChangeEvent;
import oracle.adfmf.amx.event.SelectionEvent;
import oracle.adfmf.amx.event.ValueChangeEvent;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.api.amx.Tag;
import oracle.maf.api.amx.metadata.TagLibrary;
import oracle.maf.api.amx.metadata.TagLibraryFactory;
import oracle.maf.api.amx.taghandler.TagHandler;
import oracle.maf.impl.amx.taghandler.DefaultTagHandler;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class TagLibraryFactoryImpl extends TagLibraryFactory
{
  public TagLibraryFactoryImpl()
  {
  }

  /**
   * Returns null when no parsed file declared the namespace.
   */
  public TagLibrary getTagLibrary(String namespace)
  {
    return _LIBRARIES.get(namespace);
  }


  /**
   * Creates a definition that is not a naming container, is serialized and does not serialize text
   * content. It reuses one DefaultTagHandler, created on the first call, for this factory
   * instance.
   */
  @Override
  public TagDefinitionImpl createDefaultTagDefinition(Tag tag)
  {
    if (_defaultTagHandler == null)
    {
      _defaultTagHandler = new DefaultTagHandler();
    }
    TagDefinitionImpl tagDef = new TagDefinitionImpl(tag.getName(), false, true, false, _defaultTagHandler);
    Set<String> attributeNames = tag.getAttributeNames();

    for (String attributeName : attributeNames)
    {
      switch (attributeName)
      {
        case "id":
          // Argument order matches _parseAttribute (evaluate, supports-el, supports-validation,
          // serialize): "id" is evaluated and serialized but takes no EL and no validation.
          tagDef.addAttribute(new AttributeDefinitionImpl("id", true, false, false, true));
          break;
        case "value":
          // A "value" next to a "var" attribute becomes a collection. Its EL variable is "var", it
          // has no start-at, "fetchSize" and "maxRows" are its initial and overall limits, and
          // children and serialization are on.
          if (tag.getAttributeNames().contains("var"))
          {
            tagDef.addAttribute(new CollectionDefinitionImpl(attributeName, "var", null, "fetchSize", "maxRows", true, true, null));
          }
          else
          {
            // A plain "value" is the only inferred attribute that supports validation.
            tagDef.addAttribute(new AttributeDefinitionImpl(attributeName, true, true, true, true));
          }
          break;

        //Events and actions
        case "actionListener":
          tagDef.addMethod(new EventDefinitionImpl(attributeName, "action", ActionEvent.class));
          break;
        case "valueChangeListener":
          tagDef.addMethod(new EventDefinitionImpl(attributeName, "valueChange", ValueChangeEvent.class));
          break;
        case "rangeChangeListener":
          tagDef.addMethod(new EventDefinitionImpl(attributeName, "rangeChange", RangeChangeEvent.class));
          break;
        case "selectionListener":
          tagDef.addMethod(new EventDefinitionImpl(attributeName, "selection", SelectionEvent.class));
          break;
        case "action":
          tagDef.addMethod(new ActionDefinitionImpl(attributeName));
          break;
        default:
          // The named listeners above get specific event classes, and any other "...Listener"
          // falls back to AMXEvent. The event name is the attribute name minus its last 8
          // characters, so "tapListener" gives "tap" and an attribute named just "Listener" gives
          // an empty name.
          if(attributeName.endsWith("Listener"))
          {
            tagDef.addMethod(new EventDefinitionImpl(attributeName, attributeName.substring(0, attributeName.length() - 8), AMXEvent.class));
          }
          else
          {
            // Any other attribute is evaluated, takes EL, has no validation and is serialized.
            tagDef.addAttribute(new AttributeDefinitionImpl(attributeName, true, true, false, true));
          }
      }
    }
    // Only "facet" children in the AMX namespace count, each keyed by its "name" attribute.
    tag.findChildren("http://xmlns.oracle.com/adf/mf/amx", "facet").forEach((facet) -> tagDef.addFacet(facet.getAttribute("name")));
    return tagDef;
  }
  private DefaultTagHandler _defaultTagHandler;

  /**
   * Holds a method's name, its return type name and the parameter type names taken from child
   * parameter elements. The names become classes only when the closing element arrives.
   */
  private static class MethodInformation
  {
    public MethodInformation(String name, String returnType)
    {
      _name = name;
      _returnType = returnType;
    }

    public void addParameterType(String parameterType)
    {
      _parameterTypes.add(parameterType);
    }

    public String getName()
    {
      return _name;
    }

    public String getReturnType()
    {
      return _returnType;
    }

    public List<String> getParameterTypes()
    {
      return _parameterTypes;
    }

    private final String _name;
    private final String _returnType;
    private final List<String> _parameterTypes = new ArrayList<>(5);
  }

  private static class EventInformation
    extends MethodInformation
  {
    /**
     * Events always report a "void" return type and add the event name that listeners are bound
     * to.
     */
    public EventInformation(String name, String eventName)
    {
      super(name, "void");
      _eventName = eventName;
    }

    public String getEventName()
    {
      return _eventName;
    }

    private final String _eventName;
  }

  /**
   * A file that cannot be opened is logged and skipped. A parse error is logged and stops that
   * file only, and libraries already put into libs stay there, even if partly filled.
   */
  private static void _parseFile(Map<String, TagLibrary> libs, URL file)
  {
    // First create a new XMLReader via the factory
    SAXParserFactory spf = SAXParserFactory.newInstance();
    // Needed because the handler matches on namespace URI and local name. Without it, no element
    // would match and nothing would be registered.
    spf.setNamespaceAware(true);

    InputStream stream;

    try
    {
      stream = file.openStream();
    }
    catch (IOException ex)
    {
      Trace.logSevere(Utility.AMXLogger,
                      TagLibraryFactoryImpl.class,
                      "_parseFile",
                      "oracle.adfmf.resource.SharedErrorBundle",
                      "ADF-MF-15027",
                      new Object[] {file, ex});
      return;
    }
    try
    {
      SAXParser saxParser = spf.newSAXParser();
      XMLReader xmlReader = saxParser.getXMLReader();

      // A fresh handler per file keeps the current library, tag and pending method/event from
      // spilling into the next file. libs is shared, so a later file that declares the same
      // namespace replaces the earlier library.
      AmxTagHandler tagHandler = new AmxTagHandler(libs);
      xmlReader.setContentHandler(tagHandler);

      xmlReader.parse(new InputSource(stream));
    }
    catch (SAXException | IOException | ParserConfigurationException ex)
    {
      Trace.logSevere(Utility.AMXLogger,
                      TagLibraryFactoryImpl.class,
                      "_parseFile",
                      "oracle.adfmf.resource.SharedErrorBundle",
                      "ADF-MF-15027",
                      new Object[] {file, ex});
    }
    finally
    {
      try
      {
        stream.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }

  private static class AmxTagHandler
    extends DefaultHandler
  {
    private AmxTagHandler(Map<String, TagLibrary> libs)
    {
      _libraries = libs;
    }

    /**
     * Elements from other namespaces, and unknown local names, are ignored.
     */
    @Override
    public void startElement(String uri,
                             String localName,
                             String qName,
                             Attributes attributes)
      throws SAXException
    {
      if ("http://xmlns.oracle.com/adf/mf/amx/tag-library".equals(uri))
      {
        switch (localName)
        {
          case "action":
            _parseAction(attributes);
            break;
          case "attribute":
            _parseAttribute(attributes);
            break;
          case "collection":
            _parseCollection(attributes);
            break;
          case "event":
            _parseEvent(attributes);
            break;
          case "facet":
            _parseFacet(attributes);
            break;
          case "method":
            _parseMethod(attributes);
            break;
          case "library":
            _parseLibrary(attributes);
            break;
          case "parameter":
            _parseParameter(attributes);
            break;
          case "tag":
            _parseTag(attributes);
            break;
        }
      }
    }

    /**
     * Only events and methods finish on their end tag, because their parameter types arrive as
     * child elements in between.
     */
    @Override
    public void endElement(String uri,
                           String localName,
                           String qName)
      throws SAXException
    {
      if ("http://xmlns.oracle.com/adf/mf/amx/tag-library".equals(uri))
      {
        switch (localName)
        {
          case "event":
            _handleEndEvent();
            break;
          case "method":
            _handleEndMethod();
            break;
        }
      }
    }

    /**
     * The handler class is resolved first. A load failure throws an unchecked AdfException, which
     * is not among the exceptions _parseFile catches.
     */
    private void _parseTag(Attributes attributes)
    {
      TagHandler handler = _getTagHandler(_getAttribute("java-class", attributes));
      TagDefinitionImpl tag = new TagDefinitionImpl(
        _getAttribute("name", attributes),
        _getBooleanAttribute("naming-container", attributes, false),
        _getBooleanAttribute("serialize", attributes, true),
        _getBooleanAttribute("serialize-text-content", attributes, false),
        handler);
      // Relies on a preceding library element. The new tag becomes the target of the attribute,
      // collection, method, event, action and facet elements that follow.
      _currentLibrary.addTag(tag);
      _currentTag = tag;
    }

    private void _parseAttribute(Attributes attributes)
    {
      // When absent, evaluate and supports-el default to true, supports-validation to false and
      // serialize to true.
      AttributeDefinitionImpl attrDef = new AttributeDefinitionImpl(
        _getAttribute("name", attributes),
        _getBooleanAttribute("evaluate", attributes, true),
        _getBooleanAttribute("supports-el", attributes, true),
        _getBooleanAttribute("supports-validation", attributes, false),
        _getBooleanAttribute("serialize", attributes, true));
      _currentTag.addAttribute(attrDef);
    }

    private void _parseCollection(Attributes attributes)
    {
      // The EL variable attribute defaults to "var". "facets" is a comma-separated list.
      CollectionDefinitionImpl attrDef = new CollectionDefinitionImpl(
        _getAttribute("name", attributes),
        _getAttribute("el-attribute", attributes, "var"),
        _getAttribute("start-at", attributes),
        _getAttribute("initial-limit", attributes),
        _getAttribute("limit", attributes),
        _getBooleanAttribute("children", attributes, true),
        _getBooleanAttribute("serialize", attributes, true),
        _getSetAttribute("facets", attributes));
      _currentTag.addAttribute(attrDef);
    }

    private void _parseMethod(Attributes attributes)
    {
      _currentMethodInformation = new MethodInformation(_getAttribute("name", attributes), _getAttribute("return-type", attributes));
    }

    /**
     * A missing or "void" return type becomes Void.TYPE, and any other name is loaded with
     * Class.forName. If a class cannot be found, the method is logged and dropped.
     */
    private void _handleEndMethod()
    {
      String returnTypeStr = _currentMethodInformation.getReturnType();
      try
      {
        Class<?> returnType = (null != (returnTypeStr) && !"void".equals(returnTypeStr)) ? Class.forName(returnTypeStr) : Void.TYPE;
        Class<?>[] parameterTypes = _buildParameterTypesArray(_currentMethodInformation.getParameterTypes());
        final MethodDefinitionImpl methodDef = new MethodDefinitionImpl(_currentMethodInformation.getName(), returnType, parameterTypes);
        _currentTag.addMethod(methodDef);
      }
      catch (ClassNotFoundException e)
      {
        Trace.logSevere(Utility.AMXLogger,
                        TagLibraryFactoryImpl.class,
                        "_parseFile",
                        "oracle.adfmf.resource.SharedErrorBundle",
                        "ADF-MF-15029",
                        new Object[] {e});
      }
      // Cleared in every case, so later parameter elements are not attached to a finished method.
      _currentMethodInformation = null;
    }

    private void _handleEndEvent()
    {
      try
      {
        Class<?>[] parameterTypes = _buildParameterTypesArray(_currentEventInformation.getParameterTypes());
        final EventDefinitionImpl methodDef = new EventDefinitionImpl(_currentEventInformation.getName(), _currentEventInformation.getEventName(), parameterTypes);
        _currentTag.addMethod(methodDef);
      }
      catch (ClassNotFoundException e)
      {
        Trace.logSevere(Utility.AMXLogger,
                        TagLibraryFactoryImpl.class,
                        "_parseFile",
                        "oracle.adfmf.resource.SharedErrorBundle",
                        "ADF-MF-15029",
                        new Object[] {e});
      }
      // As with methods, the pending event is cleared even when its parameter classes failed to
      // load.
      _currentEventInformation = null;
    }

    /**
     * Keeps the declared parameter order. The first name that does not resolve throws and discards
     * the whole array.
     */
    private Class<?>[] _buildParameterTypesArray(List<String> types)
      throws ClassNotFoundException
    {
      int numberOfParameters = types.size();
      Class<?>[] parameterTypes = new Class<?>[numberOfParameters];
      for (int p = 0; p < numberOfParameters; p++)
      {
        parameterTypes[p] = Class.forName(types.get(p));
      }
      return parameterTypes;
    }

    private void _parseEvent(Attributes attributes)
    {
      _currentEventInformation = new EventInformation(_getAttribute("name", attributes), _getAttribute("type", attributes));
    }

    private void _parseFacet(Attributes attributes)
    {
      // Adds only the name. Facet structure is not kept.
      _currentTag.addFacet(_getAttribute("name", attributes));
    }

    private void _parseLibrary(Attributes attributes)
    {
      // The library goes into the shared map right away, before any of its tags are parsed.
      _currentLibrary = new TagLibraryImpl(_getAttribute("namespace", attributes));
      _libraries.put(_currentLibrary.getNamespace(), _currentLibrary);
    }

    private String _getAttribute(String name, Attributes attributes)
    {
      return _getAttribute(name, attributes, null);
    }


    private String _getAttribute(String name, Attributes attributes, String defaultValue)
    {
      String value = attributes.getValue(name);
      // An absent attribute yields the default, null in the two-argument form.
      return value == null ? defaultValue : value;
    }

    private boolean _getBooleanAttribute(String name, Attributes attributes, boolean defaultValue)
    {
      String value = attributes.getValue(name);
      // Boolean.parseBoolean accepts only "true", ignoring case, so "yes" or "1" give false; only
      // a missing attribute gets the default.
      return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    private Set<String> _getSetAttribute(String name, Attributes attributes)
    {
      String value = attributes.getValue(name);
      // Trims whitespace around commas and drops duplicates, so "a , b,a" gives {a, b}.
      return value == null ? Collections.emptySet() : new HashSet<>(Arrays.asList(value.split("\\s*,\\s*")));
    }

    private void _parseParameter(Attributes attributes)
    {
      String type = _getAttribute("type", attributes);
      // A pending method takes precedence over a pending event, and a parameter outside both is
      // ignored.
      if (null != _currentMethodInformation)
      {
        _currentMethodInformation.addParameterType(type);
      }
      else if (null != _currentEventInformation)
      {
        _currentEventInformation.addParameterType(type);
      }
    }

      /**
       * An action is registered by name alone, with no parameters or return type.
       */
      private void _parseAction(Attributes attributes)
      {
          ActionDefinitionImpl actionDefinition = new ActionDefinitionImpl(attributes.getValue("name"));
          _currentTag.addMethod(actionDefinition);
      }

    /**
     * Parse-time state for the file currently being parsed; this handler sets it and reads it as
     * elements arrive.
     */
    private TagLibraryImpl _currentLibrary;
    private TagDefinitionImpl _currentTag;
    private EventInformation _currentEventInformation;
    private MethodInformation _currentMethodInformation;
    private final Map<String, TagLibrary> _libraries;
  }

  /**
   * Caches handlers by class name, so every tag naming the same java-class shares one instance.
   * The class needs an accessible no-argument constructor because it is created with newInstance.
   */
  private static TagHandler _getTagHandler(String className)
  {
    TagHandler handler = _TAG_HANDLERS.get(className);

    if (handler == null)
    {
      try
      {
        Class<? extends TagHandler> cls = Utility.loadClass(className).asSubclass(TagHandler.class);
        handler = cls.newInstance();
        _TAG_HANDLERS.put(className, handler);
      }
      catch (IllegalAccessException | InstantiationException | ClassNotFoundException e)
      {
        throw new AdfException(Utility.getResourceString("oracle.adfmf.resource.AMXErrorBundle", "ADF-MF-15028", new Object[]{className}), "ERROR", e);
      }
    }
    return handler;
  }

  private static final Map<String, TagLibrary> _LIBRARIES;

  static
  {
    Map<String, TagLibrary> libs = new HashMap<>();
    // Must be created before any file is parsed, because _parseTag reaches _getTagHandler during
    // parsing.
    _TAG_HANDLERS = new HashMap<>();
    URL file = null;

    try
    {
      // Collects every resource with this path across the classpath, in the order the class loader
      // returns them; later files can override earlier namespaces.
      Enumeration<URL> files = Thread.currentThread().getContextClassLoader().getResources("META-INF/amx-tag-libraries.xml");
      while (files.hasMoreElements())
      {
        file = files.nextElement();
        _parseFile(libs, file);
      }
    }
    catch (IOException e)
    {
      // Only getResources or the enumeration can reach here. file is the last URL handed to
      // _parseFile, or null if none was.
      throw new AdfException(Utility.getResourceString("oracle.adfmf.resource.AMXErrorBundle", "ADF-MF-15027", new Object[] {file,e}), "ERROR", e);
    }

    // Wrapped only after every file has been parsed, so parsing writes to the plain map.
    _LIBRARIES = Collections.unmodifiableMap(libs);
  }

  private static final Map<String, TagHandler> _TAG_HANDLERS;
}
