package oracle.wsm.agent;

import javax.microedition.io.HttpConnection;

/**
 * Stand-in for the web-service security agent's connection factory interface (another product's
 * API): opens the plain connection the agent then secures.
 */
public interface ConnectionFactory {

    HttpConnection open(String url);
}
