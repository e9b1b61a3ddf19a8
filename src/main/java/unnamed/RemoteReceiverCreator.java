/*
 * Asks the user for a name and adds a new RemoteDestination with that name to the MIDI out
 * manager's remoteDestinations.
 */
package unnamed;

import java.util.TreeSet;

import javax.swing.JOptionPane;

public final class RemoteReceiverCreator
{
	private ConnectorType channel;
	public String name;
	private TreeSet receivers;

	public final void addRemote(final MidiOutManager midiOutMgr, 
			MainFrame mainFrame) 
	{
		try 
		{
			TreeSet remoteReceivers = new TreeSet();
			ConnectorType channelType = ConnectorType.CHANNEL;
			String title = "New remote receiver";
			int style = JOptionPane.QUESTION_MESSAGE;
			String message = "Enter a name for the remote receiver. " 
				+ "\nThis device is a syntheziser or sample player on your system";
			String initialValue = "A new name...";
			name = null;
			boolean loop = true;
			// Keeps asking until the name is non-empty and not yet used. A taken name resets name
			// and shows a warning; an empty one asks for at least one character.
			while(loop)
			{
				name = (String)JOptionPane.showInputDialog(mainFrame.frame,
						message, title, style, null, null, initialValue);
				if (name != null)
				{
					RemoteDestination found = midiOutMgr.findRemoteDestination(name);
					if (found == null)
					{
						if (name.length() == 0)
						{
							message = "Enter at least one character";
							initialValue = message;
						}
						else
						{
							loop = false;	
						}
					}
					else
					{
						message = "A remote receiver named " + name + " already exists!";
						name = null;
						initialValue = "Another name...";
					}
				}
				else
				{
					// Cancelling the dialog returns null and aborts through SessionException. The
					// catch below swallows it, so nothing is added.
					throw new SessionException();
				}
			}
			RemoteDestination result = new RemoteDestination(name);
			midiOutMgr.remoteDestinations.add(result);
			System.out.println("Added new remote: " + result);
		}
		catch (SessionException sex)
		{
			// Just consume
		}
	}
}
