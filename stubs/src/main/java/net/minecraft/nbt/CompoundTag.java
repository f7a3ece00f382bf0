// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag {
    private final Map<String, Object> tags = new HashMap<>();

    public void putUUID(String key, UUID id) { tags.put(key, id); }
    public void putBoolean(String key, boolean value) { tags.put(key, value); }
    public boolean hasUUID(String key) { return tags.get(key) instanceof UUID; }
    /**
     * A missing key gives null here, where the game throws.
     */
    public UUID getUUID(String key) { return (UUID) tags.get(key); }
    public boolean getBoolean(String key) { return tags.get(key) instanceof Boolean b && b; }
}
