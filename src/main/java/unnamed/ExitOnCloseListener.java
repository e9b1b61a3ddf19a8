package unnamed;

import com.zendador.client.pointy.PointyPane;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A class with one method that reacts when the user closes the frame and
 * terminates the application if the pane was started.
 */
public final class ExitOnCloseListener extends WindowAdapter
{
	private PointyPane pane;
	public ExitOnCloseListener(final PointyPane pane)
	{
		this.pane = pane;
	}
	/**
	 * If this window event is WINDOW_CLOSED, ensure that the host is
	 * stopped.
	 * 
	 * @param evt
	 *        The window event passed by the system.
	 */
	@Override
	public final void windowClosed(WindowEvent evt)
	{
		System.out.println("stopping tunesmith");
		PointyPane.getDialogControllerOf(pane).stopPlayback();
		// System.exit ends the whole JVM, and only when the pane was started; otherwise closing
		// the frame leaves the process running.
		if(PointyPane.isStarted(pane)) System.exit(0);
	}
}
