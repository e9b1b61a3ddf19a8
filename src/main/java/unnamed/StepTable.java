package unnamed;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * JTable subclass that shows the steps
 * of a ModulationEditor2.
 */
final class StepTable extends JTable
{
    private ModulationEditor2 owner;
    /**
     * Rows come from the given model; widths and renderers are set by the editor.
     */
    StepTable( ModulationEditor2 owner, TableModel dm )
    {
        super( dm );
    }
}
