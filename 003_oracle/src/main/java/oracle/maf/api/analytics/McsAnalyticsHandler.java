package oracle.maf.api.analytics;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

import oracle.adfmf.dc.ws.rest.mcs.McsUtil;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.json.JSONArray;
import oracle.adfmf.json.JSONException;
import oracle.adfmf.json.JSONObject;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.api.dc.ws.rest.RestServiceAdapter;
import oracle.maf.api.dc.ws.rest.RestServiceAdapterFactory;

/**
 * The McsAnalyticsHandler posts the customer metrics and analytics data
 * to Oracle Mobile Cloud Service instances.
 * <p>
 * Published events are queued and not transmitted until the queue reaches the batchSize
 * or flush() is invoked.
 * <p>
 * Once the batchSize limit is reached, all queued events will be transmitted over to the 
 * MCS instance and the queue will be cleared.  
 * <p>
 * Sample configuration in adfmf-java-startup.xml:
 * <pre>
 * {@code
 * <logger name="global">
 *   <handler class="oracle.maf.api.analytics.McsAnalyticsHandler" level="FINE">
 *   <param name="connectionId" value="analytics"/>
 *   <param name="batchSize" value="30"/>
 *   <param name="offlineWrite" value="true"/>
 *   <param name="contextProviderClassName" value="oracle.maf.api.analytics.McsContextProvider"/>
 *   </handler>
 * </logger>
 * }
 * </pre>
 * 
 * @see ContextProvider
 * @see McsContextProvider  
 */
public class McsAnalyticsHandler extends Handler {

    /**
     * A new instance of McsAnalyticsHandler.
     */
    public McsAnalyticsHandler() {
        super();
        
        // Apply properties from the log manager configuration
        LogManager lm = LogManager.getLogManager();
        // getCanonicalName is taken from the runtime class, so a subclass reads its keys under its
        // own name. For example, the batch size key here is
        // "oracle.maf.api.analytics.McsAnalyticsHandler" + ".batchSize".
        String className = this.getClass().getCanonicalName();

        // A missing or empty connection id leaves the handler disabled. In that state publish
        // drops records and flush never transmits.
        setConnectionId(lm.getProperty(className + _CONNECTION_ID));

        String batchSize = lm.getProperty(className+ _BATCH_SIZE);
        // A missing batch size keeps the default of 25. A value that is not an integer makes
        // parseInt throw NumberFormatException out of the constructor.
        if (Utility.isNotEmpty(batchSize)) {
            setBatchSize(Integer.parseInt(batchSize));
        }

        // Boolean.valueOf gives false for a missing property, so offline write stays off unless
        // the value is "true" (case ignored).
        setOfflineWrite(Boolean.valueOf(lm.getProperty(className+ _OFFLINE_WRITE)));
        
        // Set context provider and username recording toggle
        setContextProviderClassName(lm.getProperty(className + _CONTEXT_PROVIDER_CLASS_NAME));
        // This must run after the context provider step, because setRecordUsername refuses true
        // while no provider instance exists.
        setRecordUsername(Boolean.valueOf(lm.getProperty(className + _RECORD_USERNAME)));
    }
        
    /**
     * Receive record and publish.
     * 
     * @param lr The <code>LogRecord</code> to be published.
     * 
     * @see #publish(AnalyticsLogRecord)
     */
    @Override
    public void publish(LogRecord lr) {
        // Plain records are wrapped in an AnalyticsLogRecord so both kinds take the same queueing
        // path.
        if (lr instanceof AnalyticsLogRecord) {
            publish((AnalyticsLogRecord)lr);
        } 
        else {
            // Try to parse the incoming record into a analytics log record
            AnalyticsLogRecord alr = new AnalyticsLogRecord(lr);
            publish(alr);
        }        
    }
    
    /**
     * Saves an analytics record to the global analytics queue. It also processes context information of AnalyticsLogRecord and 
     * inserts it into _events JSONArray. Flushes the queue when the size of the queue reaches the batchSize. If the queue 
     * is unable to flush the events, the events will be saved to the device.
     *
     * @param analyticslr The <code>AnalyticsLogRecord</code> to be published.
     * @see #flush()
     */        
    public synchronized void publish (AnalyticsLogRecord analyticslr) {
        // Without a connection id the record is dropped; it is neither queued nor saved to the
        // device.
        if(!_enabled)
          return;
        
        // A context event is queued first when the queue is empty, so every batch starts with one.
        // It is also queued when username recording is on and a non-empty name differs from the
        // last recorded one. _username starts null, so the first named user always triggers one.
        String newUsername = analyticslr.getUsername();
        // Create a System context event only if there are no current events in the queue OR the user has changed and
        // users need to be recorded
        if ((_events.length() == 0 || (isRecordUsername() && Utility.isNotEmpty(newUsername) && !newUsername.equals(_username)))
        && getContextProviderClassInstance() != null) {
            JSONObject context = new JSONObject();
            try {
                JSONObject properties = getContextProviderClassInstance().generateContext();
                // Add username
                if (isRecordUsername() && Utility.isNotEmpty(newUsername)) {            
                    properties.put("userName", newUsername);
                    // This is updated only when a name is recorded. An empty name never resets it,
                    // so returning to the same user adds no new context event.
                    _username = newUsername;
                }
                
                context.put("name", "context");
                context.put("type", "system");
                context.put("properties", properties);
                context.put("sessionID", AnalyticsLogRecord.getSessionId());
                context.put("timestamp", McsUtil.getClientRequestTime());
                
            } 
            catch (JSONException ex) {
                if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                    Trace.logSevere(Utility.FrameworkLogger, McsAnalyticsHandler.class, "publish", "oracle.adfmf.resource.CDCErrorBundle",
                                    "ADF-MF-11219",
                                    new Object[] {ex.getClass().getName()});
                    Trace.log(Utility.FrameworkLogger, Level.FINE, McsAnalyticsHandler.class, "publish", ex.getLocalizedMessage());
                }
            }

            // Create and publish user based context event
            _events.put(context);
            // The counter only feeds the transmission log message. It is reset after a successful
            // send, not when events are saved to the device.
            _counterCtxEvents.incrementAndGet();
        }

        JSONObject json = analyticslr.toJSON();
        
        // Do not add context events without a context provider configured
        if (analyticslr.getName().equals("context") && getContextProviderClassInstance() == null) {
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(Utility.FrameworkLogger, McsAnalyticsHandler.class, "publish", "oracle.adfmf.resource.CDCErrorBundle",
                                "ADF-MF-11220");                
            } 
        } 
        else {
            if (analyticslr.getName().equals("context")) {
                _counterCtxEvents.incrementAndGet();            
            }
                
            _events.put(json);
        }
        
        // If the maximum batch limit of events are saved,'flush' the event records
        // Attempting a flush at this point will either transmit the events
        // or save them to the device.
        if (_events.length() >= _batchSize) {
            // One publish can add two events, a context event and the record, so the check is >=
            // rather than ==.
            flush();            
        }
    }

    /**
     * Attempts to flush the analytics queue by transmitting all available records to the configured MCS instance via HTTP POST.
     * Upon success, the queue is cleared. Upon failure, the records in the queue are saved to the device if offline write
     * is enabled, or always when no connection has been set.
     * 
     */
    @Override
    public synchronized void flush() {    
        _file = new File(_getPath());
        if (_file.exists()) {
            // Saved events are merged ahead of the queued ones, keeping the oldest first. The file
            // is deleted once read, so from here those events exist only in _events until sent or
            // saved again.
            getEventsSavedOnDeviceAndNewEvents();
        }
        if(_enabled) { // check if connection based properties were set
            try {
                processEvents();

                // Transmission successful. Clear the queue
                _events = new JSONArray();
                // Reached only when send threw no exception; the response content is not checked.
                _counterCtxEvents.set(0);
            } 
            catch (AdfException ex) {
                if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                    Trace.logSevere(Utility.FrameworkLogger, McsAnalyticsHandler.class, "flush", "oracle.adfmf.resource.CDCErrorBundle",
                                    "ADF-MF-11218",
                                    new Object[] {ex.getClass().getName()});
                    Trace.log(Utility.FrameworkLogger, Level.FINE, McsAnalyticsHandler.class, "flush", ex.getLocalizedMessage());
                }

                // Transmission failed, save to device
                if (isOfflineWrite() && _events.length() != 0) {
                    saveEventsOnDevice();                    
                }
                else {
                    // With offline write off, the events that failed are discarded, including
                    // events read back from the file.
                    _events = new JSONArray();
                }
            }
        }
        else { // connection based properties were not set, so no transmission can happen
            // Without a connection, events are saved regardless of the offline write setting.
            if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(), "flush", "Unable to flush events as the connection to MCS instance has not been set. "
                          + "Saving events on device");
            }
            // Transmission failed, save to device
            saveEventsOnDevice();
        }
    }

    /**
     * Called when flush has failed. Saves analytics queue to a file. If the number of events is
     * greater than maximum number of guaranteed events, then elimination of first (FIFO) occurs until the number of events is equal to 
     * the maximum number of guaranteed events. With a context provider, leading events are discarded so that the saved queue
     * starts with a context event. 
     * 
     */
    protected synchronized void saveEventsOnDevice() {        
        // If the number of offline events is above the max size, remove events until at most _MAX_GUARANTEED_EVENTS 
        // remain, while preserving a user marker
        if (_events.length() > _MAX_GUARANTEED_EVENTS) {
            // With a provider, the oldest event is always dropped. Leading events are then dropped
            // until a context event heads the queue and at most 250 remain, so the saved file
            // begins with a context event. Example: 260 events with context events at positions 0
            // and 15 lose positions 0 to 14, leaving 245. If no context event is left, the queue
            // empties completely.
            if (getContextProviderClassInstance() != null) {                
                // Always remove the first event
                _events.remove(0);
                
                // Ensure a user marker is in the queue (must be index [0])
                while (_events.length() > 0) {                    
                    try {
                        JSONObject obj = _events.getJSONObject(0);
                        if (obj.getString("name").equals("context")) {
                            // If the queue is still above the maximum, remove the marker too, otherwise stop
                            if (_events.length() > _MAX_GUARANTEED_EVENTS) {
                                _events.remove(0);
                            } else {
                                break;
                            } 
                        }
                        else { 
                            // Remove non-user marker events from the queue
                            _events.remove(0);
                        }
                    } 
                    catch (JSONException ex) {
                        if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                            Trace.logSevere(Utility.FrameworkLogger, McsAnalyticsHandler.class, "saveEventsOnDevice", "oracle.adfmf.resource.CDCErrorBundle",
                                            "ADF-MF-11219",
                                            new Object[] {ex.getClass().getName()});
                            Trace.log(Utility.FrameworkLogger, Level.FINE, McsAnalyticsHandler.class, "saveEventsOnDevice", ex.getLocalizedMessage());
                        }
                        // an unreadable event is dropped, so the loop moves on
                        _events.remove(0);
                    }
                }
            }
            else { 
                // Contextless queue is above the maximum save length. Remove all unguaranteed events 
                while (_events.length() > _MAX_GUARANTEED_EVENTS) {
                        // Without a provider, exactly the newest 250 events are kept.
                        _events.remove(0);
                }
            }
        }
        
        // Write queue to a file
        BufferedWriter bw = null;
        try {
            // The file is overwritten, not appended. JSONArray.toString writes the array compactly
            // on one line, which matches the reader taking only the first line.
            _file = new File(_getPath());
            bw = new BufferedWriter(new FileWriter(_file, false));
            bw.write(_events.toString());
            bw.flush();
            // The queue is cleared only after the write succeeded. On IOException the events stay
            // in memory.
            _events = new JSONArray();

            if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(), "saveEventsOnDevice", "Unable to flush. Saved events on device to {0}.",
                          new Object[] {_file});
            }
        } 
        catch (IOException ex) {
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(Utility.FrameworkLogger, McsAnalyticsHandler.class, "saveEventsOnDevice", "oracle.adfmf.resource.CDCErrorBundle",
                                "ADF-MF-11218",
                                new Object[] {ex.getClass().getName()});
                Trace.log(Utility.FrameworkLogger, Level.FINE, McsAnalyticsHandler.class, "saveEventsOnDevice", ex.getLocalizedMessage());
            }

            return;
        } finally {
            Utility.closeSilently(bw);
        }
    }

    /**
     * Appends events saved on the device to include new events to be written to file.
     */
    protected void getEventsSavedOnDeviceAndNewEvents() {
        // Not synchronized itself; it relies on the caller's lock and on _file, which flush
        // assigns just before calling. The file must exist, since otherwise the queue is replaced
        // by an empty array. Saved events come first and queued ones follow, so removals from
        // index 0 in saveEventsOnDevice drop the oldest.
        JSONArray savedAndNewEvents = new JSONArray();
        if (_file.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(_getPath()));
                
                // read the saved events
                String line = br.readLine();
                
                // check if any events were saved from last flush
                if(Utility.isNotEmpty(line)) {
                    // The file holds one JSON array on its first line. An empty file contributes
                    // nothing, and only the queued events are kept.
                    savedAndNewEvents = new JSONArray(line);
                }
                
                // append the events currently in the queue                
                int len = _events.length();
                for (int j = 0; j < len; j++) {
                    savedAndNewEvents.put(_events.getJSONObject(j));
                }
            }
            catch (IOException | JSONException ex) {                
                if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                    Trace.logSevere(Utility.FrameworkLogger, McsAnalyticsHandler.class,
                                    "getEventsSavedOnDeviceAndNewEvents", "oracle.adfmf.resource.CDCErrorBundle",
                                    "ADF-MF-11218",
                                    new Object[] { ex.getClass().getName() });
                    Trace.log(Utility.FrameworkLogger, Level.FINE, McsAnalyticsHandler.class,
                              "getEventsSavedOnDeviceAndNewEvents", ex.getLocalizedMessage());                    
                }
                // an unreadable file loses only its own events; the queued ones are kept
                savedAndNewEvents = _events;
            } finally {        
                Utility.closeSilently(br);
            }    
            // Once the saved events are read into the queue, delete the saved file
            _file.delete();
        }
        _events = savedAndNewEvents;
    }

    /**
     * Uses the _events queue to process all events stored on the batch of events.
     * 
     * @throws AdfException if the events could not be sent
     */
    protected void processEvents() throws AdfException {        
        // A fresh adapter is used for every send. Its properties are cleared so only the JSON
        // content type header is set.
        RestServiceAdapter mcsAdapter = _adapter.createMcsRestServiceAdapter();
        mcsAdapter.clearRequestProperties();
        mcsAdapter.setConnectionName(getConnectionId());
        mcsAdapter.setRequestMethod("POST");
        mcsAdapter.addRequestProperty("Content-Type", "application/json");
        mcsAdapter.setRequestURI(_MCS_REQUEST_URI);
        // Turned off so that the request carrying the batch does not itself generate analytics
        // events.
        mcsAdapter.setGenerateAnalyticsEvents(false);
        
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(), "processEvents", "Transmitting in total " + _events.length() + " events"
                      +" which includes "+ _counterCtxEvents+ " context events.");
        }
        
        String responseMessage = null;
        try {
            // The whole queue, context events included, is sent as a single JSON array body.
            responseMessage = mcsAdapter.send(_events.toString());
        }
        catch (IOException ex) {
            // Wrapping the IOException as AdfException lets flush's single catch treat it as a
            // failed send and save offline.
            throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11218",
                                   new Object[] {ex});
        }
        
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(), "processEvents", responseMessage);
        }
    }

    /**
     * Returns local application storage path (for device APIs)
     * 
     * @return String path to storage
     */
    private String _getPath(){
       // Every handler instance uses the same analytics.dat file in this root directory.
       return new StringBuilder(AdfmfJavaUtilities.getDirectoryPathRoot(1)).append(System.getProperty("file.separator")).append("analytics.dat").toString();
     }


    /**
     * Sets the class of the context provider class responsible for returning a JSON object of the current context.
     */
    protected synchronized void setContextProviderClassName(String contextProviderClassName) {
        // A null or empty name leaves the current provider unchanged.
        if (Utility.isNotEmpty(contextProviderClassName)) {
            this._ctxProviderClassName = contextProviderClassName;
            try {
                // Only instantiate and use a context provider if one has not been instantiated
                if (getContextProviderClassInstance() == null) {
                    Class clazz = Utility.loadClass(_ctxProviderClassName);
                    // The class must implement ContextProvider and have an accessible no-argument
                    // constructor. If loading fails, the name stays set but no instance exists.
                    _ctxProviderClassInstance = (ContextProvider)clazz.newInstance();
                }
            }
            catch (InstantiationException | IllegalAccessException | ClassNotFoundException ex) {
                if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                    Trace.logSevere(Utility.FrameworkLogger, McsAnalyticsHandler.class, "setContextProviderClassName", new Object[] {ex.getClass().getName()});
                    Trace.log(Utility.FrameworkLogger, Level.FINE, McsAnalyticsHandler.class, "setContextProviderClassName", ex.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Gets the global-level event queue, which can be analyzed prior to transmission
     *
     * @return all events to be transmitted
     */
    protected JSONArray getEvents() {
        // This returns the live array, not a copy. flush and saveEventsOnDevice replace it with a
        // new array instead of clearing it, so a held reference keeps its old contents.
        return _events;
    }
    
    /**
     * Gets the  ContextProvider class name.
     *
     * @return local variable indicating context provider class
     */
    public String getContextProviderClassName() {
        return _ctxProviderClassName;
    }

    /**
     * @return Context provider class instance (utility method)
     */
    protected ContextProvider getContextProviderClassInstance() {
        return _ctxProviderClassInstance;
    }

    /**
     * Sets the maximum number of events before a flush is performed
     */
    public synchronized void setBatchSize(int batchSize) {
        // Values 1 to 64 are accepted. Anything else, including 0 and 65, falls back to 25.
        if (batchSize > 0 && batchSize < _MAX_BATCH_SIZE) {
            _batchSize = batchSize;
        }
        else {
            System.out.println("BatchSize limit exceeded. BatchSize should be between 0 and "
                               + _MAX_BATCH_SIZE + ". Setting default batchSize of " + _DEFAULT_BATCH_SIZE);
            _batchSize = _DEFAULT_BATCH_SIZE;
        }
    }

    /**
     * Gets the global-level batchSize value.
     *
     * @return <code>int</code> representing batch size
     */
    public int getBatchSize() {
        return _batchSize;
    }
    
    /**
     * Sets the connection id for which the connection has been configured. Warns the user if the connection is not provided.
     *
     *
     * @param connection the connection id
     */
    public synchronized void setConnectionId(String connection) {
        // An empty id is only reported. It never clears an earlier id or disables a handler that
        // is already enabled.
        if(Utility.isNotEmpty(connection)) {
            _connectionId = connection;
            _enabled = true;
        }
        else {
            System.out.println("Connection has not been set. Set connection property of McsAnalyticsHandler for flushing events to MCS backend.");
        }
    }

    /**
     * Gets the connection ID associated with this handler
     * 
     * @return the connection id
     */
    public String getConnectionId() {
        return _connectionId;
    }

    /**
     * Sets offline save mode for the handler (default is false). 
     * 
     * @param offlineWrite handler behavior toggle
     */
    public synchronized void setOfflineWrite(boolean offlineWrite) {
        this._offlineWrite = offlineWrite;
    }
    
    /**
     * Checks current handler state
     * @return true if events that fail to transmit should be saved to the device, 
     * false if events should be discarded
     */
    public boolean isOfflineWrite() {
        return _offlineWrite;
    }
    
    /**
     * Sets whether to record the active application username when generating context
     *
     */
    public synchronized void setRecordUsername(boolean recordUsername) {
       // Asking for true without a provider instance leaves the flag unchanged; false is always
       // accepted.
       if (getContextProviderClassInstance() == null && recordUsername) {
            System.out.println("Cannot set flag to record username. Property 'contextProviderClassName' should be set prior to setting flag for username.");
        }
        else {
            this._recordUsername = recordUsername;
        }
    }
    
    /**
     * Gets whether usernames are recorded when a new context event is created (default is false). If true,
     * "userName" is added to the properties returned by the <code>ContextProvider</code>.
     * 
     * @return <code>boolean</code> representing whether to keep track of the username.
     */
    public boolean isRecordUsername() {
        return _recordUsername;
    }
    
    /**
     * Empties the global analytics queue by a call to <code>flush</code> method.
     * 
     * @throws SecurityException
     * @see #flush()
     */
    @Override
    public void close() throws SecurityException {
        // Sends or saves the queue but leaves the handler enabled, so later publishes still queue.
        flush();        
    }   

    /** If a connection has been set and can be used */
    private boolean _enabled = false;
    /** Number of AnalyticsLogRecord records to hold in queue prior to flush. Once the number of records 
     *  reaches the batch size, a flush is initiated. */
    private int _batchSize = _DEFAULT_BATCH_SIZE;

    /** Property to toggle whether to save the AnalyticsLogRecords to offline storage (local directory) */
    private boolean _offlineWrite = false;
    
    /** Property to toggle whether to save the current username as part of the context creation process */
    private boolean _recordUsername = false;
    /** Connection to be used from adfmf-connections.xml*/
    private String _connectionId;
    /** Variable to know context event count in one flush call */
    private AtomicInteger _counterCtxEvents = new AtomicInteger();
    
    /** Current username */
    private String _username;

    /** File the events are saved to */
    private File _file;
    /** Batch of events to be written and saved to disk */
    private JSONArray _events = new JSONArray();

    /** Name of the class that is able to return context */
    private String _ctxProviderClassName;
    /** Instance of the ContextProvider loaded using class name */
    private ContextProvider _ctxProviderClassInstance;

    /** Factory for the MCS REST service adapter */
    private RestServiceAdapterFactory _adapter = RestServiceAdapterFactory.newFactory();

    /** Property name suffixes, appended to the handler class name */
    private static final String _CONNECTION_ID = ".connectionId";
    private static final String _BATCH_SIZE = ".batchSize";
    private static final String _OFFLINE_WRITE = ".offlineWrite";
    private static final String _RECORD_USERNAME = ".recordUsername";
    private static final String _CONTEXT_PROVIDER_CLASS_NAME = ".contextProviderClassName";
    private static final String _MCS_REQUEST_URI = "/mobile/platform/analytics/events";

    private static final int _DEFAULT_BATCH_SIZE = 25;
    /**
     * This is an exclusive upper bound, so setBatchSize accepts at most 64.
     */
    private static final int _MAX_BATCH_SIZE = 65;
    /** Maximum number of events saved on the device. Older events beyond this threshold are discarded */
    private static final int _MAX_GUARANTEED_EVENTS = 250;
    
}
