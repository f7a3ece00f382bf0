// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final WorldBorder worldBorder = new WorldBorder();
    private final PersistentEntitySectionManager<Entity> entityManager = new PersistentEntitySectionManager<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    public WorldBorder getWorldBorder() { return worldBorder; }
    /**
     * Always (0, 64, 0) here, where the game reads the spawn point from the level's data.
     */
    public BlockPos getSharedSpawnPos() { return new BlockPos(0, 64, 0); }
    public boolean addFreshEntity(Entity entity) { return entityManager.addNewEntity(entity); }
    public Entity getEntity(UUID id) { return entityManager.get(id); }
    public Iterable<Entity> getAllEntities() { return entityManager.getAll(); }
}
