package oracle.apps.fnd.mobile.common.utils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the app's settings file META-INF/ebs.properties from the class path into a map.
 */
public class PropertiesReader {
    public static final String PROPERTIES_FILE = "META-INF/ebs.properties";
    private static Map<String, String> propsMap = new HashMap<String, String>();

    public static void readProperties() throws Exception {
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(PROPERTIES_FILE);
        if (in == null) {
            throw new Exception(PROPERTIES_FILE + " not found");
        }
        Properties props = new Properties();
        try {
            props.load(in);
        } finally {
            in.close();
        }
        Map<String, String> map = new HashMap<String, String>();
        for (String name : props.stringPropertyNames()) {
            map.put(name, props.getProperty(name).trim());
        }
        propsMap = map;
    }

    /**
     * The map read by readProperties; read on first use when nothing was read yet.
     */
    public static Map<String, String> getPropsMap() {
        if (propsMap.isEmpty()) {
            try {
                readProperties();
            } catch (Exception e) {
                AppLogger.logException(PropertiesReader.class, "getPropsMap", e);
            }
        }
        return propsMap;
    }
}
