package oracle.maf.impl.authentication;

import oracle.adfmf.feature.LifeCycleListener;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.util.SecurityUtil;
import oracle.maf.api.authentication.AuthenticationPlatform;
import oracle.maf.api.authentication.RawLoginFeature;
import oracle.maf.impl.connection.ConnectionCache;

/**
 * On its first activation, this listener makes sure the connection for its feature's credential
 * store key exists in the ConnectionCache.
 */
@RawLoginFeature
public class RawLoginFeatureListener implements LifeCycleListener
{


    public RawLoginFeatureListener()
    {
        EmbeddedFeatureContext efc = EmbeddedFeatureContext.getInstance();
        _fid = efc.getId();
    }


    public void activate()
    {
        // only needed on the first activation
        if (_timesActivated++ == 0)
        {
            AuthenticationPlatform authPlatform = AuthenticationPlatformUtility.lookupByFeatureId(_fid);
            String connectionId = SecurityUtil.getConnectionId(authPlatform.getCredentialStoreKey());
            // The returned connection is discarded; the call is made only so that the cache
            // creates the entry, which then tracks connection updates.
            ConnectionCache.get(connectionId);
            // force creation of the connection in the ConnectionCache on the Java side so
            // that connection updates are tracked for the raw login use case
        }
    }

    public void deactivate()
    {
    }


    //
    // Member instance data.
    //

    private long _timesActivated = 0;
    private String _fid = null;

}
