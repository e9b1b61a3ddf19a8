/*
 * Menu action labelled "Skip state" with the S key that, when executed, sets the given pane's
 * running flag to false.
 */
package unnamed;

import java.awt.event.KeyEvent;

import com.zendador.client.pointy.PointyPane;

public final class SkipStateAction extends MenuAction
{
    private PointyPane pane;
    public SkipStateAction(PointyPane pane)
    {
        super("Skip state", KeyEvent.VK_S);
        this.pane = pane;
    }

    @Override
    public final void execute()
    {
        pane.running = false;
    }
}
