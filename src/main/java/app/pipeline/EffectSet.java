package app.pipeline;

import android.util.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

/** A free-layout template: one slot per photo. */
public class EffectSet {
    public String name;
    public final ArrayList<EffectSlot> slots = new ArrayList<>();

    /** Writes the slots as a field of the object being written. */
    public void serialize(JsonWriter out) throws IOException {
        out.name("effectSlots").beginArray();
        for (EffectSlot s : slots) {
            out.beginArray().value(s.x).value(s.y).value(s.scale).value(s.rotation).endArray();
        }
        out.endArray();
    }
}
