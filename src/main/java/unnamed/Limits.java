/*
 * Declares only two private static int constants, -1 and 500.
 */
package unnamed;

public abstract class Limits {
    
    private static int UNSET = -1;
    private static int DEFAULT_LIMIT = 500;
}
