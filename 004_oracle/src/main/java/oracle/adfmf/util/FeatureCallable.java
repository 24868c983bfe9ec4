package oracle.adfmf.util;

import java.util.concurrent.Callable;

import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.FeatureContextManagerFactory;

/*
 * This is a Callable that is associated with a FeatureContext.
 * The callable will make sure that the FeatureContext is attached to the
 * thread of execution during the call() method.
 */
public class FeatureCallable<T> implements Callable<T>
{
	public FeatureCallable(final Callable<T> c)
	{
		super();
		_callable = c;
		// The context is captured on the constructing thread, not when call runs. If it is null,
		// call runs without attaching.
		_featureContext = Utility.getCurrentFeatureContext();
	}

	/**
	 * The context is looked up by feature id at construction.
	 */
	public FeatureCallable(final String fid, final Callable<T> c)
	{
		super();
		_callable = c;
		_featureContext = FeatureContextManagerFactory.getInstance().getFeatureContext(fid);
	}

	@Override
	public T call() throws Exception
	{
		PlatformUtility.getInstance().onBackgroundThreadRun();
		ClassLoader loader = null; 
		if (_featureContext != null)
		{
			loader = _featureContext.threadAttach();
		}
		try
		{
			return _callable.call();
		}
		finally
		{
			if (_featureContext != null)
			{
				// Detach in finally, using the loader that attach returned, so the thread is
				// restored even when the callable throws.
				_featureContext.threadDetach(loader);
			}
		}
	}
	
	private final Callable<T> _callable;
	private FeatureContext _featureContext = null;
}
