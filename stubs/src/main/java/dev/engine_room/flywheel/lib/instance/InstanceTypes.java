// Stand-in for Flywheel 1.0 (not the real renderer), written from the mod's calls.
package dev.engine_room.flywheel.lib.instance;

import dev.engine_room.flywheel.api.instance.InstanceType;

public final class InstanceTypes {
    private InstanceTypes() {}

    public static final InstanceType<TransformedInstance> TRANSFORMED = new InstanceType<>(TransformedInstance::new);
}
