/*
 * A serializable record of one VPN setup. ProfileManager saves it whole and keys it by the UUID
 * fixed when the object is created; deserialization restores that UUID, so a reloaded copy keeps
 * its file name and key.
 */
package com.pelteza.proxy.sper.vplib.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

/**
 * One VPN profile: its name, the servers it connects to and the apps it applies to. Stored by
 * ProfileManager with Java serialization.
 */
public class VpnProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Random for each new object and never reassigned, which keeps the file name and list key
     * stable.
     */
    private final UUID mUuid = UUID.randomUUID();
    public String mName;
    /** Package names the VPN leaves out (mAllowedAppsVpnAreDisallowed) or applies to only. */
    public HashSet<String> mAllowedAppsVpn = new HashSet<String>();
    public boolean mAllowedAppsVpnAreDisallowed;
    /** Servers in config order; the first is tried. */
    public ArrayList<Remote> mRemotes = new ArrayList<Remote>();

    public UUID getUUID() {
        return mUuid;
    }

    public static class Remote implements Serializable {
        private static final long serialVersionUID = 1L;

        public final String mHost;
        public final int mPort;

        public Remote(String host, int port) {
            mHost = host;
            mPort = port;
        }
    }
}
