package oracle.adfmf.util;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * An ExecutorService that runs every task with the feature context of the thread that submitted
 * it attached (see {@link FeatureRunnable}); submitted tasks run through execute.
 */
public class FeatureAwareExecutorService
  extends AbstractExecutorService
{
  public FeatureAwareExecutorService(ExecutorService delegate)
  {
    _delegate = delegate;
  }

  @Override
  public void execute(Runnable command)
  {
    _delegate.execute(command instanceof FeatureRunnable ? command : new FeatureRunnable(command));
  }

  @Override
  public void shutdown()
  {
    _delegate.shutdown();
  }

  @Override
  public List<Runnable> shutdownNow()
  {
    return _delegate.shutdownNow();
  }

  @Override
  public boolean isShutdown()
  {
    return _delegate.isShutdown();
  }

  @Override
  public boolean isTerminated()
  {
    return _delegate.isTerminated();
  }

  @Override
  public boolean awaitTermination(long timeout, TimeUnit unit)
    throws InterruptedException
  {
    return _delegate.awaitTermination(timeout, unit);
  }

  private final ExecutorService _delegate;
}
