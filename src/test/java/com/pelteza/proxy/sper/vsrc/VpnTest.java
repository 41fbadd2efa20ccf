/*
 * Tests the VPN side. Some tests use a real local TCP server as the VPN peer. They click connect
 * on StartActivity, follow the started LaunchVPN, and feed the recorded start intent into a
 * directly created OpenVPNService bound to the app. The service works on real threads and posts
 * results to the main looper, so await alternates idling the looper with short sleeps until a
 * screen text changes. Other tests call VpnStatus, the status relay service, TrafficHistory,
 * ConfigParser and ProfileManager directly. Fields hold per-test sockets and services, which
 * tearDown closes before AppRun.reset clears the shared statics.
 */
package com.pelteza.proxy.sper.vsrc;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.*;
import android.widget.TextView;

import app.vpn.ipc.*;
import app.vpn.ipc.client.core.status.VpnStatus;

import com.pelteza.proxy.sper.vplib.core.*;
import com.pelteza.proxy.sper.vplib.core.TrafficHistory.TrafficDatapoint;

import java.io.*;
import java.net.*;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

/** The VPN part: connect, rates, disconnect, the status relay, traffic history and their rules. */
@RunWith(RobolectricTestRunner.class)
public class VpnTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServerSocket server;
    private Socket peer;
    private OpenVPNService service;
    private OpenVPNStatusService relayService;
    /**
     * One recorder per test instance. tearDown unregisters it from the static callback list even
     * when a test failed midway.
     */
    private final Recorder recorder = new Recorder();

    @After
    public void tearDown() throws IOException {
        // The connection is closed before the sockets, so the service is not left with a live
        // peer. reset comes last because closing may still touch VpnStatus.
        if (service != null) service.closeConnection();
        if (peer != null) peer.close();
        if (server != null) server.close();
        OpenVPNStatusService.callbacks.unregister(recorder);
        AppRun.reset();
    }

    // ---- connect, disconnect and the connected screen through StartActivity's buttons

    @Test
    public void connectShowsConnectedAndOpensTheConnectedScreen() throws Exception {
        StartActivity start = clickConnect("client\nremote %s %s\n", listen());
        peer = server.accept();
        // await gives up silently after about 6 s, so the assertion that follows reports the
        // actual text when the wait times out.
        await(() -> status(start).equals("Connected"));
        assertEquals("Connected", status(start));
        // Shows that the config's %s placeholders were filled with the server and port that
        // clickConnect set.
        assertEquals(server.getLocalPort(), ProfileManager.getConnected(app).mRemotes.get(0).mPort);
        // The connected screen is started after a short delay, so 200 ms of simulated time is run
        // before following it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(AppRun.follow() instanceof ConedActivity);
    }

    @Test
    public void anUnreachableServerOrAnEmptyConfigEndsInNotConnect() throws Exception {
        int closedPort = listen();
        // The port was free a moment ago and now has no listener, so the connection attempt is
        // refused and the status falls back.
        server.close();
        StartActivity start = clickConnect("client\nremote %s %s\n", closedPort);
        await(() -> status(start).equals("Not Connect"));
        assertEquals("Not Connect", status(start));

        // The same activity and bound service are reused. With an empty config, the status shows
        // Connecting and then returns to Not Connect once the service is started.
        StartActivity.config = "";
        start.findViewById(R.id.m_nodebtn1).performClick();
        assertEquals("Connecting", status(start));
        startService();
        await(() -> status(start).equals("Not Connect"));
        assertEquals("Not Connect", status(start));
    }

    @Test
    public void bytesFromTheServerShowAsTheDownRate() throws Exception {
        StartActivity start = clickConnect("client\nremote %s %s\n", listen());
        peer = server.accept();
        await(() -> status(start).equals("Connected"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ConedActivity coned = AppRun.follow();
        // 2500 bytes from the server should show as "2 Kbps" on the down rate, which implies a
        // whole-number rate that rounds down.
        peer.getOutputStream().write(new byte[2500]);
        peer.getOutputStream().flush();
        await(() -> !text(coned, R.id.con_down_txt).equals("0 Kbps"));
        assertEquals("2 Kbps", text(coned, R.id.con_down_txt));
    }

    @Test
    public void disconnectStopsTheVpnAndRemovesTheProfile() throws Exception {
        StartActivity start = clickConnect("client\nremote %s %s\n", listen());
        peer = server.accept();
        await(() -> status(start).equals("Connected"));
        start.findViewById(R.id.m_nodebtn3).performClick();
        await(() -> status(start).equals("Not Connect"));
        assertEquals("Not Connect", status(start));
        peer.setSoTimeout(5000);
        // A read returning -1 means the client side closed the connection, showing that disconnect
        // really tore down the tunnel.
        assertEquals(-1, peer.getInputStream().read());
        assertNull(ProfileManager.getInstance(app).getProfileByName(Build.MODEL));
        ProfileManager.instance = null;
        // The profile is looked up again after nulling the singleton, so the next getInstance
        // reloads from storage. This checks removal from storage as well as from memory.
        assertNull(ProfileManager.getInstance(app).getProfileByName(Build.MODEL));
        assertNull(ProfileManager.getConnected(app));
    }

    // ---- LaunchVPN's branches

    @Test
    public void launchVpnStartsTheServiceOnlyForAKnownProfileAndAGrantedPermission() {
        Activity unknown = launch("no-such-uuid");
        // An unknown UUID ends in the NOPROFILE state and finishes the activity without starting
        // anything.
        assertEquals("NOPROFILE", VpnStatus.getState());
        assertTrue(unknown.isFinishing());

        String uuid = save(ProfileManager.getInstance(app), "p").getUUID().toString();
        Intent prepare = new Intent("android.net.vpn.PREPARE");
        // A non-null prepare result makes VpnService.prepare ask for user permission, so LaunchVPN
        // has to wait for the activity result.
        ShadowVpnService.setPrepareResult(prepare);
        ShadowActivity granted = shadowOf(launch(uuid));
        assertEquals("USER_VPN_PERMISSION", VpnStatus.getState());
        assertEquals(prepare, granted.getNextStartedActivityForResult().intent);
        // No service is started while permission is pending.
        assertNull(shadowOf(app).getNextStartedService());
        // RESULT_OK starts the service with the profile's UUID and records that profile as the
        // connected one.
        granted.receiveResult(prepare, Activity.RESULT_OK, null);
        assertEquals(uuid, shadowOf(app).getNextStartedService().getStringExtra(OpenVPNService.EXTRA_PROFILE_UUID));
        assertEquals(uuid, ProfileManager.getConnected(app).getUUID().toString());

        Activity refused = launch(uuid);
        // RESULT_CANCELED leaves the level at not connected, starts no service and finishes
        // LaunchVPN.
        shadowOf(refused).receiveResult(prepare, Activity.RESULT_CANCELED, null);
        assertEquals(ConnectionStatus.LEVEL_NOTCONNECTED, VpnStatus.lastLevel);
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(refused.isFinishing());
    }

    // ---- the status relay

    @Test
    public void statusRelayHandsCallbacksTheLastStatusThenEachEvent() throws Exception {
        // The state is set before the relay exists, so the recorder's first event can only come
        // from the relay replaying the last status.
        VpnStatus.updateState("CONNECTED", "h", 0, ConnectionStatus.LEVEL_CONNECTED, null);
        relayService = Robolectric.buildService(OpenVPNStatusService.class).create().get();
        ServiceStatus relay = ServiceStatus.ServiceStatusStub.asInterface(relayService.onBind(new Intent()));
        AppRun.idle(0);
        // Only the callbacks are tested, so the value returned by registration is closed at once.
        relay.registerStatusCallback(recorder).close();
        assertEquals(asList("CONNECTED LEVEL_CONNECTED"), recorder.got);

        VpnStatus.updateState("DISCONNECTED", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED, null);
        VpnStatus.updateByteCount(3000, 500);
        VpnStatus.logLine("bye");
        // Events reach callbacks through posts to the main looper, so idle(0) is needed before
        // reading recorder.got.
        AppRun.idle(0);
        assertEquals(asList("CONNECTED LEVEL_CONNECTED", "DISCONNECTED LEVEL_NOTCONNECTED", "3000/500", "log bye"),
                recorder.got);
        assertEquals("DISCONNECTED", relay.getStatus());
        // The byte count passed to the relay lands in the history as rxBytes 3000, taken from the
        // first argument.
        assertEquals(3000, relay.getTrafficHistory().recentPoints.getLast().rxBytes);

        relay.unregisterCallback(recorder);
        VpnStatus.logLine("gone");
        AppRun.idle(0);
        // After unregistering, the later log line is not delivered and the list stays at its 4
        // entries.
        assertEquals(4, recorder.got.size());
    }

    // ---- traffic history and the rates built on it

    @Test
    public void historyKeepsTheFirstSampleOfEachMinuteAndHour() {
        TrafficHistory h = new TrafficHistory();
        TrafficDatapoint a = at(1_000), b = at(30_000), c = at(61_000), c2 = at(101_000), d = at(400_000);
        for (TrafficDatapoint p : asList(a, b, c, c2, d)) h.addDatapoint(p);
        // The first sample of each minute is kept. a (1 s) and c (61 s) open minutes 0 and 1, d
        // (400 s) opens minute 6, and b and c2 are dropped.
        assertEquals(asList(a, c, d), h.minutePoints);
        assertEquals(asList(a), h.hourPoints);
        // When d opens a new minute, samples 300 s or more older than d are dropped. a, b and c
        // are 399 s, 370 s and 339 s older and go, while c2 at 299 s older stays.
        assertEquals(asList(c2, d), h.recentPoints); // samples 5+ minutes older than a new minute go

        TrafficDatapoint f = at(5 * 3_600_000 + 2_000);
        h.addDatapoint(f);
        assertEquals(asList(a, f), h.hourPoints);
        // f comes 5 h + 1 s after a, so a leaves the minute points. c is 59 s short of 5 h older
        // than f and stays.
        assertEquals(asList(c, d, f), h.minutePoints); // minute points 5+ hours older than a new hour go
        assertEquals(asList(f), h.recentPoints);
        assertSame(f, h.lastMinutePoint);
        assertSame(f, h.lastHourPoint);
    }

    @Test
    public void historySurvivesAParcel() {
        TrafficHistory h = new TrafficHistory();
        // Samples in minutes 0 and 1 and the next hour's first instant fill every list and both
        // last-point fields.
        for (long t : new long[]{1_000, 61_000, 3_600_000}) h.addDatapoint(at(t));
        assertEquals(dump(h), dump(parcelled(h)));
        // An empty history must round-trip too, including its null last points, which dump shows
        // as "-".
        assertEquals(dump(new TrafficHistory()), dump(parcelled(new TrafficHistory())));
    }

    @Test
    public void byteCountersBecomeRatesAndTotals() {
        List<String> got = new ArrayList<>();
        VpnStatus.register((down, up, downTotal, upTotal) -> got.add(down + " " + up + " " + downTotal + " " + upTotal));
        VpnStatus.updateByteCount(5000, 100);
        VpnStatus.updateByteCount(8000, 300);
        VpnStatus.updateByteCount(1000, 0); // counters restart with a new connection: no negative rate
        // Rates are differences between successive counters, and totals are the counters
        // themselves. 5000 then 8000 gives a rate of 3000. The drop to 1000 would give a negative
        // rate, so that rate is 0.
        assertEquals(asList("5000 100 5000 100", "3000 200 8000 300", "0 0 1000 0"), got);
    }

    @Test
    public void connectedScreenShowsRatesInKbpsOrMbpsWhileResumed() {
        ActivityController<ConedActivity> controller = Robolectric.buildActivity(ConedActivity.class).setup();
        ConedActivity coned = controller.get();
        // Per update, 999 bytes down shows "0 Kbps" and 2,500,000 up shows "2 Mbps". Both units
        // round down.
        VpnStatus.updateByteCount(999, 2_500_000);
        assertEquals("0 Kbps", text(coned, R.id.con_down_txt));
        assertEquals("2 Mbps", text(coned, R.id.con_up_txt));
        // These differences are exactly 1,000,000 down and 1,500 up. The first still shows in Kbps
        // as "1000 Kbps", so the switch to Mbps lies above 1,000,000.
        VpnStatus.updateByteCount(1_000_999, 2_501_500);
        assertEquals("1000 Kbps", text(coned, R.id.con_down_txt));
        assertEquals("1 Kbps", text(coned, R.id.con_up_txt));
        controller.pause();
        VpnStatus.updateByteCount(9_000_000, 9_000_000);
        // Once the screen is paused, updates no longer reach its texts.
        assertEquals("1000 Kbps", text(coned, R.id.con_down_txt));
    }

    // ---- rules: ConfigParser, ProfileManager

    @Test
    public void configParserReadsDirectivesBlocksAndSkipsComments() throws IOException {
        ConfigParser parser = new ConfigParser();
        parser.parseConfig(reader("# a comment\n; another\n\nclient\n  dev   tun \nremote a.example 443\n"
                + "remote b.example\n<ca>\nLINE1\n  line2\n</ca>\n"));
        // Keys come out in the order they were first seen. Comment lines starting with # or ;, and
        // blank lines, add nothing.
        assertEquals(asList("client", "dev", "remote", "ca"), new ArrayList<>(parser.options.keySet()));
        // Surrounding whitespace is trimmed, and the runs of spaces between words split the line
        // into separate words.
        assertEquals(asList("dev", "tun"), parser.options.get("dev").get(0));
        assertEquals(2, parser.options.get("remote").size());
        // An inline <ca> block becomes the block name plus its body. The body keeps each line's
        // indentation and a trailing newline.
        assertEquals(asList("ca", "LINE1\n  line2\n"), parser.options.get("ca").get(0));
        // A block with no closing tag throws IOException rather than returning a partial result.
        assertThrows(IOException.class, () -> new ConfigParser().parseConfig(reader("<key>\nsecret\n")));
    }

    @Test
    public void configParserBuildsRemotesWithTheDefaultPortAndSkipsBadOnes() throws IOException {
        ConfigParser parser = new ConfigParser();
        parser.parseConfig(reader("remote a.example 443\nremote b.example\nremote c.example https\nremote\n"));
        // A remote with no port gets 1194. A non-numeric port and a bare remote with no host yield
        // no entry.
        assertEquals("a.example:443 b.example:1194", parser.convertProfile().mRemotes.stream()
                .map(r -> r.mHost + ":" + r.mPort).collect(Collectors.joining(" ")));
    }

    @Test
    public void profileManagerFindsTheNewestOfANameAndRemovesItAcrossReloads() {
        ProfileManager pm = ProfileManager.getInstance(app);
        // Two profiles share the name "phone". The newer one was added last, and lookup by name
        // must return it.
        VpnProfile old = save(pm, "phone"), other = save(pm, "tablet"), newer = save(pm, "phone");
        pm.saveProfileList(app);
        ProfileManager.instance = null;
        pm = ProfileManager.getInstance(app);
        assertEquals(newer.getUUID(), pm.getProfileByName("phone").getUUID());
        assertNull(pm.getProfileByName("watch"));

        pm.removeProfile(app, pm.getProfileByName("phone"));
        // Removing the newer profile makes the older one of the same name visible again.
        assertEquals(old.getUUID(), pm.getProfileByName("phone").getUUID());
        ProfileManager.file(app, other.getUUID().toString()).delete();
        ProfileManager.instance = null;
        pm = ProfileManager.getInstance(app);
        assertEquals(old.getUUID(), pm.getProfileByName("phone").getUUID());
        assertNull(pm.getProfileByName("tablet")); // a profile whose file is gone is dropped
        // After the tablet's file is deleted and the list is reloaded, only the old phone profile
        // remains.
        assertEquals(1, pm.profiles.size());
    }

    // ---- the device's part and small helpers

    private int listen() throws IOException {
        // Port 0 lets the OS pick a free port.
        server = new ServerSocket(0);
        // A connection that never arrives makes accept throw SocketTimeoutException after 5 s, so
        // the test fails instead of hanging.
        server.setSoTimeout(5000);
        return server.getLocalPort();
    }

    /** Binds the service, opens the main screen, clicks connect and starts LaunchVPN and the service. */
    private StartActivity clickConnect(String config, int port) throws Exception {
        StartActivity.config = config;
        // The %s placeholders in config are expected to be filled from servers[0] and port.
        // Loopback points the client at this test's own server.
        StartActivity.servers = new String[]{"127.0.0.1"};
        StartActivity.port = String.valueOf(port);
        // A null prepare result means VpnService.prepare reports permission as already granted, so
        // LaunchVPN does not show a dialog.
        ShadowVpnService.setPrepareResult(null); // the VPN permission was granted before
        service = Robolectric.buildService(OpenVPNService.class).create().get();
        // Any bindService call for OpenVPNService connects to this test's own service instance and
        // its binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class),
                service.onBind(new Intent(OpenVPNService.START_SERVICE)));
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AppRun.idle(0);
        shadowOf(app).clearStartedServices(); // Robolectric records the bind as a start too
        start.findViewById(R.id.m_nodebtn1).performClick();
        assertEquals("Connecting", status(start));
        startService();
        return start;
    }

    private void startService() throws Exception {
        // Clicking connect starts LaunchVPN. Robolectric does not run a started service by itself,
        // so the recorded start intent is handed to onStartCommand directly.
        assertTrue(AppRun.follow() instanceof LaunchVPN);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
    }

    private Activity launch(String uuid) {
        Intent intent = new Intent(app, LaunchVPN.class).putExtra(LaunchVPN.EXTRA_KEY, uuid);
        // Only create is run. The LaunchVPN test asserts its outcomes right after creation,
        // without resuming the activity.
        return Robolectric.buildActivity(LaunchVPN.class, intent).create().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 20 ms, about 6 s in all. Each round runs the main looper so that the
        // results the service threads posted reach the views.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
    }

    private static String status(StartActivity start) {
        return text(start, R.id.home_tptxt);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private VpnProfile save(ProfileManager pm, String name) {
        VpnProfile profile = new VpnProfile();
        profile.mName = name;
        pm.addProfile(profile);
        pm.saveProfile(app, profile);
        return profile;
    }

    private static BufferedReader reader(String text) {
        return new BufferedReader(new StringReader(text));
    }

    /** A sample t ms into an hour of a real clock, with distinct tx and rx. */
    private static TrafficDatapoint at(long t) {
        // The base is a whole number of hours, so at(61_000) falls in the second minute of an
        // hour. The moduli 997 and 991 give different tx and rx values, so a swap of the two
        // fields shows in dump.
        return new TrafficDatapoint(t % 997, t % 991, 472_222L * 3_600_000 + t);
    }

    private static TrafficHistory parcelled(TrafficHistory h) {
        Parcel parcel = Parcel.obtain();
        h.writeToParcel(parcel, 0);
        // The parcel is rewound so that reading starts where writing began.
        parcel.setDataPosition(0);
        return TrafficHistory.CREATOR.createFromParcel(parcel);
    }

    private static String dump(TrafficHistory h) {
        // The four lists are flattened to one string, so a round trip can be compared by value
        // even where the point objects differ.
        return asList(h.recentPoints, h.minutePoints, h.hourPoints, asList(h.lastMinutePoint, h.lastHourPoint))
                .stream().map(l -> l.stream().map(p -> p == null ? "-" : p.timestamp + "/" + p.txBytes + "/" + p.rxBytes)
                        .collect(Collectors.joining(","))).collect(Collectors.joining(" | "));
    }

    /** A client of the status relay; asBinder is a real Binder, as RemoteCallbackList needs. */
    private static class Recorder implements StatusCallbacks {
        /**
         * RemoteCallbackList tracks registrations by binder, so the same Binder must be returned
         * every time for unregisterCallback to find this client.
         */
        final IBinder binder = new Binder();
        final List<String> got = new ArrayList<>();

        public void onStatusChanged(String state, String msg, int res, ConnectionStatus level, Intent i) {
            got.add(state + " " + level);
        }
        public void onBytesTransferred(long down, long up) { got.add(down + "/" + up); }
        public void onLogLine(String line) { got.add("log " + line); }
        public IBinder asBinder() { return binder; }
    }
}
