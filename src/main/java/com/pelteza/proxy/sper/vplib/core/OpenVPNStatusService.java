/*
 * Relays tunnel events to clients bound to this service. Once created, the service listens to
 * VpnStatus, and each status, traffic or log event becomes a Message for the static handler. The
 * handler broadcasts that message to every registered StatusCallbacks entry. The callback list,
 * the last status and the binder are static, so all instances share them. A client that registers
 * is sent the last status first.
 */
package com.pelteza.proxy.sper.vplib.core;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Pair;

import app.vpn.ipc.ServiceStatus;
import app.vpn.ipc.StatusCallbacks;
import app.vpn.ipc.client.core.status.VpnStatus;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class OpenVPNStatusService
        extends Service
        implements VpnStatus.StatusListener, VpnStatus.VpnCallback
{
    /**
     * Bundles the five onConnectionStatus arguments into one object, since a Message carries a
     * single obj and the same values are replayed later from lastStatus.
     */
    public static class StatusPayload {
        public String state;
        public String message;
        public int    localizedResId;
        public ConnectionStatus status;
        public Intent intent;

        public StatusPayload(String state, String message, int localizedResId, ConnectionStatus status, Intent intent) {
            this.state = state;
            this.localizedResId = localizedResId;
            this.message = message;
            this.status = status;
            this.intent = intent;
        }
    }
    public static final RemoteCallbackList<StatusCallbacks> callbacks = new RemoteCallbackList<StatusCallbacks>();
    /**
     * Static, so the latest status outlives any one service instance and is replayed to each
     * listener that calls registerStatusCallback.
     */
    public static StatusPayload lastStatus;
    /**
     * Binder returned by onBind; it reads the static status, callback list and VpnStatus history
     * directly rather than through a service instance.
     */
    public static final ServiceStatus.ServiceStatusStub binder = new ServiceStatus.ServiceStatusStub()
    {

        @Override
        public String getStatus()
        {
            return VpnStatus.getState();
        }


        @Override
        public ParcelFileDescriptor registerStatusCallback(StatusCallbacks callbacks)
                throws RemoteException
        {
            // new listeners get the last known status right away
            if (lastStatus != null) {
                // Replay happens before registration, so a RemoteException thrown here propagates
                // and the client is never added to the list.
                OpenVPNStatusService.dispatchStatus(callbacks, lastStatus);
            }
            OpenVPNStatusService.callbacks.register(callbacks);
            try
            {
                // Index 0 is the read side of a fresh pipe; nothing writes to it, so the write
                // side is closed and the client reads an end of stream.
                ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
                pipe[1].close();
                return pipe[0];
            } catch (IOException e) {
                e.printStackTrace();
                // On older releases the exception is only printed, and the method returns null
                // instead of failing the call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    throw new RemoteException(e.getMessage());
                }
            }
            return null;
        }


        @Override
        public void reportState(String reason, int netMask, String signature)
        {
        }


        @Override
        public void unregisterCallback(StatusCallbacks callbacks)
        {
            OpenVPNStatusService.callbacks.unregister(callbacks);
        }


        @Override
        public TrafficHistory getTrafficHistory()
        {
            return VpnStatus.history;
        }
    };
    public static final ServiceHandler handler = new ServiceHandler();


    /**
     * Sends one payload to one client; used both for the replay at registration and for each
     * message 101 broadcast.
     */
    public static void dispatchStatus(StatusCallbacks callbacks, StatusPayload state)
            throws RemoteException {
        sendStatus(callbacks, state);
    }


    public static void sendStatus(StatusCallbacks item, StatusPayload state)
            throws RemoteException
    {
        item.onStatusChanged(state.state, state.message, state.localizedResId, state.status, state.intent);
    }


    @Override
    public void onTrafficUpdate(long downRate, long upRate, long downTotal, long upTotal)
    {
        // Only the two rates are forwarded and the totals are dropped; they go as a Pair because a
        // Message carries one object.
        handler.obtainMessage(102, Pair.create(downRate, upRate)).sendToTarget();
    }

    @Override
    public void onConnectionStatus(String state, String message, int localizedResId, ConnectionStatus status, Intent intent)
    {
        StatusPayload payload = new StatusPayload(state, message, localizedResId, status, intent);
        // Stored before the message is posted, so a client that registers before the handler runs
        // gets this payload twice: once by replay and once by broadcast.
        lastStatus = payload;
        handler.obtainMessage(101, payload).sendToTarget();
    }


    @Override
    public void onLogLine(String line)
    {
        handler.obtainMessage(103, line).sendToTarget();
    }


    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
        VpnStatus.register(this);
        VpnStatus.registerCallbacks(this);
        // Until the handler holds this service, handleMessage drops every event, so attaching here
        // is what starts delivery to clients.
        ServiceHandler.attachService(handler, this);
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops events arriving from VpnStatus, then kills the static callback list, which
        // unregisters every client.
        VpnStatus.unregister(this);
        VpnStatus.unregisterCallbacks(this);
        callbacks.kill();
    }

    public static class ServiceHandler
            extends Handler
    {
        /**
         * Weak because the handler is static and outlives the service; if the service was never
         * attached or has been collected, messages are discarded, not queued.
         */
        public WeakReference<OpenVPNStatusService> serviceRef = null;
        public final void setService(OpenVPNStatusService service) {
            this.serviceRef = new WeakReference<OpenVPNStatusService>(service);
        }
        public static void attachService(OpenVPNStatusService.ServiceHandler serviceHandler, OpenVPNStatusService service)
        {
            serviceHandler.setService(service);
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (serviceRef != null && serviceRef.get() != null) {
                OpenVPNStatusService service = serviceRef.get();
                // beginBroadcast gives a count for this pass, and it must be paired with
                // finishBroadcast below; items are fetched by index within that window.
                int count = callbacks.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    // A RemoteException from one client is swallowed inside the loop, so delivery
                    // to the remaining clients goes on.
                    try {
                        StatusCallbacks callback = callbacks.getBroadcastItem(i);
                        // Codes match their posters: 101 is a StatusPayload from
                        // onConnectionStatus, 102 a Pair of down and up rates from
                        // onTrafficUpdate, 103 a log line from onLogLine; any other code sends
                        // nothing.
                        switch (msg.what) {
                            case 101:
                                OpenVPNStatusService.dispatchStatus(callback, (StatusPayload)msg.obj);
                                break;
                            case 102:
                                Pair<Long, Long> speeds = (Pair<Long, Long>)msg.obj;
                                callback.onBytesTransferred(speeds.first, speeds.second);
                                break;
                            case 103:
                                callback.onLogLine((String)msg.obj);
                                break;
                        }
                    } catch (RemoteException e) {}
                }
                callbacks.finishBroadcast();
            }
        }
    }
}
