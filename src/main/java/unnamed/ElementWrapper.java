/*
 * Adapts a Board to IntSource by dispatching nextInt to the computeValue of the board's concrete
 * class, so callers can read a value without knowing which screen they hold.
 */
package unnamed;

public class ElementWrapper implements IntSource {
    public Board element;

    public ElementWrapper(Board element) {
        this.element = element;
    }

    @Override
    public int nextInt() throws ProtocolException {
        // Tests MenuScreen, then LabelElement, then MenuStateMachine; any other board falls
        // through to the ResultsScreen cast.
        return this.element instanceof MenuScreen ? ((MenuScreen)this.element).computeValue() : (this.element instanceof LabelElement ? ((LabelElement)this.element)
                         .computeValue() : (this.element instanceof MenuStateMachine ? ((MenuStateMachine)this.element)
                         .computeValue() : ((ResultsScreen)this.element).computeValue()));
    }
}
