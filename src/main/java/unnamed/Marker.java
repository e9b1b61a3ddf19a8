/*
 * Declares an empty package-private interface that serves only as a type tag.
 */
package unnamed;

interface Marker {}
