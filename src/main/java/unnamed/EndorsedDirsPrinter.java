/*
 * Prints the java.endorsed.dirs system property, or null when it is unset.
 */
package unnamed;

public final class EndorsedDirsPrinter {
	
	private static void printEndorsedDirs() {
		System.out.println(System.getProperty("java.endorsed.dirs"));
	}
}
