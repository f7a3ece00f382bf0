// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class ServerPlayer extends LivingEntity {
    private final GameProfile profile;

    public ServerPlayer(ServerLevel level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
    }

    public GameProfile getGameProfile() { return profile; }

    /**
     * Only sets level and pose; the game also syncs the client and changes dimension.
     */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        stopRiding();
        this.level = level;
        setPos(x, y, z);
        setRot(yRot, xRot);
    }
}
