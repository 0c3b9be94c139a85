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
    private static final Object a = new Object();
    /**
     * True while sentinel slots exist. Index-based reads compact first so that positions and
     * counts skip removed entries.
     */
    private boolean b = false;

    /**
     * Creates a new map containing no mappings.
     */
    public LongSparseArray() {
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
            c_2 = ContainerHelpers.b;
            d = ContainerHelpers.c;
        } else {
            // A zero capacity shares the empty arrays. Any other value is passed through ContainerHelpers.b
            // before the arrays are allocated.
            initialCapacity = ContainerHelpers.b(initialCapacity);
            c_2 = new long[initialCapacity];
            d = new Object[initialCapacity];
        }
        e = 0;
    }

    /**
     * Removes any deleted mappings from the internal storage.
     */
    private void d() {
        // n is the read bound and o is the write position. Kept entries slide left in their
        // original order, so the keys stay sorted.
        int n = e;
        int o = 0;
        long[] keys = this.c_2;
        Object[] values = this.d;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != a) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    // Clears the old slot so the moved value is not referenced twice. Example:
                    // keys [1,2,3] with 2 removed become [1,3] and e becomes 2.
                    values[i] = null;
                }

                o++;
            }
        }

        b = false;
        e = o;
    }

    /**
     * Gets the long key from the specified position in the array of
     * keys.
     * @param index of the long values to retrieve
     * @return long key stored at the given index
     */
    public long a(int index) {
        if (b) {
            d();
        }

        // index must be in 0..b()-1. The arrays can be longer than e, so a larger index reads a
        // leftover slot.
        return c_2[index];
    }

    /**
     * Creates a copy of this map.
     */
    public LongSparseArray a() {
        LongSparseArray clone = null;
        try {
            // Only the arrays are copied. The stored values are shared with the original.
            clone = (LongSparseArray) super.clone();
            clone.c_2 = c_2.clone();
            clone.d = d.clone();
        } catch (CloneNotSupportedException cnse) {
            /* ignore */
        }
        return clone;
    }

    
    /**
     * Gets the Object mapped from the specified key, or <code>null</code>
     * if no such mapping has been made.
     */
    public Object a(long key) {
        return a(key, null);
    }

    /**
     * Gets the Object mapped from the specified key, or the specified Object
     * if no such mapping has been made.
     */
    public Object a(long key, Object valueIfKeyNotFound) {
        // A negative result is treated as a miss. Lookup by key does not compact; it treats a
        // sentinel slot as absent.
        int i = ContainerHelpers.a(c_2, e, key);

        if (i < 0 || d[i] == a) {
            return valueIfKeyNotFound;
        } else {
            return d[i];
        }
    }

    /**
     * Returns the number of key-Object mappings that are currently stored in
     * this map.
     */
    public int b() {
        if (b) {
            d();
        }

        return e;
    }
    
    
    /**
     * Given an index in the range <code>0...b()-1</code>, returns
     * the Object from the <code>index</code>th key-Object mapping that this
     * map stores.
     *
     * @see #a(int)
     */
    public Object b(int index) {
        if (b) {
            d();
        }

        return d[index];
    }

    /**
     * Removes the mapping from the specified key, if there was any.
     */
    public void b(long key) {
        int i = ContainerHelpers.a(c_2, e, key);

        if (i >= 0) {
            // Removal is lazy. b is set only when a live slot actually turns into a sentinel.
            if (d[i] != a) {
                d[i] = a;
                b = true;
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
    public void b(long key, Object value) {
        int i = ContainerHelpers.a(c_2, e, key);

        if (i >= 0) {
            d[i] = value;
        } else {
            // The complement of the negative result is the insertion point that keeps keys sorted.
            i = ~i;

            // A sentinel sitting at the insertion point can be reused in place. The key still fits
            // between its neighbours, so order holds.
            if (i < e && d[i] == a) {
                c_2[i] = key;
                d[i] = value;
                return;
            }

            // Compacts only when the arrays are full and holes exist. This can free room and avoid
            // growing.
            if (b && e >= c_2.length) {
                d();

                // Search again because indices may have changed.
                i = ~ContainerHelpers.a(c_2, e, key);
            }

            if (e >= c_2.length) {
                // Grows to ContainerHelpers.b(e + 1). Copying the whole old arrays keeps every entry at its
                // index.
                int n = ContainerHelpers.b(e + 1);

                long[] nkeys = new long[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(c_2, 0, nkeys, 0, c_2.length);
                System.arraycopy(d, 0, nvalues, 0, d.length);
                c_2 = nkeys;
                d = nvalues;
            }

            if (e - i != 0) {
                // Shifts the tail right by one to open slot i. Example: e=4, i=1 moves 3 entries.
                System.arraycopy(c_2, i, c_2, i + 1, e - i);
                System.arraycopy(d, i, d, i + 1, e - i);
            }

            c_2[i] = key;
            d[i] = value;
            e++;
        }
    }

    /**
     * Removes all key-Object mappings from this map.
     */
    public void c() {
        int n = e;
        Object[] values = this.d;

        for (int i = 0; i < n; i++) {
            // Drops the value references but keeps the arrays, so capacity is retained.
            values[i] = null;
        }

        e = 0;
        b = false;
    }

    /**
     * Removes the mapping from the specified key, same as {@link #b(long)}.
     */
    public void c(long key) {
        b(key);
    }

    /**
     * Returns a new object with the same key/value pairs as this one
     */
    @Override
    public Object clone() {
        return a();
    }

    /**
     * Returns a string representation of this object
     *
     * @return a string representation of this object
     */
    @Override
    public String toString() {
        // b() compacts first, so e and the index reads below see only live entries.
        if (b() <= 0) {
            return "{}";
        }

        // Presizes the builder at 28 characters per entry.
        StringBuilder buffer = new StringBuilder(e * 28);
        buffer.append('{');

        for (int i = 0; i < e; i++) {
            if (i > 0) {
                buffer.append(", ");
            }

            long key = a(i);
            buffer.append(key);
            buffer.append('=');

            Object value = b(i);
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

    public Object get(long key) { return a(key); }
    public void put(long key, Object value) { b(key, value); }
    public void remove(long key) { b(key); }
    public void delete(long key) { b(key); }
    public int size() { return b(); }
    public long keyAt(int index) { return a(index); }
    public Object valueAt(int index) { return b(index); }
    public void clear() { c(); }

    private long[] c_2;
    
    private Object[] d;
    
    private int e;
}
