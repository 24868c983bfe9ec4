/*
 * Static helpers for AMX page handling: resolving a view path against the current feature's public
 * HTML directory, turning loosely typed values into a Boolean, running a function with a chosen
 * feature context attached to the thread, and walking a node tree to put each newly registered tag
 * into a JSON array. The helpers share no state. invokeWithFeatureContext puts the thread's
 * earlier context back after the call. serializeTags leaves it to the view to decide which tags
 * are new.
 */
package oracle.maf.impl.amx;

import java.nio.file.Paths;
import java.util.function.Function;
import java.util.logging.Level;

import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.FeatureInformation;
import oracle.adfmf.framework.internal.InternalUtility;
import oracle.adfmf.json.JSONArray;
import oracle.adfmf.json.JSONException;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.api.amx.NodeVisitContext;
import oracle.maf.api.amx.VisitResult;

public class AmxUtils {

    /**
     * Returns the view ID unchanged when it already contains the feature's public HTML directory
     * anywhere as a substring. Otherwise it joins the two and normalizes them, so directory
     * "public_html" with "pages/../a.amx" gives "public_html/a.amx".
     */
    public static String resolvePathToPublicHtmlDirectory(String viewId) {
        String featureId = FeatureContext.getCurrentFeatureId();
        FeatureInformation featureInfo = InternalUtility.getFeatureById(featureId);
        String publicHtmlDir = featureInfo.getPublicHtmlDir();
        if(viewId.contains(publicHtmlDir)) { // Fast check
            return viewId;
        } else {
            return Paths.get(publicHtmlDir, viewId).normalize().toString();
        }
    }

    /**
     * Strings are true for "true" in any letter case or for exactly "1". Numbers are true only
     * when their int value is 1, so 1.9 is true and 2 is false. Booleans pass through, null gives
     * the default, and any other type gives null rather than the default.
     */
    public static Boolean asBoolean(Object value,
                                    boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }

        if (value instanceof String) {
            return Boolean.parseBoolean((String)value) || "1".equals(value);
        } else if (value instanceof Boolean) {
            return (Boolean)value;
        } else if (value instanceof Number) {
            return ((Number)value).intValue() == 1;
        }

        return null;
    }

    /**
     * <p>
     * Invokes the given function. Before doing so, either verifies that the
     * current FeatureContext matches the given ID, or if not or there is not
     * a current FeatureContext, attaches to the appropriate FeatureContext.
     * </p>
     * <p>
     * The function must be a "fast method", i.e. must spend as little time as
     * possible inside, so that thread attachment isn't for a long time.
     * </p>
     * @param featureId ID of FeatureContext to attach to. (Cannot be null.)
     * @param function The function to invoke. (Cannot be null.)
     * @return Function's return value
     */
    public static <T> T invokeWithFeatureContext(String featureId,
                                                 Function<EmbeddedFeatureContext, T> function) {
        EmbeddedFeatureContext featureContext = null;
        // Remembers the context already attached to this thread, if any, so it can be attached
        // again once the call is done.
        EmbeddedFeatureContext initialFeatureContext =
            EmbeddedFeatureContext.isFeatureContextAvailable() ?
                EmbeddedFeatureContext.getInstance() : null;
        boolean isCurrentFeatureContextCorrect =
            initialFeatureContext != null &&
            featureId.equals(initialFeatureContext.getId());
        ClassLoader classLoader = null;

        if (isCurrentFeatureContextCorrect) {
            featureContext = initialFeatureContext;
        } else {
            featureContext = (EmbeddedFeatureContext)EmbeddedFeatureContextManager
                .getInstance().getFeatureContext(featureId);
            if (featureContext != null) {
                // Attaching moves this thread over to the target feature; the returned class
                // loader is kept so it can be handed back to threadDetach.
                classLoader = featureContext.threadAttach();
            }
        }

        // An unknown feature ID logs a warning and returns null without calling the function.
        if (featureContext == null) {
            Trace.logWarning(Utility.AMXLogger, AmxUtils.class, "invokeWithFeatureContext",
                             "oracle.adfmf.resource.AMXInfoBundle", "ADF-MF-40116");
            return null; // don't bother calling the function indeed
        }

        try {
            return function.apply(featureContext);
        } finally {
            // Only a borrowed context is detached, and the original context, when there was one,
            // is attached again, so the caller goes on in its own feature even if the function
            // threw.
            if (!isCurrentFeatureContextCorrect) {
                featureContext.threadDetach(classLoader);
                if (initialFeatureContext != null) {
                    initialFeatureContext.threadAttach();
                }
            }
        }
    }

    public static void serializeTags(JSONArray tags,
                                     ViewImpl view,
                                     NodeImpl node) throws JSONException {
        // The visitor lambda cannot throw the checked JSONException, so the first failure is
        // stored in this one-element array and thrown again after the walk.
        JSONException[] error = new JSONException[1];
        boolean finestLoggingEnabled = Utility.AMXLogger.isLoggable(Level.FINEST);
        node.visit(NodeVisitContext.visitAll(), (visitContext, visitNode) -> {
            TagImpl tag = (TagImpl)visitNode.getTag();
            // registerTag returning false means the view already holds this tag, so it is skipped
            // and no duplicate is added to the array.
            if (view.registerTag(tag)) {
                try {
                    tags.put(tag.toJSON());
                } catch (JSONException e) {
                    error[0] = e;
                    Trace.log(Utility.AMXLogger, Level.SEVERE, AmxUtils.class, "serializeTags", e);
                    // COMPLETE ends the whole walk at the first serialization failure, so later
                    // tags are not added.
                    return VisitResult.COMPLETE;
                }
            } else {
                if (finestLoggingEnabled) {
                    Trace.log(Utility.AMXLogger, Level.FINEST, AmxUtils.class, "serializeTags",
                              "Tag was already registered, not serializing. Tag namespace: {0}, name: {1}, ID: {2}, unique ID: {3}",
                              new Object[]{tag.getNamespace(), tag.getName(), tag.getAttribute("id"), tag.__getUniqueId()});
                }
            }

            return VisitResult.ACCEPT;
        });

        if (error[0] != null) {
            throw error[0];
        }
    }
}
