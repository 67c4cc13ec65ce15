package com.miterix;

/**
 * What LogQueue.handleFailure does with the queue when a send cannot go out or fails: a set of
 * flags.
 */
public final class EgressFailurePolicy {

    /** Drop the queued logs. */
    public static final EgressFailurePolicy FAILURE_POLICY_RELEASE_FROM_QUEUE = new EgressFailurePolicy(1);
    /** Write the queue to disk; memory is cleared too only with RELEASE_FROM_QUEUE. */
    public static final EgressFailurePolicy FAILURE_POLICY_BLIT_TO_DISK = new EgressFailurePolicy(2);
    /**
     * No flag: the logs stay in memory for the next send or timer tick, and a pause writes them to
     * disk.
     */
    public static final EgressFailurePolicy FAILURE_POLICY_DEFAULT = new EgressFailurePolicy(0);

    private final int flags;

    private EgressFailurePolicy(int flags) {
        this.flags = flags;
    }

    public boolean hasFlag(EgressFailurePolicy flag) {
        return flag.flags != 0 && (flags & flag.flags) == flag.flags;
    }
}
