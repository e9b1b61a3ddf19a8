package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A dialog listing the ChordTemplates, from which they can be added, edited and deleted.
 */
public class ChordTemplateListGui implements ActionListener {

	private static final Object CLOSE_LABEL;
	static {
		CLOSE_LABEL = "Close";
	}

	/**
	 * The panel used for content.
	 */
	private JPanel panel;
	
	/**
	 * The buttons the GUI contains.
	 */
	private JButton newButton, editButton, deleteButton, deleteUnusedButton;
	
	/**
	 * The rows the dialog contains.
	 */
	private ArrayList rows;

	/**
	 * The Workbench is where the dialog belongs.
	 */
	private ProjectContext workbench;
	
	/**
	 * A list of the chordtemplates that are currently selected.
	 * 
	 */
	List templates = new ArrayList();
	private ChordScaleManagerPanel session;
	private DialogHelper dialog;

	/**
	 * Create a template list-panel and show it.
	 */
	ChordTemplateListGui(final Component parent, final ProjectContext workbench,
	    final ChordScaleManagerPanel session) {
		super();
		this.workbench = workbench;
		this.session = session;

		this.panel = new ScrollablePanel(1.0, .75, false, false);
		panel.setLayout(new GridBagLayout());

		newButton = new JButton("New");
		newButton.addActionListener(this);

		editButton = new JButton("Edit");
		editButton.addActionListener(this);

		deleteButton = new JButton("Delete");
		deleteButton.addActionListener(this);

		deleteUnusedButton = new JButton("Delete unused");
		deleteUnusedButton.addActionListener(this);

		layoutRows(panel);
		refreshButtons();

		Object[] options = { CLOSE_LABEL };

		// Only checked with assertions enabled.
		assert parent != null;
		JScrollPane sp = new JScrollPane(panel);
		this.dialog = new DialogHelper(parent, sp, "Chord templates",
		    options);
		dialog.show();

	}

	/**
	 * Refresh the delete, edit and delete-unused buttons such that they are either enabled
	 * or disabled. this is connected to how many rows of chordtemplates are marked in
	 * the templates list.
	 */
	public final void refreshButtons() {
			// disable delete button if template(s) is used.
			// only enable edit button if only one template is selected.
			
			final int size = templates.size();
			System.out.println("setting buttons to enababled etc, marked size: " + size);
			final boolean allUnused = noneInUse(templates);
			// With nothing selected noneInUse returns true, so the size check is what keeps Delete
			// disabled on an empty selection.
			deleteButton.setEnabled(size > 0 && allUnused);
			// Edit acts on exactly one template; editTemplate relies on this.
			editButton.setEnabled(size == 1);
			
			// All boxes are re-enabled first so that a lock set by the loop below is lifted once
			// its condition no longer holds.
			for (final Iterator iterator = this.rows.iterator(); iterator.hasNext();) {
        ChordTemplateRow element = (ChordTemplateRow) iterator.next();
				element.checkBox.setEnabled(true);
      }
			
			// When the single selected template is in use, every other checkbox is locked so the
			// selection cannot grow; the selected row stays enabled, so unchecking it is still
			// possible.
			if(size == 1 && !allUnused) {
				for (final Iterator iterator = this.rows.iterator(); iterator.hasNext();) {
					ChordTemplateRow row = (ChordTemplateRow) iterator.next();
					row.checkBox.setEnabled(row.checkBox.isSelected());
      }
			}
			
			// enable button to remove all unused chordtemplates.
			final List unused = ProjectContext.getUnusedTemplates();
			this.deleteUnusedButton.setEnabled(unused.size() > 0);
	}

	/**
	 * Returns true if none of the given templates is in use.
	 */
	private static boolean noneInUse(final List templates) {
		for (final Iterator iterator = templates.iterator(); iterator.hasNext();) {
			final ChordTemplate t = (ChordTemplate) iterator.next();
			if(ChordScaleLibrary.isChordTemplateInUse(t)) {
				return false;
			}
    }
		return true;
	}

	/**
	 * Layout the rows with gridbag layout.
	 */
	private void layoutRows(JPanel panel) {
		// Rows and components are rebuilt from scratch each call, so the row list and the panel
		// always follow the library's current contents.
		this.rows = new ArrayList();
		panel.removeAll();

		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.anchor = GridBagConstraints.WEST;

		final Iterator itr = ChordTemplateListGui.getTemplates().iterator();
		// With no templates a placeholder label takes the first row and the button panel goes
		// below it.
		if (!itr.hasNext()) {
			panel.add(new JLabel("No templates found"), c);
			c.gridy++;
		} else {
			while (itr.hasNext()) {

				final ChordTemplateRow r = new ChordTemplateRow(this, 
						(ChordTemplate) itr.next());
				// add row to list of rows

				this.rows.add(r);
				
				
				
				c.gridx = 0;
				panel.add(r.getCheckBox(), c);
				c.gridx++;
				panel.add(new JLabel(r.getLabelText()), c);
				c.gridx++;
				panel.add(new JLabel(r.template.formatMembers()), c);

				c.gridy++;
			}
		}
		c.gridx = 0;
		// The button panel spans the three row columns (checkbox, name, label) on the row after
		// the last template.
		c.gridwidth = 3;
		c.anchor = GridBagConstraints.CENTER;
		
		JPanel bp = new JPanel();
		bp.add(newButton);
		bp.add(editButton);
		bp.add(deleteButton);
		bp.add(deleteUnusedButton);
		panel.add(bp, c);
		System.out.println("update end templatemanager, list-size: " + ChordTemplateListGui.getTemplates().size());
	}

	/**
	 * Returns a list of the current chord templates.
	 * 
	 * @return the current chord templates.
	 */
	private static List getTemplates() {
		return ChordScaleLibrary.getChordTemplates();
	}

	/**
	 * Dispatches events from the buttons.
	 */
	@Override
	public void actionPerformed(final ActionEvent arg0) {
		Object source = arg0.getSource();

		if (source == this.newButton) {
			this.onNewClicked();
		} else if (source == this.editButton) {
			this.editTemplate();
		} else if (source == this.deleteButton) {
			this.removeSelected();
		} else if (source == this.deleteUnusedButton) {
			this.deleteUnused();
		} else {
			System.out.println("unknown source");
		}
		// Selection is cleared before the rebuild because layoutRows makes new rows with unchecked
		// boxes; stale entries here would let the buttons act on templates no longer shown as
		// selected.
		this.templates.clear();
		this.layoutRows(panel);
		this.refreshButtons();
		this.dialog.refresh();
	}

	/**
	 * Deletes all chord templates not used in this session from the workbench.
	 */
	private void deleteUnused() {
		final List unused = ProjectContext.getUnusedTemplates();
		final int size = unused.size();
		final String title = "Delete unused chord templates?";
		final String message = "There are "
		    + size
		    + " chord templates in the workbench not used in this session.\n"
		    + "Chord templates are created automatically on session load "
		    + "if not already present in the workbench.\n"
		    + "You will have to name the new templates yourself.\n\n" + "Remove all " + size
		    + " chord templates not used in this session from the workbench?\n";
		final int confirm = getGuiHelper().showConfirm(deleteButton, message, title);
		// Only a result of 0 goes on to remove; any other answer leaves the library unchanged.
		if (confirm == 0) {
			// The unused list is fetched again after the confirm dialog, so removal uses the list
			// as it is then; the count in the message came from the earlier call.
			final List unused2 = ProjectContext.getUnusedTemplates();
			ChordTemplateListGui.removeTemplates(unused2);
			if (unused2.size() > 0) {
				System.out.println("Removed templates: " + unused2.size());
				ChordScaleLibrary.setEnabled(true);
			}
		}

	}

	/**
	 * Removes the selected chordtemplates from the library.
	 */
	private void removeSelected() {
		ChordTemplateListGui.removeTemplates(this.templates);
	}

	/**
	 * Removes the chord templates in the given collection from the library.
	 */
	private static boolean removeTemplates(Collection test) {
		return ChordScaleLibrary.removeChordTemplates(test);
	}

	/**
	 * Edits the selected chord template.
	 */
	private void editTemplate() {
		// Only checked with assertions enabled; the Edit button is enabled only for exactly one
		// selection.
		assert this.templates.size() == 1 : "Wrong!!";
		System.out.println("edit template");
		ChordTemplateDialog editor = new ChordTemplateDialog((ChordTemplate) this.templates.get(0),
				this.workbench, panel);
		final ChordTemplate newTemplate = editor.result;
		final ChordTemplate original = editor.original;

		// A null result means the dialog produced no template, and nothing is changed.
		if (newTemplate != null) {

			// The edited name is written onto the stored original rather than replacing it, so the
			// library keeps the same instance; members are copied over only when editor.editing is
			// false.
			original.nameSuffix = editor.nameField.getText();
			if(!editor.editing) {
				original.members = newTemplate.members;
			}

			// Chord displays are refreshed so they pick up the changed template.
			this.session.refreshChords();
			this.session.refreshScaleChords();
			ChordScaleLibrary.setEnabled(true);
			this.dialog.refresh();
		}
		System.out.println("FChordTemplateListGui.onEditButtonClick");
	}

	/**
	 * Adds the given chordtemplate.
	 * 
	 * @param original the template to add
	 */
	private static void addTemplate(final ChordTemplate original) {
		ChordScaleLibrary.addChordTemplate(original);
	}

	/**
	 * Remove the given template from the library.
	 * 
	 * @param template the template to remove
	 */
	private static boolean isRemovable(final ChordTemplate template) {
		return ChordScaleLibrary.removeChordTemplate(template);

	}

	/**
	 * On new button clicked.
	 */
	private void onNewClicked() {
		ChordTemplateDialog editor = new ChordTemplateDialog(null, this.workbench, panel);
		final ChordTemplate newTemplate = editor.result;
		System.out.println("Editor result: " + newTemplate);
		// check if exists already with same name.

		int index = ChordScaleLibrary.getChordTemplates().indexOf(newTemplate);

		if (newTemplate != null) {
			final String name = newTemplate.nameSuffix;
			// A name clash is reported before an equal template stored under another name; either
			// case returns without adding.
			if (nameExists(name)) {
				final String message = "OnNewButtonClick:\n"
				    + "There exists already a chord template with the name \""
				    + name
				    + "\"";
				this.getGuiHelper().showSimpleMessage(this.newButton, message, "Name exists");
				return;
			} else if (index >= 0) {
				final ChordTemplate stored = 
					( ChordTemplate) ChordScaleLibrary.getChordTemplates().get(index);
				final String test = "Template already exists in the workbench under the name \""
				    +  stored.nameSuffix + "\".";
				this.getGuiHelper().showSimpleMessage(this.newButton, test, "Template already exists");
				return;
			}
			ChordTemplateListGui.addTemplate(newTemplate);
		}
	}

	/**
	 * Checks if a chord template exists in the library with the given name.
	 * @param name
	 * @return true if a chord template with the same name is found.
	 */
	private boolean nameExists(final String name) {
		assert name != null;

		for (final Iterator iterator = ChordScaleLibrary.getChordTemplates().iterator(); iterator
		    .hasNext();) {
			final ChordTemplate element = (ChordTemplate) iterator.next();
			// Exact, case-sensitive match on nameSuffix.
			if (name.equals(element.nameSuffix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the frame used to show messages.
	 */
	private MainFrame getGuiHelper() {
		return this.workbench.frame;
	}
}
