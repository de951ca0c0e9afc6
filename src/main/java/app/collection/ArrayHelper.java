/*
 * Static helpers for SparseMap: shared empty arrays, capacity rounding for int arrays, and a
 * binary search over a sorted prefix.
 */
package app.collection;

/** Array helpers for SparseMap. */
class ArrayHelper {
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /** A capacity of at least need, rounded up so that need * 4 bytes plus a 12-byte header is a power of two. */
    static int idealIntArraySize(int need) {
        int bytes = need * 4;
        for (int i = 4; i < 32; i++) {
            if (bytes <= (1 << i) - 12) {
                // Example: need 6 gives 24 bytes; 16-12 is too small, 32-12 too, 64-12=52 fits, so
                // the capacity is 13. When no size up to the loop limit fits, need itself is
                // returned.
                return ((1 << i) - 12) / 4;
            }
        }
        return need;
    }

    /** Searches a[0..size); returns the index of key, or ~insertionPoint when it is absent. */
    static int binarySearch(int[] a, int size, int key) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            // The unsigned shift halves the sum correctly even when lo + hi exceeds
            // Integer.MAX_VALUE.
            int mid = (lo + hi) >>> 1;
            if (a[mid] < key) {
                lo = mid + 1;
            } else if (a[mid] > key) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        // lo is where key would go. For a = {2, 5, 9} and key 6, lo ends at 2 and -3 is returned;
        // the caller gets 2 back with ~. An empty range (size 0) gives -1.
        return ~lo;
    }
}
