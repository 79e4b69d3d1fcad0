/*
 * Holds pure decision rules for saving team data: whether the dirty flag stays set after marking
 * or after a save attempt, and when a periodic flush is due.
 */
package com.github.alrevan.team.system;

final class TeamPersistencePolicySupport {

    static final class PeriodicFlushPlan {
        final int nextPeriodicTick;
        final boolean shouldFlush;

        private PeriodicFlushPlan(int nextPeriodicTick, boolean shouldFlush) {
            this.nextPeriodicTick = nextPeriodicTick;
            this.shouldFlush = shouldFlush;
        }
    }

    private TeamPersistencePolicySupport() {
    }

    static boolean nextDirtyAfterMarkDirty() {
        return true;
    }

    static boolean nextDirtyAfterSaveAttempt(boolean currentDirty, boolean storeAvailable, boolean flushedNow) {
        // With no store to save to, the flag stays as it was; otherwise it stays dirty only if
        // this attempt did not flush.
        if (!storeAvailable) {
            return currentDirty;
        }
        return !flushedNow;
    }

    static PeriodicFlushPlan planPeriodicFlush(int currentTick,
                                               int lastPeriodicTick,
                                               int intervalTicks,
                                               boolean dirty) {
        if (currentTick <= 0) {
            return new PeriodicFlushPlan(lastPeriodicTick, false);
        }
        // A negative lastPeriodicTick makes the flush due at once. Otherwise, with last 100 and
        // interval 200, tick 299 is not due and tick 300 is. A due check moves the anchor to
        // currentTick even when nothing is dirty.
        boolean shouldFlush = lastPeriodicTick < 0 || (currentTick - lastPeriodicTick) >= intervalTicks;
        if (!shouldFlush) {
            return new PeriodicFlushPlan(lastPeriodicTick, false);
        }
        return new PeriodicFlushPlan(currentTick, dirty);
    }
}
