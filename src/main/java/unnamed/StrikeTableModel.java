/*
 * Table model that shows the owner's modulation steps as rows with six columns: two Boolean check
 * box columns and four read-only text or count columns. Every call reads through the owner, so the
 * row count and cells always follow the current steps list. Edits write straight onto the
 * ScaleStep objects.
 */
package unnamed;

import javax.swing.table.AbstractTableModel;

/*** Table model for reading and editing the settings of the steps in a modulation. ***/
final class StrikeTableModel extends AbstractTableModel
  {
	StrikeTableModel(ModulationStepEditor z)
 		{ this.owner = z; }

	public final int getRowCount()
  	{ return this.owner.modulation.steps.size(); }
  	
  public final int getColumnCount()
  	{ return 6; }
  
  public final String getColumnName(int col)
  	{ 	String str = null;
		switch(col)
		{ case 0: str = "Active"; break;
		  case 1: str = "Authentic"; break;
		  case 2: str = "A-cycle"; break;
		  // These two headers come from the owner's note formats, so their text depends on the
		  // formats in use.
		  case 3: str = this.owner.pitchNames.describe(false); break;
		  case 4: str = this.owner.getNoteFormat().describe(false); break;
		  case 5: str = "Scale"; break;
		  default:
		  	assert false: "No such column: " + col;
		};
		
  	return str;
  	}
  
  /**
   * Columns 0 and 1 report Boolean so they show as check boxes; all others report String.
   */
  public final Class getColumnClass(int col)
  	{ Class cl = col <= 1 
  					? Boolean.class
  					: String.class;
  	return cl;
  	}
  
  /**
   * Active is always editable. Authentic is editable only when the project context says that row's
   * step can be placed.
   */
  public final boolean isCellEditable(int row, int col)
  	{ if (col == 0)
  		// active
  			return true;
  		else if (col == 1)
  			return StrikeTableModel.this.getSettings().isPlaceable((ScaleStep) this.owner.modulation.steps.get(row));
  		else
  			return false; }

	private ProjectContext getSettings()
	  { return this.owner.context.getContext(); }
	  
  public final Object getValueAt(int row, int col)
  	{ ScaleStep step = (ScaleStep) this.owner.modulation.steps.get(row);
	  // The initial 0 is returned only for a column outside 0 to 5.
	  Object value = 0;
	  switch(col)
	  	{ case 0: value = step.isActive() ? true : false; break;
		  case 1: value = step.requireAuthenticOnset ? true : false; break;
	  	  case 2:
	  	  	{ int matches = this.getSettings().findPlacements(step.weightString(), step.getDescription()).size();
				value = matches; 
				break; }
	  	  case 3: value  = step.weightString().toSymbol(this.owner.pitchNames); break;
	  	  case 4:
	  	  { ScaleChord sc = step.getDescription();
	  	  		value = sc.chord.toSymbol(this.owner.getNoteFormat());
	  	  	break; }
		  case 5:
		  { ScaleChord sc = step.getDescription();
	  	  		value = sc.genericScale.noteName(this.owner.getNoteFormat());
	  	  	break; }
	  	  default:
	  	  	assert false: "col: " + col;
		}
	return value; }
  
	public final void setValueAt(Object value, int row, int col)
	  { ScaleStep step = (ScaleStep) this.owner.modulation.steps.get(row);
	  	// Only columns 0 and 1 are editable, so the value reaching here is the Boolean from a
	  	// check box.
	  	Boolean b = (Boolean) value;
	  	switch(col)
		{ case 0: 
			{ step.setActive(b.booleanValue());
			  System.out.println("new value: " + step.isActive());
			  break; }
		  // Authentic changes are stored on the step with no extra check; isCellEditable has
		  // already decided whether editing is allowed.
		  case 1: { step.requireAuthenticOnset = b.booleanValue(); break; }
		};
	  }
	  
	private ModulationStepEditor owner;
 }
