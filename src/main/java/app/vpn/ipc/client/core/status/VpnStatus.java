/*
 * Holds connection state, log lines and traffic counts in static fields and passes each report on
 * to the registered listeners. Every method locks on the class, so a report and its listener calls
 * finish before the next report starts. The last state is cached so registerCallbacks can replay
 * it, letting a newly attached screen show the current state without waiting for a change.
 */
package app.vpn.ipc.client.core.status;

import android.content.Intent;

import com.pelteza.proxy.sper.vplib.core.ConnectionStatus;
import com.pelteza.proxy.sper.vplib.core.TrafficHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * The status hub. The engine reports state changes, log lines and byte counts here; screens and
 * OpenVPNStatusService listen. Calls may come from any thread; listeners are called on the
 * reporting thread, in order.
 */
public class VpnStatus {
    public interface StatusListener {
        void onTrafficUpdate(long downRate, long upRate, long downTotal, long upTotal);
    }

    public interface VpnCallback {
        void onConnectionStatus(String state, String message, int localizedResId, ConnectionStatus level, Intent intent);

        void onLogLine(String line);
    }

    /**
     * Keeps earlier samples so updateByteCount can report the change between samples rather than
     * only raw counters.
     */
    public static TrafficHistory history = new TrafficHistory();

    public static final List<StatusListener> listeners = new ArrayList<StatusListener>();
    public static final List<VpnCallback> callbacks = new ArrayList<VpnCallback>();

    // the last state, replayed to each new VpnCallback
    public static String lastState = "NOPROCESS";
    public static String lastMessage = "";
    public static int lastResId = 0;
    public static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
    public static Intent lastIntent;

    public static synchronized void register(StatusListener listener) {
        // Duplicates are ignored, so a listener registered twice is called once and one unregister
        // removes it.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void unregister(StatusListener listener) {
        listeners.remove(listener);
    }

    /** Adds the callback and hands it the last state at once. */
    public static synchronized void registerCallbacks(VpnCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        // Sent outside the contains check, so registering again still replays the state.
        callback.onConnectionStatus(lastState, lastMessage, lastResId, lastLevel, lastIntent);
    }

    public static synchronized void unregisterCallbacks(VpnCallback callback) {
        callbacks.remove(callback);
    }

    public static synchronized String getState() {
        return lastState;
    }

    /** A state change of the connection. */
    public static synchronized void updateState(String state, String message, int resId,
                                                ConnectionStatus level, Intent intent) {
        // Cached before the loop, so a callback that calls getState during it sees the new state;
        // the lock is reentrant for the same thread.
        lastState = state;
        lastMessage = message;
        lastResId = resId;
        lastLevel = level;
        lastIntent = intent;
        // a copy, so a callback may unregister itself
        for (VpnCallback callback : new ArrayList<VpnCallback>(callbacks)) {
            // Callbacks run while the class lock is held, so a slow callback delays reports from
            // every other thread.
            callback.onConnectionStatus(state, message, resId, level, intent);
        }
    }

    public static synchronized void logLine(String line) {
        // Log lines aren't cached; a callback registered later doesn't get earlier lines.
        for (VpnCallback callback : new ArrayList<VpnCallback>(callbacks)) {
            callback.onLogLine(line);
        }
    }

    /**
     * The byte counters of the connection (received, sent). Listeners get the change since the
     * last sample as the rates and the counters as the totals.
     */
    public static synchronized void updateByteCount(long in, long out) {
        TrafficHistory.TrafficSpan span = history.addSample(out, in);
        for (StatusListener listener : new ArrayList<StatusListener>(listeners)) {
            listener.onTrafficUpdate(span.getRxDelta(), span.getTxDelta(), span.getRxTotal(), span.getTxTotal());
        }
    }
}
