package app.pool.factory;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides factory methods for creating commonly used Pool implementations.
 */
public final class FactoryPools {

    /**
     * Creates new instances of the pooled type when the wrapped pool is empty.
     *
     * @param <T> The type of object the pool will produce.
     */
    public interface Factory<T> {
        /**
         * Called only when the wrapped pool has nothing to hand out.
         */
        T create();
    }

    /**
     * Implemented by pooled objects whose {@link StateVerifier} is marked as released or
     * acquired by the pool.
     */
    public interface Poolable {
        @NonNull
        StateVerifier getStateVerifier();
    }

    /**
     * A class that can reset the state of a given type before it is returned to a pool of recycled
     * objects.
     *
     * @param <T> The type of object the resetter can reset.
     */
    public interface Resetter<T> {
        void reset(@NonNull T object);
    }

    /**
     * Wraps the given pool so that new objects come from the given {@link Factory} and released
     * objects are not reset.
     *
     * @param <T> The type of {@link FactoryPools.Poolable} the pool will contain.
     */
    @NonNull
    public static <T extends FactoryPools.Poolable> Pools.Pool<T> createFactoryPool(
            @NonNull Pools.Pool<T> pool,
            @NonNull FactoryPools.Factory<T> factory) {
        // Released objects keep whatever state they had; only their verifier flag changes.
        return createFactoryPool(pool, factory, FactoryPools.<T>noOpResetter());
    }

    /**
     * Wraps the given pool so that new objects come from the given {@link Factory} and released
     * objects are passed to the given {@link Resetter}.
     *
     * @param <T> The type of object the pool will contain.
     */
    @NonNull
    public static <T> Pools.Pool<T> createFactoryPool(
            @NonNull Pools.Pool<T> pool,
            @NonNull FactoryPools.Factory<T> factory,
            @NonNull FactoryPools.Resetter<T> resetter) {
        return new FactoryPool<>(pool, factory, resetter);
    }

    /**
     * The unchecked cast holds because the shared resetter never touches its argument, so one
     * instance serves every type.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public static <T> FactoryPools.Resetter<T> noOpResetter() {
        return (FactoryPools.Resetter<T>) NO_OP_RESETTER;
    }

    /**
     * @return A new thread safe {@link androidx.core.util.Pools.Pool} of the given
     * maximum size, using the given {@link FactoryPools.Factory} to build new objects
     * when the pool is empty.
     */
    @NonNull
    public static <T extends Poolable> Pools.Pool<T> createSynchronizedFactoryPool(
            int maxPoolSize,
            @NonNull Factory<T> factory) {
        return createFactoryPool(
                new Pools.SynchronizedPool<>(maxPoolSize),
                factory);
    }

    /**
     * Returns a new thread safe {@link androidx.core.util.Pools.Pool} of lists with a maximum
     * size of 20.
     */
    @NonNull
    public static <T> Pools.Pool<List<T>> createListPool() {
        // At most 20 released lists are kept; once the pool is full, further releases are dropped.
        return createListPoolWithSize(20);
    }

    /**
     * Returns a new thread safe {@link androidx.core.util.Pools.Pool}
     * of the given maximum size that creates empty {@link List}s.
     *
     * <p> When lists are returned to the pool, they are cleared. </p>
     *
     * @param <T> The type of object the {@link List} will contain.
     * @return A thread safe pool of lists.
     */
    @NonNull
    public static <T> Pools.Pool<List<T>> createListPoolWithSize(int maxSize) {
        return FactoryPools.createFactoryPool(
                new Pools.SynchronizedPool<List<T>>(maxSize),
                new FactoryPools.Factory<List<T>>() {
                    @NonNull
                    @Override
                    public List<T> create() {
                        return new ArrayList<>();
                    }
                },
                new FactoryPools.Resetter<List<T>>() {
                    @Override
                    public void reset(@NonNull List<T> object) {
                        // Clearing on release means every acquired list starts empty; ArrayList
                        // keeps its grown capacity.
                        object.clear();
                    }
                });
    }

    /**
     * Falls back to its factory when the delegate is empty and resets objects on release. Works
     * for any T; the Poolable handling is decided by runtime type.
     */
    public static final class FactoryPool<T> implements Pools.Pool<T> {
        public final Pools.Pool<T> delegate;
        public final Factory<T> factory;
        public final Resetter<T> resetter;

        public FactoryPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory,
                    @NonNull Resetter<T> resetter) {
            this.delegate = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // Reused objects come first; the factory runs only when the delegate returns null.
            T result = delegate.acquire();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    String message = "Created new " + String.valueOf(result.getClass());
                }
            }
            // Both reused and newly created objects are marked live, so checkNotReleased passes
            // until the next release.
            if (result instanceof FactoryPools.Poolable) {
                ((Poolable) result).getStateVerifier().setReleased(false);
            }
            return result;
        }

        @Override
        public boolean release(@NonNull T instance) {
            // The flag is set before reset and before the delegate is asked, so it stays set even
            // if the delegate rejects the instance.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getStateVerifier().setReleased(true);
            }
            resetter.reset(instance);
            // False means the delegate is full and the instance is dropped; androidx pools also
            // throw if the same instance is already pooled.
            return delegate.release(instance);
        }
    }

    public static final Resetter<Object> NO_OP_RESETTER =
            new Resetter<Object>() {
                @Override
                public void reset(@NonNull Object object) {
                    // Do nothing.
                }
            };

    private static final String TAG = "FactoryPools";
}
