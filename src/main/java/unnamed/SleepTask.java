/*
 * Runnable that sleeps for Long.MAX_VALUE milliseconds and returns quietly as soon as it is
 * interrupted.
 */
package unnamed;

final class SleepTask
implements Runnable
{
    private Workbench owner;
    
    SleepTask( Workbench toOpen)
    {}


    public final void run()
    {
        try {
            Thread.sleep(Long.MAX_VALUE);
            return;
        }
        catch (InterruptedException t) {
            return;
        }
    }
}
