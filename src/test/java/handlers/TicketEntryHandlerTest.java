/*
 * Implements TicketEntryHandler in place and checks that it can be driven directly: createEntry
 * returns a fresh Entry, and the added and removed callbacks are recorded in the order they are
 * called.
 */
package handlers;

import static org.junit.Assert.assertEquals;

import entry.Entry;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class TicketEntryHandlerTest {
  @Test
  public void callerBuildsEntriesAndHearsOfThem() {
    List<String> events = new ArrayList<>();
    TicketEntryHandler handler = new TicketEntryHandler() {
      @Override
      public Entry createEntry(Entry.Key key) {
        return new Entry();
      }

      @Override
      public void onEntryAdded(Entry entry) {
        events.add("added");
      }

      @Override
      public void onEntryRemoved(Entry entry) {
        events.add("removed");
      }
    };
    Entry e = handler.createEntry(new Entry.Key());
    handler.onEntryAdded(e);
    handler.onEntryRemoved(e);
    assertEquals(List.of("added", "removed"), events);
  }
}
