/*
 * Runs briefly to start a VPN. onCreate looks up the profile by UUID, then either starts the
 * service at once or shows the system's VPN consent screen and continues in onActivityResult.
 * Every outcome ends in finish, and failures are reported only as VpnStatus state changes.
 */
package com.pelteza.proxy.sper.vplib.core;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import app.vpn.ipc.ProfileManager;
import app.vpn.ipc.client.core.status.VpnStatus;

/**
 * Starts the profile named by EXTRA_KEY: asks for the VPN permission when the system wants it,
 * then starts OpenVPNService and finishes.
 */
public class LaunchVPN extends Activity {
    public static final String EXTRA_KEY = "com.pelteza.proxy.sper.vplib.core.shortcutProfileUUID";
    public static final int START_VPN_PROFILE = 70;

    public VpnProfile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra holds a UUID. A missing extra gives null, which get turns into null, so it is
        // reported as no profile.
        profile = ProfileManager.getInstance(this).get(getIntent().getStringExtra(EXTRA_KEY));
        if (profile == null) {
            VpnStatus.updateState("NOPROFILE", "profile not found", 0, ConnectionStatus.LEVEL_NOTCONNECTED, null);
            finish();
            return;
        }
        // prepare returns null when consent was already given, so the consent screen is skipped.
        Intent prepare = VpnService.prepare(this);
        if (prepare != null) {
            VpnStatus.updateState("USER_VPN_PERMISSION", "", 0, ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT, null);
            startActivityForResult(prepare, START_VPN_PROFILE);
        } else {
            startVpn();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored and don't finish the activity.
        if (requestCode != START_VPN_PROFILE) {
            return;
        }
        if (resultCode == RESULT_OK) {
            startVpn();
        } else {
            VpnStatus.updateState("USER_VPN_PERMISSION_CANCELLED", "VPN permission refused", 0,
                    ConnectionStatus.LEVEL_NOTCONNECTED, null);
            finish();
        }
    }

    public final void startVpn() {
        // Marked connected before the service starts, so getConnected already returns this profile
        // while it is starting.
        ProfileManager.setConnected(this, profile);
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.putExtra(OpenVPNService.EXTRA_PROFILE_UUID, profile.getUUID().toString());
        startService(intent);
        finish();
    }
}
