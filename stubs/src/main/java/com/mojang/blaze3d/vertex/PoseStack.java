// Stand-in for Minecraft 1.21.1 (not the real game), written from the mod's calls.
package com.mojang.blaze3d.vertex;

/**
 * Has no members, unlike Minecraft's, which holds a matrix stack.
 */
public class PoseStack {
}
