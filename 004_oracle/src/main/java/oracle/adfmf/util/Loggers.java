package oracle.adfmf.util;

/**
 * Defines names of Loggers used by the framework
 * <p/>
 * To obtain a javascript Logger use the string returned by {@link #getJavaScriptName()} as the logger name passed to the "loggerAdapterName" parameter of adf.mf.log.* CSF APIs ***/

public enum Loggers {
    /**
     * Use this logger to write messages that will be of concern to a developer working on the mobile framework.
     */
    Framework ("oracle.adfmf.framework"),

    /**
     * Use this logger to write messages that will be of concern to the application
     * developer.
     */
    Application ("oracle.adfmf.application"),

    /**
     * Logger for reported performance monitor information.
     */
    PerfMonReported ("oracle.maf.performance.monitor.reported"),

    /**
     * Logger for captured performance monitor information.
     */
    PerfMonCaptured ("oracle.maf.performance.monitor.captured"),

    /**
     * Developer of AMX client or server side functionality may want to log information to this logger.
     *
     */
    AMX ("oracle.adfmf.amx");


    private final String JAVA_NAME;


    Loggers(String javaName) {
      JAVA_NAME = javaName;
    }

    /**
     * Returns a logger given its Java logger name.  Will return null if no logger exists.
     * @param javaName
     * @return
     */
    public static Loggers getLogger(String javaName) {
        // Matching is exact and case-sensitive; a null or unknown name yields null.
        for(Loggers l : Loggers.values()) {
            if(l.getJavaName().equals(javaName)) return l;
        }
        return null;
    }

    /**
     * @return The string that ought to be passed from JavaScript as the logger name when using the adf.mf.log. CSF APIs
     */
    public String getJavaScriptName() {
      // Uses the constant's name, e.g. Framework gives "adf.mf.log.Framework". Renaming a constant
      // changes the name JavaScript must pass.
      return JS_PREFIX + this.toString();
    }

    public String getJavaName() {
      return JAVA_NAME;
    }

    private static final String JS_PREFIX = "adf.mf.log.";
}
