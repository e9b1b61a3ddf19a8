package unnamed;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * JTable subclass that shows the steps
 * of a ModulationStepEditor.
 */
final class StepTable extends JTable
{
    private ModulationStepEditor owner;
    /**
     * Rows come from the given model; widths and renderers are set by the editor.
     */
    StepTable( ModulationStepEditor owner, TableModel dm )
    {
        super( dm );
    }
}
