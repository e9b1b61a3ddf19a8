/*
 * Wraps an IdentifiedScale for a list and shows its note name spelled in the manager panel's
 * current display key, which is read fresh on every toString.
 */
package unnamed;

public final class ScaleListItem {
    public IdentifiedScale scale;
    private ChordScaleManagerPanel context;

    public ScaleListItem(IdentifiedScale scale, ChordScaleManagerPanel context) {
        this.scale = scale;
        this.context = context;
    }

    @Override
    public String toString() {
        return scale.noteName(getContext());
    }

    private ModalTonality getContext() {
        return context.getDisplayKey();
    }

    public IdentifiedScale getScale() {
        return scale;
    }

}
