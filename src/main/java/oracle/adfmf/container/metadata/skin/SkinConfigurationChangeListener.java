package oracle.adfmf.container.metadata.skin;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.PropertyChangeListener;

/**
 * Listens to the EL properties that adfmf-config.xml names the skin family and version with, and
 * resolves the skin again when one of them changes.
 */
public class SkinConfigurationChangeListener
  implements PropertyChangeListener
{
  private SkinConfigurationChangeListener()
  {
  }

  public static SkinConfigurationChangeListener getInstance()
  {
    return _sInstance;
  }

  public boolean containsProperty(String property)
  {
    return _properties.contains(property);
  }

  public void addProperty(String property)
  {
    _properties.add(property);
  }

  public void propertyChange(PropertyChangeEvent evt)
  {
    if (_properties.contains(evt.getPropertyName()))
    {
      AdfmfSupportedSkinFamilies.getInstance().updateProfiles();
    }
  }

  private final Set<String> _properties = new CopyOnWriteArraySet<String>();

  private static final SkinConfigurationChangeListener _sInstance = new SkinConfigurationChangeListener();
}
