/*
 * Keeps VPN profiles in memory and on disk. getInstance builds the single instance and loads every
 * profile named in the saved UUID list; after that, callers change the map and save it. Adding and
 * saving are separate steps, so a new profile needs addProfile, saveProfile and saveProfileList to
 * survive a restart. removeProfile does its own file and list work. The connected mark is only a
 * stored UUID, resolved through the loaded map.
 */
package app.vpn.ipc;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.pelteza.proxy.sper.vplib.core.VpnProfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;

/**
 * The saved profiles. Each profile is a Java-serialized file <uuid>.vp in the app's files dir; the
 * list (UUIDs in the order added) and the mark of the connected profile are in SharedPreferences.
 */
public class ProfileManager {
    public static final String PREFS = "vpn_profiles";
    public static final String KEY_LIST = "profiles";
    public static final String KEY_CONNECTED = "connected";

    public static ProfileManager instance;

    /** UUID -> profile, the newest last. */
    public final LinkedHashMap<String, VpnProfile> profiles = new LinkedHashMap<String, VpnProfile>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
            // Loading happens once, inside the lock; later calls return the same map without
            // reading the files again.
            instance.load(context);
        }
        return instance;
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static File file(Context context, String uuid) {
        return new File(context.getFilesDir(), uuid + ".vp");
    }

    public final void load(Context context) {
        // TextUtils.split returns no items for an empty string, so an empty list loads nothing.
        // For "a,b" it loads a then b, and the map keeps that order.
        for (String uuid : TextUtils.split(prefs(context).getString(KEY_LIST, ""), ",")) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(context, uuid)))) {
                // A profile whose file fails to read stays out of the map, so the next
                // saveProfileList writes the list without it.
                profiles.put(uuid, (VpnProfile) in.readObject());
            } catch (Exception e) {
                // a missing or unreadable file drops that profile
                Log.w("ProfileManager", "cannot read profile " + uuid, e);
            }
        }
    }

    /** Adds the profile; saveProfileList() saves the list. */
    public void addProfile(VpnProfile profile) {
        // A second profile with the same UUID replaces the entry but keeps its original place in
        // insertion order.
        profiles.put(profile.getUUID().toString(), profile);
    }

    /** Saves the list of profiles. */
    public void saveProfileList(Context context) {
        // The keys are joined with commas, so UUIDs a then b are stored as a,b; apply writes in
        // the background.
        prefs(context).edit().putString(KEY_LIST, TextUtils.join(",", profiles.keySet())).apply();
    }

    /** Saves one profile. */
    public void saveProfile(Context context, VpnProfile profile) {
        // Overwrites any earlier file for this UUID. A failure is only logged, so the caller isn't
        // told.
        try (ObjectOutputStream out = new ObjectOutputStream(
                new FileOutputStream(file(context, profile.getUUID().toString())))) {
            out.writeObject(profile);
        } catch (Exception e) {
            Log.w("ProfileManager", "cannot save profile " + profile.getUUID(), e);
        }
    }

    /** The newest profile named name, or null. */
    public VpnProfile getProfileByName(String name) {
        // Each match replaces found, so the last match in map order wins.
        VpnProfile found = null;
        for (VpnProfile profile : profiles.values()) {
            // TextUtils.equals treats two nulls as equal, so a null name finds a profile whose
            // name is unset.
            if (TextUtils.equals(name, profile.mName)) {
                found = profile;
            }
        }
        return found;
    }

    /** The profile with this UUID, or null. */
    public VpnProfile get(String uuid) {
        // The null check lets getConnected pass a missing preference straight in.
        return uuid == null ? null : profiles.get(uuid);
    }

    /** Removes the profile and saves the list. */
    public void removeProfile(Context context, VpnProfile profile) {
        String uuid = profile.getUUID().toString();
        profiles.remove(uuid);
        file(context, uuid).delete();
        saveProfileList(context);
    }

    /** Marks the profile as the connected one. */
    public static void setConnected(Context context, VpnProfile profile) {
        // Only the UUID is stored. If that profile is later removed, getConnected returns null
        // because the map no longer has it.
        prefs(context).edit().putString(KEY_CONNECTED, profile.getUUID().toString()).apply();
    }

    /** The connected profile, or null. */
    public static VpnProfile getConnected(Context context) {
        // Goes through getInstance, so a first call here loads all profiles.
        return getInstance(context).get(prefs(context).getString(KEY_CONNECTED, null));
    }

    /** Clears the mark of the connected profile. */
    public static void clearConnected(Context context) {
        prefs(context).edit().remove(KEY_CONNECTED).apply();
    }
}
