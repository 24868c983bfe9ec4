/*
 * Presents a javax.microedition.io HttpConnection as a java.net HttpURLConnection, so code written
 * against java.net can drive it. The request method, request properties, response code and
 * message, header lookups and streams are forwarded to the wrapped connection. When a header or
 * date lookup fails with an IOException, the caller gets null, 0 or its own default instead of an
 * exception. Settings with no counterpart on the wrapped connection (timeouts, streaming modes,
 * redirects, caching, doInput and doOutput, if-modified-since) are ignored, and their getters
 * return fixed false or 0 values. The constructor needs a URL string that java.net.URL can parse.
 */
package oracle.adfmf.dc.ws.rest;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.io.HttpConnection;

/**
 * Implementation of the HttpURLConnection class that delegates to the
 * HttpConnection class that is passed in as a parameter on the constructor.
 */
final class HttpConnectionAdapter extends HttpURLConnection {
    
    /**
     * Every forwarded call goes to this connection, which is assigned only in the constructor.
     */
    private HttpConnection _httpConnection;

    /**
     * Constructs a instance of the HttpURLConnection class.
     * @param httpConnection The HttpConnection that this class delegates all work to.
     * @throws MalformedURLException Thrown if the URL provided by the HttpConnection class is malformed.
     */
    public HttpConnectionAdapter(HttpConnection httpConnection) throws MalformedURLException {
        // The superclass needs a java.net.URL, so the connection's URL string is parsed here. A
        // malformed string makes the constructor throw MalformedURLException before the field is
        // assigned.
        super(new URL(httpConnection.getURL()));
        _httpConnection = httpConnection;
    }


    @Override
    public String getHeaderFieldKey(int index) {
        try {
            // Returning null on an IOException matches what HttpURLConnection returns past the
            // last header, so a failure ends a caller's index-by-index header loop instead of
            // throwing.
            return _httpConnection.getHeaderFieldKey(index);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The wrapped connection has no streaming-mode setting, so this and the other two
     * streaming-mode overrides have no effect.
     */
    @Override
    public void setFixedLengthStreamingMode(int contentLength) {        
    }

    @Override
    public void setFixedLengthStreamingMode(long contentLength) {   
    }

    @Override
    public void setChunkedStreamingMode(int chunklen) {  
    }

    @Override
    public String getHeaderField(int index) {
        try {
            return _httpConnection.getHeaderField(index);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        
    }

    /**
     * Redirect following cannot be configured, so this always reports false, whatever was passed
     * to the setter.
     */
    @Override
    public boolean getInstanceFollowRedirects() {
        return false;
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        try {
            _httpConnection.setRequestMethod(method);
        } catch (IOException e) {
            // Only the message is carried over to the ProtocolException; the original IOException
            // is not attached as its cause.
            throw new ProtocolException(e.getLocalizedMessage());
        }
    }

    @Override
    public String getRequestMethod() {
        return _httpConnection.getRequestMethod();
    }

    @Override
    public int getResponseCode() throws IOException {
        return _httpConnection.getResponseCode();
    }

    @Override
    public String getResponseMessage() throws IOException {
        return _httpConnection.getResponseMessage();
    }

    @Override
    public long getHeaderFieldDate(String name, long Default) {
        // An IOException yields the caller's default.
        try {
            return _httpConnection.getHeaderFieldDate(name, Default);
        } catch (IOException e) {
            return Default;
        }
    }

    @Override
    public void disconnect() {
        // A failure to close is swallowed, so disconnect never throws.
        try {
            _httpConnection.close();
        } catch (IOException e) {
        }
    }

    @Override
    public boolean usingProxy() {
        return false;
    }

    @Override
    public Permission getPermission() throws IOException {
        return null;
    }

    @Override
    public InputStream getErrorStream() {
        // There is no separate error stream, so this always returns null, as HttpURLConnection
        // does when there is no error data.
        return null;
    }

    /**
     * This does nothing. The wrapped connection has no explicit connect step, and the inherited
     * connected flag is never set by this class.
     */
    @Override
    public void connect() throws IOException {
        
    }

    @Override
    public void setConnectTimeout(int timeout) {
        
    }

    @Override
    public int getConnectTimeout() {
        // Timeouts are ignored. A reported value of 0 is what java.net uses to mean no timeout.
        return 0;
    }

    @Override
    public void setReadTimeout(int timeout) {
    
    }

    @Override
    public int getReadTimeout() {
        return 0;
    }

    @Override
    public URL getURL() {
        try {
            // A new URL object is built from the connection's string on each call, and a parse
            // failure gives null.
            return new URL(_httpConnection.getURL());
        } catch (MalformedURLException e) {
            return null;
        }
    }

    @Override
    public int getContentLength() {
        // The wrapped length is a long. A value of -1 for an unknown length stays -1 after the
        // cast.
        return (int)_httpConnection.getLength();
    }

    @Override
    public long getContentLengthLong() {
        return _httpConnection.getLength();
    }

    @Override
    public String getContentType() {
        return _httpConnection.getType();
    }

    @Override
    public String getContentEncoding() {
        return _httpConnection.getEncoding();
    }

    @Override
    public long getExpiration() {
        // The expiration is not available, and 0 is URLConnection's value for unknown.
        return 0;
    }

    @Override
    public long getDate() {
        try {
            // On an IOException this returns 0, which is URLConnection's value for unknown.
            return _httpConnection.getDate();
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public long getLastModified() {
        try {
            return _httpConnection.getLastModified();
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public String getHeaderField(String name) {
        try {
            return _httpConnection.getHeaderField(name);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * This method is not implemented and will always return an empty Map.
     * @return An empty java.util.Map
     */
    @Override
    public Map<String, List<String>> getHeaderFields() {
        return new HashMap();
    }

    @Override
    public int getHeaderFieldInt(String name, int Default) {
        try {
            // On an IOException the caller's default is returned.
            return _httpConnection.getHeaderFieldInt(name, Default);
        } catch (IOException e) {
            return Default;
        }
    }

    @Override
    public long getHeaderFieldLong(String name, long Default) {
        try {
            // The header is parsed here, not on the wrapped connection. For example, a header of
            // "42" gives 42. A missing header gives null, Long.parseLong(null) throws
            // NumberFormatException, and the caller's default is returned; a value such as "abc"
            // also gives the default.
            return Long.parseLong(_httpConnection.getHeaderField(name));
        } catch (IOException | NumberFormatException e) {
            return Default;
        }
    }

    @Override
    public Object getContent() throws IOException {
        try {
            // When the content length is known the buffer is sized from it, and readFully must
            // fill it completely, or it throws EOFException. Otherwise the stream is read to its end.
            long length = _httpConnection.getLength();
            // The try-with-resources block closes the data stream when the method returns, whether
            // the read succeeds or fails.
            try (DataInputStream in = _httpConnection.openDataInputStream()) {
                if (length < 0) {
                    return in.readAllBytes();
                }
                byte[] data = new byte[(int)length];
                in.readFully(data);
                return data;
            }
        } catch (IOException e) {
            throw e;
        }
    }

    @Override
    public Object getContent(Class[] classes) throws IOException {
        // Bytes are returned only when byte[].class is among the requested types. For example,
        // {String.class, byte[].class} gives the whole body, while {String.class} gives null.
        if (Arrays.asList(classes).contains(byte[].class))
            return getContent();
        return null;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // The stream comes straight from the wrapped connection, with no buffering or decoding
        // added.
        return _httpConnection.openInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return _httpConnection.openOutputStream();
    }

    @Override
    public String toString() {
        return _httpConnection.toString();
    }

    @Override
    public void setDoInput(boolean doinput) {
        
    }

    @Override
    public boolean getDoInput() {
        // This reports false even though getInputStream still opens the response stream; the value
        // is fixed and is not tied to the setter.
        return false;
    }

    @Override
    public void setDoOutput(boolean dooutput) {
        
    }

    @Override
    public boolean getDoOutput() {
        return false;
    }

    @Override
    public void setAllowUserInteraction(boolean allowuserinteraction) {
        
    }

    @Override
    public boolean getAllowUserInteraction() {
        return false;
    }

    @Override
    public void setUseCaches(boolean usecaches) {
          
    }

    @Override
    public boolean getUseCaches() {
        // Like the other ignored settings around it, the cache flag always reads false, and
        // if-modified-since always reads 0.
        return false;
    }

    @Override
    public void setIfModifiedSince(long ifmodifiedsince) {
        
    }

    @Override
    public long getIfModifiedSince() {
        return 0;
    }

    @Override
    public void setRequestProperty(String key, String value) {
        try {
            _httpConnection.setRequestProperty(key, value);
        } catch (IOException e) {
            // The wrapped call can throw a checked IOException, which this override cannot
            // declare, so the IOException is wrapped in an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void addRequestProperty(String key, String value) {
        // Sets the value only when the key has none yet. An existing value is kept, not appended
        // to.
        if (_httpConnection.getRequestProperty(key) == null) {
            try {
                _httpConnection.setRequestProperty(key, value);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public String getRequestProperty(String key) {
        return _httpConnection.getRequestProperty(key);
    }

    /**
     * This method is not supported and always returns an empty Map.
     * @return An empty java.util.Map
     */
    @Override
    public Map<String, List<String>> getRequestProperties() {
        return new HashMap();
    }
}
