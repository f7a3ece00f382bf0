// Stand-in for Flywheel 1.0 (not the real renderer), written from the mod's calls.
package dev.engine_room.flywheel.lib.model;

import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;

public final class Models {
    private Models() {}

    private record Partial(PartialModel partial) implements Model {}

    public static Model partial(PartialModel partial) { return new Partial(partial); }
}
