/*
 * Turns a key press into an edited text value. Key code 14 drops the last character. Any other key
 * appends its character only when it is at least 32 and the subclass's accepts check approves it.
 * isAllowedCode is true just for the enter, escape and arrow checks of InputPoller.
 */
package unnamed;

public abstract class KeyHandler implements CharMatcher {

    public boolean isAllowedCode(int code) {
        if (InputPoller.isEnterOrReturn(code)
                || InputPoller.isEscapeKey(code)
                || InputPoller.isDownArrow(code)
                || InputPoller.isUpArrow(code)
                || InputPoller.isRightArrow(code)
                || InputPoller.isLeftArrow(code)) {
            return true;
        }
        return false;
    }

    public abstract boolean accepts(String target, char c);

    public String applyKey(String target, int keyCode, char keyChar) {
        switch (keyCode) {
            case 14:
                if (target.length() > 0) {
                    target = target.substring(0, target.length() - 1);
                } else {
                    // An empty target with code 14 gives back a new empty String instead of
                    // failing on substring.
                    target = new String(target);
                }
                break;
            default:
                if (keyChar >= 32 && accepts(target, keyChar)) {
                    target += keyChar;
                }
        }
        return target;
    }

}
