package net.ixletro.android.taskerm;

import android.annotation.TargetApi;
import android.content.Intent;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

/**
 * The app's quick setting tile services (Android 7 on), by number from 0: what Set Quick Settings
 * (162) picks and what the app export lists. A tile shows its number; a click sends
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

    @TargetApi(24)
    public abstract static class TileBase extends TileService {
        private String label() {
            for (int i = 0; i < TILES.length; i++)
                if (TILES[i] == getClass()) return Integer.toString(i + 1);
            return "";
        }

        @Override
        public void onStartListening() {
            Tile tile = getQsTile();
            if (tile == null) return;
            tile.setLabel(label());
            tile.setState(MonitorService.isRunning(this) ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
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
