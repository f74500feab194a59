/*
 * Cancellation flags that form a tree: a token counts as active only while its own flag is set and
 * every ancestor up the parent chain is active, so clearing a parent's flag deactivates all of its
 * children.
 */
package com.zalnenor.android.min;

import java.util.concurrent.atomic.AtomicBoolean;

public class CancelToken {
    public final AtomicBoolean active;
    public CancelToken parent;

    public CancelToken(CancelToken parent) {
        this.parent = parent;
        active = new AtomicBoolean(true);
    }

    /**
     * The check happens once, before the task starts; a token that becomes inactive while the task
     * runs does not stop it.
     */
    public final void runIfActive(Runnable task) {
        if (isActive()) {
            task.run();
        }
    }

    public final CancelToken child() {
        return new CancelToken(this);
    }

    public boolean isActive() {
        CancelToken parent = this.parent;
        return (parent == null || parent.isActive()) && active.get();
    }
}
