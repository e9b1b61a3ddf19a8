package unnamed;

/**
 * Callback pair: onIndex receives an int index, and onReset takes none.
 */
public interface ValueListener {
    void onIndex(int index);
    void onReset();        
} // end interface
