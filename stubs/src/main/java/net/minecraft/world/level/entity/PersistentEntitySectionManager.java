// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.world.level.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/** Keeps a level's entities by UUID; adding fires NeoForge's join event first, as NeoForge's patch does. */
public class PersistentEntitySectionManager<T extends EntityAccess> {
    private final Map<UUID, T> entities = new LinkedHashMap<>();

    public boolean addNewEntity(T entity) { return addEntity(entity, false); }

    private boolean addEntity(T entity, boolean worldGenSpawned) {
        if (entity instanceof Entity e
                && NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, e.level(), worldGenSpawned)).isCanceled()) {
            return false;
        }
        return addEntityWithoutEvent(entity, worldGenSpawned);
    }

    private boolean addEntityWithoutEvent(T entity, boolean worldGenSpawned) {
        // A duplicate UUID is refused silently; the game logs a warning for it.
        if (entities.putIfAbsent(entity.getUUID(), entity) != null) return false;
        if (entity instanceof Entity e) e.onAddedToLevel();
        return true;
    }

    /** A removed entity is no longer found, as the game drops it from the lookup on removal. */
    public T get(UUID id) {
        T entity = entities.get(id);
        return entity instanceof Entity e && e.isRemoved() ? null : entity;
    }
    public Iterable<T> getAll() { return entities.values(); }
}
