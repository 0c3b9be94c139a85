/*
 * Keeps long keys sorted in one array with their values at the same indices, found by binary
 * search through ContainerHelpers. Removal only stores the DELETED sentinel and sets mGarbage;
 * gc() slides live entries left before any index-based read (size, keyAt, valueAt) and before an
 * insert into full arrays, so positions count live entries only. put inserts at the sorted
 * position, either reusing a sentinel slot or growing the arrays to an idealLongArraySize
 * capacity. mSize counts used slots, sentinels included, until the next gc.
 */
package android.support.v4.util;

/**
 * Maps long keys to Object values, without the extra
 * GC overhead of {@code Map<Long, Object>}.
 * <p/>
 * Keys are kept sorted and looked up with a binary search.
 */
public class LongSparseArray implements Cloneable {
	
    /**
     * Sentinel stored in the value array to mark a removed slot. It is compared by identity, so no
     * value passed in by a caller can match it.
     */
    private static final Object DELETED = new Object();
    /**
     * True while sentinel slots exist. Index-based reads compact first so that positions and
     * counts skip removed entries.
     */
    private boolean mGarbage = false;

    /**
     * Creates a new map containing no mappings.
     */
    public LongSparseArray() {
        // The default of 10 becomes 14 slots, because 80 bytes round up to the 116-byte bucket.
        this(10);
    }

    /**
     * Creates a new map containing no mappings that will not
     * require any additional memory allocation to store the specified
     * number of mappings.  If you supply an initial capacity of 0, the
     * map starts with empty arrays.
     */
    public LongSparseArray(int initialCapacity) {
        if (initialCapacity == 0) {
            mKeys = ContainerHelpers.EMPTY_LONGS;
            mValues = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            // A zero capacity shares the empty arrays. Any other value is passed through
            // ContainerHelpers.idealLongArraySize before the arrays are allocated.
            initialCapacity = ContainerHelpers.idealLongArraySize(initialCapacity);
            mKeys = new long[initialCapacity];
            mValues = new Object[initialCapacity];
        }
        // mSize counts used slots; the length of the arrays is the capacity.
        mSize = 0;
    }

    /**
     * Removes any deleted mappings from the internal storage.
     */
    private void gc() {
        // n is the read bound and o is the write position. Kept entries slide left in their
        // original order, so the keys stay sorted.
        int n = mSize;
        int o = 0;
        long[] keys = this.mKeys;
        Object[] values = this.mValues;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    // Clears the old slot so the moved value is not referenced twice. Example:
                    // keys [1,2,3] with 2 removed become [1,3] and mSize becomes 2.
                    values[i] = null;
                }

                o++;
            }
        }

        // After the pass no sentinel remains below mSize, so the flag can be dropped and index
        // reads become exact.
        mGarbage = false;
        mSize = o;
    }

    /**
     * Gets the long key from the specified position in the array of
     * keys.
     * @param index of the long values to retrieve
     * @return long key stored at the given index
     */
    public long keyAt(int index) {
        if (mGarbage) {
            gc();
        }

        // index must be in 0..size()-1. The arrays can be longer than mSize, so a larger index reads a
        // leftover slot.
        return mKeys[index];
    }

    /**
     * Creates a copy of this map.
     */
    @Override
    public LongSparseArray clone() {
        LongSparseArray clone = null;
        try {
            // Only the arrays are copied. The stored values are shared with the original.
            clone = (LongSparseArray) super.clone();
            // The copies cover the full capacity, sentinels included, and mGarbage is copied by
            // super.clone, so the clone compacts on its own first index read.
            clone.mKeys = mKeys.clone();
            clone.mValues = mValues.clone();
        } catch (CloneNotSupportedException cnse) {
            /* ignore */
        }
        // The class implements Cloneable, so Object.clone does not throw here and the copy is
        // returned.
        return clone;
    }

    
    /**
     * Gets the Object mapped from the specified key, or <code>null</code>
     * if no such mapping has been made.
     */
    public Object get(long key) {
        // null is passed as the default, so a key mapped to null and a missing key both return
        // null.
        return get(key, null);
    }

    /**
     * Gets the Object mapped from the specified key, or the specified Object
     * if no such mapping has been made.
     */
    public Object get(long key, Object valueIfKeyNotFound) {
        // A negative result is treated as a miss. Lookup by key does not compact; it treats a
        // sentinel slot as absent.
        int i = ContainerHelpers.binarySearch(mKeys, mSize, key);

        if (i < 0 || mValues[i] == DELETED) {
            return valueIfKeyNotFound;
        } else {
            return mValues[i];
        }
    }

    /**
     * Returns the number of key-Object mappings that are currently stored in
     * this map.
     */
    public int size() {
        if (mGarbage) {
            gc();
        }

        // After any pending gc, mSize equals the number of live entries.
        return mSize;
    }
    
    
    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the Object from the <code>index</code>th key-Object mapping that this
     * map stores.
     *
     * @see #keyAt(int)
     */
    public Object valueAt(int index) {
        if (mGarbage) {
            gc();
        }

        return mValues[index];
    }

    /**
     * Removes the mapping from the specified key, if there was any.
     */
    public void delete(long key) {
        // Only the used slots are searched; an absent key leaves both the map and mGarbage
        // untouched.
        int i = ContainerHelpers.binarySearch(mKeys, mSize, key);

        if (i >= 0) {
            // Removal is lazy. mGarbage is set only when a live slot actually turns into a sentinel.
            if (mValues[i] != DELETED) {
                // The key stays in mKeys, so sorted order holds and a later put of the same key
                // finds this slot.
                mValues[i] = DELETED;
                mGarbage = true;
            }
        }
    }

    /**
     * Adds a mapping from the specified key to the specified Object,
     * replacing the previous mapping from the specified key if there
     * was one.
     *
     * @param key - The map key
     * @param value - The map value
     */
    public void put(long key, Object value) {
        int i = ContainerHelpers.binarySearch(mKeys, mSize, key);

        if (i >= 0) {
            // Overwriting in place also revives a sentinel slot; mGarbage stays set, which costs
            // at most one unneeded gc pass.
            mValues[i] = value;
        } else {
            // The complement of the negative result is the insertion point that keeps keys sorted.
            i = ~i;

            // A sentinel sitting at the insertion point can be reused in place. The key still fits
            // between its neighbours, so order holds.
            if (i < mSize && mValues[i] == DELETED) {
                // Example: keys [1,5,9] with 5 deleted; put(4) gets insertion point 1, finds the
                // sentinel there, and the keys become [1,4,9].
                mKeys[i] = key;
                mValues[i] = value;
                return;
            }

            // Compacts only when the arrays are full and holes exist. This can free room and avoid
            // growing.
            if (mGarbage && mSize >= mKeys.length) {
                gc();

                // Search again because indices may have changed.
                i = ~ContainerHelpers.binarySearch(mKeys, mSize, key);
            }

            if (mSize >= mKeys.length) {
                // Grows to ContainerHelpers.idealLongArraySize(mSize + 1). Copying the whole old
                // arrays keeps every entry at its index.
                int n = ContainerHelpers.idealLongArraySize(mSize + 1);

                // Example: 14 full slots grow to idealLongArraySize(15); 120 bytes fit the
                // 244-byte bucket, giving 30 slots.
                long[] nkeys = new long[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(mKeys, 0, nkeys, 0, mKeys.length);
                System.arraycopy(mValues, 0, nvalues, 0, mValues.length);
                mKeys = nkeys;
                mValues = nvalues;
            }

            if (mSize - i != 0) {
                // Shifts the tail right by one to open slot i. Example: mSize=4, i=1 moves 3 entries.
                System.arraycopy(mKeys, i, mKeys, i + 1, mSize - i);
                System.arraycopy(mValues, i, mValues, i + 1, mSize - i);
            }

            mKeys[i] = key;
            mValues[i] = value;
            // mSize grows only on a true insertion; reusing a sentinel or overwriting a key leaves
            // it unchanged.
            mSize++;
        }
    }

    /**
     * Removes all key-Object mappings from this map.
     */
    public void clear() {
        // Only slots below mSize are nulled; the keys stay, but with mSize at 0 no search reaches
        // them.
        int n = mSize;
        Object[] values = this.mValues;

        for (int i = 0; i < n; i++) {
            // Drops the value references but keeps the arrays, so capacity is retained.
            values[i] = null;
        }

        mSize = 0;
        // Every sentinel lay below mSize and has been nulled, so the flag is reset as well.
        mGarbage = false;
    }

    /**
     * Removes the mapping from the specified key, same as {@link #delete(long)}.
     */
    public void remove(long key) {
        delete(key);
    }

    /**
     * Returns a string representation of this object
     *
     * @return a string representation of this object
     */
    @Override
    public String toString() {
        // size() compacts first, so mSize and the index reads below see only live entries.
        if (size() <= 0) {
            return "{}";
        }

        // Presizes the builder at 28 characters per entry.
        StringBuilder buffer = new StringBuilder(mSize * 28);
        buffer.append('{');

        for (int i = 0; i < mSize; i++) {
            if (i > 0) {
                buffer.append(", ");
            }

            // keyAt and valueAt still check mGarbage on each call, but size() has already cleared
            // it.
            long key = keyAt(i);
            buffer.append(key);
            buffer.append('=');

            Object value = valueAt(i);
            // A map that contains itself is printed as a label, which avoids endless recursion.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }

        buffer.append('}');
        return buffer.toString();
    }

    /**
     * Sorted ascending in 0..mSize-1; slots from mSize to the end are spare capacity.
     */
    private long[] mKeys;
    
    /**
     * Parallel to mKeys; each used slot holds a value, null, or DELETED.
     */
    private Object[] mValues;
    
    /**
     * Number of used slots, sentinels included until the next gc.
     */
    private int mSize;
}
