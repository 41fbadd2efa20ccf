/*
 * Each start closes the previous Connection before a new one begins, and a binder call with false
 * stops it; VpnService.Builder is never used, so device traffic is never routed.
 */
package com.pelteza.proxy.sper.vplib.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;

import app.vpn.ipc.ProfileManager;
import app.vpn.ipc.VpnServiceInternal;
import app.vpn.ipc.client.core.status.VpnStatus;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stands in for the OpenVPN engine (the native openvpn process and the tun device), which is not
 * rebuilt: there is no tunnel and no native process. Started for a profile, it opens a plain TCP
 * connection to the profile's first remote and reports to VpnStatus what a real connection would:
 * connecting, connected, the bytes received and sent each second, and not connected with the
 * reason when the connection ends.
 */
public class OpenVPNService extends VpnService {
    public static final String START_SERVICE = "com.pelteza.proxy.sper.vplib.core.START_SERVICE";
    public static final String EXTRA_PROFILE_UUID = "com.pelteza.proxy.sper.vplib.core.profileUUID";
    public static final int CONNECT_TIMEOUT_MS = 5000;

    public volatile Connection connection;

    public final VpnServiceInternal.VpnServiceInternalStub binder = new VpnServiceInternal.VpnServiceInternalStub() {
        @Override
        public void setRunInBackground(boolean run) {
            if (!run) {
                stopVpn();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = intent == null ? null
                : ProfileManager.getInstance(this).get(intent.getStringExtra(EXTRA_PROFILE_UUID));
        closeConnection();
        if (profile == null) {
            notConnected("no profile to connect");
            return START_NOT_STICKY;
        }
        report("CONNECTING", "", ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        connection = new Connection(profile);
        connection.start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && START_SERVICE.equals(intent.getAction())) {
            return binder;
        }
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        closeConnection();
        super.onDestroy();
    }

    public final void stopVpn() {
        closeConnection();
        notConnected("stopped by the user");
    }

    public final void closeConnection() {
        Connection c = connection;
        connection = null;
        if (c != null) {
            c.close();
        }
    }

    public static void report(String state, String message, ConnectionStatus level) {
        VpnStatus.updateState(state, message, 0, level, null);
    }

    public static void notConnected(String reason) {
        VpnStatus.logLine(reason);
        report("DISCONNECTED", reason, ConnectionStatus.LEVEL_NOTCONNECTED);
    }

    /**
     * One connection: this thread connects and then reads, counting the bytes; a timer reports
     * the count each second. Nothing is sent.
     */
    public static class Connection extends Thread {
        public final VpnProfile profile;
        public final Socket socket = new Socket();
        public boolean closed;
        public volatile long received;

        public Connection(VpnProfile profile) {
            super("OpenVPNService");
            this.profile = profile;
        }

        @Override
        public void run() {
            String reason;
            Timer ticker = null;
            try {
                if (profile.mRemotes.isEmpty()) {
                    throw new IOException("no remote in the profile");
                }
                VpnProfile.Remote remote = profile.mRemotes.get(0);
                socket.connect(new InetSocketAddress(remote.mHost, remote.mPort), CONNECT_TIMEOUT_MS);
                synchronized (this) {
                    // stopped while connecting
                    if (closed) {
                        return;
                    }
                    report("CONNECTED", remote.mHost + ":" + remote.mPort, ConnectionStatus.LEVEL_CONNECTED);
                }
                ticker = new Timer("OpenVPNService-bytes", true);
                ticker.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The sent count is always reported as 0, since only reads happen here.
                        VpnStatus.updateByteCount(received, 0);
                    }
                }, 1000, 1000);
                InputStream in = socket.getInputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    received += n;
                }
                reason = "connection closed by the server";
            } catch (Exception e) {
                reason = "connection failed: " + e;
            }
            if (ticker != null) {
                ticker.cancel();
            }
            synchronized (this) {
                // a close() by the service has already reported
                if (closed) {
                    return;
                }
                close();
                notConnected(reason);
            }
        }

        public synchronized void close() {
            closed = true;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
