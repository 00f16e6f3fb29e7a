/*
 * Holds a static HashSet, so a closed marker lasts until the process ends; closing the same marker
 * twice keeps one entry.
 */
package com.torrano.levelup;

import java.util.HashSet;
import java.util.Set;

/**
 * Tips closed while the app runs, by marker. The "prefs" flag under the same marker is what keeps
 * a tip closed for good.
 */
public class Static {

    private static final Set<String> closedTips = new HashSet<>();

    public static boolean isTipClosed(String marker) {
        return closedTips.contains(marker);
    }

    public static void setTipIsClosed(String marker) {
        closedTips.add(marker);
    }
}
