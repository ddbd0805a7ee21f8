package net.ixletro.android.taskerm;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

/**
 * The app's quick setting tile services (Android 7 on), by number from 0: what Set Quick Settings
 * (162) picks and what the app export lists. A tile shows its number, or the label and status
 * that Set Quick Settings gave it; a click sends
 * Quick Setting Clicked (2050) with the tile's label to the monitor.
 */
public final class DeviceServices {
    private static final Class<?>[] TILES = { Tile1.class, Tile2.class, Tile3.class };

    private DeviceServices() {
    }

    public static boolean isSupported() {
        return ProfileChoices.isSupported();
    }

    public static int count() {
        return TILES.length;
    }

    /** The service's name within the app's package, as the manifest lists it. */
    public static String getName(int index) {
        return TILES[index].getName().substring(DeviceServices.class.getPackage().getName().length() + 1);
    }

    /** Set Quick Settings: the tile's label and status (Tile's states), kept until set again; the tile shows them. */
    @TargetApi(24)
    public static void setTile(Context context, int index, String label, int state) {
        AppUtil.getPrefs(context).edit().putString(PREF_LABEL + index, label).putInt(PREF_STATE + index, state).apply();
        TileService.requestListeningState(context, new ComponentName(context, TILES[index]));
    }

    private static final String PREF_LABEL = "qsLabel", PREF_STATE = "qsState";

    @TargetApi(24)
    public abstract static class TileBase extends TileService {
        private int index() {
            for (int i = 0; i < TILES.length; i++)
                if (TILES[i] == getClass()) return i;
            return -1;
        }

        private String label() {
            int i = index();
            if (i < 0) return "";
            String set = AppUtil.getPrefs(this).getString(PREF_LABEL + i, "");
            return set.isEmpty() ? Integer.toString(i + 1) : set;
        }

        @Override
        public void onStartListening() {
            Tile tile = getQsTile();
            if (tile == null) return;
            tile.setLabel(label());
            tile.setState(AppUtil.getPrefs(this).getInt(PREF_STATE + index(),
                    MonitorService.isRunning(this) ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE));
            tile.updateTile();
        }

        @Override
        public void onClick() {
            sendBroadcast(new Intent(this, ReceiverStaticInternal.class)
                    .setAction("net.ixletro.android.tasker.QSORUM").putExtra("label", label()));
        }
    }

    public static class Tile1 extends TileBase {
    }

    public static class Tile2 extends TileBase {
    }

    public static class Tile3 extends TileBase {
    }
}
