/*
 * Static factory methods that build a Network or a SparseNetwork tied to the given session
 * controller.
 */
package unnamed;

public final class ShapeFactory {

	public static Network createNetwork(boolean enableEdgeProperties, String name, SessionController sc) {
		return new Network(false, name, sc);
	}

	public static SparseNetwork createSparseNetwork(SessionController sessionController) {
		return new SparseNetwork(sessionController);
	}
}
