/*
 * Orders Comparable values by their own compareTo through one shared instance. It pairs with
 * ReverseOrderComparator, so reversing either one returns the other's singleton.
 */
package app.sort;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

final class NaturalOrderComparator implements Comparator {

    public static final NaturalOrderComparator NATURAL_ORDER = new NaturalOrderComparator();

    private NaturalOrderComparator() {
    }

    /**
     * Null arguments fail the Kotlin null checks before any comparison runs.
     */
    public int compareNatural(Comparable a, Comparable b) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(b, "b");
        return a.compareTo(b);
    }

    @Override
    public int compare(Object a, Object b) {
        return compareNatural((Comparable) a, (Comparable) b);
    }

    @Override
    public final Comparator reversed() {
        return ReverseOrderComparator.REVERSE_ORDER;
    }
}
