package entry;

/** An entry that a TicketEntryHandler builds for its key. */
public class Entry {
  /** The key an entry is built for. */
  public static class Key {
  }
}
