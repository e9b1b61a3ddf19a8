/*
 * Decides whether a voice has sounded long enough: a voice is accepted when the ticks elapsed on
 * its clock since its origin tick reach minDuration. The threshold is read from and written to a
 * min-last-duration child element, and changing it through the setter raises the owning rhythm
 * part's context flag. A static helper opens a URL in the system browser, and falls back to a
 * dialog that gives the local path of manual.html.
 */
package unnamed;

import java.io.File;
import java.lang.reflect.Method;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DurationFilter
{
	RhythmPart owner;
	private static final String minDurationTag = "min-last-duration";
	public long minDuration;
	/**
	 * Null parameters leave minDuration at 0, which accepts any voice whose elapsed ticks are not
	 * negative.
	 */
	public DurationFilter(RhythmPart owner, Node parameters)
	{
		this.owner = owner;
		readXml(parameters);
	}
	boolean accepts(SoundingMusician voice)
	{
		return meetsMinDuration(voice);
	}
	public final void setMinDuration(long newDuration)
	{
		minDuration = newDuration;
		// The owner's context flag is set on every call, even when the value is unchanged.
		owner.setContextFlag(true);
		System.out.println("new minDuration=" + minDuration);
	}
	protected final RhythmPart getOwner()
		{ return owner; }
	public final long getMinDuration()
		{ return minDuration; }
	/** saves the minimum duration as a child of the parent element
	 */
	public void appendXml(Document doc, Element parent)
	{
		Element minDurationElement = doc.createElement(minDurationTag);
		minDurationElement.setTextContent(Long.toString(minDuration));
		parent.appendChild(minDurationElement);
	}
	/** reads the minimum duration from the parameters node, if any
	 */
	public void readXml(Node parameters)
	{
		if (parameters == null)
			return;
		Node minDurationElement = XmlUtil.getChild(parameters, minDurationTag);
		// Parsed as a whole number of ticks, so text such as 250 sets a threshold of 250.
		minDuration = Long.parseLong(minDurationElement.getTextContent());
	}
	protected final boolean meetsMinDuration(SoundingMusician voice)
	{
		// Elapsed ticks are the voice clock's current ticks minus its origin ticks. With origin
		// 1200 and clock 1500 that gives 300, which is accepted for a threshold of 250 or 300 and
		// rejected for 400.
		long lastDuration = voice.getOriginTicks(); 
		lastDuration = voice.getClock().ticks - lastDuration;
		return minDuration <= lastDuration;
	}
	private static final String browserErrorText = "Error attempting to launch web browser";
	public DurationFilter()
	{}

    static void openBrowser(String URL) 
	{
    	
        String osName = System.getProperty("os.name");
        try 
		{
            if (osName.startsWith("Mac OS")) 
			{
				// The class is looked up by name through reflection and its method is invoked as a
				// static method, so the code compiles without that Mac-only class.
				Class fileMgr = Class.forName("com.apple.eio.FileManager");
				Method openURL = fileMgr.getDeclaredMethod("openURL"
					, new Class[] {String.class});
				openURL.invoke(null, new Object[] {URL});
            }
            else if (osName.startsWith("Windows"))
            	Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + URL);
            else 
			{ //assume Unix or Linux
                String[] browsers = {"firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape", "chrome" };
                String browser = null;
                // Probes each command in order with which, and stops at the first whose exit
                // status is 0.
                for (int count = 0; count < browsers.length && browser == null; count++)
                	if (Runtime.getRuntime().exec(new String[] {"which", browsers[count]}).waitFor() == 0)
                		browser = browsers[count];
                if (browser == null)
                    throw new Exception("Could not find web browser");
                else
                    Runtime.getRuntime().exec(new String[] {browser, URL});
			}
		}
        catch (Exception e)
		{ 
        	JOptionPane.showMessageDialog(Environment.mainWindow.frame
        		, browserErrorText + ":\n" + e.getLocalizedMessage()
        		+ "\n\nCould not launch manual in your web browser.\n"
        		+ "You will find it at " + new File("manual.html").getAbsolutePath()
        		);
		}
	}

}
