// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.sounds.SoundEngine;

/** The client: its level, player, camera, sound engine, particles and renderers. */
public class Minecraft {
    private static Minecraft instance;
    private final Thread gameThread;
    public LocalPlayer player;
    public ClientLevel level;
    public final GameRenderer gameRenderer = new GameRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final SoundEngine soundEngine = new SoundEngine();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();

    private Minecraft() { gameThread = Thread.currentThread(); }

    /** Creates the client on the calling thread, which becomes the game thread. */
    public static Minecraft start() { return instance = new Minecraft(); }

    public static Minecraft getInstance() { return instance; }
    public boolean isSameThread() { return Thread.currentThread() == gameThread; }
    public SoundEngine getSoundManager() { return soundEngine; }
    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }
    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }
}
