/*
 * Orders Comparable values in descending order through one shared instance. Reversing it yields
 * the natural-order singleton, so a double reversal is ascending again.
 */
package app.sort;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

final class ReverseOrderComparator implements Comparator {

    public static final ReverseOrderComparator REVERSE_ORDER = new ReverseOrderComparator();

    private ReverseOrderComparator() {
    }

    public int compareReverse(Comparable a, Comparable b) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(b, "b");
        // Swapping the operands flips the sign: compare(1, 2) evaluates 2.compareTo(1), which is
        // positive, so 2 sorts first.
        return b.compareTo(a);
    }

    @Override
    public int compare(Object a, Object b) {
        return compareReverse((Comparable) a, (Comparable) b);
    }

    @Override
    public final Comparator reversed() {
        return NaturalOrderComparator.NATURAL_ORDER;
    }
}
