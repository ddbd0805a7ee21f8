/*
 * Launches ActivityPickLocation for a result and converts the returned intent into a success
 * Result carrying a GeoPoint. The only state is the args string. It is handed to the activity as
 * the "args" extra, and it is the sole value written to and read back from a Parcel, so a
 * recreated action keeps the same arguments.
 */
package com.fenvolia.taskerm.location;

import io.reactivex.Single;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.genericaction.GenericActionActivityForResult;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;

import kotlin.jvm.internal.DefaultConstructorMarker;

final class GenericActionActivityPickLocation extends GenericActionActivityForResult {
	private final String args;
	public static final Parcelable.Creator<GenericActionActivityPickLocation> CREATOR = new PickLocationCreator();

	public static final class PickLocationCreator implements Parcelable.Creator<GenericActionActivityPickLocation> {

		@Override
		public final GenericActionActivityPickLocation createFromParcel(Parcel in) {
			return new GenericActionActivityPickLocation(in.readString());
		}

		@Override
		public final GenericActionActivityPickLocation[] newArray(int i) {
			return new GenericActionActivityPickLocation[i];
		}
	}

	public GenericActionActivityPickLocation() {
		// Mask 1 has its lowest bit set, so the delegating constructor replaces the string with
		// null.
		this(null, 1, null);
	}

	public GenericActionActivityPickLocation(String str, int i, DefaultConstructorMarker marker) {
		this((i & 1) != 0 ? (String) null : str);
	}

	public GenericActionActivityPickLocation(String str) {
		super("GenericActionActivityPickLocation");
		this.args = str;
	}

	@Override
	public Single<Intent> getIntentToStartForResult(Activity activity) {
		Intent intent = new Intent((Context) activity, ActivityPickLocation.class);
		intent.putExtra("args", this.args);
		Single<Intent> single = Single.just(intent);
		return single;
	}

	@Override
	public Single<Result> getResult(Context context, Intent intent) {
		Location location = (Location) intent.getParcelableExtra("location");
		Integer num = ((Integer) null);
		// -1 stands for "absent": a missing radius extra reads as -1 and becomes a null radius,
		// while 200 gives a GeoPoint with radius 200. A radius sent as exactly -1 is also treated
		// as absent.
		Integer valueOf = Integer.valueOf(intent.getIntExtra("radius", -1));
		if (valueOf.intValue() != -1) {
			num = valueOf;
		}
		Single<Result> single = Single.just((Result) Results.success(new GeoPoint(location.getLatitude(), location.getLongitude(), num)));
		return single;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(this.args);
	}
}
