/*
 * ArrayList of RTTReading values following the same overload pattern as RTTDatas. Typed contains,
 * indexOf, lastIndexOf and remove forward to ArrayList, while the Object versions return false or
 * -1 for any argument that is not an RTTReading. Constructors accept a capacity, an existing
 * collection or a varargs list of readings. getMacs concatenates the MAC lists of every reading
 * into one flat list.
 */
package com.fenvolia.taskerm.rtt;

import android.support.annotation.Keep;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Keep
public final class RTTReadings extends ArrayList<RTTReading> {

    public boolean contains(RTTReading reading) {
        return super.contains(reading);
    }

    public final boolean contains(Object o) {
        return o instanceof RTTReading ? this.contains((RTTReading)o) : false;
    }

    public int getSize() {
        return super.size();
    }

    public int indexOf(RTTReading reading) {
        return super.indexOf(reading);
    }

    public final int indexOf(Object o) {
        return o instanceof RTTReading ? this.indexOf((RTTReading)o) : -1;
    }

    public int lastIndexOf(RTTReading reading) {
        return super.lastIndexOf(reading);
    }

    public final int lastIndexOf(Object o) {
        return o instanceof RTTReading ? this.lastIndexOf((RTTReading)o) : -1;
    }

    public final RTTReading remove(int index) {
        return removeAt(index);
    }

    public boolean remove(RTTReading reading) {
        return super.remove(reading);
    }

    public final boolean remove(Object o) {
        return o instanceof RTTReading ? this.remove((RTTReading)o) : false;
    }

    public RTTReading removeAt(int index) {
        return (RTTReading)super.remove(index);
    }

    public final int size() {
        return this.getSize();
    }

    /**
     * initialCapacity is only a sizing hint: the list starts empty, and a negative value throws
     * from ArrayList.
     */
    public RTTReadings(int initialCapacity) {
        super(initialCapacity);
    }

    public RTTReadings() {
    }

    public RTTReadings(Collection<? extends RTTReading> c) {
        super(c);
        Intrinsics.checkParameterIsNotNull(c, "c");
    }

    /**
     * The array is copied into a new mutable list and then into this instance, so later writes to
     * the array are not reflected here.
     */
    public RTTReadings(RTTReading... readings) {
        this(readingsToCollection(readings));
    }

    private static Collection<RTTReading> readingsToCollection(RTTReading[] readings) {
        Intrinsics.checkParameterIsNotNull(readings, "readings");
        return (Collection)ArraysKt.toMutableList(readings);
    }

    public final List<String> getMacs() {
        Collection<List<String>> macLists = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(this, 10));
        for (RTTReading reading : this) {
            macLists.add(reading.getMacs());
        }
        // Example: readings with MACs [a, b] and [b, c] give [a, b, b, c]; duplicates across
        // readings are kept, ordered by reading and then by entry.
        return CollectionsKt.toList((Iterable)CollectionsKt.flatten((Iterable)macLists));
    }
}
