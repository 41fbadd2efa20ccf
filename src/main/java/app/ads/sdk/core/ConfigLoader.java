/*
 * Loads the bundled server list from an assets file and hands it to a callback on the main thread.
 * The reading happens on the caller's thread, so a caller off the main thread keeps the disk work
 * off it.
 */
package app.ads.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Reads the server list shipped in the app's assets.
 */
public class ConfigLoader {
    public static final String SERVERS_FILE = "servers.txt";

    /**
     * The file is read on the calling thread. Its first line, trimmed (addresses joined by '-'),
     * goes to callback as message 1 through the main looper. A read failure is logged and nothing is sent.
     */
    public static void load(Context context, Handler.Callback callback){
        String servers;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(SERVERS_FILE), "UTF-8"))) {
            // Only the first line is used. With an empty file readLine returns null and trim
            // throws, so the catch below treats it as a read failure.
            servers = in.readLine().trim();
        } catch (Throwable th) {
            Log.w("ConfigLoader", "cannot read " + SERVERS_FILE, th);
            return;
        }

        new Handler(Looper.getMainLooper(), callback).obtainMessage(1, servers).sendToTarget();
    }
}
