/*
 * Turns OpenVPN config text into a profile in two steps. parseConfig groups each line's words
 * under its first word and keeps inline blocks whole; convertProfile then reads only the remote
 * lines from that map. The calls must run in that order on the same parser, and parsing twice adds
 * to the same map rather than replacing it.
 */
package com.pelteza.proxy.sper.vplib.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads an OpenVPN config. parseConfig() collects the directives, convertProfile() turns them into a VpnProfile.
 */
public class ConfigParser {
    public static final int DEFAULT_PORT = 1194;

    /**
     * Directive name -> the words of each of its lines, the name first. A <tag>...</tag> block is
     * kept under its tag as [tag, content].
     */
    public final LinkedHashMap<String, List<List<String>>> options = new LinkedHashMap<String, List<List<String>>>();

    public void parseConfig(BufferedReader reader) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            // blank lines and # or ; comments
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            // A line like <ca> opens a block. A closing tag on its own isn't a block start and
            // falls through to the word split.
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                String tag = line.substring(1, line.length() - 1);
                add(Arrays.asList(tag, readBlock(reader, tag)));
            } else {
                // Splits on runs of whitespace, so "remote host 443" becomes [remote, host, 443].
                add(Arrays.asList(line.split("\\s+")));
            }
        }
    }

    public final void add(List<String> words) {
        // Lines with the same first word collect under one key, in file order.
        List<List<String>> lines = options.get(words.get(0));
        if (lines == null) {
            lines = new ArrayList<List<String>>();
            options.put(words.get(0), lines);
        }
        lines.add(words);
    }

    public static String readBlock(BufferedReader reader, String tag) throws IOException {
        StringBuilder content = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // The closing tag is matched after trimming, but content lines are kept untrimmed,
            // each ending in a newline.
            if (line.trim().equals("</" + tag + ">")) {
                return content.toString();
            }
            content.append(line).append('\n');
        }
        // The input ended inside a block, so the whole parse fails rather than keeping partial
        // content.
        throw new IOException("missing </" + tag + ">");
    }

    /**
     * Builds the profile with each "remote host [port]"; a remote with a bad port is skipped.
     */
    public VpnProfile convertProfile() {
        VpnProfile profile = new VpnProfile();
        List<List<String>> remotes = options.get("remote");
        if (remotes != null) {
            for (List<String> remote : remotes) {
                // A remote with no host word is skipped.
                if (remote.size() < 2) {
                    continue;
                }
                try {
                    // "remote host" gets port 1194. "remote host abc" throws
                    // NumberFormatException, which the catch swallows, so nothing is added.
                    int port = remote.size() > 2 ? Integer.parseInt(remote.get(2)) : DEFAULT_PORT;
                    profile.mRemotes.add(new VpnProfile.Remote(remote.get(1), port));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return profile;
    }
}
