/*
 * A single-method callback: implementers put the work to run in execute.
 */
package unnamed;

public interface Task {
    public void execute();
}
