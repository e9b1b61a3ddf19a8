package unnamed;

/**
 * The kind of resolver a ResolverRuleSet builds: SimpleResolver or HiPiResolver (derived rules).
 * Saved in XML by toString.
 */
public enum ResolverMode {
	Simple, Derived
}
