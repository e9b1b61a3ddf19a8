/*
 * Adds no members to SonRangeBounds; implementers take on only that contract.
 */
package unnamed;

public interface Renderable extends SonRangeBounds {

}
