package com.bradalia.luna.network.dataStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bradalia.luna.model.PinSyncDataChannel;
import com.bradalia.luna.utils.rx.NetworkConnectivityObserver;
import com.bradalia.standin.StandInPubNub;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import io.moquette.broker.Server;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.reactivex.subscribers.TestSubscriber;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The mediator as the foreground graph builds it, over a Moquette broker and the PubNub stand-in;
 * the process comes to the foreground and goes to the background.
 */
@RunWith(RobolectricTestRunner.class)
public class RxDataStreamMediatorTest {

    /**
     * Replaces the computation scheduler, so timers on it fire only when the tests advance this
     * clock.
     */
    private final TestScheduler backgroundClock = new TestScheduler();
    /**
     * Synchronized because the MQTT callback thread adds to it while the test thread reads it.
     */
    private final List<String> atBridge = Collections.synchronizedList(new ArrayList<>());
    private final PinSyncDataChannel pinChannel = new PinSyncDataChannel("pin-sync-lock-1");
    private final Server broker = new Server();
    private StandInPubNub pubnubService;
    private MqttClient bridge;
    private DataStreamChannel bridgeChannel;
    private RxDataStreamMediator mediator;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Every computation-scheduler request now gets backgroundClock; the handler is removed
        // again in tearDown.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> backgroundClock);
        String brokerUrl = startBroker(broker);
        bridgeChannel = new DataStreamChannel() {
            public String getChannel() { return "bridge/lock-1"; }
            public Protocol getProtocol() { return Protocol.MQTT; }
            public String getProtocolURL() { return brokerUrl; }
        };
        bridge = new MqttClient(brokerUrl, "bridge-1", new MemoryPersistence());
        bridge.connect();
        bridge.subscribe("bridge/lock-1", (topic, message) -> atBridge.add(new String(message.getPayload())));

        pubnubService = new StandInPubNub();
        RxPubnub.origin = pubnubService.origin();
        NetworkConnectivityObserver network = new NetworkConnectivityObserver(RuntimeEnvironment.getApplication());
        mediator = RxDataStreamMediator_Factory.newInstance(
                new RxPubnub(Collections.singletonList(pinChannel), network),
                new RxMqtt(bridgeChannel.getProtocolURL(), Collections.singletonList(bridgeChannel), new Gson(), network));
        process(Lifecycle.Event.ON_START);
        // Waits for two broker clients, the bridge plus the app, before any test starts.
        awaitAppConnected(true);
    }

    @After
    public void tearDown() throws Exception {
        // Sends the process to the background before the mediator is disabled, the way it would
        // leave the foreground.
        process(Lifecycle.Event.ON_STOP);
        mediator.disable();
        bridge.disconnectForcibly(100, 100);
        broker.stopServer();
        pubnubService.close();
        // Restores the default schedulers so the test clock does not leak into later tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void messagesReachSubscribersAndPublishesReachDevicesOverBothProtocols() throws Exception {
        // The bridge's state is retained before the app subscribes: Moquette can lose a retained
        // message published while a subscription is being made.
        bridge.publish("bridge/lock-1", "{\"status\":\"locked\"}".getBytes(), 1, true);
        // Subscribes after the retained publish, so the message arrives as retained state on
        // subscription.
        TestSubscriber<JsonObject> fromBridge = mediator.getChannel(bridgeChannel).test();
        await(() -> fromBridge.valueCount() > 0);
        assertEquals("locked", fromBridge.values().get(0).get("status").getAsString());

        mediator.publishRx(bridgeChannel, json("{\"status\":\"wakeup\"}")).blockingAwait(5, TimeUnit.SECONDS);
        // Two entries: the bridge's own retained publish comes back to it first, and the app's
        // wakeup is the second.
        await(() -> atBridge.size() == 2);
        JsonObject sent = json(atBridge.get(1));
        assertEquals("wakeup", sent.get("status").getAsString());
        // The mediator adds an origin of "luna" to what it publishes.
        assertEquals("luna", sent.get("origin").getAsString());

        TestSubscriber<JsonObject> fromLock = mediator.getChannel(pinChannel).test();
        // Lets the PubNub subscription settle before publishing, so the reply is not missed.
        idle();
        mediator.publishRx(pinChannel, json("{\"status\":\"wakeup\"}")).blockingAwait(5, TimeUnit.SECONDS);
        pubnubService.publish("pin-sync-lock-1", "{\"status\":\"synced\"}");
        await(() -> fromLock.valueCount() > 0);
        idle();
        // Exactly one value: the app's own wakeup does not come back to its subscriber, only the
        // service's synced message does.
        assertEquals(1, fromLock.valueCount());
        assertEquals("synced", fromLock.values().get(0).get("status").getAsString());
        // The app's first publish on this channel carries sequence_number 0.
        assertEquals(0, pubnubService.published("pin-sync-lock-1").get(0).getAsJsonObject().get("sequence_number").getAsInt());

        TestObserver<Boolean> online = mediator.isChannelOnline(pinChannel).test();
        // isChannelOnline emits a single value once the channel is connected.
        await(() -> online.valueCount() == 1);
        online.assertValue(true);
    }

    @Test
    public void messagesTheAppSendsWithoutAStatusLeaveTheDevicesMessagesFlowing() throws Exception {
        TestSubscriber<JsonObject> fromBridge = mediator.getChannel(bridgeChannel).test();
        TestSubscriber<JsonObject> fromLock = mediator.getChannel(pinChannel).test();
        idle();
        mediator.publishRx(bridgeChannel, json("{\"command\":\"lock\"}")).blockingAwait(5, TimeUnit.SECONDS);
        mediator.publishRx(pinChannel, json("{\"command\":\"sync\"}")).blockingAwait(5, TimeUnit.SECONDS);
        // One entry here, since this test publishes nothing of its own from the bridge before the
        // app's command.
        await(() -> atBridge.size() == 1);
        bridge.publish("bridge/lock-1", "{\"status\":\"locked\"}".getBytes(), 1, false);
        pubnubService.publish("pin-sync-lock-1", "{\"status\":\"synced\"}");
        // Passing means both incoming streams still deliver after the app sent messages that carry
        // no status.
        await(() -> fromBridge.valueCount() > 0 && fromLock.valueCount() > 0);
    }

    @Test
    public void backgroundDropsTheConnectionsAndForegroundRestoresThem() throws Exception {
        TestSubscriber<JsonObject> fromLock = mediator.getChannel(pinChannel).test();
        idle();

        process(Lifecycle.Event.ON_STOP);
        // Moves the test clock 10 seconds, so a disconnect timed on the computation scheduler can
        // fire.
        backgroundClock.advanceTimeBy(10, TimeUnit.SECONDS);
        awaitAppConnected(false);
        mediator.isChannelOnline(bridgeChannel).test().assertValue(false);
        // Subscribed while offline; the retained unlocked state must reach it once the app is
        // connected again.
        TestSubscriber<JsonObject> fromBridge = mediator.getChannel(bridgeChannel).test();
        bridge.publish("bridge/lock-1", "{\"status\":\"unlocked\"}".getBytes(), 1, true);

        process(Lifecycle.Event.ON_START);
        awaitAppConnected(true);
        pubnubService.publish("pin-sync-lock-1", "{\"status\":\"synced\"}");
        await(() -> fromBridge.valueCount() > 0 && fromLock.valueCount() > 0);
    }

    @Test
    public void theAppReconnectsAfterTheBrokerDropsIt() throws Exception {
        TestSubscriber<JsonObject> fromBridge = mediator.getChannel(bridgeChannel).test();
        idle();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app has none to reconnect over.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Drops every client except the bridge, which leaves only the app's connection cut.
        broker.listConnectedClients().stream()
                .filter(client -> !client.getClientID().equals("bridge-1"))
                .forEach(client -> broker.disconnectClient(client.getClientID()));
        awaitAppConnected(false);
        // The app waits for a network before it reconnects and subscribes again.
        bridge.publish("bridge/lock-1", "{\"status\":\"jammed\"}".getBytes(), 1, true);
        Thread.sleep(500);
        // Half a second later only the bridge is connected, so the app has not reconnected without
        // a network.
        assertEquals(1, broker.listConnectedClients().size());
        // Copies the callbacks before calling them, so a callback that registers or unregisters
        // during onAvailable does not disturb the loop.
        new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks()).forEach(callback -> callback.onAvailable(ShadowNetwork.newInstance(1)));
        await(() -> fromBridge.valueCount() > 0);
        mediator.isChannelOnline(bridgeChannel).test().assertValue(true);
    }

    @Test
    public void pubnubComesBackAfterTheServiceDropsIt() throws Exception {
        TestSubscriber<JsonObject> fromLock = mediator.getChannel(pinChannel).test();
        idle();
        int port = Integer.parseInt(pubnubService.origin().replaceAll(".*:", ""));
        pubnubService.close();
        Thread.sleep(500);
        // Reopened on the same port, so the origin the client already holds still reaches it.
        pubnubService = new StandInPubNub(port);
        pubnubService.publish("pin-sync-lock-1", "{\"status\":\"synced\"}");
        await(() -> fromLock.valueCount() > 0);
    }

    /** Starts the broker on a free local port; its URL. */
    public static String startBroker(Server broker) throws java.io.IOException {
        // Port 0 lets the system pick a free port; the socket is closed so the broker can bind
        // that port.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties brokerConfig = new Properties();
        brokerConfig.setProperty("host", "127.0.0.1");
        brokerConfig.setProperty("port", String.valueOf(port));
        brokerConfig.setProperty("allow_anonymous", "true");
        // Retained messages stay in memory, so nothing carries over to the next test's broker.
        brokerConfig.setProperty("persistence_enabled", "false");
        brokerConfig.setProperty("telemetry_enabled", "false");
        // Only the TCP listener is opened.
        brokerConfig.setProperty("websocket_port", "disabled");
        broker.startServer(brokerConfig);
        return "tcp://127.0.0.1:" + port;
    }

    /** The process comes to the foreground or leaves it, as its screens start and stop. */
    private static void process(Lifecycle.Event event) {
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(event);
    }

    private void awaitAppConnected(boolean connected) {
        // Two clients means the bridge and the app; one means the bridge alone.
        await(() -> broker.listConnectedClients().size() == (connected ? 2 : 1));
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static void idle() {
        // Runs main-looper work due within one second of shadow time.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private static void await(BooleanSupplier condition) {
        // Gives the condition up to 30 seconds of real time, idling the main looper and sleeping
        // 20 ms between checks, and fails with "timed out" past that.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
