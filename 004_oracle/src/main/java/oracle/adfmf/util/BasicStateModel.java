/*
 * Runs a lifecycle as a sequence of named states, where moving to state n uses reflection to call
 * the method named at index n of a parallel method-name array on each registered listener.
 * Listeners are kept by class name in a map of descriptors plus a list that fixes the call order.
 * Registration is synchronized on the model, but transition calls listeners outside that lock. A
 * subclass's validTransition gates each move, listener failures are gathered into one
 * AdfException, and the state is recorded only after every listener has run without error.
 */
package oracle.adfmf.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.performance.Monitor;
import oracle.adfmf.performance.MonitorFactory;
import oracle.adfmf.util.logging.Trace;

/**
 * This class provides a simple base implementation upon which more complex lifecycle logic can be built. It provides for a series of ordered states,
 * invoking a specific method for each state transition and listener types that can be registered/unregistered. It does not implement observer or similar statemodel functionality, however,
 * it does notify specific listeners of transitions.
 */
public abstract class BasicStateModel
{
	public BasicStateModel(final String[] state, final String[] method)
	{
		this(state, method, null);
	}

	/**
	 * state and method are parallel arrays indexed by state id and are stored as given, not
	 * copied; creationListener may be null.
	 */
	public BasicStateModel(final String[] state, final String[] method, final StateModelCreationListener creationListener)
	{
		super();
		_states = state;
		_methods = method;
		_creationListener = creationListener;
	}

	public synchronized int getCurrentStateId()
	{
		return _currentState;
	}

	public synchronized String getCurrentState()
	{
		if (_currentState < 0)
		{
			return "UNINITIALIZED";
		}
		else
		{
			return _states[_currentState];
		}
	}

	public String[] getStates()
	{
		return _states;
	}

	/**
	 * Listeners are keyed by runtime class name, so a second instance of an already registered
	 * class is ignored; a null listener fails inside the try and is dropped without notice.
	 */
	public synchronized void registerListener(final int priority, Object listener)
	{
		try
		{
			String classname = listener.getClass().getName();
			if (isListenerRegistered(classname))
			{
				return;
			}
			addListener(priority, classname, listener, false, null);
		}
		catch (Throwable t)
		{
			// suppress any error raised while registering
		}
	}

	private void addListener(final int priority, final String classname, final Object listener, final boolean isClient, List<String> methods)
	{
		// validate the priority
		if (priority < 0 || priority > _order.size())
		{
			_order.add(classname);
		}
		else
		{
			_order.add(priority, classname);
		}
		ListenerDescriptor ld = new ListenerDescriptor(classname, listener, isClient, methods);
		_listeners.put(classname, ld);
	}

	/**
	 * The descriptor starts with no instance, so the class is loaded and built with its
	 * no-argument constructor on the first transition that needs it.
	 */
	public synchronized void registerListener(final int priority, final String classname)
	{
		if (isListenerRegistered(classname))
		{
			return;
		}
		// do not cache listener instances registered by class name- as we don't know what they might be.
		addListener(priority, classname, null, false, null);
	}

	/**
	 * Client listeners go to index 1, or are appended when the order is empty, and receive only
	 * the lifecycle methods named in methods; a null or empty list means every method.
	 */
	public synchronized void registerListener(final String classname, List<String> methods)
	{
		if (isListenerRegistered(classname))
		{
			return;
		}
		addListener(1, classname, null, true, methods);
	}

	public void registerListener(final Object listener)
	{
		if (listener != null)
		{
			registerListener(-1, listener);
		}
	}

	public void registerListener(final String className)
	{
		if (Utility.isNotEmpty(className))
		{
			registerListener(1, className);
		}
	}

	/*
	 * This method will clear all "client" provided references to listener instances. The listener will automatically be reinstantiated as needed when transitions occur.
	 */
	public void clearClientListenerInstances()
	{
		for (final ListenerDescriptor ld : _listeners.values())
		{
			if (ld.isClient())
			{
				ld.setListener(null);
			}
		}
	}

	public void transition(final int nextState) throws AdfException
	{
		if (Utility.FrameworkLogger.isLoggable(Level.FINE))
		{
			Trace.log(
				Utility.FrameworkLogger,
				Level.FINE,
				this.getClass(),
				"transition",
				"attempting to transition from {0} to {1}",
				new Object[]
				{
					(_currentState > -1 ? (_states[_currentState]) : "UNINITIALIZED"), _states[nextState] 
				});
		}
		
		// Same as transition(nextState, null, true): no arguments, and the current state is
		// updated on success.
		transition(nextState, null, true);
	}

	public void transition(final int nextState, Object[] args, boolean updateState) throws AdfException
	{
		if (Utility.FrameworkLogger.isLoggable(Level.FINE))
		{
			Trace.log(
				Utility.FrameworkLogger,
				Level.FINE,
				this.getClass(),
				"transition",
				"attempting to transition from {0} to {1}",
				new Object[]
				{
					(_currentState > -1 ? (_states[_currentState]) : "UNINITIALIZED"), _states[nextState] 
				});
		}

		// make sure this is a valid transition
		if (!validTransition(nextState) || nextState == _currentState)
		{
			return;
		}
		
		Class[] argTypes;
		if (args == null)
		{
			argTypes = _sNoArgTypes;
			args = _sNoArgs;
		}
		else
		{
			// derive the parameter types from the runtime classes of the arguments
			int numParam = args.length;
			argTypes = new Class[numParam];
			// Types come from the arguments' runtime classes, so {"a", 3} becomes {String,
			// Integer}; a null argument throws NullPointerException here.
			for (int i = 0; i < numParam; i++)
			{
				argTypes[i] = args[i].getClass();
			}
		}

		// Reading the state before the listeners run lets the update below keep any state that a
		// listener or another thread set in the meantime.
		int initialStateId = getCurrentStateId();		
		String errors = executeLifecycleListeners(nextState, args, argTypes);
				
		// Every listener has already run by this point, and when any of them failed this
		// transition does not set the state.
		if (errors.length() > 0)
		{
			throw new AdfException(new InternalError(errors));
		}
		
		// If the state moved from 0 to 2 during the callbacks while nextState was 1, it stays 2;
		// with updateState false, listeners run but the state never changes.
		if (updateState && initialStateId == getCurrentStateId())
		{
			synchronized (this)
			{
				_currentState = nextState;
			}
		}
	}

	public void unregisterListener(final Object listener)
	{
		if (listener != null)
		{
			String classname = listener.getClass().getName();
			unregisterListener(classname);
		}
	}

	public synchronized void unregisterListener(final String classname)
	{
		if (Utility.isNotEmpty(classname))
		{
			_order.remove(classname);
			_listeners.remove(classname);
		}
	}

	public synchronized boolean isListenerRegistered(String listenerClassname)
	{
		return _listeners.containsKey(listenerClassname);
	}

	/**
	 * Subclasses decide which targets are allowed from the current state; this is checked before
	 * the same-state test.
	 */
	protected abstract boolean validTransition(int nextState);

	// executes all listeners of this model
	private String executeLifecycleListeners(final int nextState, final Object[] args, final Class[] argTypes)
	{
		StringBuilder errors = new StringBuilder("");
		if (_listeners.size() > 0)
		{
			// prepare the the lifecycle method from the state id
			String methodName = _methods[nextState];

			// _order is a CopyOnWriteArrayList, so the loop walks a snapshot that listeners
			// registering or removing others cannot disturb; a name already removed from the map
			// yields null and is skipped.
			for (String classname : _order)
			{
				ListenerDescriptor listenerDesc = _listeners.get(classname);

				if (listenerDesc != null && listenerDesc.shouldImplementMethod(methodName))
				{
					// Lazy creation happens outside the try below, so an AdfException from
					// instantiation leaves transition at once and later listeners are not called.
					Object listener = listenerDesc.getListener();
					Method method = Utility.getMethod(listener, methodName, argTypes);
					// A listener with no matching method is skipped without error.
					if (method != null)
					{
						try
						{
							if (Utility.FrameworkLogger.isLoggable(Level.FINE))
							{
								Trace.log(
									Utility.FrameworkLogger,
									Level.FINE,
									this.getClass(),
									"transition",
									"invoking {0}.{1}",
									new Object[]
									{
										classname, methodName 
									});
							}

							//Invoke the method
							Monitor durationMonitor = null;
							// Timing is taken only when the performance logger is at FINE, and the
							// finally records the observation even when the call throws.
							if (Utility.PerformanceMonitorCaptured.isLoggable(Level.FINE))
							{
								durationMonitor =
										MonitorFactory.getInstance().getMonitor("BasicStateModel.executeLifecycleListeners", method.toString(),
																				Level.FINE,
																				"framework.initialization.BasicStateModel.executeLifecycleListeners");
								durationMonitor.start();
							}
							try
							{
								method.invoke(listener, args);
							}
							finally
							{
								if (durationMonitor != null)
								{
									durationMonitor.addObservation();
								}
							}
						}
						catch (Exception e)
						{
							// unwrap reflective invocation failures to report the listener's own exception
							Throwable targetThrowable = e;
							// Each failure adds one line such as "MyListener:
							// java.lang.IllegalStateException: bad", and the loop moves on to the
							// next listener.
							if (e instanceof InvocationTargetException)
							{
								targetThrowable = ((InvocationTargetException)e).getTargetException();
							}
							// append error for inspection
							errors.append(classname).append(": ").append(targetThrowable).append("\n");
							continue;
						}
					}
				}
			}
		}
		return errors.toString();
	}

	/**
	 * One descriptor exists per registered class name; as an inner class it can reach the model's
	 * creation listener.
	 */
	class ListenerDescriptor
	{
		private ListenerDescriptor(String classname, Object listener, boolean isClient, List<String> methods)
		{
			super();
			this._classname = classname;
			this._listener = listener;
			this._isClient = isClient;
			this._methods = methods;
		}

		public Object getListener()
		{
			// lazily instantiate the listener
			if (_listener == null)
			{
				_listener = instantiateListener(_classname);
				// The creation listener is told only about instances built here, not about
				// instances passed in at registration.
				if (_listener != null && _creationListener != null)
				{
					_creationListener.onListenerCreated(_listener);
				}
			}
			return _listener;
		}

		public void setListener(Object listener)
		{
			_listener = listener;
		}

		public boolean isClient()
		{
			return _isClient;
		}

		/**
		 * With methods ["start"], a transition whose method name is "stop" skips this listener.
		 */
		public boolean shouldImplementMethod(String name)
		{
			// no methods means its opt-in and should always be called.
			if (_methods == null || _methods.isEmpty())
			{
				return true;
			}
			else
			{
				return _methods.contains(name);
			}
		}

		/**
		 * Loads the class through Utility.loadClass, builds it with its no-argument constructor
		 * and stores it in _listener as well as returning it; failures are logged as severe and
		 * rethrown as AdfException carrying the class name.
		 */
		private Object instantiateListener(String classname)
		{
			if (Utility.isNotEmpty(classname))
			{
				try
				{
					Class clazz = Utility.loadClass(classname);
					_listener = clazz.newInstance();
				}
				catch (ClassNotFoundException | InstantiationException | IllegalAccessException e)
				{
					Trace.logSevere(Utility.FrameworkLogger, BasicStateModel.class, "instantiateListener",
									  "oracle.adfmf.resource.SharedErrorBundle",
									  "ADF-MF-11100",
									  new Object[]
									  {
										classname, e.getClass().getName() 
									  });
					if (Utility.FrameworkLogger.isLoggable(Level.FINE))
					{
						Trace.log(Utility.FrameworkLogger, Level.FINE, BasicStateModel.class, "instantiateListener",
									e.getLocalizedMessage());
					}
					throw new AdfException("ERROR", "oracle.adfmf.resource.SharedErrorBundle",
											 "ADF-MF-11100",
											 new Object[]
											 {
												classname, e 
											 });
				}
			}
			return _listener;
		}

		// private data
		private String  _classname;
		private Object _listener;
		private boolean _isClient;
		private List<String> _methods;
	}

	// private data
	private String[] _states = null;
	private String[] _methods = null;
	private StateModelCreationListener _creationListener = null;

	private int _currentState = -1;
	private Map<String, ListenerDescriptor> _listeners = new ConcurrentHashMap<String, ListenerDescriptor>();
	/**
	 * Holds class names in call order, kept in step with _listeners by addListener and
	 * unregisterListener.
	 */
	private List<String> _order = new CopyOnWriteArrayList<String>();

	private static final Object[] _sNoArgs = new Object[]{};
	private static final Class[] _sNoArgTypes = new Class[]{};
}
