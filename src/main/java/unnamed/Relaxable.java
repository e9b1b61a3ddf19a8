package unnamed;

/**
 * A network whose weights can be brought up to date after its distances changed.
 */
public interface Relaxable {
}
