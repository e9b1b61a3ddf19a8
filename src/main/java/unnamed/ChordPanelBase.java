package unnamed;

/**
 * Base type of the chord and modulation step editors (ModulationStepEditor).
 */
public abstract class ChordPanelBase {
}
