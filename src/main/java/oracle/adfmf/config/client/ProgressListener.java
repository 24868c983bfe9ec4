package oracle.adfmf.config.client;

/**
 * Is told of the progress of a configuration handler while it stages a configuration.
 */
public interface ProgressListener
{
  /**
   * @param name the name of the configuration artifact being staged
   * @param msg a short text of the latest staging event, may be null
   * @param percent the total progress, from 0 to 100
   */
  void updateProgress(String name, String msg, float percent);
}
