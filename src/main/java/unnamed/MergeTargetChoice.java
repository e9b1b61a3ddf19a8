package unnamed;

/**
 * The answer to the merge question: average the targets of the covered sections, or abort.
 */
public enum MergeTargetChoice {
	AVARAGE, ABORT
}
