package oracle.maf.impl.amx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import oracle.adfmf.amx.event.ActionEvent;
import oracle.adfmf.amx.event.ValueChangeEvent;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.event.DataChangeManager;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.PropertyChangeListener;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Container;

/**
 * The page layer as the web view drives it: the container stand-in runs the app of src/main/app
 * (with a test page added to each feature archive), and the page requests go through Dispatch in
 * the current feature.
 */
public class DispatchTest {

    /**
     * The input is required and bound to name, and the output shows title. b1 carries a popup
     * behavior, a property copy and an action listener, so a single action exercises all three.
     * b2's action returns null, and the popup content pt only becomes a node once p1 is shown.
     */
    private static final String PAGE =
        "<amx:view xmlns:amx=\"http://xmlns.oracle.com/adf/mf/amx\" id=\"v\">\n" +
        "  <amx:panelPage id=\"pp\">\n" +
        "    <amx:inputText id=\"it\" label=\"Name\" value=\"#{applicationScope.amxTestBean.name}\" required=\"true\"/>\n" +
        "    <amx:outputText id=\"ot\" value=\"#{applicationScope.amxTestBean.title}\"/>\n" +
        "    <amx:commandButton id=\"b1\" text=\"Go\" action=\"#{applicationScope.amxTestBean.go}\">\n" +
        "      <amx:showPopupBehavior popupId=\"p1\"/>\n" +
        "      <amx:setPropertyListener from=\"#{'copied'}\" to=\"#{applicationScope.amxTestBean.target}\"/>\n" +
        "      <amx:actionListener binding=\"#{applicationScope.amxTestBean.listen}\"/>\n" +
        "    </amx:commandButton>\n" +
        "    <amx:commandButton id=\"b2\" text=\"Stay\" action=\"#{applicationScope.amxTestBean.stay}\"/>\n" +
        "  </amx:panelPage>\n" +
        "  <amx:popup id=\"p1\"><amx:outputText id=\"pt\" value=\"hello\"/></amx:popup>\n" +
        "</amx:view>\n";

    private static Container container;
    /**
     * Parsed from the container's features output in startContainer and used by every inFeature
     * call.
     */
    private static String featureId;
    /**
     * Replaced before each test so calls and values never carry over between tests.
     */
    private TestBean bean;

    /** The bean the test page is bound to; it tells its listeners of title changes. */
    public static class TestBean {
        /**
         * The bean keeps its own listener list; setTitle is the only setter that notifies it.
         */
        private final List<PropertyChangeListener> listeners = new ArrayList<>();
        private String name = "";
        private String title = "first";
        private String target;
        /**
         * Records the order in which the listener and the action ran, for
         * actionRunsBehaviorsListenersAndReturnsOutcome.
         */
        private final List<String> calls = new ArrayList<>();

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getTarget() { return target; }
        public void setTarget(String target) { this.target = target; }
        public String getTitle() { return title; }
        public void setTitle(String title) {
            String old = this.title;
            this.title = title;
            // Iterating over a copy lets a listener add or remove itself during the notification
            // without a ConcurrentModificationException.
            for (PropertyChangeListener l : new ArrayList<>(listeners)) {
                l.propertyChange(new PropertyChangeEvent(this, "title", old, title));
            }
        }
        /**
         * Returning next gives the action an outcome; stay below returns null to mean no outcome.
         */
        public String go() { calls.add("go"); return "next"; }
        public String stay() { return null; }
        public void listen(ActionEvent event) { calls.add("listen"); }
        public void addPropertyChangeListener(PropertyChangeListener l) { listeners.add(l); }
        public void removePropertyChangeListener(PropertyChangeListener l) { listeners.remove(l); }
    }

    @BeforeAll
    static void startContainer() throws Exception {
        // Working on a temporary copy keeps the added test pages out of src/main/app.
        Path app = Files.createTempDirectory("amx-app");
        Path source = Paths.get("src/main/app");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Each file keeps its path relative to src/main/app, so the copy has the same
                // layout.
                Path to = app.resolve(source.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to);
                }
            }
        }
        // listFiles returns null when there is no FARs directory, and the guard below then adds no
        // pages instead of throwing.
        File[] fars = app.resolve("FARs").toFile().listFiles(File::isDirectory);
        for (File far : fars == null ? new File[0] : fars) {
            Path publicHtml = far.toPath().resolve("public_html");
            Files.createDirectories(publicHtml);
            // Every feature archive gets the same page, so it loads in whichever feature ends up
            // current.
            Files.write(publicHtml.resolve("amxTest.amx"), PAGE.getBytes(StandardCharsets.UTF_8));
        }
        // Container output goes into an in-memory stream that is never read, which keeps the test
        // log quiet.
        container = Container.start(app.toFile(), null, new HashMap<>(),
                                    new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
        // The features command reports the feature on screen as current: followed by its id, and
        // the first match is taken.
        Matcher m = Pattern.compile("current: (\\S+)").matcher(container.command("features"));
        assertTrue(m.find(), "a feature is on screen");
        featureId = m.group(1);
    }

    @BeforeEach
    void loadPage() {
        bean = new TestBean();
        inFeature(() -> {
            // The page's EL expressions resolve against this bean, and setting it has to happen
            // inside the feature context.
            AdfmfJavaUtilities.setELValue("#{applicationScope.amxTestBean}", bean);
            return null;
        });
    }

    private static <T> T inFeature(Supplier<T> call) {
        // Runs the supplier inside the recorded feature's context and passes its return value back
        // to the caller.
        return AmxUtils.invokeWithFeatureContext(featureId, fc -> call.get());
    }

    private static String load() {
        // Each test loads the page before sending events, because Dispatch acts on the page last
        // loaded in the feature.
        return inFeature(() -> Dispatch.loadPage("/amxTest.amx", "en", "ltr", true, null, null)).toString();
    }

    @Test
    void loadPageGivesTagsAndNodes() {
        String json = load();
        assertTrue(json.contains("\"tags\""), json);
        assertTrue(json.contains("\"name\":\"inputText\""), json);
        assertTrue(json.contains("\"id\":\"ot\""), json);
        // The value first is the bean's initial title, resolved through EL when the page loads.
        assertTrue(json.contains("\"value\":\"first\""), json);
    }

    @Test
    void actionRunsBehaviorsListenersAndReturnsOutcome() {
        load();
        // The action on b1 returns the outcome of the go method.
        String outcome = inFeature(() -> Dispatch.processAmxEvent("b1", null, null, "action", new ActionEvent()));
        assertEquals("next", outcome);
        assertEquals("copied", bean.getTarget());
        // The order shows the action listener ran before the action method.
        assertEquals(List.of("listen", "go"), bean.calls);
        // The popup's content node can be found in the view only after the showPopupBehavior has
        // run.
        assertTrue(inFeature(() -> ViewImpl.getInstance(featureId).getNodeById("pt")) != null, "popup opened");
    }

    @Test
    void actionWithoutResultGivesNoOutcome() {
        load();
        // An action whose method returns null gives no outcome at all, not an empty string.
        assertNull(inFeature(() -> Dispatch.processAmxEvent("b2", null, null, "action", new ActionEvent())));
    }

    @Test
    void valueChangeWritesBackThroughEl() {
        load();
        ValueChangeEvent event = new ValueChangeEvent();
        event.setNewValue("Ann");
        // The value Ann is written to the bean through the input's value expression, and the event
        // itself returns no outcome.
        assertNull(inFeature(() -> Dispatch.processAmxEvent("it", "value", "Ann", "valueChange", event)));
        assertEquals("Ann", bean.getName());
    }

    @Test
    void emptyRequiredInputFailsValidation() {
        load();
        // Name is still empty, so validation of the required input throws, and its message starts
        // with the input's label.
        AdfException ex = assertThrows(AdfException.class, () -> inFeature(() -> Dispatch.validate("it")));
        assertTrue(ex.getMessage().startsWith("Name: "), ex.getMessage());
        // Here the value comes from the argument rather than the event, which is created with no
        // new value; validation then passes.
        inFeature(() -> Dispatch.processAmxEvent("it", "value", "Ann", "valueChange", new ValueChangeEvent()));
        assertTrue(inFeature(() -> Dispatch.validate("it")));
    }

    @Test
    void beanChangeReachesTheViewAsAmxChanges() {
        load();
        inFeature(() -> {
            // This first call drains whatever changes are already pending, so the next call only
            // carries the title change.
            DataChangeManager.createDataChangeEvent();
            return null;
        });
        // setTitle notifies the listeners registered on the bean, and the page layer picks the
        // change up through them.
        bean.setTitle("second");
        String changes = String.valueOf(inFeature(DataChangeManager::createDataChangeEvent));
        assertTrue(changes.contains("amxChanges"), changes);
        // The change is expected to be reported against the output node ot and to carry the new
        // title.
        assertTrue(changes.contains("\"nodeId\":\"ot\"") && changes.contains("second"), changes);
    }
}
