/*
 * Runnable that, when run, calls Workbench.exit on the stored workbench with the stored progress
 * dialog.
 */
package unnamed;

final class ProgressRunner
implements Runnable
{
    private Workbench owner;
    private final ProgressMonitorDialog progress;
    
    ProgressRunner( Workbench workbench, ProgressMonitorDialog progressMonitorDialog)
    {
        owner = workbench;
        progress = progressMonitorDialog;
    }

    public final void run() 
    { owner.exit(progress); }
}
