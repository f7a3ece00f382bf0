package com.example.createtickcontroller.compat;

import com.example.createtickcontroller.config.TickControllerConfig;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.ModList;

/**
 * Sophisticated Storage block entities (barrels, chests, controllers) tick every game tick like
 * Create machines; with the compat toggle on and the mod installed they follow the global divisor
 * too. Matched by package name, so nothing here links against the mod.
 */
public final class SophisticatedStorageCompat {
    /**
     * The trailing dot limits matches to classes in this package and its subpackages.
     */
    private static final String PACKAGE = "net.p3pp3rf1y.sophisticatedstorage.";
    private static volatile boolean active = false;

    private SophisticatedStorageCompat() {}

    /** Re-read on every config load, so the toggle applies without a restart. */
    public static void init() {
        active = TickControllerConfig.compatSophisticatedStorage
                && ModList.get().isLoaded("sophisticatedstorage");
    }

    /** Whether this block entity is one of Sophisticated Storage's and should be throttled. */
    public static boolean isThrottled(BlockEntity be) {
        // This stays false until init runs.
        return active && be.getClass().getName().startsWith(PACKAGE);
    }
}
