package unnamed;

import java.awt.event.KeyEvent;

import com.zendador.client.pointy.PointyPane;

public final class ResetAction extends MenuAction
{
	public ResetAction(PointyPane rootPanel)
	{
		super("Reset", KeyEvent.VK_R);
		pointyPane = rootPanel;
	}

	private PointyPane pointyPane;

	@Override
	public final void execute()
	{
		pointyPane.close();
	}

}
