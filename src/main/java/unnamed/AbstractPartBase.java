/*
 * Abstract layer between ScoreDimension and concrete dimensions; it adds no state, only a private
 * no-op helper.
 */
package unnamed;

public abstract class AbstractPartBase extends ScoreDimension {

	//=========================================================================

    private static void isDebug() {
        return;
    }

	//=========================================================================

}
