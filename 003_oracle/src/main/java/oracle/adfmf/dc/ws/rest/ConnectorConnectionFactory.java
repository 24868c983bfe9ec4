package oracle.adfmf.dc.ws.rest;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import oracle.adfmf.framework.exception.AdfException;
import oracle.wsm.agent.ConnectionFactory;

/**
 * Implementation of the ConnectionFactory interface that uses the
 * Connector class to open an HttpConnection.
 */
public class ConnectorConnectionFactory implements ConnectionFactory {

    public HttpConnection open(String url) {
        try {
            // The true argument asks for timeout exceptions; a URL whose scheme does not yield an
            // HttpConnection fails the cast.
            return (HttpConnection)Connector.open(url, Connector.READ_WRITE, true);
        } catch (Exception e) {
            // Any failure, including the cast, reaches callers as an AdfException.
            throw new AdfException(e, "ERROR");
        }
    }
}
