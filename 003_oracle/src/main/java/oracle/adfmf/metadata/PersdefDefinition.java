package oracle.adfmf.metadata;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import oracle.adfmf.framework.internal.AdfmfContainerUtilitiesInternal;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

// class to load the persistance definition xml files.  This xml file structure is different
// than all the rest of the datacontrol definitions.  This xml file is treated like a DTO, in that there is no
// multiplicity to any of the XmlElements.  So, to make it easy to deal with the xml, we're using 
// the XmlAnyDefinition class instead of writing a binding class to read the definition.
// 
public class PersdefDefinition
  extends XmlAnyDefinition
{
  public PersdefDefinition(XmlAnyDefinition xmlAnyDefinition)
  {
    super(xmlAnyDefinition);
  }

  public static PersdefDefinition loadPersdefFromClassname(final String className)
  {
    // Dots become path separators. For example, "a.b.Emp" maps to "persdef/a/b/Emp.xml".
    final StringBuilder builder = new StringBuilder(PERSDEF)
        .append("/")
        .append(className.replace('.', '/'))
        .append(".xml");

    final String location = builder.toString();
    
    PersdefDefinition persdef = _getPersdef(location);
    return persdef;
  }
  
  public XmlAnyDefinition getPDefAttributeByName(String name)
  {
    return getChildDefinition(PDEF_ATTRIBUTE, NAME, name);
  }
  
  
  private static PersdefDefinition _getPersdef(final String name)
  {
    PersdefDefinition result = null;
    SoftReference<PersdefDefinition> softRef = _sPerfDefCache.get(name);
            
    // There are three outcomes. With no entry the file is loaded. If the soft reference was
    // cleared by the collector the file is reloaded. If the entry holds the NOT_AVAILABLE marker,
    // null is returned without reloading.
    if ( softRef == null )
    {
      result = _updateCache(name);
    }
    else
    {
      result = softRef.get();
      
      if ( result == null )
      {
        result = _updateCache(name);
      }
      else if ( result == NOT_AVAILABLE )
      {
        result = null;
      }
    }

    return result;
  }

  private static PersdefDefinition _updateCache(final String name)
  {
    XmlAnyDefinition anyDef = XmlAnyDefinition.loadXmlFromLocation(name, PDEF_VIEW_OBJECT);
    // A missing file is cached as NOT_AVAILABLE, so later lookups skip the load. Because the
    // constant is strongly reachable, its soft reference is never cleared.
    PersdefDefinition result = (anyDef == null) ? NOT_AVAILABLE : new PersdefDefinition(anyDef);

    SoftReference<PersdefDefinition> softRef =
      new SoftReference<PersdefDefinition>(result);
    // Two threads missing the same name may both load it. The later put replaces the earlier
    // entry.
    _sPerfDefCache.put(name, softRef);

    result = (result == NOT_AVAILABLE) ? null : result;
    return result;
  }


  // static block to register the application reset listener
  static
  {
    try
    {
      // Static initializers run in textual order, so this runs before the cache fields below are
      // set. The listener reads the cache only when a reset fires.
      AdfmfContainerUtilitiesInternal.addApplicationResetListener( new CacheResetListener() );
    }
    catch (Throwable t)
    {
      System.err.println("Error while registering cache reset listener: " + t.getMessage());
      t.printStackTrace(System.err);
      // The error is rethrown after printing, so class initialization fails and the class cannot
      // be used.
      throw t;
    }
  }
    
  // Application Reset Listener class.
  private static class CacheResetListener extends AdfmfContainerUtilitiesInternal.ApplicationResetListener
  {
    @Override
    public void applicationReset()
    {
      if(Utility.FrameworkLogger.isLoggable(Level.FINE))
      {
        Trace.log(Utility.FrameworkLogger ,Level.FINE, CacheResetListener.class, "applicationReset",
                  "Clearing the Persdef cache");
      }
      
      // Entries are dropped, including NOT_AVAILABLE markers, so a file added since then is found
      // on the next lookup.
      _sPerfDefCache.clear();
    }
  }
    
  private static final Map<String, SoftReference<PersdefDefinition>> _sPerfDefCache = new ConcurrentHashMap<String, SoftReference<PersdefDefinition>>();  
  private static final PersdefDefinition NOT_AVAILABLE = new PersdefDefinition(XmlAnyDefinition.EMPTY_XML_ANY_DEFINITION);
  private static final String PERSDEF = "persdef";
  private static final String PDEF_VIEW_OBJECT = "PDefViewObject";
  private static final String PDEF_ATTRIBUTE = "PDefAttribute";
  private static final String NAME = "Name";
}
