package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.Box;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.Border;

/**
 * Container with the parts of a given type for the song,
 * holding one panel with part controls per part.
 */
public final class PartTypePane extends JPanel 
	implements Refreshable {

	private static final long serialVersionUID = -3173603549685224191L;

	TrackEditorPanel session;

	PlayerType partType;
	
	/**
	 * This is used to display when there are no parts of this type added yet.
	 * If there are parts, we remove this.
	 */
	JLabel emptyLabel;
	private MidiOutManager editor;

	public PartTypePane(TrackEditorPanel session,
			PlayerType partType,
			MidiOutManager ed,
			List parts) {
		// true turns on double buffering for this panel.
		super(true);
		editor = ed;
		this.partType = partType;
		this.session = session;

		setBorder(BorderFactory.createTitledBorder(titleFor(partType)));
		setLayout(new BoxLayout(this,BoxLayout.PAGE_AXIS));

		final JPopupMenu menu = new JPopupMenu();
		
		final JMenuItem addMenuItem = new JMenuItem("Add " + partTypeName(partType));
	
		
		addMenuItem.addActionListener(new AddPartAction(this, this));
		menu.add(addMenuItem);

		// The popup is set as the component popup menu and also shown by a mouse adapter on any
		// press.
		setComponentPopupMenu(menu);
		addMouseListener(new PopupMouseAdapter(this,menu));

		this.addParts(this.session, parts);
		
		// The empty label appears only when the initial list is empty.
		if (parts.size() == 0)
			showEmptyLabel();
	}

	/**
	 * A gray line border, 5 pixels wide.
	 */
	private Border createBorder() {
		Border lineBorder =
			BorderFactory.createLineBorder(borderColor(),5);
		return lineBorder;
	}

	
	private static Color borderColor() {
		return Color.GRAY;
	}

	
    protected final MainFrame getSongModel() {
        return session.getFileModel();
    }
    
    protected final PlayerType getPartType() {
        return partType;
    }

	private static String titleFor(PlayerType type) {
		return type.toString() + " parts";
	}

	
	/**
	 * Each part panel gets a spacer above and below, so 2 parts add 6 components.
	 */
	final void addParts(TrackEditorPanel session, List parts) {
		for (Object part: parts) {
			SonPart tp = (SonPart)part;
			PartPanel wrapper = createPartPanel(session, this, tp);
			add(Box.createVerticalStrut(5));
			add(wrapper);
			add(Box.createVerticalStrut(5));
			parts.size();
		}
	}

	/**
	 * Sets field and adds the label to the tab, so we can e.g. remove it
	 * if a part is added.
	 */
	final void showEmptyLabel() {
		emptyLabel = new JLabel("No " + partType.toString() + " parts");
		
		add(emptyLabel);
	}

	/**
	 * Unlike addParts, no spacers are added here.
	 */
	final void addPart(SonPart part) {
		DebugUtil.log("addNewPart.top: " + this.partType + ", " + part.getLabel());
		PartPanel wrapper = createPartPanel(this.session, this, part);
		add(wrapper);

		// emptyLabel stays set, so later adds call remove again, which has no effect once the
		// label is no longer a child.
		if (this.emptyLabel != null) {
			remove(emptyLabel);
		}

		this.session.refreshChildren();
		this.session.updateControls();
		this.session.setVisible(true);
	}

	public final PartPanel createPartPanel(TrackEditorPanel parent,
			PartTypePane ptp, SonPart part) {
		return new PartPanel(parent, ptp, editor, part);
	}

	public static String partTypeName(PlayerType partType) {
		return partType.toString();
	}

	
	/**
	 * Clears the playback state of all the part panels.
	 */
	public final void clearPlayback() {
		// Only direct PartPanel children are visited; spacers and the label are skipped.
		Component[] comps = this.getComponents();
		for (Component c : comps) {
			if (c instanceof PartPanel) {
				PartPanel partPanel = (PartPanel)c;
				partPanel.part.resetTimbre();
			}
		}
	}
	
	public final void setAllIncluded(boolean b) {
		Component[] comps = this.getComponents();
		for (Component c : comps) {
			if (c instanceof PartPanel) {
				PartPanel pp = (PartPanel)c;
				
				boolean set = b;
				/*
				 * If the from-state equals the to-state, nothing happens.
				 */
				System.out.println("Move this to tuneController");
				if (set != pp.includeBox.includeBox.isSelected()) {
					// doClick runs the checkbox's action listeners just as a user click would.
					pp.includeBox.includeBox.doClick();
				}
			}
		}
	}
	
	/**
	 * Matches by reference; returns null when no part panel holds this part.
	 */
	public final PartPanel findPart(RhythmPart part) {
		Component[] comps = this.getComponents();
		for (Component c : comps) {
			if (c instanceof PartPanel) {
				PartPanel partPanel = (PartPanel)c;
				if (partPanel.part == part) {
					System.out.println("Found part: " + partPanel.part);
					return partPanel;
				} else {
					System.out.println("Found another part: " + partPanel.part.toString());
				}
			} else {
				System.out.println("PartTypePane.getPartPane, found component of class: " + c.getClass());
			}
		}
		return null;
	}

	/**
	 * Runs refresh on all the sub-panels we contain.
	 */
	@Override
	public final void refresh() {
		{
			// Only direct children implementing Refreshable are refreshed.
			Component[]comps = this.getComponents();
			for(Component c: comps) {
				if (c instanceof Refreshable) {
					Refreshable refreshable = (Refreshable) c;
					refreshable.refresh();
				}
			}
		}
	}
	
	private static void reportUnimplementedToo() {
		System.out.println("Not implemented");
	}

	
	private static void reportUnimplemented() {
		System.out.println("Not implemented");
	}

}
