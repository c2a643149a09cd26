/*
 * Follows the table's linked entries from head through each after link and returns their values.
 * It fails fast when the table's modCount differs from the one seen at construction.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

// walks a StringHashTable's values in insertion order
public class HashObjIterator implements Iterator<Object> {
  private final StringHashTable table;
  private final long modCount;
  private StringHashTable.HashObj next;

  public HashObjIterator(StringHashTable table) {
    this.table = table;
    this.modCount = table.modCount;
    this.next = table.head;
  }

  @Override
  public boolean hasNext() {
    return next != null;
  }

  @Override
  public Object next() {
    // The check runs only in next, so hasNext can still report an entry after the table changed.
    if (table.modCount != modCount) throw new ConcurrentModificationException();
    if (next == null) throw new NoSuchElementException();
    Object value = next.value;
    next = next.after;
    return value;
  }
}
