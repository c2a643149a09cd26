/*
 * Wraps a PendingAction built for one playfield and returns its next int only while the menu
 * item's key matches a pattern. Otherwise it logs a line and returns 8.
 */
package unnamed;

public class FilteredIntSource implements IntSource {
    private IntSource source;
    private MenuItem pattern;
    public FilteredIntSource(GameContext context, int playfieldOf, MenuItem pattern) {
        this.pattern = pattern;
        this.source = new PendingAction(playfieldOf, context, false, false);
    }
    @Override
    public int nextInt() throws ProtocolException {
        if (matchesPattern())
            return source.nextInt();
        else
            Textures.pushLogLine(StringDecoder.decode(""));
        return 8;
    }
    private boolean matchesPattern() {
        // A null key counts as no match, so the call falls back to 8.
        if (pattern.getKey() == null) return false;
        return pattern.getKey().matches(StringDecoder.decode(""));
    }
}
