package oracle.adfmf.util;

/**
 * The process's pools of threads (see {@link ThreadUtilImpl}).
 */
public class ThreadUtil
  extends ThreadUtilImpl
{
  public static ThreadUtil getInstance()
  {
    return _INSTANCE;
  }

  private ThreadUtil()
  {
  }

  private static final ThreadUtil _INSTANCE = new ThreadUtil();
}
