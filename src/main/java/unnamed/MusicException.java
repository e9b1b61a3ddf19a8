/*
 * Checked exception type adding only a serial version id.
 */
package unnamed;

public final class MusicException extends Exception { 
	private static final long serialVersionUID = -1505286448299461727L;

	private static void reserved() {}
}
