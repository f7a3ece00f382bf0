// Stand-in for Create 6 (not the real mod), written from the mod's calls.
package com.simibubi.create;

import com.simibubi.create.content.contraptions.actors.harvester.HarvesterBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.press.MechanicalPressBlockEntity;
import com.simibubi.create.content.trains.station.StationBlockEntity;
import java.util.function.Supplier;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class AllBlockEntityTypes {
    private AllBlockEntityTypes() {}

    private static <T extends net.minecraft.world.level.block.entity.BlockEntity> Supplier<BlockEntityType<T>> type(String id) {
        // Built directly. Create registers these types through Registrate.
        BlockEntityType<T> type = new BlockEntityType<>("create:" + id);
        return () -> type;
    }

    public static final Supplier<BlockEntityType<HarvesterBlockEntity>> HARVESTER = type("harvester");
    public static final Supplier<BlockEntityType<MechanicalPressBlockEntity>> MECHANICAL_PRESS = type("mechanical_press");
    public static final Supplier<BlockEntityType<BeltBlockEntity>> BELT = type("belt");
    public static final Supplier<BlockEntityType<StationBlockEntity>> TRACK_STATION = type("track_station");
}
