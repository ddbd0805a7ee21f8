/*
 * Reads cells through TelephonyManager and turns any of several cell classes into a typed id
 * string and an ASU strength. Callers fetch a list with getAllCellInfo or the serving cell with
 * getCellLocation. They then pass each item to getCellId and getSignalStrength, which take Object
 * so one path serves every API and dispatch with instanceof. If any part of an id is unknown the
 * whole id is null, so a partial id never matches a stored one.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

/**
 * Mobile cells as the cell near state names them: "GSM:cid.lac", "WCDMA:cid.lac", "LTE:ci.tac"
 * and "CDMA:bid.nid.sid", with signal strengths in ASU.
 */
public class CellUtils {

    private static final String TAG = "CellUtils";

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static boolean isKnown(int value) {
        // -1 and Integer.MAX_VALUE are the values the platform reports for a field it doesn't
        // know.
        return (value != -1) && (value != Integer.MAX_VALUE);
    }

    /**
     * Example: join("LTE", 12345, 678) gives "LTE:12345.678", and join("GSM", 10, -1) gives null
     * because the lac is unknown.
     */
    private static String join(String type, int... parts) {
        StringBuilder sb = new StringBuilder(type).append(':');
        for (int i = 0; i < parts.length; i++) {
            if (!isKnown(parts[i]))
                return null;
            if (i > 0)
                sb.append('.');
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    /** Every cell the modem sees, as its CellInfo list, or null when that can't be had. */
    public static Object getAllCellInfo(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        // Unless Mirror.TelephonyApi.hasGetAllCellInfo says yes, the call is not tried and null
        // comes back.
        if ((tm == null) || !Mirror.TelephonyApi.hasGetAllCellInfo())
            return null;
        try {
            // Exceptions, such as a SecurityException when location permission is missing, are
            // logged and turned into null.
            return Mirror.TelephonyApi.getAllCellInfo(tm);
        } catch (Exception e) {
            Logger.logWarning(TAG, "getAllCellInfo: " + e);
            return null;
        }
    }

    /** The serving cell's location (GSM or CDMA), or null. */
    public static Object getCellLocation(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        if (tm == null)
            return null;
        try {
            // A missing permission or any other failure is logged and becomes null rather than an
            // exception.
            return tm.getCellLocation();
        } catch (Exception e) {
            Logger.logWarning(TAG, "getCellLocation: " + e);
            return null;
        }
    }

    /** The id of a CellInfo, cell location or neighbouring cell, or null when it isn't known. */
    public static String getCellId(Object cell) {
        // The CellInfo types are tried before the older location and neighbour classes. An
        // unmatched type, null included, returns null.
        if (cell instanceof CellInfoGsm) {
            CellIdentityGsm id = ((CellInfoGsm) cell).getCellIdentity();
            return join("GSM", id.getCid(), id.getLac());
        } else if (cell instanceof CellInfoWcdma) {
            CellIdentityWcdma id = ((CellInfoWcdma) cell).getCellIdentity();
            return join("WCDMA", id.getCid(), id.getLac());
        } else if (cell instanceof CellInfoLte) {
            CellIdentityLte id = ((CellInfoLte) cell).getCellIdentity();
            return join("LTE", id.getCi(), id.getTac());
        } else if (cell instanceof CellInfoCdma) {
            CellIdentityCdma id = ((CellInfoCdma) cell).getCellIdentity();
            // CDMA ids have three parts, in this order: base station, network and system.
            return join("CDMA", id.getBasestationId(), id.getNetworkId(), id.getSystemId());
        } else if (cell instanceof GsmCellLocation) {
            GsmCellLocation loc = (GsmCellLocation) cell;
            return join("GSM", loc.getCid(), loc.getLac());
        } else if (cell instanceof CdmaCellLocation) {
            CdmaCellLocation loc = (CdmaCellLocation) cell;
            return join("CDMA", loc.getBaseStationId(), loc.getNetworkId(), loc.getSystemId());
        } else if (cell instanceof NeighboringCellInfo) {
            NeighboringCellInfo info = (NeighboringCellInfo) cell;
            return join("GSM", info.getCid(), info.getLac());
        }
        return null;
    }

    /** The signal strength in ASU, 0 when unknown. */
    public static int getSignalStrength(Object cell) {
        int asu = 0;
        if (cell instanceof CellInfoGsm)
            asu = ((CellInfoGsm) cell).getCellSignalStrength().getAsuLevel();
        else if (cell instanceof CellInfoWcdma)
            asu = ((CellInfoWcdma) cell).getCellSignalStrength().getAsuLevel();
        else if (cell instanceof CellInfoLte)
            asu = ((CellInfoLte) cell).getCellSignalStrength().getAsuLevel();
        else if (cell instanceof CellInfoCdma)
            asu = ((CellInfoCdma) cell).getCellSignalStrength().getAsuLevel();
        else if (cell instanceof NeighboringCellInfo)
            asu = ((NeighboringCellInfo) cell).getRssi();
        // UNKNOWN_RSSI and Integer.MAX_VALUE both mean there is no reading, so both map to 0, as
        // does any type not listed above.
        return ((asu == NeighboringCellInfo.UNKNOWN_RSSI) || (asu == Integer.MAX_VALUE)) ? 0 : asu;
    }
}
