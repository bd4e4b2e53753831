/*
 * Adapts a map to a BiConsumer by putting each accepted pair into it, with each key cast to String
 * first.
 */
package app.mapping;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public final class MapPutConsumer implements BiConsumer {
   public final Map map;

   public MapPutConsumer(HashMap map) {
      this.map = map;
   }

   @Override
   public final void accept(Object key, Object value) {
      this.map.put((String)key, value);
   }
}
