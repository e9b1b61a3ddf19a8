/*
 * Narrows Trailed to a source whose start and end are redeclared as double values.
 */
package unnamed;

public interface PitchBoundsSource extends Trailed
{
   @Override
   double getStart();
   
   @Override
   double getEnd();
}
