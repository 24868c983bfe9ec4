package oracle.maf.api.amx;

/**
 * Result of a visit callback: ACCEPT goes on into the children, REJECT skips the children,
 * COMPLETE ends the whole visit.
 */
public enum VisitResult {
    ACCEPT,
    REJECT,
    COMPLETE
}
