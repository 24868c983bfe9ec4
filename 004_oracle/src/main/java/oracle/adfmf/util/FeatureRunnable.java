package oracle.adfmf.util;

import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.FeatureContextManagerFactory;

/*
 * This is a Runnable that is associated with a FeatureContext.
 * The runnable will make sure that the FeatureContext is attached to the
 * thread of execution during the run() method.
 */
public class FeatureRunnable implements Runnable
{
	public FeatureRunnable(final Runnable r)
	{
		super();
		_runnable = r;
		// The context is captured on the constructing thread, not when run executes. If it is
		// null, run proceeds without attaching.
		_featureContext = Utility.getCurrentFeatureContext();
	}

	public FeatureRunnable(final String fid, final Runnable r)
	{
		super();
		_runnable = r;
		_featureContext = FeatureContextManagerFactory.getInstance().getFeatureContext(fid);
	}

	@Override
	public void run()
	{
		PlatformUtility.getInstance().onBackgroundThreadRun();
		ClassLoader loader = null; 
		if (_featureContext != null)
		{
			loader = _featureContext.threadAttach();
		}
		try
		{
			_runnable.run();
		}
		finally
		{
			if (_featureContext != null)
			{
				// Detach in finally, using the loader that attach returned, so the thread is
				// restored even when the runnable throws.
				_featureContext.threadDetach(loader);
			}
		}
	}

	private final Runnable _runnable;
	private FeatureContext _featureContext = null;
}
