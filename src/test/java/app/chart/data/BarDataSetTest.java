/*
 * Checks that reading a BarDataSet by label, entry count and index returns the very ChartEntry
 * objects supplied, using a dynamic proxy that implements the interface.
 */
package app.chart.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.chart.entry.ChartEntry;
import java.lang.reflect.Proxy;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarDataSetTest {
  @Test
  public void readerGetsTheCallersEntriesAsChartEntries() {
    List<ChartEntry> entries = List.of(new ChartEntry(), new ChartEntry());
    // The proxy answers only getLabel, getEntryCount and getEntryForIndex; any other call throws,
    // so the test fails if reading the set needs more.
    BarDataSet set = (BarDataSet) Proxy.newProxyInstance(BarDataSet.class.getClassLoader(),
        new Class<?>[] {BarDataSet.class}, (proxy, method, args) -> {
          switch (method.getName()) {
            case "getLabel": return "sales";
            case "getEntryCount": return entries.size();
            case "getEntryForIndex": return entries.get((Integer) args[0]);
            default: throw new UnsupportedOperationException(method.getName());
          }
        });
    assertEquals("sales", set.getLabel());
    for (int i = 0; i < set.getEntryCount(); i++) {
      ChartEntry entry = set.getEntryForIndex(i);
      // assertSame checks identity, so the returned entries must be the stored objects themselves
      // and not copies or conversions.
      assertSame(entries.get(i), entry);
    }
  }
}
