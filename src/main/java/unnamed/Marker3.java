package unnamed;

/**
 * Empty marker interface.
 */
interface Marker3 {
}
