package oracle.adfmf.bindings.dbf;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import oracle.adfmf.amx.event.ActionEvent;
import oracle.adfmf.bindings.DataControl;
import oracle.adfmf.bindings.TransactionalDataControl;
import oracle.adfmf.bindings.iterator.BasicIterator;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.event.DataChangeFilter;
import oracle.adfmf.framework.event.DataChangeFilterable;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.model.MafElContext;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.PropertyChangeSupport;
import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.adfmf.metadata.page.ActionDefinition;
import oracle.adfmf.metadata.page.ExecutablesDefinition;
import oracle.adfmf.metadata.page.NamedDataDefinition;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

/**
 * Binds a pageDef action to a reflective method call on an iterator, a data control, or every
 * matching transactional data control.
 */
public class AmxActionBinding extends AmxControlBinding {
  /**
   * Creates a new AmxActionBinding object.
   * @param metadata
   * @param container
   */
  public AmxActionBinding(XmlAnyDefinition metadata,
                          AmxBindingContainer container) {
    super(container);
    _metadata = new ActionDefinition(metadata);
    StringBuilder builder = new StringBuilder(AmxActionBinding.class.getName());
    // The name is the class name, "_" and the action id. For id "Next" it is
    // "oracle.adfmf.bindings.dbf.AmxActionBinding_Next". It is the key that stops a second
    // iterator change filter being added.
    _name = builder.append("_").append(_metadata.getId()).toString();
  }

  /**
   *
   * @return binding name
   */
  public String getName() {
    return _name;
  }


  /**
   * add listener
   * @param listener
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    _propertyChangeSupport.addPropertyChangeListener(listener);

  }

  /**
   * remove listener
   * @param listener
   */
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    _propertyChangeSupport.removePropertyChangeListener(listener);

  }

  /**
   *
   * @return param types (just the declared class type not the type by instance)
   */
  private List getParamTypes() {

    // Types are built once from the cached parameter objects and kept for the life of the binding.
    // Their order matches getParamObjects, which getMethod depends on.
    if (_paramTypes == null) {

      _paramTypes = new ArrayList();

      //get param objects - hit the cache if available. may refresh it if not available
      List paramObjects = getParamObjects();
      Iterator paramsIter = paramObjects.iterator();

      //iterate through each AmxVariable param object and add the raw data type to the list
      while (paramsIter.hasNext()) {
        AmxVariable param = (AmxVariable)paramsIter.next();
        _paramTypes.add(param.getType());
      }
    }

    return _paramTypes;
  }

  /**
   * Returns the parameter objects list.
   *
   * If the list has already been cached the cached list is returned, otherwise
   * a parameter objects list will be created and returned.
   *
   * @return The list of parameter objects to be used by this binding.
   */
  private List<AmxVariable> getParamObjects() {

    // The parameter definitions are read once. Only their values are evaluated again, on each
    // execute call.
    if (_paramObjects == null) {

      _paramObjects = new ArrayList<AmxVariable>();

      //iterate through the metadata named data definitions, using them to build AmxVariable param objects which get added to the
      //cached list of param objects. These objects will need to be evaluated before the method is invoked to set the Object[] of values
      //to be sent as the args.
      Iterator enumNamedData = _metadata.getNamedDataDefinitions().iterator();

      while (enumNamedData.hasNext()) {

        NamedDataDefinition namedData =
          new NamedDataDefinition((XmlAnyDefinition)enumNamedData.next());

        AmxVariable param =
          new AmxVariable(namedData.getNDName(), namedData.getNDType(),
                          namedData.getNDValue());

        _paramObjects.add(param);
      }
    }

    return _paramObjects;
  }


  /**
   * evaluate parameters before passing them to the invoker *
   * @param paramObjects
   * @return List of evaluated parameter values
   */
  private List<?> evalParams(List<?extends AmxVariable> paramObjects) {
    List<Object> evaluatedParams = new ArrayList<Object>();

    // Values come back in the same order as paramObjects, so they line up with the types passed to
    // getMethod.
    for (AmxVariable param: paramObjects) {
      Object value = param.getValue();
      if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
        log(Level.FINE, "evalParams",
            "Evaluated parameter to pass to invoker - value: &#39;&#39;{0}&#39;&#39;",
            new Object[] {value != null ? value : "null"});
      }

      evaluatedParams.add(value);
    }

    return evaluatedParams;
  }

  /**
   * Returns whether the action is enabled. For next/previous actions this
   * depends on the position of the bound iterator.
   *
   * @return true if the action is enabled, false otherwise.
   */
  public boolean getEnabled() {

    boolean result = true;
    BasicIterator iterator = _getIterator();
    // Without an iterator, or for any action other than next/previous, the action reports enabled.
    if (iterator != null) {

      String action = _metadata.getAction();
      if (Utility.isNotEmpty(action)) {

        if (action.equals(ACTION_NEXT)) {
          result = iterator.hasNext();
          // A filter is registered on the first evaluation so that later provider changes can push
          // a new "enabled" value.
          _addIteratorChangeFilter(iterator, result);
        } else if (action.equals(ACTION_PREVIOUS)) {
          result = iterator.hasPrevious();
          _addIteratorChangeFilter(iterator, result);
        }
      }
    }
    return result;
  }

  /**
   * Executes the action and returns its result.
   *
   * @return value returned by the execute method.
   */
  public Object getExecute() {
    return execute();
  }

  /**
   * execute method bound to a commandButton actionExpression.
   *
   * @param evt ActionEvent passed in by UI/JavaScript.
   */
  public void execute(ActionEvent evt) {
    execute();
  }

  /**
   * Executes the action; the result is discarded.
   *
   * @param evt ActionEvent passed in by UI/JavaScript.
   */
  public void getExecute(ActionEvent evt) {
    execute();
  }

  /**
   * Invokes the method bound to this action on the iterator or data control(s).
   *
   * @return value returned by the invoked method.
   */
  public Object execute() {

    // disable AttributeValue caching by default so that the actionBinding
    // expression is always evaluated
    MafElContext context =
      EmbeddedFeatureContextManager.getInstance().getMafELContext();
    context.registerCurrentExpressionAsVolatile();

    Class<?> targetClass = null;
    Object[] targetInst = null;

    //Get the iterator (if applicable)
    BasicIterator bi = _getIterator();

    // An iterator takes precedence over any data control named on the action.
    if (bi != null) {
      //get actual instance from the iterator
      targetInst = new Object[] { bi };
      // The method is looked up on the iterator's runtime class, so it may be one that
      // BasicIterator does not declare.
      targetClass = bi.getClass();
    } else {
      //If an iterator is not available get or infer the DataControl instance we will be invoking
      String dataControlId = _metadata.getDataControl();

      //The action can explicitly name a DataControl
      boolean isValidDataControl = Utility.isNotEmpty(dataControlId);

      //We will check if the action is related to Transactional APIs
      String action = _metadata.getAction();
      boolean isTransactional;

      // Only commitTransaction and rollbackTransaction take the transactional path.
      if (Utility.isNotEmpty(action)) {
        isTransactional =
            action.equals(ACTION_COMMIT) || action.equals(ACTION_ROLLBACK);
      } else {
        isTransactional = false;
      }

      //Operations are performed on the instances retrieved from the binding container
      if (!isTransactional && isValidDataControl) {
        targetInst = new Object[] { getContainer().getBindingContext().getDataControlById(dataControlId) };
        // Lookup is against the DataControl type, so only methods declared on DataControl can be
        // invoked this way.
        targetClass = DataControl.class;
      }
      //Transactional actions are invoked on the named or inferred transactional data controls
      else if (isTransactional) {
        AmxBindingContainer bindingContainer = getContainer();
        AmxBindingContext bindingContext =
            bindingContainer.getBindingContext();
        List<Object> targetInstList = new ArrayList<Object>();

        //check to see if the action explicitly names a data control
        if (isValidDataControl) {
          Object dcObj = bindingContext.getDataControlById(dataControlId);

          // A named data control that is not transactional leaves the list empty, and nothing is
          // invoked.
          if (dcObj instanceof TransactionalDataControl) {
            targetInstList.add(dcObj);
          }
        } else {
          //now try to infer the data control
          ExecutablesDefinition ed =
            bindingContainer.getPageDefDefinition().getExecutablesDefinition();

          //iterator objects
          List iterators = ed.getChildDefinitions("iterator");

          Iterator it = iterators.iterator();

          while (it.hasNext()) {

            XmlAnyDefinition any = (XmlAnyDefinition)it.next();
            String dcId = (String)any.getAttributeValue("DataControl");
            Object dcObj = bindingContext.getDataControlById(dcId);
            // The contains check makes a data control shared by several iterators get committed or
            // rolled back only once.
            if (dcObj instanceof TransactionalDataControl &&
                !targetInstList.contains(dcObj)) {
              targetInstList.add(dcObj);
            }
          }
        }

        // If no target was found, targetClass stays null, no method is invoked and execute returns
        // null.
        if (!targetInstList.isEmpty()) {
          targetInst = targetInstList.toArray();
          targetClass = TransactionalDataControl.class;
        }
      }
    }


    //Get any parameters and build the strongly typed array for the method lookup
    Class[] paramTypes = null;
    Object[] params = null;
    Object result = null;

    //Get the list of parameters as AmxVariable objects
    //This list may have already been built and cached.
    List<AmxVariable> paramObjects = getParamObjects();

    //if params, get a processed list of parameter instances
    if (paramObjects.size() > 0) {

      //get array of param types.
      paramTypes = new Class[paramObjects.size()];
      // The types are copied into a Class[] because getMethod needs the exact declared types, not
      // those of the evaluated values.
      System.arraycopy(getParamTypes().toArray(), 0, paramTypes, 0,
                       paramObjects.size());

      //get array of param instances
      params = evalParams(paramObjects).toArray();
    }
    //if no params - initialize to empty arrays of length 0 because getMethod() won't like null values.
    else {
      paramTypes = new Class[0];
      params = new Object[0];
    }


    if (targetClass != null) {
      try {
        //Check for the action to map to a different method name
        String actionName = _metadata.getAction();
        String methodName = mapActionToMethodName(actionName);

        //Retrieve the method to be invoked
        Method action = targetClass.getMethod(methodName, paramTypes);

        //invoke method bound to action using the list of target instances to call it on
        int n = targetInst.length;
        // With several transactional targets, each one is invoked in turn and the last
        // invocation's return value is the result.
        for (int i = 0; i < n; i++) {
          result =
              action.invoke(targetInst[i], params); //update result(s) if needed
        }

      } catch (AdfException ex) {
        // An AdfException raised in the try is rethrown unchanged, so the Throwable catch below
        // never wraps it.
        throw ex;
      } catch (InvocationTargetException ite) {
        // The exception thrown by the invoked method is unwrapped so callers see it rather than
        // the reflection wrapper.
        Throwable target = ite.getTargetException();
        if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
          Trace.logSevere(Utility.FrameworkLogger, getClass(), "execute",
                          "oracle.adfmf.resource.SharedErrorBundle",
                          "ADF-MF-10009", new Object[] {
                          ite.getClass().getName(),
                          target.getClass().getName() });
        }
        // throw the target exception for more direct feedback
        if (target instanceof AdfException) {
          throw (AdfException)target;
        } else {
          throw new AdfException((target instanceof Exception) ? target :
                                 target, "ERROR");
        }
      } catch (Throwable t) {
        if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
          Trace.logSevere(Utility.FrameworkLogger, AmxActionBinding.class,
                          "execute",
                          "oracle.adfmf.resource.CDCErrorBundle",
                          "ADF-MF-11078", new Object[] { t.getClass().getName() });
          Trace.log(Utility.FrameworkLogger, Level.FINE,
                    AmxActionBinding.class, "execute",
                    "Original Exception message: {0}", new Object[] {
                    t.getLocalizedMessage() });
        }
        throw new AdfException((t instanceof Exception) ? t : t, "ERROR");
      }
    }
    return result;
  }

  /**
   * "iteratorExecute" becomes "refresh". Every other action name, including null or empty, is used
   * unchanged as the method name.
   */
  private String mapActionToMethodName(String actionName) {
    String methodName = actionName;
    if (Utility.isNotEmpty(actionName)) {
      switch (actionName) {
        //iteratorExecute maps to refresh()
        case ACTION_ITERATOR_EXECUTE:
          methodName = METHOD_ITERATOR_EXECUTE;
          break;
        default:
          break;
      }
    }
    return methodName;
  }

  /**
   * _getIterator
   *
   * @return BasicIterator
   */
  private BasicIterator _getIterator() {

    BasicIterator result = null;
    String iteratorId = _metadata.getIterBinding();

    // Without an iterator id the action has no iterator and execute falls back to data controls.
    if (iteratorId != null) {
      //find the iterator
      AmxExecutableBinding iterBinding = getExecutable(iteratorId);
      result = iterBinding.getIterator();
    }

    return result;
  }

  /**
   * _addIteratorChangeFilter
   *
   * @param iter
   * @param initValue
   */
  private void _addIteratorChangeFilter(BasicIterator iter, boolean initValue) {

    if (iter instanceof DataChangeFilterable) {
      DataChangeFilterable filterableIterator = (DataChangeFilterable)iter;
      // The filter is keyed by this binding's name, so each iterator gets at most one filter per
      // action binding.
      if (!filterableIterator.hasDataChangeEventFilter(getName())) {
        IteratorChangeFilter filter =
          new IteratorChangeFilter(this, iter, initValue);
        filterableIterator.addDataChangeEventFilter(getName(), filter);
      }
    }
  }

  private List<AmxVariable> _paramObjects = null;
  private List<Class> _paramTypes = null;
  private final ActionDefinition _metadata;
  private String _name = null;
  private PropertyChangeSupport _propertyChangeSupport =
    new PropertyChangeSupport(this);

  private static final String ACTION_COMMIT = "commitTransaction";
  private static final String ACTION_ROLLBACK = "rollbackTransaction";
  private static final String ACTION_PREVIOUS = "previous";
  private static final String ACTION_NEXT = "next";
  private static final String ACTION_ITERATOR_EXECUTE="iteratorExecute";
  private static final String METHOD_ITERATOR_EXECUTE="refresh";

  /**
   * IteratorChangeFilter Utility class for handling iterator changes.
   */
  private static final class IteratorChangeFilter
    implements DataChangeFilter {

    IteratorChangeFilter(AmxActionBinding binding, BasicIterator iter,
                         boolean value) {
      _previousValue = value;
      _actionBinding = binding;
      _iterator = iter;
      StringBuilder builder = new StringBuilder("bindings");
      builder.append(".").append(_actionBinding._metadata.getId()).append(".enabled");
      // The id is "bindings.<id>.enabled", for example "bindings.Next.enabled", and names the
      // event returned to the iterator.
      _bindingId = builder.toString();
    }

    public Object filterEvent(PropertyChangeEvent event) {
      // Unsupported currently.
      return null;
    }

    public Object filterEvent(ProviderChangeEvent event) {
      PropertyChangeEvent propertyChangeEvent = null;

      String action = _actionBinding._metadata.getAction();

      // With no action, null is returned and the stored previous value is kept.
      if (Utility.isNotEmpty(action)) {

        // Actions other than next/previous always report enabled.
        boolean newValue = true;

        if (action.equals(ACTION_NEXT)) {

          newValue = _iterator.hasNext();

        } else if (action.equals(ACTION_PREVIOUS)) {

          newValue = _iterator.hasPrevious();

        }

        propertyChangeEvent =
            new PropertyChangeEvent(_iterator.getDataProvider(), _bindingId,
                                    _previousValue, newValue);
        //notify the binding's own listeners of the enabled change
        if (_actionBinding._propertyChangeSupport.hasListeners()) {
          _actionBinding._propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(_actionBinding,
                                                                                           "enabled",
                                                                                           _previousValue,
                                                                                           newValue));
        }
        // The new value is stored so the next event compares against the last value reported, not
        // the initial one.
        _previousValue = newValue;
      }
      return propertyChangeEvent;
    }

    private AmxActionBinding _actionBinding;
    private BasicIterator _iterator;
    private String _bindingId;
    private boolean _previousValue;

  }
}
