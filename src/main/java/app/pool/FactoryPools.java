/*
 * Builds object pools on top of a fixed-size pool that fall back to a factory when no instance is
 * free. newPool pairs the pool with a reset step that does nothing. acquire hands out a pooled or
 * newly created instance, and release resets an instance and gives it back to the pool. Poolable
 * instances record in their tracker whether they were last acquired or released.
 */
package app.pool;

import android.util.Log;

import objectpool.FixedSizePool;
import objectpool.Pool;

public final class FactoryPools {
   /**
    * Leaves instances unchanged; newPool always uses it.
    */
   public static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
      @Override
      public final void reset(Object instance) {
      }
   };

   public static FactoryPool newPool(int size, ObjectFactory factory) {
      FixedSizePool pool = new FixedSizePool<>(size);
      Resetter resetter = NO_OP_RESETTER;
      return new FactoryPool<>(pool, factory, resetter);
   }

   public static final class FactoryPool<T> implements Pool<T> {
      public final ObjectFactory<T> factory;
      public final Resetter<T> resetter;
      public final Pool<T> pool;

      public FactoryPool(FixedSizePool pool, ObjectFactory factory, Resetter resetter) {
         this.pool = pool;
         this.factory = factory;
         this.resetter = resetter;
      }

      @Override
      public final boolean release(T instance) {
         // Marked released before the reset, whatever the pool then does with it; the method
         // returns the pool's own release result.
         if (instance instanceof Poolable) {
            ((Poolable)instance).getReleaseTracker().released = true;
         }

         this.resetter.reset(instance);
         return this.pool.release(instance);
      }

      @Override
      public final T acquire() {
         Object instance = this.pool.acquire();
         // A null from the pool means no instance is free, so the factory makes one; at verbose
         // level (2) the new instance's class is logged.
         if (instance == null) {
            instance = this.factory.create();
            if (Log.isLoggable("FactoryPools", 2)) {
               StringBuilder builder = new StringBuilder("Created new ");
               StringBuilder message = builder.append(instance.getClass());
               Log.v("FactoryPools", message.toString());
            }
         }

         if (instance instanceof Poolable) {
            ((Poolable)instance).getReleaseTracker().released = false;
         }

         return (T) instance;
      }
   }

   public interface ObjectFactory<T> {
      T create();
   }

   public interface Poolable {
      ReleaseState.Tracker getReleaseTracker();
   }

   public interface Resetter<T> {
      void reset(T instance);
   }
}
