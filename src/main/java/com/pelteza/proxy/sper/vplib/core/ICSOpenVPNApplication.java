package com.pelteza.proxy.sper.vplib.core;

import android.app.Application;

/**
 * Base application of the VPN library; the app's MainApp extends it.
 */
public class ICSOpenVPNApplication extends Application {
}
