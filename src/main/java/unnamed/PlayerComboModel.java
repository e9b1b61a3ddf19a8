package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Combo box model listing the players for the part type of the owner,
 * and assigning the selected player to the owner's part.
 */
final class PlayerComboModel implements ComboBoxModel {
	private List listeners;
	
	 PlayerComboModel(PlayerChooser owner) {
		super();
		this.owner = owner;
		listeners = new ArrayList();
	}

	@Override
	public final int getSize() {
		// The list is fetched from the registry on every call, so size and elements follow its
		// current contents.
		return getPlayersFor(this.owner.partType).size();
	}

	private List getPlayersFor(PlayerType partType) {
		return getRegistry().playersOf(partType);
	}

	private Context getRegistry() {
		return owner.session.getSequence();
	}
	
	@Override
	public final Object getElementAt(int index) {
		return getPlayersFor(owner.partType).get(index);
	}

	@Override
	public final void addListDataListener(ListDataListener listener) {
		listeners.add(listener);
	}

	@Override
	public final void removeListDataListener(ListDataListener listener) {
		System.out.println("Removing datalistener");
		listeners.remove(listener);
	}

	/**
	 * This is the actual assignment of a player to a part.
	 * The setSelectedItem is called from the JComboBox when a new item is selected in it.
	 */
	@Override
	public final void setSelectedItem(Object object) {
		// Anything but a SoundingMusician fails this cast; null passes it and is caught only when
		// assertions are enabled.
		SoundingMusician player = (SoundingMusician)object;
		ProjectContext context = owner.session.session;
		SonPart part = owner.getPart();
		
		context.refresh();
		assert checkSessionState(context);
		assert (part != null) : "no part";
		assert (player != null) : "No player";
		
		// Picking the part's current player again changes nothing.
		if (player != part.getPlayer()) {
			assert checkSessionState(context);

			// A player that already has another part of this tune is not assigned; only a message
			// is shown.
			RhythmPart sibling = context.tune.getPartFor(player);
			boolean transferred = false;
			if (sibling != null) {
				String msg = "Player\n" + player.getLabel() +
					"\naready has a part from this tune\n" +
					sibling.getLabel();
				context.frame.showFormattedMessage(context.frame.frame, msg, 
						"Sibbling part found", false);

				transferred = true;
			}
			
			if (!transferred) {

				assert checkSessionState(context);

				// Both states are read before the part is stopped so they can be restored
				// afterwards.
				boolean playing = context.workbench.isPlaying();
				boolean partSounding = part.isSelected();
				
				assert checkSessionState(context);

				// The part is stopped before its player is changed.
				part.removeFromPlayer();
				
				assert checkSessionState(context);

				// The previous player goes to the bench when it has no parts left.
				SoundingMusician previous = part.getPlayer();
				if (previous != null && previous.getPartCount() == 0) {
					context.workbench.getOrchestra().removeGenerator(previous);
				} else {
					System.out.println("Player not benched");
				}

				assert checkSessionState(context);

				System.out.println("Setting " + player + " as the player of " + part);
				MidiTarget playingEngine = part.getTimbreSpec().getActiveTarget();
				// The timbre leaves the playing engine before setPlayer and is added back after,
				// so the engine picks it up with the new player.
				playingEngine.remove();
				part.setStrikeGenerator(player);
				playingEngine.updateConnection(true);

				context.tune.setContextFlag(true);
				context.tune.setContextFlag(true);
				
				System.out.println("\n\n");
				
				/*
				 * Reset the play-state:
				 * Start the part again only if it was running before.
				 */

				assert checkSessionState(context);
				if (partSounding) {
					part.addToPlayer();
				}
				// The part is restarted first, then the play state captured above is set back.
				context.setPlaying(playing);
				context.refresh();
				ListDataEvent event = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, -1, -1);
				for (Object listener : new ArrayList(listeners)) {
					((ListDataListener) listener).contentsChanged(event);
				}
			}
		}
	}

	/**
	 * Runs the check of the session state; always true, for use in assertions.
	 */
	private static boolean checkSessionState(ProjectContext context) {
		context.workbench.checkStateConsistency();
		return true;
	}

	@Override
	public final Object getSelectedItem() {
		return owner.getPart().getPlayer();
	}

	private PlayerChooser owner;
	
}
