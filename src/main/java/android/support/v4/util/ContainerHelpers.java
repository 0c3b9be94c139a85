/*
 * Shared array helpers for the sparse maps of this package: empty arrays for a zero capacity, a
 * rule that rounds a capacity up to an allocation bucket when arrays are created or grown, and
 * lookup over sorted keys.
 */
package android.support.v4.util;

import java.util.Arrays;

/**
 * Array helpers shared by the sparse maps of this package.
 */
class ContainerHelpers {
    /** Shared empty key array. */
    static final long[] EMPTY_LONGS = new long[0];
    /** Shared empty value array. */
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * Returns a long-array length of at least need whose byte size fills an allocation bucket:
     * the first (1 << i) - 12 bytes for i = 4..31 that holds need longs.
     */
    static int idealLongArraySize(int need) {
        // Example: need 10 gives 80 bytes; the buckets 4, 20 and 52 are too small, 116 fits, so
        // 116 / 8 = 14 slots are returned.
        int bytes = need * 8;
        for (int i = 4; i < 32; i++) {
            if (bytes <= (1 << i) - 12) {
                return ((1 << i) - 12) / 8;
            }
        }
        return need;
    }

    /**
     * Binary search over array[0..size): the index of value, or ~insertionPoint when absent.
     */
    static int binarySearch(long[] array, int size, long value) {
        return Arrays.binarySearch(array, 0, size, value);
    }
}
