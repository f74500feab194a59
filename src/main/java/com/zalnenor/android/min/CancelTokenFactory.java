/*
 * Issues tokens stamped with an ever-increasing generation number, and each token compares its
 * number with the factory's current counter, so issuing a new token deactivates all earlier ones.
 * For example, after tokens 1 and 2 are issued, only token 2 reports active.
 */
package com.zalnenor.android.min;

import java.util.concurrent.atomic.AtomicInteger;

public final class CancelTokenFactory {
    public final AtomicInteger generation = new AtomicInteger(0);

    public final synchronized GenerationToken newToken() {
        return new GenerationToken(generation.incrementAndGet());
    }

    public final class GenerationToken extends CancelToken {
        public int generation;

        public GenerationToken(int generation) {
            // Generation tokens have no parent, so only the generation check and their own flag
            // decide whether they are active.
            super(null);
            this.generation = generation;
        }

        // only the most recently issued token stays active
        @Override
        public final boolean isActive() {
            return this.generation == CancelTokenFactory.this.generation.get() && super.isActive();
        }
    }
}
