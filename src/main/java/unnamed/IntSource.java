/*
 * Supplies ints one at a time, and each call may throw ProtocolException.
 */
package unnamed;

public interface IntSource {
    int nextInt() throws ProtocolException;
}
