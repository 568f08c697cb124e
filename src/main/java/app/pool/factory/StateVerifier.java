package app.pool.factory;

import androidx.annotation.NonNull;

/**
 * Records whether its owner has been handed back to a pool.
 */
public abstract class StateVerifier {
    /**
     * Creates a new {@link StateVerifier}.
     *
     * @return The new {@link StateVerifier} instance.
     */
    @NonNull
    public static StateVerifier create() {
        // Each call returns a new verifier, so each pooled object gets its own flag.
        return new DefaultStateVerifier();
    }

    public StateVerifier() {
    }

    abstract public void setReleased(boolean isReleased);

    /**
     * Throws an {@link IllegalStateException} if the object for which this state verifier instance
     * was created has been marked as released.
     */
    abstract public void checkNotReleased();

    public static class DefaultStateVerifier extends StateVerifier {
        /**
         * Volatile so a release on one thread is seen by checkNotReleased on another.
         */
        public volatile boolean isReleased;

        public DefaultStateVerifier() {
        }

        @Override
        public void setReleased(boolean isReleased) {
            this.isReleased = isReleased;
        }

        @Override
        public void checkNotReleased() {
            if (isReleased) {
                throw new IllegalStateException("Already released");
            }
        }
    }
}
