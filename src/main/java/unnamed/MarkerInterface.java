package unnamed;

/**
 * Marker interface without methods.
 */
interface MarkerInterface {
}
