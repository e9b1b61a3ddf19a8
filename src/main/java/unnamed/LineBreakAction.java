/*
 * Menu action, mnemonic B, whose execute only logs a newline through DebugUtil.
 */
package unnamed;

import java.awt.event.KeyEvent;

final class LineBreakAction extends ThemeEditAction
{	LineBreakAction()
	{	super("Line break", KeyEvent.VK_B);
	}
	
	@Override
	public final void execute()
	{	DebugUtil.log("\n");
	}

}
