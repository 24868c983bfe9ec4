/*
 * Copies device and application configuration into private, underscore-prefixed attributes of a
 * geographic map node when its attributes are initialized. Each value comes from evaluating an EL
 * expression in the handler's EL context. The network status is reduced to a boolean and the map
 * provider to a lower-case string. The other configuration values are stored as read.
 */
package oracle.maf.impl.amx.taghandler.dvt;

import javax.el.ExpressionFactory;
import javax.el.ValueExpression;

import oracle.adfmf.framework.model.MafElContext;
import oracle.maf.api.amx.Node;
import oracle.maf.api.amx.taghandler.UITagHandler;

public class GeographicMapTagHandler extends UITagHandler {
    public GeographicMapTagHandler() {
    }

    /**
     * Populates private attributes with the network status and the map configuration values.
     */
    @Override
    protected void initializeAttributes(Node node) {
        // The base attributes are set first; the private attributes are added after them.
        super.initializeAttributes(node);
        MafElContext context = getElContext();
        ExpressionFactory factory = context.getExpressionFactory();
        ValueExpression vExpr =
            factory.createValueExpression(context, "#{deviceScope.hardware.networkStatus}", Object.class);
        // True for any status other than "NotReachable", including a null status.
        node.setAttribute("_networkAvailable", !"NotReachable".equals(vExpr.getValue(context)));

        vExpr =
                factory.createValueExpression(context, "#{applicationScope.configuration.mapProvider}", Object.class);
        // String.valueOf turns a null provider into the string "null", so toLowerCase never sees
        // null; for example, "Google" is stored as "google".
        node.setAttribute("_mapProvider", String.valueOf((Object) vExpr.getValue(context)).toLowerCase());

        vExpr =
            factory.createValueExpression(context, "#{applicationScope.configuration.geoMapKey}", Object.class);
        // This and the values below are stored without conversion, so a null result is stored as
        // null.
        node.setAttribute("_geoMapKey", vExpr.getValue(context));
        
        vExpr =
                factory.createValueExpression(context, "#{applicationScope.configuration.geoMapClientId}", Object.class);
        node.setAttribute("_geoMapClientId", vExpr.getValue(context));
        
        vExpr =
            factory.createValueExpression(context, "#{applicationScope.configuration.mapViewerUrl}", Object.class);
        node.setAttribute("_mapViewerUrl", vExpr.getValue(context));

        vExpr =
            factory.createValueExpression(context, "#{applicationScope.configuration.eLocationUrl}", Object.class);
        node.setAttribute("_eLocationUrl", vExpr.getValue(context));

        vExpr =
            factory.createValueExpression(context, "#{applicationScope.configuration.proxyUrl}", Object.class);
        node.setAttribute("_proxyUrl", vExpr.getValue(context));

        vExpr =
            factory.createValueExpression(context, "#{applicationScope.configuration.enableXMLHTTP}", Object.class);
        node.setAttribute("_enableXMLHTTP", vExpr.getValue(context));

        vExpr =
            factory.createValueExpression(context, "#{applicationScope.configuration.baseMap}", Object.class);
        node.setAttribute("_baseMap", vExpr.getValue(context));

        vExpr =
            factory.createValueExpression(context, "#{applicationScope.configuration.accessibilityEnabled}", Object.class);
        node.setAttribute("_accessibilityEnabled", vExpr.getValue(context));

        vExpr =
            factory.createValueExpression(context, "#{applicationScope.configuration.apiVersion}", Object.class);
        node.setAttribute("_apiVersion", vExpr.getValue(context));

    }
}
