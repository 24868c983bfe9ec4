package oracle.adfmf.bindings.dbf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.el.PropertyNotFoundException;

import oracle.adfmf.bindings.BindingContainer;
import oracle.adfmf.bindings.ControlBinding;
import oracle.adfmf.bindings.OperationBinding;
import oracle.adfmf.framework.Scope;
import oracle.adfmf.framework.api.JSONSerializable;
import oracle.adfmf.json.JSONObject;
import oracle.adfmf.metadata.TreeBindingDefinition;
import oracle.adfmf.metadata.page.BeanBindingIteratorBaseDefinition;
import oracle.adfmf.metadata.page.BindingsDefinition;
import oracle.adfmf.metadata.page.ExecutableDefinition;
import oracle.adfmf.metadata.page.ExecutablesDefinition;
import oracle.adfmf.metadata.page.PageDefDefinition;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

/**
 * A "bindings" scope for one pageDef. Entries are created on first lookup and cached in the map
 * itself.
 */
public class AmxBindingContainer extends Scope implements BindingContainer {

  /**
   * Creates a binding container for the given pageDef.
   * @param pageDef The pageDef corresponding to the binding container (owning)
   * @param bindingContext The parent binding context of the binding container.
   * @return A binding container.
   */
  public static AmxBindingContainer getBindingContainer(PageDefDefinition pageDef,
                                                        AmxBindingContext bindingContext) {
    //create a binding container using the default implementation AmxBindingContainer
    AmxBindingContainer bc =
      new AmxBindingContainer(pageDef, bindingContext);


    return bc;
  }

  /**
   * Constructor
   */

  public AmxBindingContainer(PageDefDefinition pageDef,
                             AmxBindingContext bindingContext) {
    super(BINDINGCONTAINER_SCOPE_NAME);
    this._metadata = pageDef;
    this._parentBindingContext = bindingContext;
  }

  public void release() {
    // Values are copied and the map cleared before releasing, so releasing does not run while the
    // map is being iterated. Only control bindings are released.
    List<? extends Object>values = new ArrayList<Object>(values());
    this.clear();
    for (Object element: values) {
      if (element instanceof AmxControlBinding) {
        ((AmxControlBinding)element).release();
      }
    }
  }

  //ADF BCL Methods

  /**
   * BCL - Synchronize the binding container with the data control.
   */
  public void refresh() {
    // These BCL methods are not supported by this container; each always throws
    // UnsupportedOperationException.
    throw new UnsupportedOperationException();
  }

  /**
   * BCL - Retrieve a ControlBinding by name.
   * @param name name of the control binding.
   * @return ControlBinding with the specified name.
   */
  public ControlBinding getControlBinding(String name) {
    throw new UnsupportedOperationException();
  }

  /**
   * BCL - Retrieve an OperationBinding by name.
   * @param name name of the operation binding.
   * @return OperationBinding with the specified name.
   */
  public OperationBinding getOperationBinding(String name) {
    throw new UnsupportedOperationException();
  }

  /**
   * BCL - Get a Map of ControlBindings.
   * @return a Map of ControlBindings.
   */
  public Map getControlBindings() {
    throw new UnsupportedOperationException();
  }

  /**
   * BCL - Initialize the binding container following an ASYNC refresh.
   * @param container reference to the binding container.
   */
  public void containerInitialized(BindingContainer container) {
    throw new UnsupportedOperationException();
  }

  /**
   * BCL - Retrieve the list of binding errors.
   * @return list of binding errors.
   */
  public List getErrors() {
    throw new UnsupportedOperationException();
  }

  /**
   * BCL - Get the ResourceBundle used by BindingContent elements.
   * @return currently active resource bundle for the container.
   */
  public ResourceBundle getCurrentResourceBundle() {
    throw new UnsupportedOperationException();
  }

  /**
   * BCL - Set the ResourceBundle used by the BindingContainer.
   * @param id A String reference to the resource bundle.
   * @param locale A Locale reference for the resource bundle.
   */
  public void setCurrentResourceBundle(String id, Locale locale) {
    throw new UnsupportedOperationException();
  }


  //BindingContainer internals

  /**
   * Allows for checking if the container supports usage of variables before
   * doing a getById to ensure that the form is good.
   *
   * @return True if the container has an iterator for the variables, otherwise False.
   */
  boolean hasVariableIterator() {
    // This also caches the lookup result, null included, as a side effect of getVariableIterator.
    boolean result = getVariableIterator() != null;
    return result;
  }

  /**
   * Looks up the variable iterator. Additionally, all results are cached by the container
   * to make for faster lookups in the future.
   *
   * @return The variable iterator if there is one, otherwise null.
   */
  private AmxVariableIteratorBinding getVariableIterator() {

    // A null result is cached too, so a page without variables is searched only once.
    if (containsKey(VARIABLE_ITERATOR_NAME)) {
      return (AmxVariableIteratorBinding)super.get(VARIABLE_ITERATOR_NAME);
    }

    //if no hit - get a direct child reference of the underlying ExecutablesDefinition
    AmxVariableIteratorBinding var =
      (AmxVariableIteratorBinding)getExecutableById(VARIABLE_ITERATOR_NAME);

    //cache the result in the control bindings Map
    super.put(VARIABLE_ITERATOR_NAME, var, false);

    return var;
  }


  /**
   * Looks up any binding elements (ControlBinding or ExecutableBinding
   * objects) or variables directly by id.
   *
   * @param id The id that needs resolving.
   * @return The resulting object.
   */
  private Object getById(String id) {

    // The search order is control bindings, then executables, then variables. An id found in more
    // than one place resolves to the first.
    boolean throwIfNull = true;

    Object value = getControlBindingById(id);

    if (value == null) {

      //if no hit - get a direct child reference of the underlying ExecutablesDefinition
      value = getExecutableById(id);

      if (value == null) {

        AmxVariableIteratorBinding var = getVariableIterator();

        if (var != null) {

          value = getVariableById(var, id);

          //a variable that exists but has a null value is not an error
          if (value == null && var.variableExists(id)) {
            throwIfNull = false;
          }
        }
      }
    }


    //If the value is still null, then we have a missing key and report it.
    if (value == null && throwIfNull) {
      String msg =
        Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11081",
                                  new Object[] { _parentBindingContext.getFeatureContext().getId(),
                                                 getName(), id });

      if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
        Trace.logSevere(Utility.FrameworkLogger,
                        AmxBindingContainer.class, "getById", msg);
      }
      throw new PropertyNotFoundException(msg);
    }

    return value;
  }

  private Object getBindingElementById(String id, XmlAnyDefinition root) {
    //attempt to lookup child
    Object[] bindingElementNames = AmxBindingFactory.getBindingElementNames();
    // Element names are tried in the factory's order. Each match creates a new binding instance,
    // and caching is left to get().
    for (int i = 0; i < bindingElementNames.length; i++) {

      String elementName = (String)bindingElementNames[i];

      XmlAnyDefinition bindingDef =
        root.getChildDefinition(elementName, "id", id);
      if (bindingDef != null) {
        return AmxBindingFactory.createBinding(bindingDef, this);
      }
    }
    return null;
  }

  /**
   * getControlBindingById
   * name of the control binding element in pageDef
   * @param id element identifier
   * @return Object corresponding to the child of the parent binding container "id" parameter
   */
  private Object getControlBindingById(String id) {
    return getBindingElementById(id, _metadata.getBindingsDefinition());
  }

  /**
   * getExecutableById
   * name of the executable element in pageDef
   * @param id executable identifier
   * @return child of the parent binding container "id" parameter
   */
  private Object getExecutableById(String id) {
    return getBindingElementById(id, _metadata.getExecutablesDefinition());
  }


  /**
   * getVariableById
   * name of the variable element in pageDef
   * @param id variable identifier
   * @return child of the parent variable iterator "id" parameter
   */
  private Object getVariableById(AmxVariableIteratorBinding var, String id) {
    if (var != null) {
      // The value is read as an attribute of the variable iterator's current row.
      return var.getIterator().getAttributeValue(id);
    } else {
      return null;
    }
  }


  /**
   * Returns the name of the container.
   *
   * @return The name of the container.
   */
  public String getName() {
    return _metadata.getId();
  }


  /**
   * Returns the Binding context associated with this container.
   *
   * @return The parent BindingContext associated with this container.
   */
  public AmxBindingContext getBindingContext() {
    return _parentBindingContext;
  }


  /**
   * Works like HashMap's get, but it will look up any binding elements (ControlBinding or ExecutableBinding
   * objects) directly if necessary.
   *
   * @param key The key that needs resolving.
   * @return The resulting object.
   */
  public Object get(Object key) {
    // Lookups for keys not present are cached with the false flag. A null value for a variable is
    // cached too, so it is not searched again.
    if (this.containsKey(key)) {
      return super.get(key);
    } else {
      // A null key fails here on toString.
      Object newValue = getById(key.toString());
      super.put(key, newValue, false);
      return newValue;
    }
  }

  /**
   * Works like HashMap's put, but it will process Evalable objects by evaluating them up front.
   *
   * @param key The key used to identify the object.
   * @param value The value that was sent in.  Note that this may get processed before getting inserted into the
   *  backing Map.
   * @return The value to be inserted into the backing Map.
   */
  public Object put(Object key, Object value) {


    // Bindings go in with the false flag, the same flag used when bindings are cached on lookup.
    if (value instanceof AmxControlBinding) {
      return super.put(key, value, false);
    }
    //this is an Amx Variable and need to persist it's evaluated value
    else if (value instanceof AmxVariable) {

      //check for existence and add instance in order to persist it
      if (!super.containsKey(key)) {
        super.put(key, value, false);
      }

      //update the evaluated value of the volatile Amx Variable
      Object evaluatedValue = ((AmxVariable)value).getValue();
      super.put(key, evaluatedValue, true);
      return super.put(key, value, false);

    }
    //anything that gets put into the Scope is automatically saved off in the backing persistent state container
    else {
      return super.put(key, value, true);
    }
  }

  public boolean isMissingKeyResolvable() {
    return false;
  }


  /**
   * Refreshes the executables elements.
   *
   * Note that executables are Amx Binding elements declared prior to an optional list of ControlBinding elements under
   * the PageDef <bindings> element.  The ordering of the iterators does not matter and can be specified in any arbitrary order.
   *
   * @param refreshPhase The method refresh phase.
   */
  public void processExecutables(int refreshPhase) {

    //Prevent recursive calls back to processExecutables()
    if (processingExecutables) {
      return;
    }
    try {
      processingExecutables = true;
      //get the list of executables for the PageDef
      List executableDefs =
        _metadata.getExecutablesDefinition().getChildren();

      Iterator i = executableDefs.iterator();

      while (i.hasNext()) {

        //instantiate and object definition from the metadata
        ExecutableDefinition executableDef =
          new ExecutableDefinition((XmlAnyDefinition)i.next());

        //does the execute need to get refreshed within the current phase?
        if (!executableDef.needsRefresh(refreshPhase)) {
          continue;
        }

        // The binding cached by get() is refreshed, so the live iterator sees the refresh.
        AmxExecutableBinding executable =
          (AmxExecutableBinding)get(executableDef.getId());

        //validate the result (just in case) and refresh the object
        if (executable != null) {
          executable.refresh();
        }

      }
    } finally {
      processingExecutables = false;
    }

  }

  /**
   * Returns a List of the attributeValue and list binding ids.
   *
   * @return The list with all the binding ids.
   */
  public List getAttrBindingIds() {
    // Attribute value ids come first, then list ids. Duplicates are not removed.
    BindingsDefinition bindingsDef = _metadata.getBindingsDefinition();
    List attrDefs = bindingsDef.getAttributeValuesDefinitions();
    List<Object> attrIds = new ArrayList<Object>();

    Iterator i = attrDefs.iterator();

    while (i.hasNext()) {

      XmlAnyDefinition attrDef = (XmlAnyDefinition)i.next();

      attrIds.add(attrDef.getAttributeValue("id"));

    }

    attrDefs = bindingsDef.getListDefinitions();

    i = attrDefs.iterator();

    while (i.hasNext()) {

      XmlAnyDefinition attrDef = (XmlAnyDefinition)i.next();

      attrIds.add(attrDef.getAttributeValue("id"));

    }

    return attrIds;
  }

  /**
   * TreeBindingDefinitionJSONHelper Utility class used for serializing select data out as JSONSerializable Object.
   */
  public class TreeBindingDefinitionJSONHelper implements JSONSerializable {

    public TreeBindingDefinitionJSONHelper() {
      super();
    }

    /**
     * Returns a JSONObject representing this Object.
     *
     * @return The JSON representation of this Object.
     */
    public Object toJSON() throws Exception {
      // iterBinding must be set before this is called, since it is dereferenced here.
      JSONObject json = new JSONObject();

      json.put(ID_KEY, id);
      json.put(ITER_BINDING_KEY,
               iterBinding.toJSON());
      json.put(NODE_DEF_KEY, nodeDef);
      return json;
    }

    /**
     * setId
     *
     * @param id
     */
    public void setId(String id) {
      this.id = id;
    }

    /**
     * getId
     *
     * @return String
     */
    public String getId() {
      return id;
    }

    /**
     * setIterBinding
     *
     * @param iterBinding
     */
    public void setIterBinding(BeanBindingIteratorBaseDefinition iterBinding) {
      this.iterBinding = iterBinding;
    }

    /**
     * getIterBinding
     *
     * @return BeanBindingIteratorBaseDefinition
     */
    public BeanBindingIteratorBaseDefinition getIterBinding() {
      return iterBinding;
    }

    /**
     * setNodeDef
     *
     * @param nodeDef
     */
    public void setNodeDef(Map nodeDef) {
      this.nodeDef = nodeDef;
    }

    /**
     * getNodeDef
     *
     * @return Map
     */
    public Map getNodeDef() {
      return nodeDef;
    }

    public final static String ID_KEY = "id";
    public final static String ITER_BINDING_KEY = "IterBinding";
    public final static String NODE_DEF_KEY = "nodeDef";
    protected String id;
    protected BeanBindingIteratorBaseDefinition iterBinding;
    protected Map nodeDef;
  }

  /**
   * Returns a Map of the tree binding ids to their corresponding
   * tree node definition
   * @param bcScope indicates the binding's scope
   * @return <id,TreeBindingHelper> map.
   */
  public Map getTreeDefinitions(String bcScope) {

    BindingsDefinition bindingsDef = _metadata.getBindingsDefinition();
    List treeNodes = bindingsDef.getTreeDefinitions();
    ExecutablesDefinition executables = _metadata.getExecutablesDefinition();
    Map<String, TreeBindingDefinitionJSONHelper> bindingsDefs =
      new HashMap<String, TreeBindingDefinitionJSONHelper>();

    Iterator i = treeNodes.iterator();

    while (i.hasNext()) {
      TreeBindingDefinition treeDef =
        new TreeBindingDefinition((XmlAnyDefinition)i.next());

      TreeBindingDefinitionJSONHelper def =
        new TreeBindingDefinitionJSONHelper();

      //set the id
      String id = treeDef.getId();
      def.setId(id);

      //first check to see if this is an accessor iterator, otherwise look up a method iterator
      XmlAnyDefinition iteratorDef =
        executables.getAccessorIteratorDefinition(treeDef.getIterBinding());
      if (iteratorDef == null) {
        iteratorDef =
            executables.getMethodIteratorDefinition(treeDef.getIterBinding());
      }
      BeanBindingIteratorBaseDefinition iterBinding =
        new BeanBindingIteratorBaseDefinition(iteratorDef);

      def.setIterBinding(iterBinding);

      //create a definition for the first nodeDef only
      XmlAnyDefinition nodeDef =
        (XmlAnyDefinition)treeDef.getNodeDefinitionDefinitions().get(0);

      // The result has the form {"DefName": ..., "Name": ..., "AttrNames": [...]}, with attribute
      // names looked up by the node's Name.
      Map<String, Object> nodeDefMap = new HashMap<String, Object>();
      nodeDefMap.put("DefName", nodeDef.getAttributeValue("DefName"));
      nodeDefMap.put("Name", nodeDef.getAttributeValue("Name"));

      List items =
          treeDef.getNodeDefinitionAttrNames((String)nodeDef.getAttributeValue("Name"));
      nodeDefMap.put("AttrNames", items);

      def.setNodeDef(nodeDefMap);
      // Trees are keyed by id, so a later tree with the same id replaces an earlier one.
      bindingsDefs.put(id, def);
    }

    return bindingsDefs;
  }

   /**
    * Returns a handle to this binding containers PageDefDefinition
    * @return PageDefDefinition
    */
   public PageDefDefinition getPageDefDefinition() {
     return _metadata;
   }
  //Constants
  public static final String BINDINGCONTAINER_SCOPE_NAME = "bindings";
  public static final String VARIABLE_ITERATOR_NAME = "variables";

  private static final long serialVersionUID = 2L;

  private boolean processingExecutables = false;


  //The Pagedef containing the binding definitions for the specified container
  private transient PageDefDefinition _metadata;

  //the parent binding context
  private transient AmxBindingContext _parentBindingContext;


}
