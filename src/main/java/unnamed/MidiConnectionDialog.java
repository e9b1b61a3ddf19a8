/*
 * Walks the user through creating a MIDI connection in three dialogs: choose a remote destination,
 * name a bus that is non-empty and not already connected on it, and choose a free cable; the
 * result is added to the MidiOutManager. Cancelling, or finding nothing to choose, throws
 * SessionException, which the method catches itself, so callers see a normal return whether or not
 * a connection was made.
 */
package unnamed;

import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public final class MidiConnectionDialog 
{
	public static void 
	showCreateDialog(MainFrame frame, MidiOutManager midiOut) 
	{
		try 
		{
			JFrame myFrame = frame.frame;
			RemoteDestination[] remoteReceivers = (RemoteDestination[])
			midiOut.remoteDestinations.toArray
				(new RemoteDestination[midiOut.remoteDestinations.size()]);	
			String inputPrompt = "Choose a remote receiver for the new midi connection";
			String dialogTitle = "New Midi Connection";
			// This message is not shown to the user; the exception is caught below and only
			// "Creation aborted" is printed.
			if (remoteReceivers.length == 0)
				throw new
				SessionException("Found no remote receivers." +
						"\nCreate new remote receivers by pressing the \"New Remote\" sectionIncludeBox");
			RemoteDestination dest = 
				(RemoteDestination) JOptionPane.showInputDialog(
						myFrame, inputPrompt, dialogTitle, JOptionPane.QUESTION_MESSAGE,  null, remoteReceivers, null);
			// A null result means the dialog was cancelled or closed.
			if (dest == null) 
			{
				DebugUtil.log("dest is null");	
				throw new SessionException();
			}
			RemoteDestination remoteReceiver = dest;
			inputPrompt = "Enter a name for the destination bus on " + dest;
			boolean validName = false;
			String channelName = null;
			// Loops until a name passes both checks; the prompt changes to explain a duplicate and
			// resets after an empty entry. Example: if bus "A" already exists on dest, entering "
			// A " is trimmed to "A" and the user is asked again.
			while ( ! validName)
			{
				System.out.println("Choosing bus");
				channelName = (String)JOptionPane.showInputDialog(
						myFrame, inputPrompt, dialogTitle, JOptionPane.QUESTION_MESSAGE, null, null, null);
				if (channelName == null) 
				{
					System.out.println("no bus!");	
					throw new SessionException();
				}
				channelName = channelName.trim();
				if (midiOut.hasConnection(dest, channelName))
				{
					inputPrompt = "A connection for bus " + channelName +
					" on " + dest.toString() +
					" already exists.\nChoose another name.";
					continue;
				}
				else if (channelName.length() == 0)
				{
					inputPrompt = "Enter a name for the destination bus on " + dest;
					continue;
				}
				// Trimming happens before the duplicate and empty checks.
				channelName = channelName.trim();
				validName = true;
			}
			inputPrompt = "Choose cable for connection to " + channelName +
			" at " + dest + "\n" +
			"You can change this setting any time in the Connections Table";
			List cables;
			MidiCable[] cablesArray = (MidiCable[]) (
					cables = midiOut.getFreeCables()).toArray(
							new MidiCable[cables.size()]);
			// Unlike the empty-destination case, this one warns the user before aborting.
			if (cablesArray.length == 0 ) 
			{
				JOptionPane.showMessageDialog(
						myFrame, 
						"There are no cables available!\n" +
						"Check for cables in the Receivers table.\n" +
						"See menu.Help.User manual.Midi Setup for details.", 
						"No cables!", JOptionPane.WARNING_MESSAGE);
				throw new SessionException("No cables!");
			}
			MidiCable cable = null;
			cable = (MidiCable) JOptionPane.showInputDialog(
					myFrame, inputPrompt, dialogTitle, JOptionPane.QUESTION_MESSAGE, null, cablesArray, null);
			if (cable == null)
				throw new SessionException();
			// dest is passed both as the destination and as the remote receiver.
			MidiDeviceConnection midiConnection = 
				new MidiDeviceConnection(dest, cable, channelName, remoteReceiver, midiOut);
			midiOut.addConnection(midiConnection);
			System.out.println("After call to addToAllConnections: " + midiConnection);
		}
		catch (SessionException ex) 
		{
			System.out.println("Creation aborted");
		}
	}
}
