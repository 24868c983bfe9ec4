/*
 * Drives the embedded runtime that Pages starts through its Container, checking the framework
 * contexts, a request answered over AdfChannel, FeatureRunnable attachment, Model and EL reads and
 * writes, bundle loading, data change flushing, low-memory release and the lifecycle states.
 * Static fields filled once in start() are shared by every test: the Pages instance, its captured
 * log, the EmbeddedFeatureContextManager singleton and the id of the feature the container reports
 * as current. Tests run in @Order sequence because they share this one runtime, and most call
 * attach() first so EL and Model calls on the JUnit thread run with that feature attached. The
 * ninth test quits the container, so it has to stay last, and stop() then only shuts the server.
 */
package oracle.adfmf.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.adfmf.Constants;
import oracle.adfmf.application.AdfmfFrameworkLifeCycleListener;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.api.Model;
import oracle.adfmf.framework.contract.adf.ManagedBeanDefinition;
import oracle.adfmf.framework.contract.adf.ManagedPropertyDefinition;
import oracle.adfmf.framework.contract.adf.NameValuePair;
import oracle.adfmf.framework.message.adf.AdfApplicationRequest;
import oracle.adfmf.framework.message.adf.AdfHeader;
import oracle.adfmf.framework.message.adf.AdfMessage;
import oracle.adfmf.framework.message.adf.AdfResponse;
import oracle.adfmf.json.JSONArray;
import oracle.adfmf.request.NativeToEmbeddedRequestHandler;
import oracle.adfmf.util.FeatureRunnable;
import oracle.adfmf.util.ThreadUtil;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.Container;
import standin.Pages;

/**
 * The embedded runtime as the container starts it (the container stand-in on src/main/app): its
 * framework contexts, the channel, feature-attached work, EL and data changes, and the state
 * sequence up to stop, which runs last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class FrameworkRuntimeTest {

    private static Pages p;
    private static Container container;
    /**
     * Output captured by Pages; the flush test and the lifecycle test search it, and assertion
     * messages print it so a failure shows what the runtime wrote.
     */
    private static ByteArrayOutputStream log;
    private static EmbeddedFeatureContextManager fcm;
    /**
     * Id of the feature reported as current after startup; attach() and the request header both
     * look its context up by this id.
     */
    private static String featureId;

    @BeforeAll
    static void start() throws Exception {
        p = new Pages();
        container = p.c;
        log = p.log;
        // The manager is a singleton, so the instance kept here is the one the container's runtime
        // uses.
        fcm = EmbeddedFeatureContextManager.getInstance();
        // Takes the first run of non-space characters after "current: " in the reply to the
        // features command, so "current: a.b.C" gives a.b.C; without a match the assertion fails
        // with the log as its message.
        Matcher m = Pattern.compile("current: (\\S+)").matcher(container.command("features"));
        assertTrue(m.find(), log.toString());
        featureId = m.group(1);
    }

    @AfterAll
    static void stop() {
        // Only the server is stopped here, because the last ordered test has already sent quit to
        // the container.
        p.server.stop();
    }

    /**
     * Looks up the current feature's context and binds it to the calling thread, then returns it;
     * the cast expects the manager to hand out EmbeddedFeatureContext instances, and it must run
     * before EL or Model calls made on the test thread.
     */
    private static EmbeddedFeatureContext attach() {
        EmbeddedFeatureContext efc = (EmbeddedFeatureContext) fcm.getFeatureContext(featureId);
        efc.threadAttach();
        return efc;
    }

    @Test
    @Order(1)
    void frameworkContextsAreInitializedAndTheApplicationIsActive() {
        // Each id in the standard startup list has to be both marked as a framework feature and
        // initialized by the time start() returns; the id is the failure message so the failing
        // feature is named.
        for (String id : Constants.STANDARD_STARTUP_FRAMEWORK_FEATURES) {
            FeatureContext fc = fcm.getFeatureContext(id);
            assertTrue(fc.isFrameworkFeature(), id);
            assertTrue(fc.isInitialized(), id);
        }
        // The application has to be ACTIVE after startup; the lifecycle test later moves it
        // through INACTIVE to STOPPED.
        assertEquals("ACTIVE", fcm.getCurrentState());
    }

    @Test
    @Order(2)
    void aRequestMessageIsAnsweredThroughTheChannel() throws Exception {
        // Collects every message the channel sends toward native, so the test can wait for the
        // answer with poll instead of sleeping.
        BlockingQueue<AdfMessage> sent = new LinkedBlockingQueue<AdfMessage>();
        AdfChannel.setNativeReceiver(sent::add);
        attach();
        // Stores the value the request below reads back, so a "ping" result proves the request
        // went through the same application scope.
        AdfmfJavaUtilities.setELValue("#{applicationScope.h2Message}", "ping");
        // The header carries the feature's index and correlation id 4711; the response has to echo
        // 4711 so the native side can pair it with this request.
        AdfHeader header = new AdfHeader(fcm.getFeatureContext(featureId).getIndex(), 4711);
        header.setMessageType(1);
        // The request names Model, its getValue method and one argument, a JSON array of
        // expressions, matching the String[] form of getValue used in the Model test.
        fcm.processMessage(new AdfApplicationRequest(header, Model.class.getName(), "getValue",
                                                     new JSONArray().put(new JSONArray().put("#{applicationScope.h2Message}"))));
        // Waits up to 30 seconds for the answer; poll returns null on timeout, which assertNotNull
        // then reports.
        AdfMessage msg = sent.poll(30, TimeUnit.SECONDS);
        assertNotNull(msg);
        assertTrue(msg.isResponseMessage());
        AdfResponse response = (AdfResponse) msg;
        assertEquals(4711, response.getHeader().getCorrelationId());
        assertNull(response.getException());
        // The result is one NameValuePair per requested expression, in order, so index 0 holds the
        // value of the single expression sent.
        assertEquals("ping", ((NameValuePair[]) response.getResult())[0].getValue());
    }

    @Test
    @Order(3)
    void aFeatureRunnableRunsWithItsFeatureAttached() throws Exception {
        // The pool thread has no feature of its own; FeatureRunnable attaches featureId around the
        // lambda, so getCurrentFeatureId inside it must give that id.
        Future<?> f = ThreadUtil.getInstance().getCachedThreadPool().submit(
            new FeatureRunnable(featureId, () -> assertEquals(featureId, FeatureContext.getCurrentFeatureId())));
        // A failed assertion inside the lambda comes back from get wrapped in an
        // ExecutionException, which fails the test; get also gives up after 30 seconds.
        f.get(30, TimeUnit.SECONDS);
    }

    @Test
    @Order(4)
    void modelReadsAndWritesScopesAndReportsEachFailedItem() {
        attach();
        // setValue reports per item instead of throwing: each result keeps its input's position,
        // so the good pair gets no exception and the unknown bean gets one.
        Model model = new Model();
        NameValuePair ok = new NameValuePair();
        ok.setName("#{pageFlowScope.h2Selected}");
        ok.setValue("R1");
        NameValuePair bad = new NameValuePair();
        bad.setName("#{h2NoSuchBean.value}");
        bad.setValue("x");
        NameValuePair[] set = model.setValue(new NameValuePair[] { ok, bad });
        assertNull(set[0].getException());
        assertNotNull(set[1].getException());

        AdfmfJavaUtilities.setELValue("#{viewScope.h2View}", Integer.valueOf(7));
        // Four expressions read in one call, one result each at the same index; the unknown bean
        // again yields an exception on its own item only.
        NameValuePair[] got = model.getValue(new String[] { "#{pageFlowScope.h2Selected}", "#{viewScope.h2View}",
                                                            "#{deviceScope.hardware.networkStatus}", "#{h2NoSuchBean.value}" });
        assertEquals("R1", got[0].getValue());
        // The value set as an Integer comes back as an Integer, so it equals the boxed 7.
        assertEquals(7, got[1].getValue());
        // The device scope value is read from what the container reports for the network.
        assertEquals("wifi", got[2].getValue());
        assertNotNull(got[3].getException());
    }

    @Test
    @Order(5)
    void aMethodExpressionRunsOnAManagedBeanCreatedFromItsDefinition() {
        attach();
        // Registers an application-scoped bean named h2Greeter of class Greeter with one managed
        // property, greeting, of type String and value "Hello".
        new Model().addBeanDefinition(new ManagedBeanDefinition("h2Greeter", Greeter.class.getName(), "application",
                                                                new ManagedPropertyDefinition[] {
                                                                    new ManagedPropertyDefinition("greeting", "java.lang.String",
                                                                                                  "Hello") }));
        // Evaluating the expression creates the bean from its definition, applies
        // setGreeting("Hello"), then calls greet with the one JSON argument, its types given as
        // class names; "Hello" plus a space plus the argument gives the expected text.
        Object result = new Model().evaluateMethodExpression("#{h2Greeter.greet}", new JSONArray().put("Ann"),
                                                             "java.lang.String", new String[] { "java.lang.String" });
        assertEquals("Hello Ann", result);
        // Because the definition's scope is "application", the created instance is stored in
        // applicationScope under the bean's name.
        assertTrue(AdfmfJavaUtilities.getELValue("#{applicationScope.h2Greeter}") instanceof Greeter);
    }

    @Test
    @Order(6)
    void aLoadedBundleIsReadThroughItsVariable() {
        attach();
        // Loads the error bundle under the EL variable h2Errors; a bracket lookup by message id
        // returns the raw pattern, so {0} stays unformatted.
        AdfmfJavaUtilities.loadXliffResourceBundle("oracle.adfmf.resource.CDCErrorBundle", "h2Errors");
        assertEquals("The feature {0} does not exist.", AdfmfJavaUtilities.getELValue("#{h2Errors['ADF-MF-11126']}"));
    }

    @Test
    @Order(7)
    void queuedChangesAreFlushedToTheContainer() {
        attach();
        AdfmfJavaUtilities.setELValue("#{applicationScope.h2Flushed}", "yes");
        // The first flush sends the queued change to the container, which writes its expression
        // into the log.
        AdfmfJavaUtilities.flushDataChangeEvent();
        assertTrue(log.toString().contains("applicationScope.h2Flushed"), log.toString());
        // A second flush has nothing queued, so the expression must still appear once: its first
        // and last index in the log are the same.
        AdfmfJavaUtilities.flushDataChangeEvent();
        assertEquals(log.toString().indexOf("applicationScope.h2Flushed"),
                     log.toString().lastIndexOf("applicationScope.h2Flushed"));
    }

    @Test
    @Order(8)
    void lowMemoryReleasesTheLaterHalfOfTheBreadcrumbs() {
        // With five breadcrumbs, one repeated, the released ids are the last two, c and d, in
        // their order.
        String[] released = NativeToEmbeddedRequestHandler.lowMemoryWarning(new String[] { "a", "b", "a", "c", "d" });
        assertEquals(List.of("c", "d"), List.of(released));
    }

    @Test
    @Order(9)
    void theApplicationStatesCallTheListenersInOrderUpToStop() {
        // calls is static, so it is emptied first; the listener is added only now, so init and
        // start from startup are not recorded.
        Recorder.calls.clear();
        fcm.addLifecycleListener(new Recorder());
        try {
            // Each container command moves the state: deactive calls deactivate, active calls
            // activate, and quit calls stop and then cleanup, the exact order asserted below.
            container.command("state deactive");
            assertEquals("INACTIVE", fcm.getCurrentState());
            container.command("state active");
            container.command("quit");
            assertEquals("STOPPED", fcm.getCurrentState());
            assertEquals(List.of("deactivate", "activate", "stop", "cleanup"), Recorder.calls);
        } finally {
            // Removal by class name in finally keeps the listener off the manager even when an
            // assertion fails.
            fcm.removeLifecycleListener(Recorder.class.getName());
        }
    }

    /**
     * Records each lifecycle callback by appending its method name to the shared calls list, so
     * the test compares the order of callbacks as a list of strings.
     */
    public static class Recorder implements AdfmfFrameworkLifeCycleListener {
        static final List<String> calls = new ArrayList<String>();

        public void init() {
            calls.add("init");
        }

        public void start() {
            calls.add("start");
        }

        public void activate() {
            calls.add("activate");
        }

        public void deactivate() {
            calls.add("deactivate");
        }

        public void stop() {
            calls.add("stop");
        }

        public void cleanup() {
            calls.add("cleanup");
        }
    }

    /**
     * Bean built by the runtime from its definition: the managed property arrives through
     * setGreeting, and greet joins it to the argument with a space, so greeting "Hello" and
     * argument x give "Hello x".
     */
    public static class Greeter {
        private String greeting;

        public void setGreeting(String greeting) {
            this.greeting = greeting;
        }

        public String greet(String name) {
            return greeting + " " + name;
        }
    }
}
