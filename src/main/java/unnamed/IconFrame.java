/*
 * A JFrame whose two constructors, with or without a title, both set the window icon from
 * ChordIcons.createChordIcon(100).
 */
package unnamed;

import java.awt.Image;

import javax.swing.JFrame;

public final class IconFrame extends JFrame
{
	private static final long serialVersionUID = 3788388910368840973L;
	public IconFrame()
	{
		initIcon();
	}
	private  void initIcon()
	{
		Image img = ChordIcons.createChordIcon(100);
		setIconImage(img);	
	
	}
	public IconFrame(String text)
	{
		super(text);
		initIcon();
	}

}
