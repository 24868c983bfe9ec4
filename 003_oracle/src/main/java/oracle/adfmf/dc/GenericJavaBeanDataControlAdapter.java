package oracle.adfmf.dc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.adfmf.amx.event.RangeChangeListener;
import oracle.adfmf.bindings.BindingContainer;
import oracle.adfmf.bindings.DataControl;
import oracle.adfmf.bindings.Hints;
import oracle.adfmf.bindings.OperationBinding;
import oracle.adfmf.bindings.dbf.AmxExecutableBinding;
import oracle.adfmf.bindings.event.SelectedRowKeysChangeEvent;
import oracle.adfmf.bindings.event.SelectedRowKeysSelectionListener;
import oracle.adfmf.bindings.iterator.BasicIterator;
import oracle.adfmf.dc.bean.ConcreteJavaBeanObjectBase;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.metadata.bean.AttributeDefinition;
import oracle.adfmf.metadata.cache.MetaDataFrameworkManager;
import oracle.adfmf.metadata.dcx.DataControlConfigsDefinition;
import oracle.adfmf.metadata.dcx.XmlBasedDataControlDefinition;
import oracle.adfmf.metadata.page.AccessorIteratorDefinition;
import oracle.adfmf.metadata.page.BeanBindingIteratorBaseDefinition;
import oracle.adfmf.metadata.page.MethodIteratorDefinition;
import oracle.adfmf.metadata.page.PageDefDefinition;
import oracle.adfmf.util.GenericType;
import oracle.adfmf.util.GenericTypeIteratorAdapter;
import oracle.adfmf.util.GenericVirtualType;
import oracle.adfmf.util.SecurityUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

/**
 * This is a base class that all JavaBean types inherit from. This
 * base class provides common methods and versions of abstract
 * methods that the GenericTypeImpl delegates to.
 *
 * The key methods here are getIteratorBinding and getDataProvider,
 * which resolve the iterators and data providers for the bindings.
 */
public abstract class GenericJavaBeanDataControlAdapter
  implements DataControl, RangeChangeListener {

  /**
   * Separates a binding name from its RSI name in provider keys.
   */
  private static final String RSI_NAME_DELIMINATOR = "-";

  protected MetaDataFrameworkManager mdfm =
    MetaDataFrameworkManager.getInstance();
  protected String name = null;
  protected XmlAnyDefinition metadataDef = null;
  protected Map methodResults = new HashMap();
  /**
   * Keyed by iterator id and holds Integer row indexes.
   */
  protected Map currentRowIndexByIteratorId = new HashMap();
  /**
   * Keyed by iterator id; the arrays are stored by reference.
   */
  protected Map<String, Object[]> currentRowKeyByIteratorId = new HashMap<String, Object[]>();
  /**
   * When true, getDataProviderManager may switch to the feature-wide manager.
   */
  private boolean isSharedInstance = false;

  private boolean isSecuredSharedInstance = false;

  private final Map<String, List<SelectedRowKeysSelectionListener>> _selectionListeners =
      new HashMap<String, List<SelectedRowKeysSelectionListener>>();

  protected abstract void loadDataControlDefinition(XmlBasedDataControlDefinition dcd);

  /**
   * Override this test to test metadata support assumptions
   *
   * @param dcd
   *
   * @return
   */
  protected boolean isSupported(XmlBasedDataControlDefinition dcd) {
    return ( dcd != null );
  }

  public GenericJavaBeanDataControlAdapter() {
    if ( Utility.FrameworkLogger.isLoggable(Level.FINEST) ) {
      this.log(Level.FINEST, "GenericJavaBeanDataControlAdapter",
               "Creating the base abstract GenericJavaBeanDataControlAdapter");
    }
  }

  public XmlAnyDefinition getMetadataDefinition() {
    return this.metadataDef;
  }

  public void setMetadataDefinition(XmlAnyDefinition def) {
    this.metadataDef = def;
  }

  /**
   * Tests that the incoming metadata is a bean binding iterator definition
   * and casts it, logging an error if it is not.
   *
   * @param metadataDef the metadata definition to test
   *
   * @return the same parameter after it has been tested, or null
   */
  public static BeanBindingIteratorBaseDefinition testIncomingIteratorMetadataDef(XmlAnyDefinition metadataDef) {
    // A null definition is logged as "null" and returns null, like any other wrong type.
    if ( metadataDef instanceof BeanBindingIteratorBaseDefinition ) {
      return ( ( BeanBindingIteratorBaseDefinition ) metadataDef );
    }

    if ( Utility.FrameworkLogger.isLoggable(Level.SEVERE) ) {
      Trace.logSevere(Utility.FrameworkLogger, GenericJavaBeanDataControlAdapter.class,
                      "testIncomingIteratorMetadataDef",
                      "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11075",
                      new Object[] {
                        ( metadataDef != null ? metadataDef.getElementName()  :
                          "null" ) });
    }

    return null;
  }

  protected GenericTypeIteratorAdapter createAdapter(BindingContainer bc,
                                                     BeanBindingIteratorBaseDefinition iteratorMetadataDef,
                                                     GenericType gt) {
    return new GenericTypeIteratorAdapter( this, iteratorMetadataDef, bc, gt);
  }

  public BasicIterator getIteratorBinding(Object provider, XmlAnyDefinition metadataDef,
                                          BindingContainer bc) {
    // Only used for logging, so a null provider is shown as "null".
    String ptn = ( provider != null ? provider.getClass().getName()  : "null" );
    BeanBindingIteratorBaseDefinition iteratorMetadataDef =
      testIncomingIteratorMetadataDef(metadataDef);

    if ( iteratorMetadataDef == null ) {
      return null;
    }

    String id = iteratorMetadataDef.getId();
    String master = iteratorMetadataDef.getMasterBinding();

    if ( Utility.FrameworkLogger.isLoggable(Level.FINE) ) {
      this.log(Level.FINE, "getIteratorBinding",
               "getIteratorBinding({0}, {1}, {2}, {3})",
               new Object[] { ptn, id, master, bc });
    }

    try {
      if ( Utility.FrameworkLogger.isLoggable(Level.FINE) ) {
        this.log(Level.FINE, "getIteratorBinding",
                 "Looking to see if this is a control binding.");
      }

      // An iterator already held by an executable binding with this id wins over building a new
      // adapter. If that iterator is null, resolution continues below.
      if ( bc.get(id) instanceof AmxExecutableBinding ) {
        // use the iterator the AmxExecutableBinding already holds, if it has one
        if ( Utility.FrameworkLogger.isLoggable(Level.FINE) ) {
          this.log(Level.FINE, "getIteratorBinding", "It is.");
        }

        BasicIterator ib = ( ( AmxExecutableBinding ) bc.get(id) ).getIterator();

        if ( Utility.FrameworkLogger.isLoggable(Level.FINEST) ) {
          this.log(Level.FINEST, "getIteratorBinding",
                   "Iterator Binding found in the BC: " + ib);
        }

        if ( ib != null ) {
          return ib;
        }
      }

      if ( Utility.FrameworkLogger.isLoggable(Level.FINE) ) {
        this.log(Level.FINE, "getIteratorBinding",
                 "Looking to see if it is a generic type.");
      }

      if ( provider instanceof GenericType ) {
        if ( Utility.FrameworkLogger.isLoggable(Level.FINE) ) {
          this.log(Level.FINE, "getIteratorBinding", "It is.");
        }

        GenericType gt = ( GenericType ) provider;
        GenericTypeIteratorAdapter gti = null;

        gti = createAdapter( bc, iteratorMetadataDef, gt);

        if ( Utility.FrameworkLogger.isLoggable(Level.FINE) ) {
          this.log(Level.FINE, "getIteratorBinding", "GTI is: {0}", new Object[] { gti });
        }

        return gti;
      } else if ( provider != null ) {
        // the provider is of some other type which is not handled here
        return null;
      }

      return createAdapter(bc, iteratorMetadataDef, new GenericVirtualType());
    } catch (AdfException ex) {
      if ( Utility.FrameworkLogger.isLoggable(Level.FINEST) ) {
        this.log(Level.FINEST, "getIteratorBinding",
                 "Could not find an iterator for this provider.");
      }

      throw ex;
    } catch (Exception e) {
      if ( Utility.FrameworkLogger.isLoggable(Level.FINEST) ) {
        this.log(Level.FINEST, "getIteratorBinding",
                 "Could not find an iterator for this provider.");
      }

      if ( Utility.FrameworkLogger.isLoggable(Level.SEVERE) ) {
        Trace.logSevere(Utility.FrameworkLogger,
                        GenericJavaBeanDataControlAdapter.class,
                        "getIteratorBinding",
                        "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11009",
                        new Object[] {
                          id, master,
                          e.getClass().getName() });
        Trace.log(Utility.FrameworkLogger, Level.FINE,
                  GenericJavaBeanDataControlAdapter.class, "getIteratorBinding",
                  e.getLocalizedMessage());
      }

      throw new AdfException(e, "ERROR");
    }
  }

  /**
   * @return a String representation of the data control name containing this iterator
   */
  public String getName() {
    if ( Utility.FrameworkLogger.isLoggable(Level.FINEST) ) {
      this.log(Level.FINEST, "getName",
               this.getClass().getName() + " named: " + this.name);
    }

    return this.name;
  }

  /**
   * Lets the DC know that all data on it should be released.
   * This base implementation only logs the call.
   */
  public void release() {
    if ( Utility.FrameworkLogger.isLoggable(Level.FINEST) ) {
      this.log(Level.FINEST, "release", "Releasing the data control named {0}",
               new Object[] { this.name });
    }
  }

  /**
   * Returns the default data provider. When the provider is a generated
   * wrapper around the user's bean, the bean instance itself is returned
   * so callers can work with their own JavaBean directly.
   *
   * @return the data provider, unwrapped if it wraps a bean instance
   */
  public Object getDataProvider() {
    Object provider = getWrappedDataProvider();

    // Callers of this method get the user's bean itself; getWrappedDataProvider still returns the
    // wrapper.
    if ( provider instanceof ConcreteJavaBeanObjectBase ) {
      // hand back the wrapped bean instance instead of the generated wrapper
      ConcreteJavaBeanObjectBase cjbo =
        ( ConcreteJavaBeanObjectBase ) provider;
      provider = cjbo.getInstance();
    }
    return provider;
  }

  public Object getWrappedDataProvider() {
    if ( Utility.FrameworkLogger.isLoggable(Level.FINEST) ) {
      this.log(Level.FINEST, "getWrappedDataProvider",
               "Getting the default data provider.");
    }

    return this.getDataProviderManager().getDataProvider(this.getName());
  }

  public Map getMethodResults() {
    return this.methodResults;
  }

  /**
   * Builds the fully qualified provider name of an iterator by walking up
   * its master bindings to the root.
   *
   * @param pd
   * @param iterDef
   * @return
   */
  protected String getFQProviderName(PageDefDefinition pd,
                                     BeanBindingIteratorBaseDefinition iterDef) {
    // Example: a root iterator binding "depts" on data control "DC" gives "DC.depts"; a child
    // binding "emps" under it gives "DC.depts.emps". An RSI name adds "-" and that name after each
    // segment that has one.
    String fqName = null;

    String masterId = iterDef.getMasterBinding();

    if ( masterId != null ) {
      // this is a child that needs to make sure that all its parents are properly
      // added to the fqn
      XmlAnyDefinition master =
          ( XmlAnyDefinition ) pd.getExecutablesDefinition().getAccessorIteratorDefinition(masterId);

      if ( master == null ) {
        master =
            ( XmlAnyDefinition ) pd.getExecutablesDefinition().getMethodIteratorDefinition(masterId);
      }

      if ( master == null ) {
        master = pd.getExecutablesDefinition().getIteratorById(masterId);

        if ( master != null ) {
          // A plain iterator found by id is wrapped so the cast in the recursive call below
          // succeeds.
          master = new BeanBindingIteratorBaseDefinition(master);
        }
      }
      if ( master == null ) {
        // An unresolved master yields an empty name rather than null, so a grandchild of it gets a
        // name that starts with ".".
        return "";
      }

      // recurse up to make sure we get the entire path to the root
      fqName = getFQProviderName( pd,
                                  ( BeanBindingIteratorBaseDefinition ) master ) +
      "." + iterDef.getBinds();
      String rsiName = iterDef.getRSIName();

      if ( Utility.isNotEmpty(rsiName) ) {
        fqName +=RSI_NAME_DELIMINATOR + rsiName;
      }
    } else {
      // we are the root
      fqName = iterDef.getDataControl() + "." + iterDef.getBinds();

      String rsiName = iterDef.getRSIName();

      if ( Utility.isNotEmpty(rsiName) ) {
        fqName +=RSI_NAME_DELIMINATOR + rsiName;
      }
    }

    return fqName;
  }

  /**
   * takes in a providerKey, for example, "DataControl.root.deptIterator" and returns "deptIterator";
   *
   * handles the RSI case, which will have the elementName followed by RSI_NAME_DELIMINATOR and then the RSI classname
   * For example, "DataControl.root.deptIterator-mypackage.MyBeanClass" will return "deptIterator"
   *
   * @param fpProviderkey
   *
   * @return
   */
  public static String computeAccessorName(String fpProviderkey) {
    // No dot before the last "-" (or in the key) means the whole key is the accessor name. The
    // last "-" starts the RSI class name, which may hold dots, and the name is cut there, e.g.
    // "DC.root.depts-p.X" gives "depts". An empty key stays empty, and a null key throws
    // NullPointerException.
    int rsiIndex = fpProviderkey.lastIndexOf(RSI_NAME_DELIMINATOR);
    int lastDotIndex = fpProviderkey.lastIndexOf(".", rsiIndex < 0 ? fpProviderkey.length() : rsiIndex);
    String s = null;

    if ( lastDotIndex < 0 ) {
      s = fpProviderkey;
    } else {
      lastDotIndex++;
      s = fpProviderkey.substring(lastDotIndex);
    }

    String result = s;

    if ( Utility.isNotEmpty(result) ) {
      int firstDelim = result.indexOf( RSI_NAME_DELIMINATOR );
      result = ( firstDelim < 0 ? result : result.substring( 0, firstDelim ));
    }
    return result;
  }

  /**
   * Resolves the data provider of an AccessorIterator through the iterator
   * of its master control binding and registers it with the data provider
   * manager.
   *
   * @param accessorDef the accessor iterator definition
   * @param bc the binding container holding the master binding
   *
   * @return the provider, or null if the master cannot supply one
   */
  protected Object getAccessorDataProvider( AccessorIteratorDefinition accessorDef, BindingContainer bc) {
    if ( Utility.FrameworkLogger.isLoggable(Level.FINEST) ) {
      this.log(Level.FINEST, "getAccessorDataProvider",
               "Getting the base data provider for {0} / {1}",
               new Object[] {
                 accessorDef.getMasterBinding(), accessorDef.getBinds() });
    }

    Object provider = null;

    Object masterIterBinding = bc.get(accessorDef.getMasterBinding());

    if ( masterIterBinding instanceof AmxExecutableBinding ) {
      BasicIterator cbi = ( ( AmxExecutableBinding ) masterIterBinding ).getIterator();

      if ( cbi == null ) {
        // if the iterator is null then we cannot do much
        if ( Utility.FrameworkLogger.isLoggable(Level.SEVERE) ) {
          Trace.logSevere(Utility.FrameworkLogger,
                          GenericJavaBeanDataControlAdapter.class,
                          "getAccessorDataProvider",
                          "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11006");
        }

        return null;
      }

      if ( Utility.FrameworkLogger.isLoggable(Level.FINEST) ) {
        this.log(Level.FINEST, "getAccessorDataProvider",
                 "master iterator is a control binding {0}",
                 new Object[] { cbi });
      }

      // A missing provider is replaced by the placeholder, so something is always registered and
      // the provider is never null past this point.
      provider = cbi.getDataProvider(accessorDef);

      // Having no provider is not an error here; the placeholder stands in for it.
      if ( provider == null ) {
        provider = GenericVirtualType.PLACEHOLDER_INSTANCE;
      }

      if ( Utility.FrameworkLogger.isLoggable(Level.FINEST) ) {
        this.log(Level.FINEST, "getAccessorDataProvider",
                 "used the master's (control binding) to obtain a {0} type provider",
                 new Object[] {
                   ( provider == null ? "NULL"  : provider.getClass().getName() ) });
      }
      // The provider is stored under its fully qualified name and the iterator id is mapped to
      // that name, so later lookups by either key find it.
      String providerKey = getFQProviderName(mdfm.getPageDefDefinitionById(bc.getName()), accessorDef);
      DataProviderManager dpm = this.getDataProviderManager();
      dpm.setDataProviderInstance( providerKey, provider);
      dpm.addIteratorKey(bc.getName(), accessorDef.getId(), providerKey);
    } else if ( Utility.FrameworkLogger.isLoggable(Level.SEVERE) ) {
      Trace.logSevere(Utility.FrameworkLogger,
                      GenericJavaBeanDataControlAdapter.class,
                      "getAccessorDataProvider",
                      "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11006");
    }

    return provider;
  }

  /**
   * A method iterator always gets the placeholder, and its key is flagged as a method iterator
   * result.
   */
  private Object getMethodReturnDataProvider(MethodIteratorDefinition methodIterDef, BindingContainer bc) {
      Object result = GenericVirtualType.PLACEHOLDER_INSTANCE;
      String providerKey = getFQProviderName(mdfm.getPageDefDefinitionById(bc.getName()), methodIterDef);
      DataProviderManager dpm = this.getDataProviderManager();
      dpm.setDataProviderInstance( providerKey, result);
      dpm.addIteratorKey(bc.getName(), methodIterDef.getId(), providerKey);
      dpm.flagAsMethodIteratorResult(providerKey);
      return result;
    }


    public Object getDataProvider(XmlAnyDefinition metadataDef, BindingContainer bc) {
    Object provider = null;
    BeanBindingIteratorBaseDefinition iteratorMetadataDef =
      testIncomingIteratorMetadataDef(metadataDef);

    if ( iteratorMetadataDef == null ) {
      return null;
    }

    if ( iteratorMetadataDef instanceof AccessorIteratorDefinition ) {
      provider = getAccessorDataProvider((AccessorIteratorDefinition)iteratorMetadataDef, bc);
    } else if (iteratorMetadataDef instanceof MethodIteratorDefinition) {
      /*
       * A method iterator has no iterator of its own that could supply data,
       * so a placeholder provider is registered and its key is flagged as a
       * method iterator result.
       */
        provider = getMethodReturnDataProvider((MethodIteratorDefinition)iteratorMetadataDef, bc);
      } else {
      if ( Utility.FrameworkLogger.isLoggable(Level.FINEST) ) {
        this.log(Level.FINEST, "getDataProvider",
                 "Returning the root provider for {0}",
                 new Object[] { this.getClass().getName() });
      }

      // if a provider is already set up for this iterator id
      // then return it, no matter what binding container calls us
      DataProviderManager dpm = this.getDataProviderManager();
      // Lookup order matters: first the (binding container name, iterator id) key, then the fully
      // qualified provider name, and only then a new provider. Each hit or new provider is
      // recorded under the iterator key, so later calls stop at the first lookup.
      provider = dpm.getDataProvider(bc.getName(), iteratorMetadataDef.getId());
      if ( provider != null ) {
        return provider;
      }

      // next look the provider up by its fully qualified name
      String providerKey = getFQProviderName(mdfm.getPageDefDefinitionById(bc.getName()), iteratorMetadataDef);
      provider = dpm.getDataProvider(providerKey);
      if ( provider != null ) {
        dpm.addIteratorKey(bc.getName(), iteratorMetadataDef.getId(), providerKey);
        return provider;
      }

      // without an RSI class the wrapped data provider (or its Binds attribute) is used
      if ( Utility.isEmpty( iteratorMetadataDef.getRSIName() )) {
        provider = getWrappedDataProvider();

        if ( provider instanceof GenericType ) {
          String binds = ( String ) metadataDef.getAttributeValue("Binds");

          if ( !"root".equalsIgnoreCase(binds) ) {
            // we're an accessor, send back the accessor data
            if ( Utility.FrameworkLogger.isLoggable(Level.FINEST) ) {
              this.log(Level.FINEST, "getDataProvider",
                       "Moving to a non-root Binds: {0}", new Object[] { binds });
            }

            provider = ( ( GenericType ) provider ).getAttribute(binds);
          }
        }
      } else {
        provider = createDataProvider(null);
      }
      // The provider is registered whatever the branch above resolved, so the fully qualified key
      // and the iterator key both point at it.
      dpm.setDataProviderInstance(providerKey, provider);
      dpm.addIteratorKey(bc.getName(), iteratorMetadataDef.getId(), providerKey);
    }

    if ( Utility.FrameworkLogger.isLoggable(Level.FINEST) ) {
      this.log(Level.FINEST, "getDataProvider", "{0} is returning provider {1}",
               new Object[] {
                 this.getClass().getName(),
                 ( provider != null ? provider.getClass().getName()  :
                   "NULL" ) });
    }

    return provider;
  }

  public DataProviderManager getDataProviderManager() {
    // A shared instance normally uses the feature-wide data provider manager, but inside an
    // isolated task flow it falls back to the binding context's own manager, like a non-shared
    // instance. A refused access check throws an AdfException rather than returning null.
    if (isSharedInstance() && !_inIsolatedTaskFlow()) {
      if (_checkAccessForSharedDC()) {
        return EmbeddedFeatureContextManager.getInstance().getDataProviderManager();
      } else {
        String msg = Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle",
                                               "ADF-MF-11281",
                                               new Object[] { getName(), EmbeddedFeatureContext.getCurrentFeatureName() });
        if ( Utility.FrameworkLogger.isLoggable(Level.SEVERE) ) {
          Trace.logSevere(Utility.FrameworkLogger, GenericJavaBeanDataControlAdapter.class,
                          "getDataProviderManager", msg);
        }
        throw new AdfException(msg, "ERROR");
      }     
    }
    else {
      return EmbeddedFeatureContext.getInstance().getBindingContext().getDataProviderManager();
    }
  }
    
    private boolean _inIsolatedTaskFlow() {
        // A data control stack depth above one is taken to mean an isolated task flow, so a depth
        // of one or less counts as the top level.
        int depth = EmbeddedFeatureContext.getInstance().getBindingContext().getDataControlStackDepth(); 
        return (depth > 1);
    }

    private boolean _checkAccessForSharedDC() {
        // An unsecured shared instance is open to every feature; a secured one is reachable only
        // while the current feature is secure.
        if (isSecuredSharedInstance()) {
            if (SecurityUtil.isCurrentFeatureSecure()) {
                return true;
            }
            return false;
        }
        return true;
    }

    public boolean invokeOperation(Map bindingContext, OperationBinding action) {
    if ( Utility.FrameworkLogger.isLoggable(Level.FINEST) ) {
      this.log(Level.FINEST, "invokeOperation", "invoke operations");
    }
    return false;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int addProviders(String providerKey, String keyAttribute, Object providers,
                          boolean moreDataAvailable) {
      // Defaults to treating a GenericType as a wrapped response.
      return addProviders(providerKey, keyAttribute, providers, moreDataAvailable, true);
  }

  /**
   * Example: "DC.root.emps" splits into parent key "DC.root" and accessor "emps". A key with no
   * dot makes substring throw StringIndexOutOfBoundsException.
   */
  public int addProviders(String providerKey, String keyAttribute, Object providers,
                            boolean moreDataAvailable, boolean isWrappedResponse) {
    // split the provider key into the parent key and the accessor name
    int lastDotIndex = providerKey.lastIndexOf(".");
    String parentKey = providerKey.substring(0, lastDotIndex);
    lastDotIndex++;
    String accessorName = providerKey.substring(lastDotIndex);
    List childrenToAdd = new ArrayList();

    if ( providers instanceof GenericType ) {
      GenericType providersGT = ( GenericType ) providers;
      
      // A wrapped response holds the rows as repeated values of the accessor attribute; an
      // unwrapped one is itself the single row.
      if (isWrappedResponse) {
        int count = providersGT.getAttributeCount(accessorName);
  
        for (int i = 0; i < count; i++) {
          childrenToAdd.add(providersGT.getAttribute(accessorName, i));
        }
      } else {
          childrenToAdd.add( providersGT );
      }
    } else if ( providers != null && providers.getClass().isArray() ) {
      // handle the array
      for (int i = 0; i < ( ( Object [] ) providers ).length; ++i) {
        childrenToAdd.add(( ( Object [] ) providers )[i]);
      }
    } else if ( providers instanceof List ) {
      // The caller's list is passed on as is, not copied.
      childrenToAdd = ( List ) providers;
    } else {
        // Null or any other type returns -1 without touching the data provider manager.
        return -1;
    }

      return this.getDataProviderManager().addProviders(parentKey, accessorName, keyAttribute, childrenToAdd,
                                          moreDataAvailable);
  }

  public void populateHints(Hints hintsMap, AttributeDefinition ad) {
    return;
  }


    /**
     * Looks up the data control definition configured for the bean class
     * and loads it if it is supported.
     *
     * @param bcn - the class name of the bean to load
     */
  protected void loadDataControl(String bcn) {

    if ( Utility.FrameworkLogger.isLoggable(Level.FINE) ) {
      this.log(Level.FINE, "loadDataControl", "Looking for {0}",
               new Object[] { bcn });
    }

    DataControlConfigsDefinition dcs = mdfm.getDataControlConfig();

    // A missing configuration is fatal. A missing or unsupported definition below is only logged,
    // and then nothing is loaded.
    if ( null == dcs ) {
      throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11105",
                             new Object[] { bcn });
    }

    XmlBasedDataControlDefinition dc =
      dcs.getXmlBasedDataControlByBeanClass(bcn);

    if ( null != dc ) {
      // Subclasses may narrow isSupported; the default accepts any non-null definition.
      if ( this.isSupported(dc) ) {
        if ( Utility.FrameworkLogger.isLoggable(Level.FINER) ) {
          this.log(Level.FINER, "loadDataControl",
                   "{0} is a supported data control definition.",
                   new Object[] { bcn });
        }

        this.loadDataControlDefinition( dc );
      } else if ( Utility.FrameworkLogger.isLoggable(Level.SEVERE) ) {

        Trace.logSevere(Utility.FrameworkLogger,
                        GenericJavaBeanDataControlAdapter.class,
                        "loadDataControl",
                        "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11011",
                        new Object[] {
                          bcn });
      }
    } else if ( Utility.FrameworkLogger.isLoggable(Level.SEVERE) ) {
      Trace.logSevere(Utility.FrameworkLogger,
                      GenericJavaBeanDataControlAdapter.class, "loadDataControl",
                      "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11010",
                      new Object[] {
                        bcn });
    }
  }


    protected void log(Level level, String method, String msg) {
        log(level, method, msg, null);
    }

    protected void log(Level level, String method, String msg, Object[] params) {
        Trace.log(Utility.FrameworkLogger, level, this.getClass(), method, msg, params);
    }

    protected void log(Level level, String method, String bundleName, String key,
                       Object[] params) {
        Trace.log(Utility.FrameworkLogger, level, this.getClass(), method, bundleName, key, params);
    }

    public void setCurrentRowForIterator(String iteratorId, int rowIndex) {
        currentRowIndexByIteratorId.put(iteratorId, Integer.valueOf(rowIndex));
    }

    public int getCurrentRowForIterator(String iteratorId) {
        Integer key = (Integer) currentRowIndexByIteratorId.get(iteratorId);
        // -1 means no current row has been recorded for this iterator.
        return key == null ? -1 : key.intValue();
    }

      /**
       * The keys are stored before listeners run, so a listener that reads them back gets the new
       * value. Listeners are called synchronously in the order they were added.
       */
      public void setSelectedRowKeyForIterator(String iteratorId, Object[] keys) {
          currentRowKeyByIteratorId.put(iteratorId, keys);
          List<SelectedRowKeysSelectionListener> listeners =
              _selectionListeners.get(iteratorId);
          if (listeners != null) {
              SelectedRowKeysChangeEvent event =
                  new SelectedRowKeysChangeEvent(iteratorId, keys);
              for (SelectedRowKeysSelectionListener listener : listeners) {
                  listener.selectionChange(event);
              }
          }
      }

    public Object[] getSelectedRowKeyForIterator(String iteratorId) {
        // Null when no selection has been stored for this iterator id.
        Object[] keys = currentRowKeyByIteratorId.get(iteratorId);
        return keys;
    }

    public boolean isSharedInstance() {
        return isSharedInstance;
    }

    public void setSharedInstance(boolean isShared) {
        isSharedInstance = isShared;
    }

    public void setSecuredSharedInstance(boolean isSecured) {
        this.isSecuredSharedInstance = isSecured;
    }

    public boolean isSecuredSharedInstance() {
        return isSecuredSharedInstance;
    }

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice.
     */
    public void addSelectionListener(String iteratorId, SelectedRowKeysSelectionListener listener) {
        List<SelectedRowKeysSelectionListener> listeners = _selectionListeners.get(iteratorId);
        if (listeners == null) {
            listeners = new ArrayList<SelectedRowKeysSelectionListener>();
            _selectionListeners.put(iteratorId, listeners);
        }
        listeners.add(listener);
    }

    public void removeSelectionListener(String iteratorId, SelectedRowKeysSelectionListener listener) {
        List<SelectedRowKeysSelectionListener> listeners = _selectionListeners.get(iteratorId);
        if (listeners != null) {
            // List.remove drops only the first occurrence, and an emptied list stays in the map.
            listeners.remove(listener);
        }
    }
}
