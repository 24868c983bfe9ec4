/*
 * Wraps an existing HttpURLConnection and forwards each overridden method to it unchanged, except
 * getInputStream. That method asks the RestTransportLayer to produce the response stream from the
 * wrapped connection. All request settings and response state live on the wrapped connection, so
 * callers can configure, connect and read through the wrapper as if it were the original. The
 * inherited URLConnection fields of the wrapper itself, such as its connected flag, are never
 * updated by the overrides shown.
 */
package oracle.adfmf.dc.ws.rest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.List;
import java.util.Map;

final class MafHttpURLConnection extends HttpURLConnection {
    /**
     * This is the connection that does the real work, and every overridden call except
     * getInputStream is forwarded to it.
     */
    private HttpURLConnection _httpURLConnection;
    /**
     * This is used only by getInputStream, which is how the response stream gets obtained.
     */
    private RestTransportLayer _restTransportLayer;

    public MafHttpURLConnection(RestTransportLayer restTransportLayer, HttpURLConnection httpURLConnection) {
        // The superclass is given the wrapped connection's URL, so the inherited URL matches the
        // one getURL returns.
        super(httpURLConnection.getURL());
        _httpURLConnection = httpURLConnection;
        _restTransportLayer = restTransportLayer;
    }

    @Override
    public void disconnect() {
        _httpURLConnection.disconnect();
    }

    @Override
    public boolean usingProxy() {
        return _httpURLConnection.usingProxy();
    }

    @Override
    public String getHeaderFieldKey(int index) {
        return _httpURLConnection.getHeaderFieldKey(index);
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        // The wrapped connection applies java.net's own rules, so a streaming mode set after the
        // connection is made fails there with IllegalStateException.
        _httpURLConnection.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setFixedLengthStreamingMode(long contentLength) {
        _httpURLConnection.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setChunkedStreamingMode(int chunkLength) {
        _httpURLConnection.setChunkedStreamingMode(chunkLength);
    }

    @Override
    public String getHeaderField(int pos) {
        return _httpURLConnection.getHeaderField(pos);
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        _httpURLConnection.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return _httpURLConnection.getInstanceFollowRedirects();
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        _httpURLConnection.setRequestMethod(method);
    }

    @Override
    public String getRequestMethod() {
        return _httpURLConnection.getRequestMethod();
    }

    @Override
    public int getResponseCode() throws IOException {
        // Under java.net rules, asking the wrapped connection for the response code connects it if
        // it is not yet connected.
        return _httpURLConnection.getResponseCode();
    }

    @Override
    public String getResponseMessage() throws IOException {
        return _httpURLConnection.getResponseMessage();
    }

    @Override
    public long getHeaderFieldDate(String name, long Default) {
        return _httpURLConnection.getHeaderFieldDate(name, Default);
    }

    @Override
    public Permission getPermission() throws IOException {
        return _httpURLConnection.getPermission();
    }

    @Override
    public InputStream getErrorStream() {
        // Error bodies come from the wrapped connection directly; they are not routed through the
        // transport layer as the normal input stream is.
        return _httpURLConnection.getErrorStream();
    }

    @Override
    public void connect() throws IOException {
        // The wrapped connection is connected. Settings made through this wrapper afterwards fall
        // under the wrapped connection's rules for connected state.
        _httpURLConnection.connect();
    }

    @Override
    public void setConnectTimeout(int timeout) {
        // Timeouts are stored on the wrapped connection, so getConnectTimeout and getReadTimeout
        // read them back from there.
        _httpURLConnection.setConnectTimeout(timeout);
    }

    @Override
    public int getConnectTimeout() {
        return _httpURLConnection.getConnectTimeout();
    }

    @Override
    public void setReadTimeout(int timeout) {
        _httpURLConnection.setReadTimeout(timeout);
    }

    @Override
    public int getReadTimeout() {
        return _httpURLConnection.getReadTimeout();
    }

    @Override
    public URL getURL() {
        return _httpURLConnection.getURL();
    }

    @Override
    public int getContentLength() {
        return _httpURLConnection.getContentLength();
    }

    @Override
    public long getContentLengthLong() {
        return _httpURLConnection.getContentLengthLong();
    }

    @Override
    public String getContentType() {
        return _httpURLConnection.getContentType();
    }

    @Override
    public String getContentEncoding() {
        return _httpURLConnection.getContentEncoding();
    }

    @Override
    public long getExpiration() {
        return _httpURLConnection.getExpiration();
    }

    @Override
    public long getDate() {
        return _httpURLConnection.getDate();
    }

    @Override
    public long getLastModified() {
        return _httpURLConnection.getLastModified();
    }

    @Override
    public String getHeaderField(String name) {
        return _httpURLConnection.getHeaderField(name);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        // The header map is the wrapped connection's own, with whatever contents and mutability
        // java.net gives it.
        return _httpURLConnection.getHeaderFields();
    }

    @Override
    public int getHeaderFieldInt(String name, int Default) {
        return _httpURLConnection.getHeaderFieldInt(name, Default);
    }

    @Override
    public long getHeaderFieldLong(String name, long Default) {
        return _httpURLConnection.getHeaderFieldLong(name, Default);
    }

    @Override
    public Object getContent() throws IOException {
        // Content handling is left to the wrapped connection, so it does not pass through the
        // transport layer's stream step.
        return _httpURLConnection.getContent();
    }

    @Override
    public Object getContent(Class[] types) throws IOException {
        return _httpURLConnection.getContent(types);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // This is the only method that is not forwarded directly. The raw connection is handed to
        // the transport layer, which returns the stream that callers read the response from.
        return _restTransportLayer.__getInputStreamFromHttpURLConnection(_httpURLConnection);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // The request body is written straight to the wrapped connection's output stream.
        return _httpURLConnection.getOutputStream();
    }

    @Override
    public String toString() {
        return _httpURLConnection.toString();
    }

    @Override
    public void setDoInput(boolean doinput) {
        // The input and output flags are kept on the wrapped connection, so the matching getters
        // report what was set here.
        _httpURLConnection.setDoInput(doinput);
    }

    @Override
    public boolean getDoInput() {
        return _httpURLConnection.getDoInput();
    }

    @Override
    public void setDoOutput(boolean dooutput) {
        _httpURLConnection.setDoOutput(dooutput);
    }

    @Override
    public boolean getDoOutput() {
        return _httpURLConnection.getDoOutput();
    }

    @Override
    public void setAllowUserInteraction(boolean allowuserinteraction) {
        _httpURLConnection.setAllowUserInteraction(allowuserinteraction);
    }

    @Override
    public boolean getAllowUserInteraction() {
        return _httpURLConnection.getAllowUserInteraction();
    }

    @Override
    public void setUseCaches(boolean usecaches) {
        _httpURLConnection.setUseCaches(usecaches);
    }

    @Override
    public boolean getUseCaches() {
        return _httpURLConnection.getUseCaches();
    }

    @Override
    public void setIfModifiedSince(long ifmodifiedsince) {
        _httpURLConnection.setIfModifiedSince(ifmodifiedsince);
    }

    @Override
    public long getIfModifiedSince() {
        return _httpURLConnection.getIfModifiedSince();
    }

    @Override
    public void setRequestProperty(String field, String newValue) {
        // A set request property replaces any earlier value on the wrapped connection, while
        // addRequestProperty below keeps the earlier value and adds the new one, following
        // java.net's semantics.
        _httpURLConnection.setRequestProperty(field, newValue);
    }

    @Override
    public void addRequestProperty(String field, String newValue) {
        _httpURLConnection.addRequestProperty(field, newValue);
    }

    @Override
    public String getRequestProperty(String field) {
        return _httpURLConnection.getRequestProperty(field);
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        // The map comes from the wrapped connection, and java.net refuses this call once that
        // connection is connected.
        return _httpURLConnection.getRequestProperties();
    }
}
