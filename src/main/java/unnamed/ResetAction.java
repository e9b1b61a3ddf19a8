/*
 * Menu action labelled Reset, with key code VK_R, whose execute closes the window handed to its
 * constructor.
 */
package unnamed;

import java.awt.event.KeyEvent;

import com.zendador.client.pointy.PointyPane;

public final class ResetAction extends MenuAction
{
	public ResetAction(FloatingWindow rootPanel)
	{
		super("Reset", KeyEvent.VK_R);
		pointyPane = rootPanel;
	}

	private FloatingWindow pointyPane;

	@Override
	public final void execute()
	{
		pointyPane.close();
	}

}
