/*
 * Converts between Java objects and the JSONObject/JSONArray tree types in both directions using
 * reflection. fromJSON walks a JSON value against a target class. It recognises null markers
 * (JSONObject.NULL and objects carrying a ".null" flag) and honours a ".type" key that names the
 * concrete class. Arrays, lists and maps are built element by element, standard and date types go
 * through the resolve helpers, and anything else is instantiated and filled through its public
 * setters. toJSON walks an object graph the other way, producing JSONObject, JSONArray or Vector
 * values, and uses an IdentityHashMap of the objects on the current recursion path to reject
 * cycles. The static getX coercion helpers are shared by both directions and by the small JSON
 * clean-up utilities at the end.
 */
package oracle.adfmf.framework.api;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.json.JSONArray;
import oracle.adfmf.json.JSONException;
import oracle.adfmf.json.JSONObject;
import oracle.adfmf.misc.Converter;
import oracle.adfmf.misc.ISO8601DateTimeUtil;
import oracle.adfmf.performance.Monitor;
import oracle.adfmf.performance.MonitorFactory;
import oracle.adfmf.util.GenericType;
import oracle.adfmf.util.MafClass;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Holds no per-call state; the only shared value is NULL_JSON_OBJECT. The raw Class, List and Map
 * types used throughout are why unchecked and rawtypes warnings are suppressed.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class JSONBeanSerializationHelper {
    /**
     * Creates a Java object from the provided JSON source.
     * 
     * @param type The type of the object.
     * @param jsonString The JSON source to construct the object from.
     * 
     * @return An instance of the provided type constructed from the provided JSON source.
     * 
     * @throws java.lang.Exception If any exception occurs.
     */
    public static Object fromJSON(Class type, String jsonString) throws Exception {
        // json stays null for a null string, and fromJSONActual then returns null for any type.
        JSONObject json = null;

        if (jsonString != null) {
            // The string is parsed as a JSON object, so the text must describe an object rather
            // than a bare array or scalar.
            json = new JSONObject(jsonString);
        }

        // Because json is statically a JSONObject here, this call resolves to the Object overload
        // rather than back to this String overload.
        return fromJSON(type, json);
    }
    
    /**
     * Creates a Java object from the provided JSON source.
     * 
     * @param type The type of the object.
     * @param json The JSON source to construct the object from.
     * 
     * @return An instance of the provided type constructed from the provided JSON source.
     * 
     * @throws java.lang.Exception If any exception occurs.
     */
    public static Object fromJSON(Class type, Object json) throws Exception {
        return fromJSONActual(type, json);
    }
    
    /**
     * Creates a Java object from the provided JSON source.
     * 
     * @param type The type of the object.
     * @param json The JSON source to construct the object from.
     * 
     * @return An instance of the provided type constructed from the provided JSON source.
     * 
     * @throws java.lang.Exception If any exception occurs.
     */
    private static Object fromJSONActual(Class type, Object json) throws Exception {
        // Monitor performance
        Monitor monitor = null;
        
        // A performance observation is recorded only when FINEST is loggable, and it is recorded
        // once per recursive call, so nested elements are counted too.
        if (Utility.PerformanceMonitorCaptured.isLoggable(Level.FINEST)) {
            monitor =
                MonitorFactory.getInstance().getMonitor("Invoke fromJSONActual", Level.FINEST,
                                                        "Serialization.JSONfromJSONActualcount");
            if (monitor != null) {
                monitor.addObservation(1.0);
            }
        }
        
        // JSON target types pass through unchanged, and a Java null input yields null whatever the
        // requested type.
        if (type == JSONArray.class || type == JSONObject.class || json == null) {
            return json;
        }
        
        // Two encodings mean null: the JSONObject.NULL literal and a wrapper object such as
        // {".null": true}, which is the shape toJSON emits through NULL_JSON_OBJECT. A ".null"
        // value that does not read as true falls through, and the object is treated as ordinary
        // data.
        if (JSONObject.NULL.equals(json)) {
            return null;
        } else if (json instanceof JSONObject && ((JSONObject)json).has(".null")) {
            String nullFlag = ((JSONObject)json).getString(".null");
            if (Boolean.valueOf(nullFlag)) {
                return null;
            }
        }
        
        // With Object as the target, the real type is inferred from the JSON value. A ".type" key
        // names a class to load, a JSONArray becomes Object[], a Vector stays a Vector, and
        // standard or date values are resolved by their own class. An object without ".type" is
        // only logged, and conversion continues with Object as the target.
        if (type == Object.class) {
            if (json instanceof JSONObject) {
                if (((JSONObject)json).has(".type")) {
                    String statedType = ((JSONObject)json).getString(".type");
                    if (statedType != null) {
                        // Replacing type lets the branches below build and fill the named class
                        // instead of a plain Object.
                        type = Utility.loadClass(statedType);
                    }
                } else {
                    if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
                        // TODO Better message.
                        Trace.logWarning(Utility.FrameworkLogger, JSONBeanSerializationHelper.class,
                                         "fromJSON",
                                         "oracle.adfmf.resource.SharedInfoBundle",
                                         "ADF-MF-40000");
                        Trace.log(Utility.FrameworkLogger, Level.FINE,
                                  JSONBeanSerializationHelper.class, "fromJSON",
                                  "Unable to determine type of Object to convert JSON to, JSON: {0}",
                                  new Object[] { json.toString() });
                    }
                    
                }
            } else if (json instanceof JSONArray) {
                // Each element of the resulting Object[] is converted again with an Object target,
                // so nested ".type" keys are honoured per element.
                return fromJSONActual(Object[].class, json);
            } else if (json instanceof Vector) {
                return fromJSONActual(Vector.class, json);
            } else if (json != null &&  
                       (Utility.isStandardType(json.getClass()) ||
                        ISO8601DateTimeUtil.isDateType(json.getClass()))
                      ) {
                // The value's own class becomes the target. For example, a Long passed in returns
                // from resolve unchanged, because only primitive targets or String inputs are
                // coerced there.
                return resolveFromJSON(json.getClass(), json);
            } else if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
                // TODO Better message.
                Trace.logWarning(Utility.FrameworkLogger, JSONBeanSerializationHelper.class,
                                 "fromJSON",
                                 "oracle.adfmf.resource.SharedInfoBundle",
                                 "ADF-MF-40000");
                Trace.log(Utility.FrameworkLogger, Level.FINE, JSONBeanSerializationHelper.class,
                          "fromJSON",
                          "Unable to determine type of Object to convert JSON to, JSON: {0}",
                          new Object[] { json != null ? json.toString() : "null" });
            }
        }
        
        // For array targets, a JSON array of n elements becomes a Java array of length n whose
        // component type is the array's declared component class.
        if (type.isArray()) {
            // A JSONObject cannot describe an array, so both the null-flag case and any other
            // object produce null rather than an error.
            if (json instanceof JSONObject) {
                if (((JSONObject)json).has(".null")) {
                    boolean boolNullFlag = ((JSONObject)json).getBoolean(".null");
                    if (boolNullFlag) {
                        return null;
                    }
                }
                // Just return null here as an array should be JSONArray or could be null.
                return null;
            }
            
            JSONArray array = (JSONArray)json;
            int length = json == null ? 0 : array.length();
            // Array.newInstance gives a primitive array for primitive components, for example
            // int[] for int.class. In that case Array.set below unwraps each boxed value, and a
            // null element throws IllegalArgumentException.
            Object values = Array.newInstance(type.getComponentType(), length);
            Object o;

            for (int j = 0; j < length; j++) {
                o = array.get(j);
                // Each element is converted with the component type, so nested arrays such as
                // String[][] recurse one dimension at a time.
                Array.set(values, j, fromJSONActual(type.getComponentType(), o));
            }

            return values;
        }

        // Only the List interface itself is matched here, and it yields an ArrayList. Concrete
        // list classes such as Vector or ArrayList take the instantiation path further down
        // instead.
        if (type == List.class) {
            if (json instanceof JSONObject) {
                if (((JSONObject)json).has(".null")) {
                    boolean boolNullFlag = ((JSONObject)json).getBoolean(".null");
                    if (boolNullFlag) {
                        return null;
                    }
                }
                // Just return null here as an array should be JSONArray or could be null.
                return null;
            } 
            JSONArray array = (JSONArray)json;
            int length = json == null ? 0 : array.length();
            List values = new ArrayList(length);
            Object o;
            
            for (int j = 0; j < length; j++) {
                o = array.get(j);
                // Elements get an Object target, so their classes come from their own ".type" keys
                // or JSON value types, not from any generic parameter.
                values.add(fromJSONActual(Object.class, o));
            }
            
            return values;
        } else if (Utility.isStandardType(type) || ISO8601DateTimeUtil.isDateType(type)) {
            // Standard and date targets never reach reflection; resolveFromJSON coerces them
            // directly, for example BigDecimal from the value's string form.
            return resolveFromJSON(type, json);
        }
        else if (type == Map.class) {
            // The Map interface cannot be instantiated, so HashMap is the concrete class created
            // for it.
            type = HashMap.class;
        }
        Object obj = null;
        
        // A ".type" key can override the requested class. If it names an interface, the requested
        // type is instantiated and kept only when it implements that interface. Otherwise the
        // instance is dropped and rebuilt from the same requested type below. A named concrete
        // class simply replaces the requested one.
        if (json instanceof JSONObject && ((JSONObject)json).has(".type")) {
            String statedTypeName = ((JSONObject)json).getString(".type");
            
            if (Utility.isNotEmpty(statedTypeName)) {
                Class statedType = Utility.loadClass(statedTypeName);
                
                if (statedType.isInterface()) {
                    obj = type.newInstance();
                    
                    if (!statedType.isInstance(obj)) {
                        obj = null;
                    }
                } else {
                    type = statedType;
                }
            }
        }
        
        if (obj == null) {
            // Class.newInstance needs an accessible no-argument constructor; any failure
            // propagates to the caller.
            obj = type.newInstance();
        }
        
        if (obj instanceof JSONDeserializable) {
            // A JSONDeserializable object converts itself, and the value it returns, not obj,
            // becomes the result.
            return ((JSONDeserializable)obj).fromJSON(json);
        } else if (obj instanceof Map) {
            // Need to cast as a JSONObject to avoid clash with java.util.Map
            JSONObject map = (JSONObject)json;
            Map values = (Map)obj;

            if (map != null) {
                for (Iterator i = map.keys(); i.hasNext();) {
                    String k = (String)i.next();
                    Object o = map.get(k);
                    Class otype = null;
                    
                    // Keys whose JSON value is null are skipped entirely, so they are absent from
                    // the resulting map rather than mapped to null.
                    if (o != null) {
                        // For a nested object, otype starts as JSONObject. If there is no ".type"
                        // key and no single put method fixes a better class, the value is passed
                        // on with a JSONObject target and stored unchanged as a JSONObject.
                        if (o instanceof JSONObject) {
                            otype = o.getClass();
                            JSONObject jsonObject = (JSONObject)o;

                            // We need to handle ".null" key here as well.
                            boolean isNullObject = false;
                            // Only an object whose single key is ".null" counts as null here. For
                            // example, {".null": true, "x": 1} is still converted as data.
                            if (jsonObject.length() == 1 && jsonObject.has(".null")) {
                                String nullFlag = jsonObject.optString(".null");
                                if (Utility.isNotEmpty(nullFlag) && Boolean.parseBoolean(nullFlag)) {
                                    isNullObject = true;
                                }
                            }
                            
                            if (isNullObject) {
                                o = null;
                            }
                            else {
                                String n = jsonObject.optString(".type");
                                
                                if (Utility.isNotEmpty(n)) {
                                    otype = Utility.loadClass(n);
                                } else {
                                    // With no ".type" hint, a map class that declares exactly one
                                    // put method supplies its second parameter type as the value
                                    // class. A generic put erases that type to Object, which below
                                    // falls back to the value's own class.
                                    Method[] method = obj.getClass().getDeclaredMethods();
                                    List<Method> put = new ArrayList<Method>();
                                    int length = method.length;
                                    
                                    for (int m = 0; m < length; m++) {
                                        if ("put".equals(method[m].getName())) {
                                            put.add(method[m]);
                                        }
                                    }
                                    
                                    if (put.size() == 1) {
                                        otype = put.get(0).getParameterTypes()[1];
                                    }
                                }
                            }
                        }
                        
                        Class cls;

                        // A null marker maps to an Object target, and fromJSONActual returns null
                        // for it, so the key is stored with a null value.
                        if (o == null) {
                            cls = Object.class;
                        } else {
                            // Non-object values such as a JSONArray have no otype, so they are
                            // converted against their own class. A JSONArray is therefore stored
                            // unchanged.
                            cls = otype != null && otype != Object.class ? otype : o.getClass();
                        }
                        
                        values.put(k, fromJSONActual(cls, o));
                    }
                }
            }

            return values;
        } else if (obj instanceof List) {
            // Concrete list targets accept either a Vector, the list form toJSON produces, or a
            // JSONArray. Any other input leaves the new list empty.
            Object retObj;
            List<Object> values = (List)obj;
            
            if (json instanceof Vector) {
                Vector vect = (Vector)json;
                if (null != vect) {
                    for (Object o : vect) {
                        retObj = fromJSONActual(Object.class, o);
                        values.add(retObj);
                    }
                }
            }
            else if (json instanceof JSONArray) {
                JSONArray array = (JSONArray)json;
                if (null != array) {
                    for (int i = 0; i < array.length(); i++) {
                        Object o = array.get(i);
                        retObj = fromJSONActual(Object.class, o);
                        values.add(retObj);
                    }
                }
            }
            return values;
        } else if (json instanceof JSONArray) {
            // A JSON array cannot populate a bean's setters, so a non-collection target given an
            // array is rejected.
            throw new IllegalArgumentException();
        } else {
            // Bean path: every public method that MafClass reports as a setter is matched to a
            // JSON value by variable name, ignoring the case of the first letter. Values that are
            // absent or null leave the property untouched.
            MafClass mafClass = MafClass.getInstance(type);
            Method methods[] = mafClass.getPublicMethods();
            
            for (Method method : methods) {
                try {
                    String variable = mafClass.getSetterVariable(method);
                    
                    if (!Utility.isEmpty(variable)) {
                        Class ptype = method.getParameterTypes()[0];
                        Object[] args = new Object[1];
                        // Get the actual value for the setter method (irrespective of fields of class being
                        // addressed by lower case or upper case (first alphabet).
                        Object value = Utility.getCaseInsensitiveVariableValueFromJSON((JSONObject)json, variable);
                        
                        if (value != null) {
                            // makeABestGuess converts the value for the setter's parameter type,
                            // including widening or narrowing between wrapper numeric classes.
                            args[0] = makeABestGuess(ptype, value);
                            // Date-typed setters accept an ISO 8601 string, parsed by
                            // coerceToDate, or a Long taken as epoch milliseconds, so 0L becomes a
                            // Date at the epoch. A failed parse keeps the already converted value.
                            if (ISO8601DateTimeUtil.isDateType(ptype)) {
                                try {
                                    if (args[0] instanceof String) {
                                        args[0] = ISO8601DateTimeUtil.coerceToDate(ptype, (String)args[0]);
                                    }
                                    else if (args[0] instanceof Long) {
                                        args[0] = new java.util.Date(getLong((Long)args[0]));
                                    }
                                }
                                catch (Exception ignored) { }
                            }
                            // Any exception from conversion or invocation is swallowed per setter,
                            // so one bad property does not stop the remaining ones.
                            method.invoke(obj, args);
                        }
                    }
                } catch (Exception ignored) { }
            }
            
            if (obj instanceof PostJSONDeserializable) {
                // After all setters run, a PostJSONDeserializable object sees the source JSON and
                // may return a different object, which becomes the result.
                obj = ((PostJSONDeserializable)obj).modifyObject((JSONObject)json);
            }
        }
        
        return obj;
    }

    /**
     * Give a best guess whether it is a number coercion required. Otherwise, proceed normally.
     * 
     * @param argType Argument type 
     * @param value Argument value
     * @return An object that represents the best guess.
     * @throws Exception If an error occurs.
     */
    private static Object makeABestGuess(Class<?> argType, Object value) throws Exception {
        // The value is first converted normally. When the setter type and the value's class are in
        // the same numeric family, the value is rebuilt through the wrapper's String constructor.
        // For example, Integer 5 for a Long setter becomes Long("5"), and Double 1.5 for a Float
        // setter becomes Float("1.5"). An out-of-range value, such as Long 300 for Byte, throws
        // NumberFormatException there.
        Class<?> valueType = value.getClass();
        Object result = fromJSONActual(argType, value); 

        // If both are integral or both are decimal wrapper types, convert through the String constructor.
        if ( (isIntegerType(argType) && isIntegerType(valueType))
           || (isDecimalType(argType) && isDecimalType(valueType)) ) {
            Constructor<?> c = argType.getConstructor(String.class);
            result = c.newInstance(value.toString());
        }
        return result;
    }

    /**
     * Returns true if the argument type is Byte, Short, Integer or Long.
     * 
     * @param argType Argument type 
     * @return True if the argument type is Byte, Short, Integer or Long; false otherwise.
     */
    private static boolean isIntegerType (Class<?> argType) {
        // Only wrapper classes match, so a primitive long.class parameter skips the
        // String-constructor rebuild.
        return argType == Byte.class || argType == Short.class || argType == Integer.class || argType == Long.class ;
    }

    /**
     * Returns true if the argument type is Float or Double.
     * 
     * @param argType Argument type 
     * @return True if the argument type is Float or Double; false otherwise.
     */
    private static boolean isDecimalType (Class<?> argType) {
        return argType == Float.class || argType == Double.class;
    }
    
    /**
     * Creates JSON source from the provided instance object.
     * 
     * @param obj The object to construct JSON source with.
     * 
     * @return A JSON source object constructed from the provided object instance.
     * 
     * @throws java.lang.Exception If any exception occurs.
     */
    public static Object toJSON(Object obj) throws Exception {
        Object retVal = null;
        
        // A JSONObject that is itself a null marker yields a Java null instead of being echoed
        // back as the marker.
        if (obj instanceof JSONObject && isObjectNull(obj)) {
            if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                String traceMsg = "Not serializing null object and just returning null as " +
                    "JS and Objective-C layers are not ready to handle all serialized " +
                    "null cases (Refer Bug 16472347, 16472356)";
                    Trace.log(Utility.FrameworkLogger, Level.FINE,
                              JSONBeanSerializationHelper.class, "toJSON", traceMsg);
            }
            return null;
        }
        else if (obj instanceof JSONObject || obj instanceof JSONArray) {
            // Existing JSON trees are returned as the same instance, not rebuilt.
            return obj;
        }

        // Identity comparison means two distinct but equal objects are not mistaken for a cycle;
        // only the same reference seen again on the current path is.
        IdentityHashMap<Object, Boolean> encounteredObjects = new IdentityHashMap<Object, Boolean>();
        retVal = _toJSONActual(obj, "root", encounteredObjects);

        // Each normal return in _toJSONActual removes its own entry, so a leftover entry is only
        // logged at FINE and nothing is thrown.
        if (Utility.FrameworkLogger.isLoggable(Level.FINE) && !encounteredObjects.isEmpty()) {
            String errMsg = "ArrayList used for Cycle detection wasn't empty after processing," +
                " thus there is some error!";
            Trace.log(Utility.FrameworkLogger, Level.FINE,
                      JSONBeanSerializationHelper.class, "toJSON", errMsg);
        }

        return retVal;
    }

    // This single shared marker is returned for every null that is serialized, and isObjectNull
    // recognises it by identity, so callers must not add keys to it.
    public static final JSONObject NULL_JSON_OBJECT = new JSONObject();
    
    static {
        try {
            // put declares the checked JSONException, which is wrapped so that a failure surfaces
            // during class initialisation.
            NULL_JSON_OBJECT.put(".null", true);
        } catch (JSONException e) {
            throw new AdfException(e);
        }
    }
    
    public static JSONObject getNullJSONObj() throws Exception {
        return NULL_JSON_OBJECT;
    }
        
    /** 
     * This method is internal implementation of toJSON. toJSON method entry point 
     * will call this method, this will initialize the first object in the object
     * graph (when toJSON method is invoked on the object). The first invocation 
     * to _toJSONActual will happen from root object's toJSON method and the encounteredObjects
     * map will be passed to this method, in this map each object in the 
     * object graph will add itself at the beginning of processing. In the exit point
     * of processing, each object will remove itself from this map before exiting - this 
     * is achieved via encounteredObjects.remove(obj) at all exit points out of original 
     * entry point to this method. If at the end the encounteredObjects is not empty it 
     * indicates an error.
     * The encounteredObjects is used to detect any cycle in object graph - if 
     * obj is already in "encounteredObjects" then AdfException is thrown.
     * "item" argument to this method is just used to construct the error message.
     * 
     * @param obj - obj to be converted for JSON serialization.
     * @param item - debugging meta data - for message logging only.
     * @param encounteredObjects - map used for cycle detection in parsing object graph.
     * @throws Exception
     */
    private static Object _toJSONActual(Object obj, String item, 
    		IdentityHashMap<Object, Boolean> encounteredObjects) throws Exception {
        // Monitor performance
    	Monitor m = null;
        
        if (Utility.PerformanceMonitorCaptured.isLoggable(Level.FINEST)) {
            m = MonitorFactory.getInstance().getMonitor("Invoke toJSONActual", Level.FINEST,
                                                        "Serialization.JSONtoJSONActualcount");
            m.addObservation(1.0);
        }

        if (obj == null) {
            // A Java null becomes the {".null": true} marker here, not JSONObject.NULL.
            return getNullJSONObj();
        }

        // The map holds only objects on the current descent path. A shared object reached twice by
        // different branches is serialized twice, while reaching an ancestor again raises the
        // error. The item label in the message tells which entry or getter led back to it.
        if (encounteredObjects.containsKey(obj)) {
            String errMsg = Utility.getResourceString("oracle.adfmf.resource.SharedErrorBundle",
                                                      "ADF-MF-10015",
                                                      obj.getClass().getName(), item);
            // The Throwable is built only to print the current stack trace before the exception is
            // thrown.
            Throwable t = new Throwable(errMsg);
            Utility.printCurrentStackTrace(t);
            throw new AdfException(new IllegalStateException(errMsg));
        }
        
        // The object is registered before any child is visited, so a child that refers back to it
        // is caught at the check above.
        encounteredObjects.put(obj, Boolean.TRUE);

        if (obj instanceof JSONSerializable) {
            // If this is a JSONSerializable instance, allow the serialization of the object
            // to be handled by the class o fthe object.
            encounteredObjects.remove(obj);
            return ((JSONSerializable)obj).toJSON();            
        } else {
            Class clazz = obj.getClass();
            
            if (Utility.isStandardType(clazz)) {
                encounteredObjects.remove(obj);
                return resolveToJSON(clazz, obj);
            } else if (ISO8601DateTimeUtil.isDateType(clazz)) {
                encounteredObjects.remove(obj);
                return dateToJSON(clazz, obj);
            } else if (obj instanceof Enum) {
                // an enum constant goes by its name
                encounteredObjects.remove(obj);
                // Only the constant's name is written; no ".type" is added for enums.
                return ((Enum)obj).name();
            } else {
                if (obj instanceof Map) {
                    Map map = (Map)obj;
                    JSONObject values = new JSONObject();
                    if (map != null && !map.isEmpty()) {
                        Set entrySet = map.entrySet();
                        if(null != entrySet) {
                            for (Iterator it = entrySet.iterator(); it.hasNext();) {
                                Map.Entry e = (Map.Entry)it.next();
                                // Keys are stringified by concatenation, so an Integer key 1
                                // becomes "1" and a null key becomes "null".
                                String k = "" + e.getKey();
                                Object val;
                                Object o1 = e.getValue();
                                
                                if (o1 != null) {
                                    Class clazz1 = o1.getClass();
                                    
                                    // Standard values are converted directly without recursing,
                                    // which also keeps them out of the cycle map.
                                    if (Utility.isStandardType(clazz1)) {
                                        val = resolveToJSON(clazz1, o1);
                                    } else {
                                        val = _toJSONActual(o1, "map entry - " + k, encounteredObjects); 
                                    }
                                } else {
                                    val = getNullJSONObj(); 
                                }
                                
                                values.put(k, val);
                            }
                        }
                    }

                    encounteredObjects.remove(obj);
                    return values;
                } else if (obj.getClass().isArray()) {
                    Object val;
                    // Array.get boxes elements of primitive arrays, so an int[] yields Integer
                    // elements that are then converted as standard types.
                    int length = obj == null ? 0 : Array.getLength(obj);
                    JSONArray values = new JSONArray();
                    for (int j = 0; j < length; j++) {
                        Object o1 = Array.get(obj, j);
                        if (o1 != null) {
                            Class clazz1 = o1.getClass();
                            
                            if (Utility.isStandardType(clazz1)) {
                                val = resolveToJSON(clazz1, o1);
                            } else {
                                val = _toJSONActual(o1, "array entry - " + j, encounteredObjects); 
                            }
                        } else {
                            val = getNullJSONObj(); 
                        }
                        
                        values.put(val);
                    }
                    encounteredObjects.remove(obj);
                    return values;
                } else if (obj instanceof List) {
                    Object val;
                    List list = (List)obj;
                    List<Object> values = new ArrayList<Object>(list.size());
                    int j=0;
                    for (Object o1: list) {
                        if (o1 != null) {
                            Class clazz1 = o1.getClass();
                            
                            if (Utility.isStandardType(clazz1)) {
                                val = resolveToJSON(clazz1, o1);
                            } else {
                                val = _toJSONActual(o1, "list entry - " + j, encounteredObjects); 
                            }
                        } else {
                            val = getNullJSONObj(); 
                        }
                        
                        values.add(val);
                        j++;
                    }
                    encounteredObjects.remove(obj);
                    // Lists are emitted as a Vector of converted elements rather than a JSONArray;
                    // fromJSONActual maps a Vector back to a Vector when the target is Object.
                    return new Vector<Object>(values);
                } else if (obj instanceof GenericType) {
                    GenericType gt = (GenericType)obj;
                    JSONObject json = new JSONObject();
                    int ac = gt.getAttributeCount();
                    int aic = gt.getAttributeInfoCount();
                    // Only indexes below both the attribute count and the attribute-info count are
                    // read, so every value has a matching info entry for its name.
                    int count = ac < aic ? ac : aic;
                    
                    for (int i = 0; i < count; i++) {
                        Object value = gt.getAttribute(i, "JSON");
                        
                        // Nested GenericType values recurse, while standard and date values are
                        // converted. Other non-null values, such as a list, are put into the
                        // JSONObject unconverted.
                        if (value instanceof GenericType) {
                            value = _toJSONActual(value, "generic type attribute " + i, encounteredObjects);
                        } else if (value != null) {
                            Class cls = value.getClass();
                            
                            if (Utility.isStandardType(cls)) {
                                value = resolveToJSON(cls, value);
                            } else if (ISO8601DateTimeUtil.isDateType(cls)) {
                                value = dateToJSON(cls, value);
                            }
                        }
                        else {
                            value = getNullJSONObj();
                        }
                        json.put(gt.getAttributeInfo(i).getName(), value);
                    }
                    // The type written here is what fromJSONActual later passes to
                    // Utility.loadClass.
                    json.put(".type", gt.getType());
                    encounteredObjects.remove(obj);
                    return json;
                }
                else if (obj.getClass() == JSONObject.class ||
                		 obj.getClass() == JSONArray.class) {
                	encounteredObjects.remove(obj);
                	return obj;
                }
                else {
                    // Bean path: each getter reported by MafClass supplies one property, unless a
                    // transient field exists for that variable name.
                    JSONObject json = new JSONObject();
                    MafClass mafClass = MafClass.getInstance(clazz);
                    Method methods[] = mafClass.getPublicMethods();
                    
                    for (Method method : methods) {
                        String variable = mafClass.getGetterVariable(method);

                        if (variable != null && variable.length() > 0) {
                            if(!mafClass.doesTransientFieldExist(variable)){
                                Object val;
                                Object o1 = null;
                                try {
                                    // A getter that throws leaves the value null.
                                    o1 = method.invoke(obj, (Object[])null);
                                } catch (Exception ignoredByDesign2) { }
                                
                                // JSONObject getter values are stored directly. Everything else
                                // recurses, so a getter returning its own object triggers the
                                // cycle error.
                                if (o1 instanceof JSONObject) {
                                    val = o1;
                                }
                                else {
                                    val = _toJSONActual(o1, "object getter method - " + variable, encounteredObjects);
                                }
                                json.put(variable, val);
                            } 
                        }
                    }
                    
                    if ((obj instanceof JSONObject && ((JSONObject)obj).has(".transient")) ||
                        (obj instanceof TransitiveObject)) {
                        // The ".transient" flag is added for TransitiveObject instances, marking
                        // the output JSON as transient.
                        json.put(".transient", true);
                    }
                    
                    // The fully qualified class name is recorded so fromJSONActual can rebuild the
                    // same class from ".type".
                    json.put(".type", clazz.getName());
                    
                    if (obj instanceof PostJSONSerializable) {
                        // PostJSONSerializable runs last, after ".type" is set, and its returned
                        // JSONObject replaces the one built here.
                        json = ((PostJSONSerializable)obj).modifyJSON(json);
                    }

                    encounteredObjects.remove(obj);
                    return json;
                }
            }
        }
    }

    /** Use XML-like DateTime format.
     * @param type The java class extracted from obj.
     * @param object The object to convert
     * @return JSON-compatible DateTime string
     */
    protected static Object dateToJSON(Class type, Object object) throws Exception {
        // The cast means only java.util.Date and its subclasses are accepted; other classes throw
        // ClassCastException.
        Date date = (Date)object;

        return ISO8601DateTimeUtil.format(date);
    }
    
    // Coerces a JSON scalar to a target class. Coercion applies only when the target is primitive
    // or the input is a String. For example, Integer.class with Double 2.0 returns the Double
    // unchanged, while int.class with Double 2.7 yields Integer 2.
    protected static Object resolve(Class type, Object object) {
        if (type == null) {
            return object;
        }
        
        Object o = null;

        // Non-primitive targets with non-String inputs fall through to return the input unchanged.
        if (type.isPrimitive() || object instanceof String) {
            if (type == String.class) {
                return object;
            } else {
                String typeName = type.getName();
                
                // Suffix matching covers both spellings of a type, for example "boolean" and
                // "java.lang.Boolean". Integer and Character are compared exactly because "int"
                // and "char" do not share a suffix with their wrapper names.
                if (typeName.endsWith("oolean")) {
                    o = getBooleanFromObject(object);
                } else if (typeName.endsWith("yte")) {
                    o = new Byte(getByte(object));
                } else if (typeName.endsWith("ouble")) {
                    o = new Double(getDouble(object));
                } else if (typeName.endsWith("loat")) {
                    o = new Float(getFloat(object));
                } else if (type == Integer.TYPE || type == Integer.class) {
                    o = new Integer(getInteger(object));
                } else if (typeName.endsWith("ong")) {
                    o = new Long(getLong(object));
                } else if (typeName.endsWith("hort")) {
                    o = new Short(getShort(object));
                } else if (type == Character.TYPE || type == Character.class) {
                    o = new Character(getCharacter(object));
                } else {
                    // Unmatched targets, for example Date with a String input, return the input as
                    // is.
                    o = object;
                }
            }
        } else {
            o = object;
        }
        
        return o;
    }
    
    protected static Object resolveToJSON(Class type, Object object) throws Exception {
        // A BigInteger is written as a Long only if bitLength is below 64, that is, if it fits a
        // signed long. For example, 2^63 has bitLength 64 and is rejected.
        if (type == java.math.BigInteger.class) {
            long ln = getLong(object);
            
            if (!(object instanceof java.math.BigInteger) || ((java.math.BigInteger)object).bitLength() < 64) {
                return new Long(ln);
            }
            
            throw new IllegalArgumentException(Utility.getResourceString("oracle.adfmf.resource.SharedErrorBundle",
                                                                         "ADF-MF-10017"));
        } else if (type == java.math.BigDecimal.class) {
            // A BigDecimal is written as a Double via doubleValue. A magnitude beyond
            // Double.MAX_VALUE converts to infinity and is rejected below.
            double db = getDouble(object);
            
            if (db != Double.POSITIVE_INFINITY && db != Double.NEGATIVE_INFINITY) {
                if (db == Double.NaN) {
                    throw new IllegalArgumentException(Utility.getResourceString("oracle.adfmf.resource.SharedErrorBundle",
                                                                                 "ADF-MF-10019"));
                }
                
                return new Double(db);
            }
            
            throw new IllegalArgumentException(Utility.getResourceString("oracle.adfmf.resource.SharedErrorBundle",
                                                                         "ADF-MF-10018"));
        }

        return resolve(type, object);
    }
    
    protected static Object resolveFromJSON(Class type, Object object) throws Exception {
        // A BigInteger target yields a Long, not a BigInteger, truncating any fractional Number
        // input through longValue.
        if (type == java.math.BigInteger.class) {
            return new Long(getLong(object));
        }
        else if (type == java.math.BigDecimal.class) {
            // Building from the trimmed string form keeps decimal digits exactly: Double 0.1 gives
            // BigDecimal 0.1, and " 1.50" gives 1.50 with scale 2.
            return new BigDecimal(object.toString().trim());
        }
        
        return resolve(type, object);
    }
    
    public static boolean isObjectNull(Object json) {
		boolean retVal = false;
    	// Three forms count as null here: Java null, the shared marker compared by identity, and
    	// JSONObject.NULL.
    	if (null == json || json == NULL_JSON_OBJECT ||
    		JSONObject.NULL.equals(json)) {
    		retVal = true;
    	}
    	else if (json instanceof JSONObject) {
    		JSONObject jsonObject = (JSONObject)json;
    		// Otherwise a JSONObject is null when its ".null" value is Boolean true or a String
    		// equal to "true" ignoring case. Any other type of ".null" value reads as false.
    		Object nullFlagProperty = jsonObject.opt(".null");
    		if(nullFlagProperty != null) {
	    		boolean boolNullFlag = getBooleanFromObject(nullFlagProperty);
	    		if (boolNullFlag) {
	    			retVal = true;
	    		}
    		}
    	}
    	
		return retVal;
	}
    
	// For each listed key, the entry is deleted when its value is any null form recognised by
	// isObjectNull. keys must be non-null, and a JSONException on one key is printed before the
	// loop moves to the next.
	public static void removeNullsFromJSON(JSONObject jsonObj, String[] keys) {
        if (null != jsonObj) {
	        int numKeys = keys.length;
            for (int i=0; i < numKeys; i++) {
	        	String key = keys[i];
	            try {
	            	if (isObjectNull(jsonObj.get(key))) {
	            		jsonObj.remove(key);
	            	}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
        }
	}
    
	public static void replaceNullObjectWithNullLiteral(JSONObject root) {
        if (null != root) {
	        // Names are captured as an array before the loop, so the puts below do not alter what
	        // is iterated.
	        String[] keys = JSONObject.getNames(root);
	        
            if (keys != null) {
                for (String key: keys) {
                    try {
                    	Object value = root.get(key);
                    	if (isObjectNull(value)) {
                    		// For example, {"a": {".null": true}, "b": {"c": {".null": true}}}
                    		// becomes {"a": null, "b": {"c": null}}. Only nested JSONObjects are
                    		// visited; arrays are left as they are.
                    		root.put(key, JSONObject.NULL);
                    	}
                    	else if (value instanceof JSONObject) {
                            JSONObject child = (JSONObject)value;
                            replaceNullObjectWithNullLiteral(child);
                    	}
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
	}
	
	public static void removeNegativesFromJSON(JSONObject jsonObj, String[] keys) {
        if (null != jsonObj) {
	        int numKeys = keys.length;
            for (int i=0; i < numKeys; i++) {
	        	String key = keys[i];
	            try {
	            	// getInteger truncates, so Double -1.5 also counts as -1 and is removed. A
	            	// value that is neither a Number nor a String throws ClassCastException, which
	            	// this loop does not catch.
	            	if (-1 == getInteger(jsonObj.get(key))) {
	            		jsonObj.remove(key);
	            	}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
        }
	}
	
	public static void removeBooleanFromJSON(JSONObject jsonObj, boolean bValue, String[] keys) {
        if (null != jsonObj) {
	        for (String key : keys) {
	            try {
	            	Object obj = jsonObj.get(key);
	            	// Only Boolean and String values are compared. With bValue false, any string
	            	// other than "true" (ignoring case), such as "no", reads as false and is
	            	// removed.
	            	if ((obj instanceof Boolean || obj instanceof String) &&
	            		bValue == getBooleanFromObject(obj))
	            	{
	            		jsonObj.remove(key);
	            	}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
        }
	}
	
	public static int getIdFromJSONObject(JSONObject jsonObj) throws JSONException {
		// -1 is returned for a null object. Otherwise "id" goes through getInteger, so "7" and 7.9
		// both yield 7.
		int id = -1;
		if (null != jsonObj) {
			id = getInteger(jsonObj.get("id"));
		}
		
		return id;
	}
	
    @Deprecated
    public static boolean getBoolean(Object object) throws Exception {
        // Values that are not Boolean are cast to String, so other types throw ClassCastException,
        // while a null reads as false.
        return object instanceof Boolean ? (Boolean)object : Boolean.valueOf((String)object);
    }
    
	public static boolean getBooleanFromObject(Object object) {
		// Never throws: anything that is neither a Boolean nor a String yields false.
		boolean result = false;
		if (object instanceof Boolean) {
			result = (Boolean)object;
		}
		else if (object instanceof String) {
			result = (Boolean.valueOf((String)object));
		}
		
		return result;
	}
	
    public static byte getByte(Object object) {
		// Numbers narrow through byteValue, so 300 wraps to 44. Strings go through parseByte,
		// which throws for out-of-range text such as "300".
		return object instanceof Number ? ((Number)object).byteValue() : Byte.parseByte((String)object);
	}

	public static char getCharacter(Object object) {
		return (Character)Converter.coerceToType(object, Character.class);
	}
    
    public static double getDouble(Object object) {
		// Non-Number inputs must be Strings; any other type throws ClassCastException on the cast.
		return object instanceof Number ? ((Number)object).doubleValue()
										: Double.parseDouble((String)object);
	}

    public static float getFloat(Object object) {
        return object instanceof Number ? ((Number)object).floatValue() : Float.parseFloat((String)object);
    }

    public static int getInteger(Object object) {
        // Numbers truncate, so Double 3.9 gives 3, while the String "3.9" throws
        // NumberFormatException.
        return object instanceof Number ? ((Number)object).intValue() : Integer.parseInt((String)object);
    }
	
	// Besides Numbers and numeric Strings, a Date yields its epoch milliseconds, which lets the
	// BigInteger path and the Long-to-Date setter conversion share this helper.
	public static long getLong(Object object) {
        long ret = 0;

        if (object instanceof Number) {
            ret = ((Number)object).longValue();
        }
        else if (object instanceof Date) {
            ret = ((Date)object).getTime();
        }
        else {
            ret = Long.parseLong((String)object);
        }
        
		return ret;
	}
    
    public static short getShort(Object object) {
		// Numbers narrow through shortValue, so 70000 wraps to 4464. Strings must parse within the
		// short range.
		return object instanceof Number ? ((Number)object).shortValue()
											: Short.parseShort((String)object);
	}
    
    public static String getString(Object object) {
        // A plain cast: non-String inputs throw ClassCastException, and null passes through as
        // null.
        return (String)object;
    }
}
