/*
 * Simulates progress by adding a random amount below 500 to the counter every half second until it
 * reaches maxProgress, then clamps it there and marks it done. With the default maximum of 1000
 * this takes at least three ticks. Interrupts are ignored.
 */
package com.garsazo.labelout.app;

final class ProgressWaiter
{
    ProgressWaiter(ProgressState state)
    {
        while (!state.done) {
            try {
                Thread.sleep(500L);
                state.progress += (int)(Math.random() * 500.0D);
                if (state.progress >= state.maxProgress) {
                    state.done = true;
                    state.progress = state.maxProgress;
                }
            } catch (InterruptedException e) {}
        }
    }
}
