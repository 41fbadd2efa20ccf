package app.ads.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the server list shipped in the app's assets.
 */
public class ConfigLoader {
    public static final String SERVERS_FILE = "servers.txt";

    /**
     * The file is read on the calling thread. Its trimmed text (addresses joined by '-') goes to
     * callback as message 1 through the main looper. A read failure is logged and nothing is sent.
     */
    public static void load(Context context, Handler.Callback callback){
        String servers;
        try (InputStream in = context.getAssets().open(SERVERS_FILE)) {
            servers = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        } catch (Throwable th) {
            Log.w("ConfigLoader", "cannot read " + SERVERS_FILE, th);
            return;
        }

        new Handler(Looper.getMainLooper(), callback).obtainMessage(1, servers).sendToTarget();
    }
}
