// Stand-in for Create 6 (not the real mod), written from the mod's calls.
package com.simibubi.create.content.logistics.depot;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Random;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class DepotRenderer {
    /** Draws a stack as one copy per two powers of two of its count, plus one: 1 to 4 copies. */
    public static void renderItem(Level level, PoseStack ms, MultiBufferSource buffer, int light, int overlay,
                                  ItemStack stack, int angle, Random r, Vec3 itemPosition, boolean alwaysUpright) {
        int copies = Mth.log2(stack.getCount()) / 2 + 1;
        for (int i = 0; i < copies; i++) buffer.draw("item " + stack.getItem() + " #" + i);
    }
}
