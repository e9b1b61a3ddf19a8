/*
 * Callback interface that receives a changed value as a double.
 */
package unnamed;

public interface StateBlockValueListener {
   
   public void valueChanged(double val);
   
}
