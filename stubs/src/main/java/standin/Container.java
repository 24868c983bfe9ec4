/*
 * Stand-in for the native mobile container and its web view. It lays out the installed app (a copy of
 * src/main/app, its connections pointed at the enterprise server stand-in) as the device would, builds the
 * Environment, runs the start-up sequence of the embedded framework, answers the native handler calls
 * (BaseProxy.invokeContainerHandlerMethod), the channel messages and the container JavaScript functions, runs
 * the AMX content of a shown feature as the web view does (its page, or its task flow's activities and
 * navigation outcomes), and reads typed commands, one a line, printing plain text.
 *
 * At start the files of the configuration version staged to activate (the `config` command stages one) go
 * over the app copy.
 *
 * Run: java -cp <classes> standin.Container [--app DIR] [--device DIR] [--server URL | --port N] [key=value ...]
 * (--device: the device folder, kept across starts; default a fresh temporary folder. key=value pairs are the
 * launch arguments, handed to CommandLine.parseArgs).
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.adf.model.datacontrols.device.BaseProxy;
import oracle.adfmf.Constants;
import oracle.adfmf.config.client.Application;
import oracle.adfmf.config.client.delivery.DeliveryMechanism;
import oracle.adfmf.container.environment.Device;
import oracle.adfmf.container.environment.Environment;
import oracle.adfmf.container.environment.Hardware;
import oracle.adfmf.container.environment.Screen;
import oracle.adfmf.dc.bean.ConcreteJavaBeanObjectBase;
import oracle.adfmf.dc.bean.ConcreteJavaCollectionObject;
import oracle.adfmf.framework.AdfChannel;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.FeatureContextManagerFactory;
import oracle.adfmf.framework.FeatureInformation;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.api.JSONBeanSerializationHelper;
import oracle.adfmf.framework.api.Model;
import oracle.adfmf.framework.contract.adf.NameValuePair;
import oracle.adfmf.framework.event.EventSourceManager;
import oracle.adfmf.framework.event.pushnotification.NativePushNotificationEventInterceptor;
import oracle.adfmf.framework.event.siri.SiriEventInterceptor;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.internal.AdfmfContainerUtilitiesInternal;
import oracle.adfmf.framework.internal.AdfmfJavaUtilitiesInternal;
import oracle.adfmf.framework.message.adf.AdfApplicationRequest;
import oracle.adfmf.framework.message.adf.AdfHeader;
import oracle.adfmf.framework.message.adf.AdfMessage;
import oracle.adfmf.framework.message.adf.AdfResponse;
import oracle.adfmf.json.JSONArray;
import oracle.adfmf.json.JSONObject;
import oracle.adfmf.performance.MonitorFactory;
import oracle.adfmf.request.NativeToEmbeddedRequestHandler;
import oracle.adfmf.util.CommandLine;
import oracle.adfmf.util.StorageLocations;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.ConsoleHandler;
import oracle.maf.api.platform.ios.ApplicationShortcutItem;
import oracle.maf.api.platform.ios.SiriShortcut;
import oracle.maf.impl.authentication.AuthenticationPlatformUtility;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Container {
    private final PrintStream out;
    private final File device;
    private final File app;
    private final Environment env = new Environment();
    private final HashMap<String, Object> preferences = new HashMap<String, Object>();
    private EmbeddedFeatureContextManager fcm;

    /** The feature on screen, the features shown so far (the breadcrumbs, latest first), the default one. */
    private volatile String current;
    private final List<String> breadCrumbs = new ArrayList<String>();
    private volatile String defaultFeature;

    /** Per credential-store key: user, password, session cookie of the signed-in user. */
    private final Map<String, String[]> signedIn = new ConcurrentHashMap<String, String[]>();
    private volatile String pendingLogin;
    private final Map<String, Object> generated = new ConcurrentHashMap<String, Object>();

    private final Map<Integer, CompletableFuture<AdfResponse>> waiting =
        new ConcurrentHashMap<Integer, CompletableFuture<AdfResponse>>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    private final Map<String, String> windows = new LinkedHashMap<String, String>();
    private volatile String topWindow;
    private String statusBarStyle = "dark";
    private Object shortcuts = new JSONArray();
    private Integer badge = Integer.valueOf(0);
    /** Scheduled local notifications by id; granted permission groups; EMM values; Siri shortcuts. */
    private final Map<String, HashMap<String, Object>> notifications = new HashMap<String, HashMap<String, Object>>();
    private final Map<String, ScheduledFuture<?>> alarms = new HashMap<String, ScheduledFuture<?>>();
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-clock");
        t.setDaemon(true);
        return t;
    });
    private final Set<String> granted = ConcurrentHashMap.newKeySet();
    private final HashMap<String, Object> emm = new HashMap<String, Object>();
    private final Map<String, JSONObject> siri = new ConcurrentHashMap<String, JSONObject>();
    /** The connection properties the framework keeps in the container, per cache key. */
    private final Map<String, HashMap<String, Object>> connections = new ConcurrentHashMap<String, HashMap<String, Object>>();

    /** Per AMX feature: its feature archive folder and content file; its task flow, its view stack, its entry. */
    private final Map<String, String[]> amxContent = new HashMap<String, String[]>();
    private final Map<String, Element> flows = new ConcurrentHashMap<String, Element>();
    private final Map<String, List<String>> views = new ConcurrentHashMap<String, List<String>>();
    private final Map<String, CompletableFuture<String>> entered = new ConcurrentHashMap<String, CompletableFuture<String>>();
    /** Navigations the web view runs on its own; features released on low memory; resets done so far. */
    private final Set<CompletableFuture<Void>> navigating = ConcurrentHashMap.newKeySet();
    private final Set<String> released = ConcurrentHashMap.newKeySet();
    /** Features shown since the command began: one may go on to another at once (the launcher does). */
    private final Set<String> shownNow = ConcurrentHashMap.newKeySet();
    private final AtomicInteger resets = new AtomicInteger();

    /**
     * Lays out the device folder (the given one, or a fresh one): a copy of the app folder whose localhost
     * connection URLs point at the server.
     */
    private Container(File appDir, File deviceDir, String serverUrl, PrintStream out) throws IOException {
        this.out = out;
        device = deviceDir != null ? deviceDir : Files.createTempDirectory("standin-device").toFile();
        app = new File(device, "app");
        copy(appDir.toPath(), app.toPath());
        File connections = new File(app, "connections.xml");
        if (connections.isFile() && serverUrl != null) {
            String xml = new String(Files.readAllBytes(connections.toPath()), StandardCharsets.UTF_8);
            Files.write(connections.toPath(),
                        xml.replaceAll("http://localhost(:\\d+)?", serverUrl).getBytes(StandardCharsets.UTF_8));
        }
        for (String dir : new String[] { "Documents", "tmp", "Downloads", "DeviceOnly" })
            new File(device, dir).mkdirs();
        load(new File(device, "preferences.properties"), preferences);
        load(new File(device, "emm.properties"), emm);
        File[] fars = new File(app, "FARs").listFiles();
        for (File far : fars == null ? new File[0] : fars) {
            File features = new File(far, "META-INF/maf-feature.xml");
            if (features.isFile())
                for (Element f : Worklist.children(parse(features), "feature")) {
                    for (Element c : Worklist.children(f, "content"))
                        for (Element amx : Worklist.children(c, "amx"))
                            amxContent.put(f.getAttribute("id"), new String[] { far.getPath(), amx.getAttribute("file") });
                    // the declared preferences not kept yet start with their defaults
                    for (Element ps : Worklist.children(f, "preferences"))
                        for (Element g : Worklist.children(ps, "preferenceGroup"))
                            for (Element t : Worklist.children(g, "preferenceText"))
                                preferences.putIfAbsent("feature." + f.getAttribute("id") + "." + g.getAttribute("id") + "."
                                                        + t.getAttribute("id"), t.getAttribute("default"));
                }
        }
    }

    /** Preferences and EMM properties stay with the device folder, a properties file each. */
    private static void load(File f, Map<String, Object> into) throws IOException {
        java.util.Properties p = new java.util.Properties();
        if (f.isFile())
            try (java.io.InputStream in = Files.newInputStream(f.toPath())) {
                p.load(in);
            }
        for (String k : p.stringPropertyNames())
            into.put(k, p.getProperty(k));
    }

    private static void keep(File f, Map<String, Object> from) throws IOException {
        java.util.Properties p = new java.util.Properties();
        for (Map.Entry<String, Object> e : from.entrySet())
            p.setProperty(e.getKey(), String.valueOf(e.getValue()));
        try (java.io.OutputStream o = Files.newOutputStream(f.toPath())) {
            p.store(o, null);
        }
    }

    private static Element parse(File f) throws IOException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
        } catch (Exception e) {
            throw new IOException(f + ": " + e, e);
        }
    }

    /**
     * Starts the framework on the app folder the way the container does, then shows the default feature.
     */
    public static Container start(File appDir, String serverUrl, Map<String, String> launchArgs,
                                  PrintStream out) throws Exception {
        return start(appDir, null, serverUrl, launchArgs, out);
    }

    /** The same on the given device folder (null: a fresh one), so that what was staged there takes effect. */
    public static Container start(File appDir, File deviceDir, String serverUrl, Map<String, String> launchArgs,
                                  PrintStream out) throws Exception {
        Container c = new Container(appDir, deviceDir, serverUrl, out);
        CommandLine.parseArgs(launchArgs);
        c.buildEnvironment();
        BaseProxy.setContainerHandler(c::handle);
        AdfChannel.setNativeReceiver(c::receive);
        c.fcm = (EmbeddedFeatureContextManager)FeatureContextManagerFactory.getInstance(Constants.STANDARD_STARTUP_FRAMEWORK_FEATURES);
        c.fcm.setEnvironment(c.env);
        c.activateStagedVersion();
        c.fcm.init();
        c.fcm.start();
        Model.deviceIsReady();
        EventSourceManager.enableBroadcast();
        NativeToEmbeddedRequestHandler.switchApplicationState("active", c.env);
        String first = launchArgs.get(CommandLine.ARG_FEATURE);
        if (first == null)
            first = c.fcm.getDefaultFeatureContextId() != null ? c.fcm.getDefaultFeatureContextId() : c.defaultFeature;
        c.defaultFeature = first;
        out.println("features: " + c.features());
        out.println("default feature: " + first);
        if (first != null) {
            NativeToEmbeddedRequestHandler.requestGotoFeature(first);
            c.awaitFeature(first);
        }
        return c;
    }

    /** The staged files of the version to activate go over the app copy (the staged clone holds no root files). */
    private void activateStagedVersion() throws IOException {
        String v = Application.getInstance().getActiveVersion();
        File staged = v == null ? null : new File(Application.getInstance().getCustomizationVersionStagingDirectory(v));
        if (staged != null && staged.isDirectory()) {
            copy(staged.toPath(), app.toPath());
            out.println("configuration version: " + v);
        }
    }

    private void buildEnvironment() {
        StorageLocations s = new StorageLocations();
        s.setActiveDirectory(app.getPath());
        s.setAppControllerDirectory(app.getPath());
        s.setApplicationDirectory(new File(device, "Documents").getPath());
        s.setTemporaryDirectory(new File(device, "tmp").getPath());
        s.setDownloadDirectory(new File(device, "Downloads").getPath());
        s.setDeviceOnlyDirectory(new File(device, "DeviceOnly").getPath());
        Screen screen = new Screen();
        // Fixed display values, whereas a device's native container reports the device's own
        // screen. Only the rotate command changes them, by swapping width and height and keeping
        // the density, scale and diagonal.
        screen.setWidth(1080);
        screen.setHeight(1920);
        screen.setAvailableWidth(1080);
        screen.setAvailableHeight(1920);
        screen.setDpi(420);
        screen.setScaleFactor(2.625);
        screen.setDiagonalSize(5.5);
        Hardware hardware = new Hardware();
        hardware.setScreen(screen);
        // Starts as wifi whatever the host's network is, whereas a native container reports the
        // device's actual connectivity. After this, only the network command changes it.
        hardware.setNetworkStatus("wifi");
        hardware.setHasFileAccess(true);
        hardware.setHasLocalStorage(true);
        hardware.setHasTouchScreen(true);
        Device d = new Device();
        d.setName("standin");
        d.setModel("Stand-in device");
        // The OS, platform and version are fixed to Android 14 whichever system runs the JVM,
        // whereas a native container reports the device it runs on.
        d.setOs("Android");
        d.setPlatform("Android");
        d.setVersion("14");
        // Derived from the device folder path rather than read from a device, so every start on
        // the same folder gets the same UUID and a fresh temporary folder gets a new one.
        d.setUuid(java.util.UUID.nameUUIDFromBytes(device.getPath().getBytes(StandardCharsets.UTF_8)).toString());
        d.setHardware(hardware);
        env.setDevice(d);
        env.setStorage(s);
        env.setPreferences(preferences);
        env.setDynamicProperties(new HashMap());
    }

    // ---- typed commands

    public static void main(String[] args) throws Exception {
        File appDir = new File("src/main/app"), deviceDir = null;
        String server = System.getProperty("standin.server");
        Map<String, String> launch = new HashMap<String, String>();
        for (int i = 0; i < args.length; i++) {
            if ("--app".equals(args[i]))
                appDir = new File(args[++i]);
            else if ("--device".equals(args[i]))
                deviceDir = new File(args[++i]);
            else if ("--server".equals(args[i]))
                server = args[++i];
            else if ("--port".equals(args[i]))
                server = "http://localhost:" + args[++i];
            else if (args[i].contains("="))
                launch.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        }
        Container c;
        try {
            c = start(appDir, deviceDir, server, launch, System.out);
        } catch (Throwable e) {
            System.err.println("start failed: " + e);
            e.printStackTrace();
            System.exit(1);
            return;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        System.out.print("> ");
        while ((line = in.readLine()) != null) {
            String reply = c.command(line.trim());
            if (reply == null)
                break;
            if (!reply.isEmpty())
                System.out.println(reply);
            System.out.print("> ");
        }
        System.exit(0);
    }

    /** Runs one typed command and returns what to print; null after quit. */
    public String command(String line) {
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1].trim() : "";
        shownNow.clear();
        try {
            switch (w[0]) {
            case "":
                return "";
            case "features":
                return features() + "\ncurrent: " + current + "\ndefault: " + defaultFeature;
            case "goto":
                // a feature released on low memory is entered afresh: the reset initializes it (the framework
                // goes to no unavailable feature, so the goto follows on the same thread)
                if (released.remove(arg))
                    NativeToEmbeddedRequestHandler.requestResetFeature(arg, true);
                NativeToEmbeddedRequestHandler.requestGotoFeature(arg);
                return awaitFeature(arg);
            case "reset": {
                int before = resets.get();
                released.remove(arg);
                NativeToEmbeddedRequestHandler.requestResetFeature(arg, true);
                // the feature may be on screen already: wait for the reset itself
                for (int i = 0; i < 150 && resets.get() == before; i++)
                    Thread.sleep(100);
                return awaitFeature(arg);
            }
            case "state":
                NativeToEmbeddedRequestHandler.switchApplicationState(arg, env);
                if ("stop".equals(arg))
                    return "state: stop";
                return "state: " + fcm.getCurrentState() + ("active".equals(arg) ? "\ncurrent: " + current : "");
            case "page":
                return String.valueOf(request(current, "oracle.maf.impl.amx.Dispatch", "loadPage",
                                              new JSONArray().put(arg).put("en").put("ltr").put(true)
                                                             .put(JSONObject.NULL).put(JSONObject.NULL)));
            case "event": {
                String[] p = words(arg);
                String name = p.length > 3 ? p[3] : "valueChange";
                JSONObject event = new JSONObject().put(".type", "oracle.adfmf.amx.event." +
                                                        Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Event");
                if ("valueChange".equals(name))
                    event.put("newValue", none(p[2]));
                Object outcome = request(current, "oracle.maf.impl.amx.Dispatch", "processAmxEvent",
                                         new JSONArray().put(p[0]).put(none(p[1])).put(none(p[2])).put(name)
                                                        .put(event));
                String shown = outcome instanceof String ? "\n" + navigate(current, (String)outcome) : "";
                settle();
                return "outcome: " + outcome + shown;
            }
            case "validate":
                try {
                    return "valid: " + request(current, "oracle.maf.impl.amx.Dispatch", "validate", new JSONArray().put(arg));
                } catch (AdfException e) {
                    return "invalid: " + e.getMessage();
                }
            case "el":
                return show(request(current, "oracle.adfmf.framework.api.Model", "getValue",
                                    new JSONArray().put(new JSONArray().put(arg))));
            case "set": {
                String[] p = arg.split("\\s+", 2);
                JSONObject nvp = new JSONObject().put(".type", NameValuePair.class.getName()).put("name", p[0])
                                                 .put("value", p.length > 1 ? p[1] : "");
                // the framework answers a set with no value: an exception, or the data changes it caused
                NameValuePair answer = ((NameValuePair[])request(current, "oracle.adfmf.framework.api.Model", "setValue",
                                                                 new JSONArray().put(new JSONArray().put(nvp))))[0];
                return answer.getException() == null ? answer.getName() + " set" : answer.getName() + ": " + answer.getException().getMessage();
            }
            case "invoke": {
                String[] p = arg.split("\\s+");
                List<String> names = new ArrayList<String>(), values = new ArrayList<String>();
                List<Class> types = new ArrayList<Class>();
                for (int i = 2; i < p.length; i++) {
                    names.add("p" + (i - 2));
                    values.add(p[i]);
                    types.add(String.class);
                }
                FeatureContext fc = fcm.getFeatureContext(current);
                ClassLoader loader = fc.threadAttach();
                try {
                    return show(AdfmfJavaUtilities.invokeDataControlMethod(p[0], null, p[1], names, values, types));
                } finally {
                    fc.threadDetach(loader);
                }
            }
            case "call": { // a page's adf.mf.api.invokeMethod: CLASS METHOD [JSON array of the arguments]
                String[] p = arg.split("\\s+", 3);
                return show(request(current, p[0], p[1], new JSONArray(p.length > 2 ? p[2] : "[]")));
            }
            case "config": {
                FeatureContext fc = fcm.getFeatureContext(current);
                ClassLoader loader = fc.threadAttach();
                try {
                    DeliveryMechanism.deliver(arg.split("\\s+"), out);
                    return "";
                } finally {
                    fc.threadDetach(loader);
                }
            }
            case "login": {
                String[] p = arg.split("\\s+", 2);
                return login(p[0], p.length > 1 ? p[1] : "");
            }
            case "logout":
                request(current, "oracle.adfmf.framework.api.AdfmfJavaUtilities", "logout", new JSONArray());
                // the framework resets the signed-out features on its own thread: wait for the login feature
                return "logout requested\n" + awaitFeature(AuthenticationPlatformUtility.getLoginFeature(firstLoginKey()));
            case "push":
                NativePushNotificationEventInterceptor.receivedRemoteNotification(arg, 1, "standin-token");
                settle();
                return "push delivered\ncurrent: " + current;
            case "url":
                NativeToEmbeddedRequestHandler.onOpenURL(arg, 1);
                return "url delivered";
            case "network": {
                NativeToEmbeddedRequestHandler.updateEnvironment(null, arg);
                env.getHardware().setNetworkStatus(arg);
                return "network: " + arg;
            }
            case "rotate": {
                Screen was = env.getHardware().getScreen(), screen = new Screen();
                screen.setWidth(was.getHeight());
                screen.setHeight(was.getWidth());
                screen.setAvailableWidth(was.getAvailableHeight());
                screen.setAvailableHeight(was.getAvailableWidth());
                screen.setDpi(was.getDpi());
                screen.setScaleFactor(was.getScaleFactor());
                screen.setDiagonalSize(was.getDiagonalSize());
                env.getHardware().setScreen(screen);
                NativeToEmbeddedRequestHandler.updateEnvironment(screen, null);
                return "screen: " + screen.getWidth() + "x" + screen.getHeight();
            }
            case "lowmem":
                return lowMemory();
            case "notify":
                return fire(arg);
            case "shortcut":
                for (int i = 0; i < ((JSONArray)shortcuts).length(); i++)
                    if (arg.equals(((JSONArray)shortcuts).getJSONObject(i).optString("type"))) {
                        NativeToEmbeddedRequestHandler.onApplicationShortcut((ApplicationShortcutItem)JSONBeanSerializationHelper
                            .fromJSON(ApplicationShortcutItem.class, ((JSONArray)shortcuts).getJSONObject(i)), 1);
                        return "shortcut delivered: " + arg;
                    }
                return "no shortcut " + arg;
            case "siri":
                if (!siri.containsKey(arg))
                    return "no Siri shortcut " + arg;
                SiriEventInterceptor.onSiriShortcut((SiriShortcut)JSONBeanSerializationHelper.fromJSON(SiriShortcut.class,
                                                                                                      siri.get(arg)), 1);
                return "Siri shortcut delivered: " + arg;
            case "permission": {
                String[] p = arg.split("\\s+");
                return permission(current, p[0], p.length < 2 || "yes".equals(p[1]));
            }
            case "emm": {
                HashMap<String, Object> changed = new HashMap<String, Object>();
                for (String pair : arg.split("\\s+"))
                    changed.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                synchronized (emm) {
                    emm.putAll(changed);
                    keep(new File(device, "emm.properties"), emm);
                }
                NativeToEmbeddedRequestHandler.updateEMMConfigurationProperties(changed);
                return "EMM properties: " + changed.keySet();
            }
            case "cert": {
                String[] p = arg.split("\\s+");
                return NativeToEmbeddedRequestHandler.addCertificateToMafKeyStore(p[0], p[1], p[2]);
            }
            case "log":
                return String.valueOf(ConsoleHandler.getApplicationLogEntries(ConsoleHandler.SEVERE_LEVEL_MASK |
                                      ConsoleHandler.WARNING_LEVEL_MASK | ConsoleHandler.INFO_LEVEL_MASK));
            case "stats":
                MonitorFactory.getInstance().dumpStatistics();
                return "statistics dumped to the log";
            case "quit":
                NativeToEmbeddedRequestHandler.switchApplicationState("stop", env);
                return null;
            default:
                return "commands: features, goto FID, reset FID, state active|deactive|stop, page VIEWID, "
                       + "event NODEID ATTR|- VALUE|\"VALUE\"|- [EVENT], validate NODEID, el EXPR, set EXPR VALUE, invoke DC METHOD [ARG...], "
                       + "call CLASS METHOD [JSONARGS], "
                       + "config -Location DIR|URL -Version V [-Type amd|dtrt], login USER PASSWORD, logout, push JSON, "
                       + "url URL, network STATUS, rotate, lowmem, notify ID, shortcut TYPE, siri ID, permission GROUP yes|no, "
                       + "emm KEY=VALUE..., cert CERTFILE KEYSTORE PASSWORD, log, stats, quit";
            }
        } catch (Throwable e) {
            return "error: " + e;
        }
    }

    /** "-" stands for no value. */
    private static Object none(String word) {
        return "-".equals(word) ? JSONObject.NULL : word;
    }

    /** The words of a command's arguments; a word in double quotes may hold spaces. */
    private static String[] words(String arg) {
        List<String> found = new ArrayList<String>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(arg);
        while (m.find())
            found.add(m.group(1) != null ? m.group(1) : m.group(2));
        return found.toArray(new String[found.size()]);
    }

    private String features() {
        StringBuilder b = new StringBuilder();
        for (Object o : fcm.getApplicationInformation().getFeatures()) {
            FeatureInformation fi = (FeatureInformation)o;
            if (!fi.isFrameworkFeature())
                b.append(b.length() > 0 ? " " : "").append(fi.getId());
        }
        return b.toString();
    }

    /** Waits up to 15 s for the framework to ask the container to show the feature, then for its first page. */
    private String awaitFeature(String fid) throws Exception {
        for (int i = 0; i < 150 && !fid.equals(current) && !shownNow.contains(fid); i++)
            Thread.sleep(100);
        CompletableFuture<String> entry = entered.get(fid);
        settle();
        return "current: " + current + (entry != null && fid.equals(current) ? "\n" + entry.get(60, TimeUnit.SECONDS) : "");
    }

    /** Waits for the pages being entered and the navigations under way, and for those they go on to. */
    private void settle() throws Exception {
        for (boolean busy = true; busy; ) {
            busy = false;
            List<CompletableFuture<?>> all = new ArrayList<CompletableFuture<?>>(entered.values());
            all.addAll(navigating);
            for (CompletableFuture<?> work : all)
                if (!work.isDone()) {
                    work.get(60, TimeUnit.SECONDS);
                    busy = true;
                }
            navigating.removeIf(CompletableFuture::isDone);
        }
    }

    // ---- AMX content and task flows, as the web view runs them

    /**
     * Enters an AMX feature: registers the managed beans of its archive's adfc-mobile-config.xml and of its task
     * flow, then shows its page or runs the flow's default activity.
     */
    private String enter(String fid) throws Exception {
        String[] c = amxContent.get(fid);
        String[] file = c[1].split("#", 2);
        JSONArray beans = new JSONArray();
        Element flow = null;
        List<Element> defs = Worklist.children(parse(new File(c[0], "adfc-mobile-config.xml")), "managed-bean");
        if (file.length > 1) {
            for (Element tf : Worklist.children(parse(new File(c[0], "public_html/" + file[0])), "task-flow-definition"))
                if (file[1].equals(tf.getAttribute("id")))
                    flow = tf;
            defs.addAll(Worklist.children(flow, "managed-bean"));
            flows.put(fid, flow);
        }
        for (Element b : defs)
            beans.put(new JSONObject().put(".type", "oracle.adfmf.framework.contract.adf.ManagedBeanDefinition")
                                      .put("beanName", text(b, "managed-bean-name"))
                                      .put("fqnClassname", text(b, "managed-bean-class"))
                                      .put("scope", text(b, "managed-bean-scope")));
        request(fid, "oracle.adfmf.framework.api.Model", "setBeanDefinitions", new JSONArray().put(beans));
        views.put(fid, new ArrayList<String>());
        return flow == null ? showPage(fid, null, "/" + file[0]) : activity(fid, text(flow, "default-activity"));
    }

    /** Runs a task-flow activity: a view shows its page, a method call runs and its outcome is followed. */
    private String activity(String fid, String id) throws Exception {
        for (Element a : Worklist.children(flows.get(fid), null)) {
            if (!id.equals(a.getAttribute("id")))
                continue;
            if ("view".equals(a.getTagName()))
                return showPage(fid, id, text(a, "page"));
            if (!"method-call".equals(a.getTagName()))
                break;
            Object r = request(fid, "oracle.adfmf.framework.api.Model", "evaluateMethodExpression",
                               new JSONArray().put(text(a, "method")).put(new JSONArray()).put("java.lang.Object")
                                              .put(new JSONArray()));
            Element outcome = Worklist.children(a, "outcome").get(0);
            List<Element> fixed = Worklist.children(outcome, "fixed-outcome");
            return follow(fid, id, fixed.isEmpty() ? String.valueOf(r) : fixed.get(0).getTextContent().trim());
        }
        return "no activity " + id;
    }

    /** Follows a navigation outcome from the view on screen; "__back" returns to the view before it. */
    private String navigate(String fid, String outcome) throws Exception {
        List<String> stack = views.get(fid);
        if (stack == null || flows.get(fid) == null || stack.isEmpty())
            return "no navigation";
        if (outcome.startsWith("__back")) {
            if (stack.size() < 2)
                return "no navigation";
            stack.remove(stack.size() - 1);
            String back = stack.remove(stack.size() - 1);
            return activity(fid, back);
        }
        return follow(fid, stack.get(stack.size() - 1), outcome);
    }

    /** The control-flow case of the flow from that activity (or from any) for the outcome. */
    private String follow(String fid, String from, String outcome) throws Exception {
        for (Element rule : Worklist.children(flows.get(fid), "control-flow-rule")) {
            String ruleFrom = text(rule, "from-activity-id");
            if (from.equals(ruleFrom) || "*".equals(ruleFrom))
                for (Element c : Worklist.children(rule, "control-flow-case"))
                    if (outcome.equals(text(c, "from-outcome")))
                        return activity(fid, text(c, "to-activity-id"));
        }
        return "no navigation for " + outcome + " from " + from;
    }

    private String showPage(String fid, String id, String page) throws Exception {
        request(fid, "oracle.maf.impl.amx.Dispatch", "loadPage",
                new JSONArray().put(page).put("en").put("ltr").put(true).put(JSONObject.NULL).put(JSONObject.NULL));
        if (id != null)
            views.get(fid).add(id);
        out.println("page shown (" + fid + "): " + page);
        return "page: " + page;
    }

    private static String text(Element parent, String name) {
        List<Element> found = Worklist.children(parent, name);
        return found.isEmpty() ? null : found.get(0).getTextContent().trim();
    }

    /** Lets the framework release features, and keeps them to be entered afresh (goto) when shown again. */
    private String lowMemory() {
        String[] freed = NativeToEmbeddedRequestHandler.lowMemoryWarning(crumbs());
        for (String fid : freed) {
            entered.remove(fid);
            released.add(fid);
        }
        return "released: " + String.join(" ", freed);
    }

    private String[] crumbs() {
        synchronized (breadCrumbs) {
            return breadCrumbs.toArray(new String[breadCrumbs.size()]);
        }
    }

    private static String show(Object result) {
        // a method's array or list comes back as the wrapper of its current row: show the whole collection
        if (result instanceof ConcreteJavaBeanObjectBase
            && ((ConcreteJavaBeanObjectBase)result).getParent() instanceof ConcreteJavaCollectionObject)
            result = ((ConcreteJavaCollectionObject)((ConcreteJavaBeanObjectBase)result).getParent()).getInstance();
        if (result instanceof NameValuePair[]) {
            StringBuilder b = new StringBuilder();
            for (NameValuePair p : (NameValuePair[])result)
                b.append(b.length() > 0 ? "\n" : "").append(p.getName()).append(" = ").append(p.getValue());
            return b.toString();
        }
        if (result instanceof Object[])
            return java.util.Arrays.deepToString((Object[])result);
        return String.valueOf(result);
    }

    // ---- the web view's requests over the channel

    /** Sends a request as the web view of the current feature does, and waits for its response. */
    private Object request(String fid, String classname, String method, JSONArray params) throws Exception {
        int ref = ids.incrementAndGet();
        CompletableFuture<AdfResponse> reply = new CompletableFuture<AdfResponse>();
        waiting.put(ref, reply);
        AdfHeader header = new AdfHeader(index(fid), ref);
        header.setMessageType(1);
        fcm.processMessage(new AdfApplicationRequest(header, classname, method, params));
        AdfResponse r = reply.get(60, TimeUnit.SECONDS);
        if (r.isError())
            throw r.getException();
        if (r.getDataChangeEvent() != null)
            out.println("data change: " + r.getDataChangeEvent());
        return r.getResult();
    }

    private int index(String fid) {
        for (Object o : fcm.getApplicationInformation().getFeatures())
            if (((FeatureInformation)o).getId().equals(fid))
                return ((FeatureInformation)o).getIndex();
        throw new IllegalStateException("no feature on screen");
    }

    /** Everything the embedded side sends on a channel: responses to our requests are handed to their waiters. */
    private void receive(AdfMessage msg) {
        if (msg.isResponseMessage()) {
            CompletableFuture<AdfResponse> reply = waiting.remove(msg.getHeader().getCorrelationId());
            if (reply != null) {
                reply.complete((AdfResponse)msg);
                return;
            }
        }
        out.println("channel " + msg.getHeader().getChannelId() + ": " + msg);
    }

    // ---- native handler calls

    /** Answers a call the framework makes through BaseProxy.invokeContainerHandlerMethod. */
    private Object handle(int channelId, String handler, String method, Object[] a) {
        try {
            return answer(handler, method, a);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Object answer(String handler, String method, Object[] a) throws Exception {
        if (handler.endsWith("AdfmfContainerUtilitiesHandler")) {
            if ("invokeContainerJavaScriptFunction".equals(method))
                return javaScript((String)a[0], (String)a[1], (Object[])a[2]);
            if ("setStatusBarStyle".equals(method))
                statusBarStyle = (String)a[0];
            if ("setApplicationIconBadgeNumber".equals(method))
                out.println("badge: " + (badge = (Integer)a[0]));
            return "getStatusBarStyle".equals(method) ? statusBarStyle
                 : "getApplicationIconBadgeNumber".equals(method) ? badge : null;
        }
        if (handler.endsWith("PreferencesHandler")) {
            if ("setPreference".equals(method)) {
                NameValuePair p = (NameValuePair)a[0];
                preferences.put(p.getName(), p.getValue());
                keep(new File(device, "preferences.properties"), preferences);
                return Integer.valueOf(0);
            }
            List<HashMap<String, Object>> found = new ArrayList<HashMap<String, Object>>();
            for (Map.Entry<String, Object> e : preferences.entrySet())
                if (e.getKey().startsWith(String.valueOf(a[0]))) {
                    HashMap<String, Object> m = new HashMap<String, Object>();
                    m.put("name", e.getKey());
                    m.put("value", e.getValue());
                    found.add(m);
                }
            return found.toArray(new HashMap[found.size()]);
        }
        if (method.startsWith("idm_"))
            return idm(method, a);
        switch (method) {
        case "getEnvironment":
            return env;
        case "setApplicationInformation":
            if (a.length > 1 && a[1] != null)
                defaultFeature = (String)a[1];
            return null;
        case "gotoFeature": // the content shown is the feature's login feature while it is not signed in
            shown((String)a[a.length > 1 ? 1 : 0]);
            return null;
        case "resetFeature":
            out.println("feature reset: " + a[0]);
            entered.remove(a[0]);
            resets.incrementAndGet();
            if (a.length > 4 && Boolean.TRUE.equals(a[4]))
                shown((String)a[2]);
            return null;
        case "gotoSpringboard":
        case "showSpringboard":
        case "hideSpringboard":
        case "showNavigationBar":
        case "hideNavigationBar":
        case "showPreferences":
        case "hideVersionActivationScreen":
            out.println("container: " + method);
            return null;
        case "showVersionActivationScreen":
            out.println("container: new version: " + a[0]);
            return null;
        case "showNativeAlert":
            // Printed to the output rather than shown as a native alert dialog, so no user choice
            // ever comes back from it.
            out.println("alert [" + a[2] + "] " + a[0] + ": " + a[1]);
            return null;
        case "getApplicationPID":
            return String.valueOf(ProcessHandle.current().pid());
        case "getBreadCrumbs":
            return crumbs();
        case "lowMemoryWarning":
            later(() -> out.println(lowMemory()));
            return null;
        case "flushDataChangeEvents":
            out.println("data change: " + a[0]);
            return null;
        case "getCredentialStore": {
            HashMap<String, Object> m = new HashMap<String, Object>();
            String[] u = signedIn.get(String.valueOf(a[0]));
            if (u != null) {
                m.put("username", u[0]);
                m.put("password", encrypt(u[1]));
            }
            return m;
        }
        case "clearPasswordCredential":
            signedIn.remove(String.valueOf(a[0]));
            return Boolean.TRUE;
        case "generateAndStorePassword": {
            StringBuilder password = new StringBuilder();
            java.security.SecureRandom r = new java.security.SecureRandom();
            for (int i = 0; i < 16; i++)
                password.append((char)('!' + r.nextInt(94)));
            JSONArray chars = new JSONArray();
            for (char ch : encrypt(password.toString()).toCharArray())
                chars.put(String.valueOf(ch));
            generated.put(String.valueOf(a[0]), chars);
            return chars;
        }
        case "getGeneratedPassword":
            return generated.get(String.valueOf(a[0]));
        case "clearGeneratedPassword":
            generated.remove(String.valueOf(a[0]));
            return null;
        case "getEMMConfigurationProperties":
            synchronized (emm) {
                return new HashMap<String, Object>(emm);
            }
        case "hasPermissions":
            return Boolean.valueOf(granted.contains(a[0]));
        // Answers true for any permission group, whereas a native container checks what the app
        // declares.
        case "hasDeclaredPermissions":
            return Boolean.TRUE;
        case "shouldShowRequestPermissionRationale":
            // Always false, even after the permission command has denied a group, whereas Android
            // answers true once a user has turned a request down.
            return Boolean.FALSE;
        case "requestPermissions":
            // the stand-in user grants every request
            later(() -> out.println(permission((String)a[0], (String)a[1], true)));
            return null;
        case "setApplicationShortcuts": {
            JSONArray items = new JSONArray();
            for (Object item : (List)JSONBeanSerializationHelper.toJSON(a[0]))
                items.put(item);
            shortcuts = items;
            return null;
        }
        case "getApplicationShortcuts":
            return shortcuts;
        case "requestSiriAuthorization":
        case "editWithSiri": {
            // accepted: the answer is the request's identifier; the reply comes once the framework has returned
            // from the request, having stored the callback under it
            Thread caller = Thread.currentThread();
            later(() -> {
                for (int i = 0; i < 500 && java.util.Arrays.stream(caller.getStackTrace())
                                                           .anyMatch(f -> method.equals(f.getMethodName())); i++)
                    java.util.concurrent.locks.LockSupport.parkNanos(10_000_000L);
                if ("editWithSiri".equals(method))
                    NativeToEmbeddedRequestHandler.handleEditSiri((String)a[0], (String)a[1], 1);
                else
                    NativeToEmbeddedRequestHandler.handleSiriAuthorization((String)a[0], (String)a[1], 1);
            });
            return a[1];
        }
        case "getSiriShortcuts": {
            JSONArray list = new JSONArray();
            for (JSONObject s : siri.values())
                list.put(s);
            return list;
        }
        case "addToSiri":
        case "donateShortcut": {
            JSONObject s = (JSONObject)JSONBeanSerializationHelper.toJSON((SiriShortcut)a[a.length - 1]);
            String id = "siri-" + ids.incrementAndGet();
            siri.put(id, s.put("systemIdentifier", id));
            return null;
        }
        case "deleteShortcut":
            siri.remove(String.valueOf(a[0]));
            return null;
        case "deleteAllShortcuts":
            siri.clear();
            return null;
        case "sendEmail":
            // Printed rather than handed to a mail composer; nothing is sent and no user confirms
            // it.
            out.println("email to " + a[0] + " cc " + a[1] + " bcc " + a[4] + ": " + a[2] + "\n" + a[3]
                        + (a[5] != null ? "\nattachments: " + a[5] + " (" + a[6] + ")" : ""));
            return null;
        case "sendSMS":
            // Printed only; no message leaves the host.
            out.println("SMS to " + a[0] + ": " + a[1]);
            return null;
        case "getCachedPosition": {
            // The stand-in device knows a position only when given one (-Dstandin.latitude/-Dstandin.longitude).
            if (System.getProperty("standin.latitude") == null)
                return null;
            HashMap<String, Object> m = new HashMap<String, Object>();
            m.put("latitude", Double.valueOf(System.getProperty("standin.latitude")));
            m.put("longitude", Double.valueOf(System.getProperty("standin.longitude", "0")));
            return m;
        }
        case "registerForPushNotifications":
            out.println("push registration: style " + a[0] + ", sender " + a[1]);
            // A fixed token is handed back on a new thread without any push service being
            // contacted, whereas a native container registers with the platform's push service and
            // passes on the token it issues.
            later(() -> NativePushNotificationEventInterceptor.receivedToken("standin-token"));
            return null;
        default:
            out.println("container: " + method + " " + java.util.Arrays.deepToString(a));
            return null;
        }
    }

    private void shown(String fid) {
        if (amxContent.containsKey(fid))
            entered.computeIfAbsent(fid, f -> CompletableFuture.supplyAsync(() -> {
                try {
                    return enter(f);
                } catch (Exception e) {
                    out.println("feature " + f + ": " + e);
                    return "error: " + e;
                }
            }));
        current = fid;
        shownNow.add(fid);
        synchronized (breadCrumbs) {
            breadCrumbs.remove(fid);
            breadCrumbs.add(0, fid);
        }
        out.println("feature shown: " + fid);
    }

    private static void later(Runnable r) {
        new Thread(r).start();
    }

    /** The container JavaScript functions the Java side calls. */
    private Object javaScript(String fid, String fn, Object[] p) {
        switch (fn) {
        case "checkConnection":
            return env.getHardware().getNetworkStatus();
        case "openURLInAppBrowser":
        case "openURL":
            // Printed only; no browser is opened, so the page's content never reaches the app.
            out.println("open URL: " + p[0]);
            return null;
        case "secureDisplayFileFromJavaBean": {
            File f = new File(String.valueOf(p[0]).replaceFirst("^file://", "").replace("%20", " "));
            out.println("display file: " + p[0] + (f.isFile() ? " (" + f.length() + " bytes)" : ""));
            return null;
        }
        case "adf.mf.api.amx.doNavigation":
        case "adf.mf.api.amx.queueNavigation":
            out.println("navigation (" + fid + "): " + java.util.Arrays.toString(p));
            navigating.add(CompletableFuture.runAsync(() -> {
                try {
                    out.println(navigate(fid, String.valueOf(p[0])));
                } catch (Exception e) {
                    out.println("navigation (" + fid + "): " + e);
                }
            }, Container::later));
            return null;
        case "adf.mf.api.amx.addMessage":
            out.println("message (" + fid + "): " + java.util.Arrays.toString(p));
            return null;
        }
        if (fn.startsWith("adf.mf.internal.api.")) {
            String requestId = String.valueOf(p[1]);
            Object reply = asyncJavaScript(fn.substring(fn.lastIndexOf('.') + 1), fn.contains("slidingwindow"), p);
            later(() -> {
                if (reply instanceof JSONObject)
                    AdfmfContainerUtilitiesInternal.asyncContainerJavaScriptFunctionResponseSuccess(requestId, (JSONObject)reply);
                else if (reply instanceof JSONArray)
                    AdfmfContainerUtilitiesInternal.asyncContainerJavaScriptFunctionResponseSuccess(requestId, (JSONArray)reply);
                else
                    AdfmfContainerUtilitiesInternal.asyncContainerJavaScriptFunctionResponseSuccess(requestId, (String)reply);
            });
            return null;
        }
        out.println("javascript (" + fid + "): " + fn + java.util.Arrays.toString(p));
        return null;
    }

    /** Delivers a local notification to the framework while the app runs; one that repeats comes again an interval later. */
    private String fire(String id) {
        HashMap<String, Object> n;
        synchronized (notifications) {
            n = notifications.remove(id);
            if (n == null)
                return "no notification " + id;
            alarms.remove(id).cancel(false);
            Object repeat = n.get("repeat");
            if (repeat != null) {
                java.time.ZonedDateTime now = java.time.ZonedDateTime.now();
                long next = java.time.Duration.between(now, now.plus(1, REPEATS.get(repeat))).toMillis();
                notifications.put(id, n);
                alarms.put(id, clock.schedule(() -> fire(id), next, TimeUnit.MILLISECONDS));
            }
        }
        NativeToEmbeddedRequestHandler.onLocalNotification(n, 1);
        out.println("local notification delivered: " + id);
        return "delivered " + id;
    }

    private static final Map<String, java.time.temporal.ChronoUnit> REPEATS =
        Map.of("minutely", java.time.temporal.ChronoUnit.MINUTES, "hourly", java.time.temporal.ChronoUnit.HOURS,
               "daily", java.time.temporal.ChronoUnit.DAYS, "weekly", java.time.temporal.ChronoUnit.WEEKS,
               "monthly", java.time.temporal.ChronoUnit.MONTHS, "yearly", java.time.temporal.ChronoUnit.YEARS);

    /** Records the user's answer to a permission request and reports it to the feature that asked. */
    private String permission(String fid, String group, boolean yes) {
        if (yes)
            granted.add(group);
        else
            granted.remove(group);
        NativeToEmbeddedRequestHandler.onPermissionsCallback(fid, group, yes);
        return "permission " + group + (yes ? " granted" : " denied");
    }

    /** Local notifications and sliding windows; p[0] and p[1] are the caller's ids, the arguments follow. */
    private Object asyncJavaScript(String op, boolean window, Object[] p) {
        Object arg = p.length > 2 ? p[2] : null;
        if (!window) {
            out.println("local notification " + op + ": " + arg);
            if (!"add".equals(op)) {
                synchronized (notifications) {
                    if (notifications.remove(String.valueOf(arg)) != null)
                        alarms.remove(String.valueOf(arg)).cancel(false);
                }
                return String.valueOf(arg);
            }
            String id = "notification-" + ids.incrementAndGet();
            HashMap<String, Object> n = new HashMap<String, Object>((Map<String, Object>)arg);
            n.put("id", id);
            Object date = n.get("date");
            long delay = date == null ? 0 : java.time.Instant.parse((String)date).toEpochMilli() - System.currentTimeMillis();
            synchronized (notifications) {
                notifications.put(id, n);
                alarms.put(id, clock.schedule(() -> fire(id), Math.max(0, delay), TimeUnit.MILLISECONDS));
            }
            return id;
        }
        synchronized (windows) {
            switch (op) {
            case "create": {
                String id = "window-" + ids.incrementAndGet();
                windows.put(id, String.valueOf(arg));
                return id;
            }
            case "destroy":
                return String.valueOf(windows.remove(String.valueOf(arg)) != null);
            case "show":
                if (!windows.containsKey(String.valueOf(arg)))
                    return "false";
                topWindow = String.valueOf(arg);
                NativeToEmbeddedRequestHandler.showSlidingFeature(windows.get(topWindow));
                out.println("sliding window shown: " + windows.get(topWindow));
                return "true";
            case "hide":
                if (!windows.containsKey(String.valueOf(arg)))
                    return "false";
                NativeToEmbeddedRequestHandler.hideSlidingFeature(windows.get(String.valueOf(arg)));
                if (String.valueOf(arg).equals(topWindow))
                    topWindow = null;
                return "true";
            case "getWindowInfo":
                return new JSONObject().put("id", String.valueOf(arg)).put("featureId", windows.get(String.valueOf(arg)))
                                       .put("visible", String.valueOf(String.valueOf(arg).equals(topWindow)));
            case "getWindowIds": {
                JSONArray ids = new JSONArray();
                for (String id : windows.keySet())
                    ids.put(id);
                return ids;
            }
            default:
                return topWindow;
            }
        }
    }

    // ---- login (the native identity manager's part)

    private Object idm(String method, Object[] a) throws Exception {
        String key = a.length > 0 ? String.valueOf(a[0]) : null;
        String[] user = key == null ? null : signedIn.get(key);
        switch (method) {
        case "idm_login":
            pendingLogin = key;
            out.println("sign in required (" + key + "): type  login USER PASSWORD");
            return null;
        case "idm_logout":
            signedIn.remove(key);
            if (user != null)
                call(loginNode(key, "logout"), user);
            later(() -> NativeToEmbeddedRequestHandler.idm_logoutComplete(key, true));
            out.println("signed out (" + key + ")");
            return null;
        case "idm_getLoginProperties":
            return loginProperties(key);
        case "idm_getConnectionProperties":
            return connections.get(key);
        case "idm_createConnection":
            connections.put(key, new HashMap<String, Object>());
            // fall through: the new map takes the given properties
        case "idm_addConnectionProperties": {
            HashMap<String, Object> m = connections.computeIfAbsent(key, k -> new HashMap<String, Object>());
            if (a[1] instanceof Map)
                m.putAll((Map<String, Object>)a[1]);
            return m;
        }
        case "idm_removeConnectionProperties":
            connections.remove(key);
            return null;
        case "idm_getCredentialInformation": {
            HashMap<String, Object> m = new HashMap<String, Object>();
            if (user != null)
                m.put("__credentials__", new JSONObject().put("javax.xml.ws.security.auth.username", user[0])
                                                         .put("javax.xml.ws.security.auth.password", encrypt(user[1]))
                                                         .toString());
            return m;
        }
        case "idm_getRequestParams": {
            HashMap<String, Object> m = new HashMap<String, Object>();
            JSONObject headers = new JSONObject();
            if (user != null) {
                headers.put("Authorization", basic(user));
                if (user[2] != null)
                    headers.put("Cookie", user[2]);
            }
            m.put("headers", headers);
            return m;
        }
        case "idm_isValid":
            return Boolean.valueOf(user != null);
        case "idm_isAuthenticated":
            return String.valueOf(user != null);
        case "idm_loginSilentlySynchronous":
        case "idm_getActualAuthMode":
            return user != null ? "REMOTE" : null;
        case "idm_isDeviceRooted":
            // Always false, whereas a native container inspects the device before answering.
            return Boolean.FALSE;
        case "idm_showUpdateSecurityConfigDialog":
            // No dialog is shown: the update is accepted at once and answered on a new thread,
            // whereas a native container asks the user.
            out.println("security configuration update: " + a[1] + " (accepted)");
            later(() -> NativeToEmbeddedRequestHandler.idm_onUpdateSecurityConfigResponse(key, true));
            return null;
        default:
            return null;
        }
    }

    /**
     * Checks the user against the login server of the pending (or the first) login connection with HTTP Basic,
     * and reports the result to the framework.
     */
    private String login(String user, String password) throws Exception {
        String key = pendingLogin != null ? pendingLogin : firstLoginKey();
        if (key == null)
            return "no login connection in connections.xml";
        // as on a device, one signs in on the login feature the framework shows (it runs the login hook)
        if (pendingLogin == null)
            command("goto " + AuthenticationPlatformUtility.getLoginFeature(key));
        // the login URL of the connection's properties, which a security configuration update replaces
        Map<String, Object> props = connections.get(key);
        String url = props != null && props.get("LoginURL") != null ? (String)props.get("LoginURL") : loginNode(key, "login");
        String[] who = { user, password, null };
        HttpURLConnection c = (HttpURLConnection)new URL(url).openConnection();
        c.setRequestProperty("Authorization", basic(who));
        int status = c.getResponseCode();
        if (status == 200) {
            String cookie = c.getHeaderField("Set-Cookie");
            who[2] = cookie == null ? null : cookie.split(";")[0];
            signedIn.put(key, who);
            pendingLogin = null;
            NativeToEmbeddedRequestHandler.idm_loginComplete(key, user, "REMOTE", true);
            // the framework completes the sign-in on its own thread: wait, as a user does, for the app to leave
            // the login feature and for the pages it goes on to
            String fid = AuthenticationPlatformUtility.getLoginFeature(key);
            for (int i = 0; i < 150 && fid.equals(current); i++)
                Thread.sleep(100);
            settle();
            return "signed in as " + user + " (" + key + ")";
        }
        NativeToEmbeddedRequestHandler.idm_loginFailed(key, status, "Invalid user name or password");
        return "sign in failed: HTTP " + status;
    }

    /** Ends the server session at the login connection's logout URL. */
    private static void call(String url, String[] user) {
        if (url == null)
            return;
        try {
            HttpURLConnection c = (HttpURLConnection)new URL(url).openConnection();
            c.setRequestProperty("Authorization", basic(user));
            if (user[2] != null)
                c.setRequestProperty("Cookie", user[2]);
            c.getResponseCode();
        } catch (IOException e) {
            System.err.println("logout URL " + url + ": " + e);
        }
    }

    /** Encrypts a secret the way the container keeps it, for the framework's secureDecryptStringBase64. */
    private static String encrypt(String secret) throws Exception {
        javax.crypto.Cipher c =
            AdfmfJavaUtilitiesInternal.getDefaultEncryptCipher("AES/ECB/PKCS5Padding", Utility.getSecretKey());
        return Base64.getEncoder().encodeToString(c.doFinal(secret.getBytes(StandardCharsets.UTF_8)));
    }

    private static String basic(String[] user) {
        return "Basic " + Base64.getEncoder().encodeToString((user[0] + ":" + user[1]).getBytes(StandardCharsets.UTF_8));
    }

    /** The login References of connections.xml: adfCredentialStoreKey -> their adfmfLogin Contents element. */
    private Map<String, Element> loginConnections() throws Exception {
        Map<String, Element> found = new LinkedHashMap<String, Element>();
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(app, "connections.xml"))
                                             .getDocumentElement();
        NodeList refs = root.getElementsByTagName("Reference");
        for (int i = 0; i < refs.getLength(); i++) {
            Element ref = (Element)refs.item(i);
            NodeList addrs = ref.getElementsByTagName("XmlRefAddr");
            for (int j = 0; j < addrs.getLength(); j++) {
                Element addr = (Element)addrs.item(j);
                if ("adfmfLogin".equals(addr.getAttribute("addrType")) && ref.hasAttribute("adfCredentialStoreKey"))
                    found.put(ref.getAttribute("adfCredentialStoreKey"),
                              (Element)addr.getElementsByTagName("Contents").item(0));
            }
        }
        return found;
    }

    private String firstLoginKey() throws Exception {
        return loginConnections().isEmpty() ? null : loginConnections().keySet().iterator().next();
    }

    private String loginNode(String key, String node) throws Exception {
        Element contents = loginConnections().get(key);
        if (contents == null || contents.getElementsByTagName(node).getLength() == 0)
            return null;
        return ((Element)contents.getElementsByTagName(node).item(0)).getAttribute("url");
    }

    /** The login connection's nodes as name -> url or value. */
    private HashMap<String, Object> loginProperties(String key) throws Exception {
        HashMap<String, Object> m = new HashMap<String, Object>();
        Element contents = loginConnections().get(key);
        if (contents != null)
            for (Element e : Worklist.children(contents, null))
                m.put(e.getTagName(), e.hasAttribute("url") ? e.getAttribute("url") : e.getAttribute("value"));
        return m;
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> all = Files.walk(from)) {
            for (Path p : (Iterable<Path>)all::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p))
                    Files.createDirectories(target);
                else
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
