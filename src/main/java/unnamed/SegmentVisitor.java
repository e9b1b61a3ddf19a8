package unnamed;

/**
 * Receives a metric position of a segment.
 */
public interface SegmentVisitor {
    /**
     * Called with the metric position of each segment being visited.
     */
    void handle(MetricPosition segment);
}
