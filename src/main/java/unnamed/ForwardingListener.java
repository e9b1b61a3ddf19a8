/*
 * Action listener that, on any event, calls setDocked on its target with that target's current
 * orchestraEnabled value.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ForwardingListener implements ActionListener
{
    private PassThroughGame target;

    ForwardingListener(PassThroughGame target)
    {
        this.target = target;
    }

    @Override
	public final void actionPerformed(ActionEvent e)
    {
        this.target.setDocked(this.target.orchestraEnabled);
    }
}
