package app.collection;

/**
 * SparseMaps map integers to Objects. Unlike a normal array of Objects,
 * there can be gaps in the indices. Keys are kept sorted and looked up
 * with a binary search.
 */
public class SparseMap<E> implements Cloneable {

    /**
     * this used to mark some object as removed(deleted)
     */
    private static final Object DELETED = new Object();
    /**
     * size counts every slot in use, including ones marked DELETED until gc() runs. The first size
     * keys are always in ascending order, because the binary search relies on it.
     */
    private int size;

    /**
     * true when some values are marked DELETED and the arrays need compacting
     */
    private boolean garbage = false;
    private int[] keys;
    private Object[] values;


    /**
     * Creates a new SparseMap containing no mappings.
     */
    public SparseMap() {
        this(10);
    }

    /**
     * Creates a new SparseMap containing no mappings that will not
     * require any additional memory allocation to store the specified
     * number of mappings.  If you supply an initial capacity of 0, the
     * sparse array will be initialized with a light-weight representation
     * not requiring any additional array allocations.
     */
    public SparseMap(int initialCapacity) {
        if (initialCapacity == 0) {
            keys = ArrayHelper.EMPTY_INTS;
            values = ArrayHelper.EMPTY_OBJECTS;
        } else {
            initialCapacity = ArrayHelper.idealIntArraySize(initialCapacity);
            keys = new int[initialCapacity];
            values = new Object[initialCapacity];
        }
    }

    /**
     * Compacts the arrays, dropping the entries whose value is marked DELETED.
     */
    private void gc() {
        // gc() slides live entries down over DELETED ones and keeps their order. o is the next
        // slot to write. Example: values [a, DELETED, b] with size 3 become [a, b, null] with size
        // 2.
        int n = size;
        int o = 0;
        int[] keys = this.keys;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    // Clear the slot a value moved out of, so the array holds no second reference
                    // to it past size.
                    values[i] = null;
                }

                o++;
            }
        }

        garbage = false;
        size = o;
    }

    /**
     * Puts a key/value pair, optimized for the case where the key is
     * greater than all existing keys.
     * <p>This replaces the value of any existing mapping with the specified key.</p>
     */
    public void append(int key, E value) {
        int pos = size;
        // A key that is not greater than the last key goes through put(), because storing it at
        // the end would break the sort order. This includes a key equal to the last key, which
        // put() then replaces.
        if (pos != 0 && key <= keys[pos - 1]) {
            put(key, value);
            return;
        }
        // compact before growing
        if (garbage && pos >= keys.length) {
            gc();
            // size may have changed
            pos = size;
        }

        // if position bigger than all array size allocate new array
        if (pos >= keys.length) {
            // keys and values always grow together, so both arrays keep the same length.
            int n = ArrayHelper.idealIntArraySize(pos + 1);
            //expand arrays
            int[] nkeys = new int[n];
            Object[] nvalues = new Object[n];

            // copy the old contents into the larger arrays
            System.arraycopy(keys, 0, nkeys, 0, keys.length);
            System.arraycopy(values, 0, nvalues, 0, values.length);

            keys = nkeys;
            values = nvalues;
        }

        // put key and values to corresponding arrays in position pos
        keys[pos] = key;
        values[pos] = value;

        pos++;
        size = pos;
    }

    /**
     * Removes all mappings from this SparseMap.
     */
    public void clear() {
        // Only the first size slots can hold references. Keys are left as they are, since size
        // bounds every lookup.
        int size = this.size;
        Object[] values = this.values;
        for (int i = 0; i < size; i++) {
            values[i] = null;
        }

        this.size = 0;
        garbage = false;
    }

    /**
     * Returns a copy of this SparseMap with its own key and value arrays.
     */
    @Override
    public SparseMap<E> clone() {
        SparseMap<E> clone = null;
        try {
            clone = (SparseMap<E>) super.clone();
            // super.clone() copies the fields shallowly. The arrays are cloned so that a put on
            // one map does not show in the other. The stored values themselves stay shared.
            clone.keys = keys.clone();
            clone.values = values.clone();
        } catch (CloneNotSupportedException cnse) {
            // This cannot happen, since the class implements Cloneable.
            throw new AssertionError(cnse);
        }
        return clone;
    }

    /**
     * Gets the Object mapped from the specified key, or <code>null</code>
     * if no such mapping has been made.
     */
    public E get(int key) {
        return get(key, null);
    }

    /**
     * Gets the Object mapped from the specified key, or the specified Object
     * if no such mapping has been made.
     */
    public E get(int key, E valueIfKeyNotFound) {
        // Only the first size keys are searched. A slot marked DELETED counts as absent, just like
        // a negative result.
        int i = ArrayHelper.binarySearch(keys, size, key);
        if (i < 0 || values[i] == DELETED) {
            return valueIfKeyNotFound;
        } else {
            return (E) values[i];
        }
    }

    /**
     * Returns an index for which {@link #valueAt} would return the
     * specified value (compared by identity), or -1 if no such
     * value is stored.
     */
    public int indexOfValue(E value) {
        // Compact first so the returned index matches what keyAt and valueAt use, since they also
        // compact.
        if (garbage) {
            gc();
        }

        for (int i = 0; i < size; i++) {
            // Values are compared by identity, so an equal but distinct object is not found.
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Given an index in the range <code>0...numMappings()-1</code>, returns
     * the key from the <code>index</code>th key-value mapping that this
     * SparseMap stores.
     */
    public int keyAt(int index) {
        // The index refers to the compacted layout, so pending deletions must be dropped before
        // indexing.
        if (garbage) {
            gc();
        }
        return keys[index];
    }

    /**
     * Adds a mapping from the specified key to the specified value,
     * replacing the previous mapping from the specified key if there
     * was one.
     */
    public void put(int key, E value) {
        // A missing key gives the bitwise complement of its insertion point.
        int i = ArrayHelper.binarySearch(keys, size, key);

        if (i >= 0) {
            values[i] = value;
        } else {
            // ~i recovers the insertion point. For example, -3 becomes 2.
            i = ~i;

            // A DELETED slot at the insertion point can be reused in place. The new key still
            // sorts between its neighbours, so no shift is needed.
            if (i < size && values[i] == DELETED) {
                keys[i] = key;
                values[i] = value;
                return;
            }

            // gc() moves entries, so the insertion point found earlier is stale and must be
            // searched again.
            if (garbage && size >= keys.length) {
                gc();
                // Search again because indices may have changed.
                i = ~ArrayHelper.binarySearch(keys, size, key);
            }

            int pos = size;
            if (pos >= keys.length) {
                int n = ArrayHelper.idealIntArraySize(pos + 1);
                //expand arrays
                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];

                // copy the old contents into the larger arrays
                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);

                keys = nkeys;
                values = nvalues;
            }

            // Shift the tail right by one to open slot i. System.arraycopy handles the overlapping
            // ranges.
            if (size - i != 0) {
                System.arraycopy(keys, i, keys, i + 1, size - i);
                System.arraycopy(values, i, values, i + 1, size - i);
            }

            keys[i] = key;
            values[i] = value;
            size++;
        }
    }

    /**
     * Returns the number of key-value mappings that this SparseMap
     * currently stores.
     */
    public int size() {
        // Compacting makes the count leave out entries marked DELETED.
        if (garbage) {
            gc();
        }

        return size;
    }

    /**
     * Returns the value that this SparseMap stores at index <code>index</code>
     */
    public E valueAt(int index) {
        if (garbage) {
            gc();
        }

        return (E) values[index];
    }

    /**
     * Provides a representation of the mappings in this SparseMap
     */
    @Override
    public String toString() {
        // size() also compacts, so the loop below can read the size field and indices directly.
        if (size() <= 0) {
            return "{}";
        }

        // Allowing 28 characters per entry only sets the starting capacity of the builder.
        StringBuilder buffer = new StringBuilder(size * 28);
        buffer.append('{');
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }

            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');

            Object value = valueAt(i);
            // A map that contains itself would otherwise recurse forever through toString.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
