package unnamed;

public class ObjectPool
{
    private TrailPoint[] pool;
    private int nextIndex = 0;
    private int size = 0;

    /**
     * Preallocates size points, each holding its own copy of the space.
     */
    private ObjectPool(AbstractTrailSpace space, int size)
    {
        pool = new TrailPoint[size];
        for (int i = 0; i < size; ++i)
        {
            pool[i] = new TrailPoint(space.copy());
        }

        nextIndex = 0;
        this.size = size;
    }

    private TrailPoint acquire()
    {
        // Taking more than size points fails the assertion.
        assert nextIndex < size: "";
        return pool[nextIndex++];
    }

    private TrailPoint resetAndGetFirst()
    {
        // Rewinds and takes the first point, so the next acquire returns the second one.
        nextIndex = 0;
        return pool[nextIndex++];
    }

    private static void noOp()
    {
    }
}
