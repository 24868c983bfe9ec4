/*
 * Reads the required client settings from the delivery mechanism that HandlerFactory supplies,
 * each under the key name of a PatchConfigDataKey, and returns them as a string, a Path or a
 * Platform. Every public getter goes through _getRequiredConfiguration. That method throws
 * IllegalStateException, with a message from the CDC error bundle chosen by a getter-specific id,
 * when the value is null or empty. Nothing is cached, so each call looks the value up again.
 */
package oracle.adfmf.config.client.handler.store.quick;

import java.nio.file.Path;
import java.nio.file.Paths;

import oracle.adfmf.config.client.delivery.DeliveryMechanism;
import oracle.adfmf.config.client.handler.HandlerFactory;
import oracle.adfmf.util.Utility;

// This class is responsible for retrieving the required configuration data provided to the
// configuration client for it to do its work.
public class ClientProvidedConfiguration {
    public ClientProvidedConfiguration() {}

    public String getManifestFileAbsolutePath()
    {
        final String propertyKey = PatchConfigDataKey.CONFIG_SERVICE_MANIFEST_FILE_PATH.getKeyName();
        return _getRequiredConfiguration( propertyKey, "ADF-MF-11225" );
    }
    
    public Path getApplicationRootFolderAbsolutePath()
    {
        final String propertyKey = PatchConfigDataKey.SOURCE_APPLICATION_ROOT_FOLDER_PATH.getKeyName();
        final String appRootAbsolutePath = _getRequiredConfiguration( propertyKey, "ADF-MF-11226" );
        return Paths.get( appRootAbsolutePath );
    }
    
    public Path getAndroidDebugBridgeAbsolutePath()
    {
        final String propertyKey = PatchConfigDataKey.ANDROID_DEBUG_BRIDGE_PATH.getKeyName();
        final String adbAbsolutePath = _getRequiredConfiguration( propertyKey, "ADF-MF-11227" );
        return Paths.get( adbAbsolutePath );
    }

    public final Path getTargetApplicationFolderPath()
    {
        final String propertyKey = PatchConfigDataKey.TARGET_APPLICATION_FOLDER_PATH.getKeyName();
        final String path = _getRequiredConfiguration( propertyKey, "ADF-MF-11228" );

        return Paths.get( path );
    }

    public final Platform getPlatform()
    {
        final String platformValue =
          _getRequiredConfiguration( PatchConfigDataKey.PLATFORM.getKeyName(), "ADF-MF-11229" );
        // fromStringValue matches case-insensitively and returns null for a non-empty value that
        // names no platform. For example, "Windows" passes the required check here but still
        // yields null.
        return Platform.fromStringValue( platformValue );
    }
    
    private String _getRequiredConfiguration( final String propertyKey, final String ErrorMsgId )
    {
        String propertyValue = _getPropertyValue( propertyKey );
        if ((null == propertyValue) || (propertyValue.isEmpty()))
        {
            throw new IllegalStateException(Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle", ErrorMsgId));
        }
        
        return propertyValue;
    }
    
    private String _getPropertyValue( final String propertyKey )
    {
        final DeliveryMechanism dm = HandlerFactory.getInstance().getDeliveryMechanism();
        // The factory's current delivery mechanism is fetched on each lookup, so later calls see
        // whatever mechanism the factory holds at that time.
        final Object value = dm.get( propertyKey );
        
        // A stored value that is not a String makes this cast throw ClassCastException.
        return (String) value;

    }
}
