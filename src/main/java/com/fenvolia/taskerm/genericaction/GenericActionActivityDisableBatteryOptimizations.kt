/*
 * Asks the user to exempt the app from battery optimizations through an activity started for
 * result. getIntentToStartForResult supplies the system intent, and checkResultSpecific judges the
 * outcome by querying PowerManager rather than the returned result code. The class holds no state,
 * so parceling writes only a marker int that the creator reads back.
 */
package com.fenvolia.taskerm.genericaction

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.os.PowerManager
import io.reactivex.Single
import net.ixletro.android.taskerm.ApiCompat
import net.ixletro.android.taskerm.Main
import net.ixletro.android.taskerm.BluetoothCompat

class GenericActionActivityDisableBatteryOptimizations :
    GenericActionActivityForResult("GenericActionActivityDisableBatteryOptimizations") {
    override fun getIntentToStartForResult(context: Activity): Single<Intent> {
        return Single.just(Main.getBatteryOptimizationsIntent(context))
    }

    /**
     * requestCode, resultCode and resultData are unused; success depends only on whether the
     * package is on the ignore list afterwards, so a user who backs out but was already exempted
     * still passes.
     */
    override fun checkResultSpecific(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        resultData: Intent?
    ) = (BluetoothCompat.getSystemServiceSafely(activity, "power", "GenericActionBatteryOptimizations", "showMMWarning") as PowerManager).run {
        getSimpleResultErrorIf(!ApiCompat.PowerApi.isIgnoringBatteryOptimizations(this, activity.packageName)) { "need battery optimization ignore" }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes 1 so that createFromParcel, which returns null when it reads 0, rebuilds a fresh
        // instance.
        parcel.writeInt(1)
    }

    class BatteryOptimizationsParcelCreator :
        Parcelable.Creator<GenericActionActivityDisableBatteryOptimizations> {
        override fun createFromParcel(parcel: Parcel): GenericActionActivityDisableBatteryOptimizations? {
            return if (parcel.readInt() != 0) GenericActionActivityDisableBatteryOptimizations() else null
        }

        override fun newArray(size: Int) = arrayOfNulls<GenericActionActivityDisableBatteryOptimizations>(size)
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<GenericActionActivityDisableBatteryOptimizations> =
            BatteryOptimizationsParcelCreator()
    }
}
