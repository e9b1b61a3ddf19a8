/*
 * A marker type that adds nothing beyond the pitch bounds it extends.
 */
package unnamed;

public interface MelodyMarker extends PitchBounds {


}
