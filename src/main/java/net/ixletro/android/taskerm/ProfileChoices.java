/*
 * Helpers for the tile editor. isSupported gates on the platform version, the two label arrays
 * give the choices for tile number and status, and refresh broadcasts a Refresh event so tiles
 * redraw.
 */
package net.ixletro.android.taskerm;

import android.content.res.Resources;

import com.fenvolia.taskerm.rx.EventBusRx;

/**
 * The app's quick setting tiles (Android 7 on): Set Quick Settings (162) picks a tile by number
 * and sets its label and status; Quick Setting Clicked (2050) fires when one is clicked.
 * DeviceServices names the tile services.
 */
public class ProfileChoices {

    /** Posted on EventBusRx when the tiles should show the app's state again; tiles subscribe to it. */
    public static class Refresh { }

    public static boolean isSupported() {
        return AppUtil.isNougatOrLater();
    }

    /** One label a tile, its number counted from 1; the index is the tile's. */
    public static String[] getNameLabels(Resources r) {
        // Sized by the number of tile services, so each added service adds a label; with 3 tiles
        // the labels are 1, 2 and 3.
        String[] labels = new String[DeviceServices.count()];
        for (int i = 0; i < labels.length; i++)
            labels[i] = Integer.toString(i + 1);
        return labels;
    }

    /** The status labels, indexed by the platform's tile states (unavailable 0, inactive 1, active 2). */
    public static String[] getTypeLabels(Resources r) {
        return ResourceStrings.getStrings(r, new int[] {
                R.string.word_unavailable, R.string.word_off, R.string.word_on
        });
    }

    /** Asks every tile to show the app's state again, for example after the monitor starts or stops. */
    public static void refresh() {
        EventBusRx.post(new Refresh());
    }
}
