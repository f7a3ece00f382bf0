// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;

        public Reference(ResourceKey<T> key) { this.key = key; }

        public ResourceKey<T> key() { return key; }
    }
}
