package unnamed;

/**
 * Implemented by items that can be switched on or off from outside.
 */
public interface Enableable {
    /** Forcibly activate or deactivate the item. */
    void setModifiedMark(boolean b);
}
