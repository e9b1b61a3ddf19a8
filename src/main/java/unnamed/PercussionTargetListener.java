/*
 * Receives PercussionWriteTarget changes: onChanged for general updates and onValueChanged with a
 * program number.
 */
package unnamed;

public interface PercussionTargetListener {
    void onChanged();

    void onValueChanged(int i);
}
