// Stand-in for Create 6 (not the real mod), written from the mod's calls.
package com.simibubi.create;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

public final class AllPartialModels {
    private AllPartialModels() {}

    public static final PartialModel HARVESTER_BLADE = new PartialModel("create:block/mechanical_harvester/blade");
}
