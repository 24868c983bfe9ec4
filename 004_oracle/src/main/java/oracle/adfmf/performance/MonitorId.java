/*
 * Identifies one performance monitor by its name, feature, channel, level and optional story.
 * MonitorFactory uses it as the key of its monitor map, so equals and hashCode decide which
 * requests share a single set of statistics.
 */
package oracle.adfmf.performance;

import java.io.Serializable;
import java.util.logging.Level;

import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.util.Utility;

/**
 * Unique identifier of the performance monitor
 */
public class MonitorId implements Serializable
{
  private static final long serialVersionUID = 1L;

  public MonitorId(String id, Level level, String story)
  {
    // The feature is the current feature, and the channel is "Embedded" on the embedded side and
    // "Container" otherwise.
    this(id, level, FeatureContext.getCurrentFeatureId(),
         Utility.isRunningOnEmbeddedSide() ? _EMBEDDED_ID : CONTAINER_ID, story);

  }

  public MonitorId(String id, Level level, String featureId, String channelId, String story)
  {
    _id = id;
    _featureId = featureId;
    _channelId = channelId;
    _level = level;
    _story = story;
  }

  public String getFeatureId()
  {
    return _featureId;
  }

  public String getChannelId()
  {
    return _channelId;
  }

  public String getStory()
  {
    return _story;
  }

  public void setStory(String story)
  {
    _story = story;
  }

  public String getId()
  {
    return _id;
  }

  public Level getLevel()
  {
    return _level;
  }

  public String toString()
  {
    // For example, story "s", feature "f", channel "Container" and id "x" give "s.f.Container.x".
    // Without a story, the result is "f.Container.x".
    return (_story!=null?_story+".":"") + _featureId + '.' + _channelId + '.' + _id;
  }

  public boolean equals(Object o)
  {
    if (o instanceof MonitorId)
    {
      MonitorId m = (MonitorId) o;
      // Level is part of identity, so the same name at two levels makes two monitors. A null story
      // matches only a null story.
      return _id.equals(m._id) && _featureId.equals(m._featureId) &&
        _channelId.equals(m._channelId) &&
          _level.equals(m._level)
          && (_story != null ? _story.equals(m._story) : m._story == null);
    }
    return false;
  }

  public int hashCode()
  {
    // Sums the same fields that equals compares, with a null story adding 0.
    return _id.hashCode() + _featureId.hashCode() + _channelId.hashCode() + _level.hashCode() + (_story != null ? _story.hashCode() : 0);
  }

  private static final String _EMBEDDED_ID = "Embedded";
  public static final String CONTAINER_ID = "Container";
  private String _id;
  private String _featureId;
  private String _channelId;
  private Level _level;
  private String _story;
}
