package unnamed;

/**
 * Receives the owning StateBlock's value each time that block's checkFlag runs.
 */
public interface ValueListener3 {
   
   public void valueChanged(double val);
   
}
