/*
 * Immutable holder of four values of independent types, with equality, hashing and text form built
 * from all four values.
 */
package com.fenvolia.taskerm.util;

public final class Quadruple<T1, T2, T3, T4> {
    private final T1 first;
    private final T2 second;
    private final T3 third;
    private final T4 fourth;

    public Quadruple(T1 first, T2 second, T3 third, T4 fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public final T1 getFirst() {
        return this.first;
    }

    public final T2 getSecond() {
        return this.second;
    }

    public final T3 getThird() {
        return this.third;
    }

    public final T4 getFourth() {
        return this.fourth;
    }

    /**
     * Each componentN returns the same field as the matching getter and gives access to the values
     * by position.
     */
    public final T1 component1() {
        return this.first;
    }

    public final T2 component2() {
        return this.second;
    }

    public final T3 component3() {
        return this.third;
    }

    public final T4 component4() {
        return this.fourth;
    }

    @Override
    public boolean equals(Object o) {
        // The same reference is equal at once. Otherwise the other object must be a Quadruple
        // whose four fields are pairwise equal, with null equal only to null. Type arguments are
        // not compared, so only the stored values decide.
        if (this != o) {
            if (o instanceof Quadruple) {
                Quadruple other = (Quadruple) o;
                if (kotlin.jvm.internal.Intrinsics.areEqual(this.first, other.first) && kotlin.jvm.internal.Intrinsics.areEqual(this.second, other.second) && kotlin.jvm.internal.Intrinsics.areEqual(this.third, other.third) && kotlin.jvm.internal.Intrinsics.areEqual(this.fourth, other.fourth)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        T1 t1 = this.first;
        int result = 0;
        // Combines the field hashes as ((h1*31 + h2)*31 + h3)*31 + h4, with null counting as 0 and
        // int overflow wrapping. For hashes 1, 2, 3 and 4 this gives ((31+2)*31+3)*31+4 = 31810.
        int hashCode = (t1 != null ? t1.hashCode() : 0) * 31;
        T2 t2 = this.second;
        hashCode = (hashCode + (t2 != null ? t2.hashCode() : 0)) * 31;
        T3 t3 = this.third;
        hashCode = (hashCode + (t3 != null ? t3.hashCode() : 0)) * 31;
        T4 t4 = this.fourth;
        if (t4 != null) {
            result = t4.hashCode();
        }
        return hashCode + result;
    }

    @Override
    public String toString() {
        // Fields are joined by string concatenation, so a null field appears as "null".
        return "Quadruple(first=" + this.first + ", second=" + this.second + ", third=" + this.third + ", fourth=" + this.fourth + ")";
    }
}
