/*
 * Abstract tree element that labels itself with its reader; clear is an empty hook that subclasses
 * owning children override to release them.
 */
package unnamed;

public abstract class ContainerElement extends TreeElement {

    public ContainerElement(TreeElement parent, ScoreDimension reader) {
        super(parent, reader);
    }

    // ================================================

    @Override
    public String toString() {
        return "F: " + reader;
    }

    protected void clear()
    {
    }

    private static void noOp() {
    }
}
