/*
 * A key test that gets both the key code and its typed character.
 */
package unnamed;

public interface CharMatcher {
  boolean matches(int keyCode, char keyChar);
}
