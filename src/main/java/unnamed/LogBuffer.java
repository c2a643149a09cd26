/*
 * Keeps the newest lines up to a fixed capacity, with the newest at the head of a linked list, and
 * renders them as text in two forms with control characters masked. Every method locks the
 * instance, so adds, clears and renders from different threads do not interleave.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public class LogBuffer {

  private LinkedList<String> lines;
  private int capacity;

  public LogBuffer(int capacity) {
    this.capacity = capacity;
    this.lines = new LinkedList<String>();
  }

  /**
   * Inserts at the front and trims from the back, so with capacity 2, adding a, b and c leaves [c,
   * b]; a negative capacity makes removeLast throw NoSuchElementException on the empty list.
   */
  public synchronized void add(String text) {
    this.lines.addFirst(text);
    while (this.lines.size() > this.capacity) {
      this.lines.removeLast();
    }
  }

  @Override
  public synchronized String toString() {
    StringBuilder buf = new StringBuilder(5000);
    // Walks back from the tail, so the output runs oldest first.
    ListIterator<String> i = this.lines.listIterator(this.lines.size());
    while (i.hasPrevious()) {
      buf.append(i.previous());
      buf.append('\n');
    }
    for (int j = 0; j < buf.length(); j++) {
      char ch = buf.charAt(j);
      // Characters below space other than newline become dots, including any inside the stored
      // text.
      if (ch < ' ') {
        if (ch != '\n') {
          buf.setCharAt(j, '.');
        }
      }
    }
    return buf.toString();
  }

  public synchronized void clear() {
    this.lines.clear();
  }

  //gets the log as text
  public synchronized String getText() {
    // Unlike toString, this runs newest first with CRLF endings and keeps both carriage return and
    // newline.
    StringBuilder buf = new StringBuilder(5000);
    Iterator<String> i = this.lines.iterator();
    while (i.hasNext()) {
      buf.append(i.next());
      buf.append('\r');
      buf.append('\n');
    }
    for (int idx = 0; idx < buf.length(); idx++) {
      char ch = buf.charAt(idx);
      if (ch < ' ') {
        if (ch != '\n') {
          if (ch != '\r') {
            buf.setCharAt(idx, '.');
          }
        }
      }
    }
    return buf.toString();
  }
}
