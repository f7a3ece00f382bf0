// Stand-in for Create 6 (not the real mod), written from the mod's calls.
package com.simibubi.create.content.contraptions.actors.harvester;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class HarvesterBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing");

    public HarvesterBlock(String id) { super(id); }
}
