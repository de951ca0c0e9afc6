/*
 * Contract to build an entry for a key and be told when entries are added or removed.
 */
package handlers;

import entry.Entry;

public interface TicketEntryHandler {

  Entry createEntry(Entry.Key key);

  void onEntryAdded(Entry entry);

  void onEntryRemoved(Entry entry);
}
