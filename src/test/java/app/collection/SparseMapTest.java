/*
 * Checks SparseMap's int-keyed storage. Keys stay ascending whatever the insertion order, and put
 * on an existing key replaces its value. get falls back to null or a given default, and capacity
 * grows from zero. append replaces when the key equals the last one, indexOfValue matches by
 * identity, and a clone owns separate arrays.
 */
package app.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SparseMapTest {
  @Test
  public void keepsKeysSorted() {
    SparseMap<String> m = new SparseMap<>();
    m.put(5, "five");
    m.put(1, "one");
    m.append(9, "nine");
    // append with key 3, smaller than the last key 9, must still land in sorted position, as the
    // toString check shows.
    m.append(3, "three");
    m.put(5, "FIVE");
    assertEquals("{1=one, 3=three, 5=FIVE, 9=nine}", m.toString());
    assertEquals(4, m.size());
    // In the ascending keys 1, 3, 5, 9, index 1 holds key 3.
    assertEquals(3, m.keyAt(1));
  }

  @Test
  public void getMissingKeyGivesDefault() {
    SparseMap<String> m = new SparseMap<>();
    m.put(2, "two");
    assertEquals("two", m.get(2));
    assertNull(m.get(4));
    assertEquals("dflt", m.get(4, "dflt"));
  }

  @Test
  public void growsFromZeroCapacityWithDescendingPuts() {
    SparseMap<Integer> m = new SparseMap<>(0);
    // Descending keys put each new key at index 0, shifting all others, while the storage grows
    // repeatedly from zero.
    for (int k = 40; k > 0; k--) {
      m.put(k, k * 10);
    }
    assertEquals(40, m.size());
    for (int i = 0; i < 40; i++) {
      assertEquals(i + 1, m.keyAt(i));
      assertEquals(Integer.valueOf((i + 1) * 10), m.valueAt(i));
    }
  }

  @Test
  public void appendGrowsAndReplacesEqualLastKey() {
    SparseMap<String> m = new SparseMap<>(0);
    for (int k = 0; k < 20; k++) {
      m.append(k, "v" + k);
    }
    m.append(19, "last");
    assertEquals(20, m.size());
    assertEquals("last", m.get(19));
    assertEquals("v18", m.valueAt(18));
  }

  @Test
  public void indexOfValueComparesByIdentity() {
    SparseMap<String> m = new SparseMap<>();
    // new String makes an equal but distinct object, so only the exact stored instance is found,
    // and the equal copy gives -1.
    String b = new String("b");
    m.put(1, "a");
    m.put(2, b);
    assertEquals(1, m.indexOfValue(b));
    assertEquals(-1, m.indexOfValue(new String("b")));
  }

  @Test
  public void cloneHasItsOwnArrays() {
    SparseMap<String> m = new SparseMap<>();
    m.put(1, "a");
    SparseMap<String> c = m.clone();
    c.put(2, "b");
    // Clearing the original after cloning must leave the clone's entries, including the one added
    // only to the clone, intact.
    m.clear();
    assertEquals(0, m.size());
    assertEquals("{1=a, 2=b}", c.toString());
  }
}
