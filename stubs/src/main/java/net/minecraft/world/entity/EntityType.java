// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

public class EntityType<T extends Entity> {
    public static final EntityType<Entity> ITEM = new EntityType<>("minecraft:item");
    public static final EntityType<Entity> PLAYER = new EntityType<>("minecraft:player");
    public static final EntityType<Entity> ZOMBIE = new EntityType<>("minecraft:zombie");
    /**
     * Not a field of the game's EntityType; the id names a mod's entity.
     */
    public static final EntityType<Entity> SEAT = new EntityType<>("sable_player_ragdoll:ragdoll_seat");
    private final Holder.Reference<EntityType<?>> holder;

    public EntityType(String id) { holder = new Holder.Reference<>(ResourceKey.create(id)); }

    public Holder.Reference<EntityType<?>> builtInRegistryHolder() { return holder; }
}
