package com.pelteza.proxy.sper.vplib.core;

import android.os.Build;

public class jvisrc
{
    static {
        // Runs once when the class is first used, before any native method can be called; vcrto is
        // loaded only on Jelly Bean.
        System.loadLibrary("oputil");
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            System.loadLibrary("vcrto");
        }
    }

    public static String getJniApi() {
        return getJNIAPI();
    }

    public static native String getJNIAPI();

    public static native byte[] rsasign(byte[] input, int inputLength, boolean type);

    public static native void jniclose(int fdint);

    public static native String[] getIfconfig();

}
