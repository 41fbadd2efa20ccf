/*
 * Drives the main VPN screen. It decrypts a hex-encoded OpenVPN config template once into a static
 * field. When the connect button is tapped, it fills the template with a random server and the
 * fixed port, builds and saves a profile through ConfigParser and ProfileManager, and hands that
 * profile's UUID to LaunchVPN. Connection status comes in through the VpnStatus callback and is
 * mapped to state 0, 1 or 2 on the UI thread, and updateState then switches which of three buttons
 * is visible. The callback is registered and OpenVPNService is bound in onResume, and both are
 * undone in onPause. The static fields config, servers, port, country and firstResume are shared
 * by every instance in the process.
 */
package com.pelteza.proxy.sper.vsrc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdAnalytics;
import app.ads.AdsApp;
import app.vpn.ipc.ProfileManager;
import app.vpn.ipc.VpnServiceInternal;
import app.vpn.ipc.client.core.status.VpnStatus;

import com.pelteza.proxy.sper.vplib.core.ConfigParser;
import com.pelteza.proxy.sper.vplib.core.ConnectionStatus;
import com.pelteza.proxy.sper.vplib.core.LaunchVPN;
import com.pelteza.proxy.sper.vplib.core.OpenVPNService;
import com.pelteza.proxy.sper.vplib.core.VpnProfile;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class StartActivity extends AppCompatActivity implements VpnStatus.VpnCallback {
    /**
     * Plain-text config template, filled by decryptConfig in onCreate. While decryption yields
     * nothing it stays empty, so each later onCreate tries again.
     */
    public static String config = "";
    /**
     * Hex string of the encrypted config, read only by decryptConfig. An odd length makes
     * decryptConfig return an empty string.
     */
    public static String encryptedConfig = "";
    /**
     * Candidate server hosts. pickServer takes one at random on each connect, so every entry is
     * equally likely.
     */
    public static String[] servers = new String[]{
            "", "", "", "", "",
            "", "", "", "",
            "", "", ""};
    /**
     * Passed to String.format in launchVpn as the second argument, after the server.
     */
    public static String port = "48701";
    /**
     * Country code that onResume shows as a flag and a name. It is read on every resume, so a
     * change made while this screen was away shows on return.
     */
    public static String country = "";

    /**
     * An empty array is ignored, so pickServer keeps at least one entry to index. The clone keeps
     * later changes to the caller's array out of servers.
     */
    public static void setServers(String[] newServers) {
        if (newServers.length > 0) {
            servers = newServers.clone();
        }
    }

    // OpenVPN config
    public ProfileManager profileManager;
    /**
     * Built by launchVpn, then replaced by the profile stored under the device model name.
     * restartVpn reloads it by that name before removing it.
     */
    public VpnProfile profile;
    /**
     * Binder interface to OpenVPNService, set in onServiceConnected and cleared in
     * onServiceDisconnected. restartVpn skips all service work while it is null.
     */
    public VpnServiceInternal vpnService;

    // Opens the system page
    public static void triggerSysActivity(StartActivity activity){
        activity.startSysActivity();
    }

    // VPN Status
    @Override
    public void onLogLine(String logmessage) {
    }

    /**
     * Set true by the connect button. The next time state becomes 2, updateState clears it and
     * opens the connected page once. Reconnections that were not started by a tap stay on this
     * screen.
     */
    public boolean connectPending = false;

    @Override
    public void onConnectionStatus(String state, String logmessage, int localizedResId,
                  ConnectionStatus level, Intent intent) {
        // setState changes views, which Android allows only on the main thread, so the mapping
        // runs through runOnUiThread whatever thread reports the status.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Connected maps to 2, the listed starting and waiting levels map to 1, and
                    // not connected maps to 0. Any other level leaves state as it is. Exceptions
                    // are swallowed so a bad view lookup cannot break status delivery.
                    if(level == ConnectionStatus.LEVEL_CONNECTED){
                        AdAnalytics.logAppEvent("");
                        setState(StartActivity.this, 2);
                    }else if(level == ConnectionStatus.LEVEL_START ||
                            level == ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT ||
                            level == ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED ||
                            level == ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET){
                        AdAnalytics.logAppEvent("");
                        setState(StartActivity.this,1);
                    }else if(level == ConnectionStatus.LEVEL_NOTCONNECTED){
                        AdAnalytics.logAppEvent("");
                        setState(StartActivity.this,0);
                    }
                }catch (Throwable e){

                }
            }
        });
    }

    // Change State
    public static int getState(StartActivity activity){
        return activity.state;
    }

    public static void setState(StartActivity activity, int newState){
        // Goes through updateState, so storing the current value again changes nothing.
        activity.updateState(newState);
    }

    public static boolean setConnectPending(StartActivity activity, boolean value){
        activity.connectPending = value;
        // Returns the stored value so the caller can use it directly.
        return value;
    }

    public static void startVpnConfig(StartActivity activity, String config){
        activity.launchVpn(config);
    }

    /**
     * Starts at 0, and updateState(0) returns early, so the layout's own initial visibility stays
     * in place until the first change.
     */
    public int state = 0;

    // state=0 not connect
    // state=1 connecting
    // state=2 connected
    public final void updateState(int newState){

        // Repeated reports of the same level stop here, which also keeps a second connected report
        // from reopening the connected page.
        if(state==newState){
            return;
        }

        state = newState;

        // One of the three buttons is visible in each state: m_nodebtn1 connects, while m_nodebtn2
        // and m_nodebtn3 both call restartVpn. A value outside 0 to 2 is stored but changes no
        // view.
        if(state==0){
            findViewById(R.id.m_nodebtn1).setVisibility(View.VISIBLE);
            findViewById(R.id.m_nodebtn2).setVisibility(View.GONE);
            findViewById(R.id.m_nodebtn3).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.home_tptxt)).setText("Not Connect");
        }else if(state==1){
            findViewById(R.id.m_nodebtn1).setVisibility(View.GONE);
            findViewById(R.id.m_nodebtn2).setVisibility(View.VISIBLE);
            findViewById(R.id.m_nodebtn3).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.home_tptxt)).setText("Connecting");
        }else if(state==2){
            findViewById(R.id.m_nodebtn1).setVisibility(View.GONE);
            findViewById(R.id.m_nodebtn2).setVisibility(View.GONE);
            findViewById(R.id.m_nodebtn3).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.home_tptxt)).setText("Connected");
            // The flag is cleared before the post, so another move to 2 without a new tap does not
            // open the page again.
            if(connectPending){
                connectPending = false;
                // Posted to the main looper, so the page opens 200 ms after the views switch to
                // the connected set.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openConnectedPage(StartActivity.this);
                    }
                },200);
            }
        }

    }

    public static void openConnectedPage(StartActivity activity){
        activity.openConnectedActivity();
    }

    /**
     * Set right after bindService in onResume and cleared in onPause, so onPause unbinds only what
     * onResume bound.
     */
    public boolean serviceBound = false;
    /**
     * Holds the parser from the last launchVpn call.
     */
    public ConfigParser configParser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);
        // A recreated screen has an empty ad frame
        if(savedInstanceState != null){
            // firstResume is static, and resetting it makes onResume show the native ad again in
            // the new view hierarchy.
            firstResume = true;
        }

        // Decrypt the config once
        if(config.length()<=0){
            // Because config is static, later screens in the same process reuse the result. An
            // empty result leaves config empty, so the next onCreate tries again.
            config = decryptConfig();
        }

        // Sys
        findViewById(R.id.main_sysbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    triggerSysActivity(StartActivity.this);
                }catch (Throwable e){

                }
            }
        });

        // Select Node
        findViewById(R.id.m_nodebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(StartActivity.this, ListActivity.class);
                    startActivity(intent);
                }catch (Throwable e){

                }
            }
        });

        findViewById(R.id.m_nodebtn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Acts only from state 0. connectPending is set only after launchVpn returns
                    // and setState(1) has run, so a launch that throws skips both, and no
                    // connected page is queued.
                    if(getState(StartActivity.this)==0){
                        AdAnalytics.logAppEvent("vp_str");
                        startVpnConfig(StartActivity.this,config);
                        setState(StartActivity.this,1);
                        setConnectPending(StartActivity.this,true);
                    }
                }catch (Throwable e){

                }
            }
        });

        findViewById(R.id.m_nodebtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Connecting and connected share this action. No state is set here; the
                    // buttons change back once a not-connected status arrives and maps to 0.
                    if(getState(StartActivity.this)!=0){
                        AdAnalytics.logAppEvent("");
                        restartVpn();
                    }
                }catch (Throwable e){

                }
           }
        });

        findViewById(R.id.m_nodebtn3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same action as the connecting button, so a tap while connected goes through
                    // restartVpn too.
                    if(getState(StartActivity.this)!=0){
                        AdAnalytics.logAppEvent("");
                        restartVpn();
                    }
                }catch (Throwable e){
                }
            }
        });
    }

    @Override
    public void onPause(){
        super.onPause();

        // VPN
        VpnStatus.unregisterCallbacks(this);
        // AD
        AdsApp.onActivityPaused(this);

        // System
        try {
            // Unbinds only if onResume bound, and clears the flag so the next onResume binds
            // again. A failure from unbindService is swallowed.
            if (serviceBound) {
                unbindService(serviceConnection); // unbinding from service
                serviceBound = false;
            }
        }catch (Exception e){

        }
    }

    /**
     * Static, so the native ad is shown on the first resume in a process and again after a
     * recreation (onCreate resets the flag), not on every return to this screen.
     */
    public static boolean firstResume = true;

    @Override
    public void onResume() {

        super.onResume();

        // AD
        AdsApp.onActivityStarted(this);

        // VPN
        try {
            // Paired with unregisterCallbacks in onPause, so status callbacks reach this screen
            // only while it is resumed.
            VpnStatus.registerCallbacks(this);

            if (!serviceBound) {
                // BIND_AUTO_CREATE creates the service if needed. The binder reaches
                // serviceConnection asynchronously, so vpnService can still be null right after
                // this call.
                Intent intent = new Intent(this, OpenVPNService.class);
                intent.setAction("com.pelteza.proxy.sper.vplib.core.START_SERVICE");
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                serviceBound = true;
            }

        }catch (Throwable e){}

        ((ImageView)findViewById(R.id.m_node_img)).setImageDrawable(MainApp.getFlagDrawable(StartActivity.this,country));
        ((TextView)findViewById(R.id.m_node_txt)).setText(ConedActivity.getCountryName(country));

        // Cleared before the ad call, so the native ad is requested once for each time the flag is
        // set.
        if(firstResume){
            firstResume = false;
            AdsApp.showNativeOnMain("main", this, findViewById(R.id.adbg));
        }
    }

    /**
     * The body is empty and super is not called, so Back neither closes this screen nor goes
     * anywhere.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Compares flag with each code in order and returns the first match. An unmatched code gets
     * the fallback below, and a null flag throws NullPointerException.
     */
    public String countryName(String flag){

        if(flag.equals("")){return "United State";}
        else if(flag.equals("")){return "Brazil";}
        else if(flag.equals("")){return "Canada";}
        else if(flag.equals("")){return "Switzerland";}
        else if(flag.equals("")){return "Germany";}
        else if(flag.equals("")){return "Denmark";}
        else if(flag.equals("")){return "Spain";}
        else if(flag.equals("")){return "France";}
        else if(flag.equals("")){return "Hongkong";}
        else if(flag.equals("")){return "India";}
        else if(flag.equals("")){return "Italy";}
        else if(flag.equals("")){return "Japan";}
        else if(flag.equals("")){return "South Korea";}
        else if(flag.equals("")){return "Netherlands";}
        else if(flag.equals("")){return "Portugal";}
        else if(flag.equals("")){return "Australia";}
        else if(flag.equals("")){return "Singapore";}
        else if(flag.equals("")){return "United Kingdom";}

        return "United State";
    }

    public final String pickServer() {
        // pick a random server
        int serverIdx = (int) (Math.random() * servers.length);
        return servers[serverIdx];
    }

    /**
     * Returns null for a null or empty string and throws for an odd length. Otherwise each pair of
     * characters becomes one byte, high digit first.
     */
    public byte[] hexToBytes(String hexString) {

        if(TextUtils.isEmpty(hexString)){
            return null;
        }
        int len = hexString.length();

        if (len % 2 != 0) {
            throw new IllegalArgumentException("");
        }

        byte[] bytes = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            // For example, "1f" gives (1 << 4) + 15 = 31, and "ff" gives 255, which the cast
            // stores as -1. Character.digit returns -1 for a non-hex character, and that value is
            // not rejected here.
            bytes[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i+1), 16));
        }

        return bytes;
    }

    /**
     * DESKeySpec takes the first 8 bytes of the key's default-charset encoding and throws
     * InvalidKeyException if there are fewer. "DES" with no mode or padding uses the provider's
     * defaults. doFinal throws if the input length or padding does not fit the key.
     */
    public byte[] desDecrypt(byte[] src, String key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecureRandom random = new SecureRandom();
        DESKeySpec desKey = new DESKeySpec(key.getBytes());

        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(desKey);

        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, securekey, random);
        return cipher.doFinal(src);
    }

    /**
     * Every failure ends in an empty string. An odd hex length is caught by the outer handler, and
     * a decrypt failure becomes zero bytes in the inner one. The bytes are decoded with the
     * platform default charset.
     */
    public final String decryptConfig(){
        try {
            byte[] data = hexToBytes(encryptedConfig);

            try {
                data = desDecrypt(
                        data, ""
                );
            }catch (Exception e){
                data = new byte[0];
            }
            return new String(data);
        }catch (Exception e){
            return "";
        }
    }

    public final void launchVpn(String template) {

        // The first format specifier in the template receives the random server and the second
        // receives the port. Extra arguments are ignored, so a template without specifiers is used
        // unchanged.
        String formatted = String.format(template, pickServer(), port);
        byte[] buff = null;
        BufferedReader br = null;
        try {
            buff = formatted.getBytes(Charset.forName("UTF-8"));
            br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(buff)));
        } catch (Exception ignored) {
        }

        try {
            configParser = new ConfigParser();
            try {
                // Parse errors are swallowed, so convertProfile runs on whatever was parsed. br is
                // null here if building the reader failed.
                configParser.parseConfig(br);
            } catch (Exception ignored) {
            }
            profile = configParser.convertProfile();
            // Set before mAllowedAppsVpn is filled; the profile reads this flag together with the
            // package list to decide how the list is applied.
            profile.mAllowedAppsVpnAreDisallowed = true;
            try {
                // Adds a fixed list of package names plus this app's own package. An exception
                // ends the block early, skipping the mName assignment, but the launch still goes
                // on.
                profile.mAllowedAppsVpn.add("com.android.vending");
                profile.mAllowedAppsVpn.add("com.google.android.gms");
                profile.mAllowedAppsVpn.add("com.android.game");
                profile.mAllowedAppsVpn.add("com.utorrent.client");
                profile.mAllowedAppsVpn.add("com.torrent.client");
                profile.mAllowedAppsVpn.add("");
                profile.mAllowedAppsVpn.add("com.insta.client");
                profile.mAllowedAppsVpn.add("com.get.client");
                profile.mAllowedAppsVpn.add("com.yahoo.mobile.client.android.mail");
                profile.mAllowedAppsVpn.add("com.yahoo.mobile.client.android.mail.lite");
                profile.mAllowedAppsVpn.add("com.samsung.android.email.provider");
                profile.mAllowedAppsVpn.add("");
                profile.mAllowedAppsVpn.add("com.tencent.androidqqmail");
                profile.mAllowedAppsVpn.add("com.netease.mail");
                profile.mAllowedAppsVpn.add("com.netease.mobimail");
                profile.mAllowedAppsVpn.add("");
                profile.mAllowedAppsVpn.add("com.alibaba.cloudmail");
                profile.mAllowedAppsVpn.add("com.apkpure.aegon");
                profile.mAllowedAppsVpn.add("park.outlook.sign.in.client");
                profile.mAllowedAppsVpn.add("com.mail.emails");
                profile.mAllowedAppsVpn.add("com.syntomo.email");
                profile.mAllowedAppsVpn.add("eu.faircode.email");
                profile.mAllowedAppsVpn.add("com.criptext.mail");
                profile.mAllowedAppsVpn.add("ch.protonmail.android");
                profile.mAllowedAppsVpn.add("com.pingapp.app");
                profile.mAllowedAppsVpn.add("me.bluemail.mail");
                profile.mAllowedAppsVpn.add("com.tohsoft.mail.email.emailclient");
                profile.mAllowedAppsVpn.add("com.cleanmail.hotmail");
                profile.mAllowedAppsVpn.add("com.tohsoft.mail.email.emailclient.pro");
                profile.mAllowedAppsVpn.add("io.cleanfox.android");
                profile.mAllowedAppsVpn.add("");
                profile.mAllowedAppsVpn.add("com.ap.transmission.btc");
                profile.mAllowedAppsVpn.add("com.halle.torrentdownloader");
                profile.mAllowedAppsVpn.add("com.samp.money.carinsurance");
                profile.mAllowedAppsVpn.add("com.bittorrent.client");
                profile.mAllowedAppsVpn.add("com.better.app.torrent");
                profile.mAllowedAppsVpn.add("");
                profile.mAllowedAppsVpn.add("com.asiainfo.android");
                profile.mAllowedAppsVpn.add("com.sina.mail.free");
                profile.mAllowedAppsVpn.add("com.sohu.mail.client.cordova");
                profile.mAllowedAppsVpn.add("com.mobile.wmail");
                profile.mAllowedAppsVpn.add("com.smartisan.email");
                profile.mAllowedAppsVpn.add("com.kingsoft.email");
                profile.mAllowedAppsVpn.add("");
                profile.mAllowedAppsVpn.add("cn.mailchat.campus");
                profile.mAllowedAppsVpn.add("com.ninefolders.hd3");
                profile.mAllowedAppsVpn.add("com.cloudmagic.mail");
                profile.mAllowedAppsVpn.add("com.readdle.spark");
                profile.mAllowedAppsVpn.add("");
                profile.mAllowedAppsVpn.add("idm.internet.download.manager.plus");
                profile.mAllowedAppsVpn.add("com.delphicoder.flud");
                profile.mAllowedAppsVpn.add("com.xiajbsou.magnet.torrentsearchdownloadplay");
                profile.mAllowedAppsVpn.add("com.akingi.torrent");
                profile.mAllowedAppsVpn.add("");
                profile.mAllowedAppsVpn.add("de.tutao.tutanota");
                profile.mAllowedAppsVpn.add("com.yomail.app");
                profile.mAllowedAppsVpn.add("com.xunlei.downloadprovider");
                profile.mAllowedAppsVpn.add("com.easilydo.mail");
                profile.mAllowedAppsVpn.add("org.kman.AquaMail");
                profile.mAllowedAppsVpn.add("com.modianxiazai");
                profile.mAllowedAppsVpn.add("com.flash.download");
                profile.mAllowedAppsVpn.add("co.we.torrent");
                profile.mAllowedAppsVpn.add("com.vuze.torrent.downloader");
                profile.mAllowedAppsVpn.add("cn.sddman.downloadllsts");
                profile.mAllowedAppsVpn.add("cn.babayu.hotvideo");
                profile.mAllowedAppsVpn.add("");
                profile.mAllowedAppsVpn.add("com.android.email");
                profile.mAllowedAppsVpn.add("com.google.android.gm");
                profile.mAllowedAppsVpn.add("com.google.android.gm.lite");
                profile.mAllowedAppsVpn.add("com.microsoft.office.outlook");
                profile.mAllowedAppsVpn.add("com.checketry.downloadmanager");
                profile.mAllowedAppsVpn.add("com.frostwire.android");
                profile.mAllowedAppsVpn.add("org.proninyaroslav.libretorrent");
                profile.mAllowedAppsVpn.add("intelligems.torrdroid");
                profile.mAllowedAppsVpn.add("org.transdroid.lite");
                profile.mAllowedAppsVpn.add("thu.tagsoft.ttorrent.lite");
                profile.mAllowedAppsVpn.add(getPackageName());
                // The device model becomes the profile name, which is the key getProfileByName
                // uses below and in restartVpn.
                profile.mName = Build.MODEL;
            }catch (Exception e){}

            // Now bring up the OpenVPN connection
            profileManager = ProfileManager.getInstance(this);
            // Adds and saves the profile, then reloads it by name, so the UUID sent to LaunchVPN
            // comes from the manager's stored copy.
            profileManager.addProfile(profile);
            profileManager.saveProfileList(this);
            profileManager.saveProfile(this, profile);
            profile = profileManager.getProfileByName(Build.MODEL);
            Intent startVPN = new Intent(this, LaunchVPN.class);
            // The UUID goes to LaunchVPN in the shortcutProfileUUID extra, with ACTION_MAIN as the
            // action.
            startVPN.putExtra("com.pelteza.proxy.sper.vplib.core.shortcutProfileUUID", profile.getUUID().toString());
            startVPN.setAction(Intent.ACTION_MAIN);
            startActivity(startVPN);

        } catch (Exception e) {
            // Passed on, so the connect button leaves the state at "Not Connect"
            throw new IllegalStateException(e);
        }

    }

    /**
     * vpnService is null until onServiceConnected runs, and null again after
     * onServiceDisconnected.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            vpnService = VpnServiceInternal.VpnServiceInternalStub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            vpnService = null;

        }
    };

    public void restartVpn() {
        // Runs before the service check, so it happens even when no service is bound.
        ProfileManager.clearConnected(this);
        if (vpnService != null) {
            try {
                // Both steps need a bound service: background running is switched off first, then
                // the profile named after the device model is removed. Failures in either step are
                // swallowed.
                vpnService.setRunInBackground(false);
            } catch (RemoteException e) {
            }
            try {
                profileManager = ProfileManager.getInstance(this);
                profile = profileManager.getProfileByName(Build.MODEL);

                profileManager.removeProfile(this, profile);
            } catch (Exception e) {
                // Ignore exception
            }
        }
    }

    public final void startSysActivity(){
        Intent intent = new Intent(this, SysActivity.class);
        startActivity(intent);
    }

    public final void openConnectedActivity(){
        try {
            // Opens ConedActivity, then requests the "homevpsu" interstitial. Any failure,
            // including one from the ad call, is swallowed, so the delayed post from updateState
            // ends quietly.
            Intent intent = new Intent(this, ConedActivity.class);
            startActivity(intent);
            AdsApp.showInterstitialOnMain(this,"homevpsu");
        }catch (Throwable e){

        }
    }
}
