/*
 * Declares one mapping from an input and a symmetrical range to a double.
 */
package unnamed;

public interface Mapper {
   
   public double map( double input, double symmetricalRange_);
   
}
