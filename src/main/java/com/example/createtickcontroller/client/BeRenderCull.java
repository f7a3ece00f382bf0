package com.example.createtickcontroller.client;

import com.example.createtickcontroller.config.TickControllerClientConfig;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.client.Camera;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Distance and behind-camera culling decisions for block entity rendering, in one place.
 * Create block entities ({@link SmartBlockEntity}) and other block entities use separate
 * distance settings; block entities on Sable sub-levels use the Sable distance settings.
 */
public final class BeRenderCull {

    /** The block entity that last passed {@link #cullEarly}, consumed by the matching
     *  {@link #cullAtDispatcher} call so it is not checked twice. */
    private static Object passedEarly;

    /**
     * Early cull check; ignores Sable's dispatcher camera override. A block entity that
     * passes is remembered so the dispatcher check lets it through.
     */
    public static boolean cullEarly(BlockEntity blockEntity, Object dispatcher,
                                    Camera camera) {
        // Only a block entity that survives the early check is remembered; a culled one leaves any
        // earlier pass in place.
        if (shouldCull(blockEntity, dispatcher, camera, false)) return true;
        passedEarly = blockEntity;
        return false;
    }

    /**
     * Dispatcher cull check: a block entity that already passed {@link #cullEarly} is not
     * culled again; otherwise the full check runs, reading Sable's camera override.
     */
    public static boolean cullAtDispatcher(BlockEntity blockEntity, Object dispatcher,
                                           Camera camera) {
        // Identity match on the very last early pass only; any other block entity clears nothing
        // and gets the full check.
        if (passedEarly == blockEntity) {
            passedEarly = null;
            return false;
        }
        return shouldCull(blockEntity, dispatcher, camera, true);
    }

    /**
     * Decision order:
     *  1. No camera, or no culling enabled for this kind of block entity -> keep.
     *  2. With Sable present: detect whether the block entity is on a sub-level (camera override
     *     or sub-level lookup) and switch to the Sable distance settings.
     *  3. Excluded classes are kept unless on a sub-level.
     *  4. Distance check against the configured limit.
     *  5. Sub-level block entities skip the behind-camera check.
     *  6. Behind-camera check, skipped during the shadow pass.
     */
    public static boolean shouldCull(BlockEntity blockEntity, Object dispatcher,
                                     Camera camera, boolean readSableOverride) {
        if (camera == null) return false;

        boolean isCreate = blockEntity instanceof SmartBlockEntity;
        boolean distanceCulling = isCreate
                ? TickControllerClientConfig.beRenderCullingActive
                : TickControllerClientConfig.otherBeRenderCullingActive;
        boolean behindCulling = TickControllerClientConfig.behindCameraCulling;
        // Nothing can cull here: neither distance nor behind-camera culling is on, and Sable
        // culling cannot apply (not a Create block entity, Sable culling off, or Sable absent).
        if (!distanceCulling && !behindCulling
                && (!isCreate
                    || !TickControllerClientConfig.sableRenderCullingActive
                    || !SableClientCompat.present())) {
            return false;
        }

        Vec3 cam = camera.getPosition();
        boolean aboardSable = false;
        boolean projectionFailed = false;
        double sableProjDistSq = -1.0;

        if (SableClientCompat.present()) {
            // A camera position set by Sable on the dispatcher means we are rendering a sub-level.
            Vec3 moved = readSableOverride
                    ? SableClientCompat.moveCameraPosForCheck(dispatcher, cam)
                    : cam;
            // Reference comparison: moveCameraPosForCheck returns the same fallback object when
            // there is no override, so a different object means an override.
            if (moved != cam) {
                cam = moved;
                aboardSable = true;
            } else {
                // No override: check whether the block itself is on a sub-level and, if so,
                // measure the distance from its projected world position.
                Level level = blockEntity.getLevel();
                if (level != null
                        && SableClientCompat.isInSubLevel(
                                level, blockEntity.getBlockPos(), level.getGameTime())) {
                    aboardSable = true;
                    sableProjDistSq = SableClientCompat.projectedDistSq(
                            level, blockEntity.getBlockPos(),
                            cam.x, cam.y, cam.z);
                    // A negative result means the projection failed: no distance culling then.
                    projectionFailed = sableProjDistSq < 0.0;
                }
            }

            if (aboardSable) {
                // On a sub-level the normal distance switch is replaced; a failed projection turns
                // distance culling off rather than measuring from the unprojected position.
                distanceCulling = !projectionFailed && (isCreate
                        ? TickControllerClientConfig.sableRenderCullingActive
                        : TickControllerClientConfig.otherBeRenderCullingActive);
            }
        }

        // Excluded block entities are never culled, except on a sub-level.
        if (!aboardSable && CullingExclusions.isExcluded(blockEntity.getClass())) return false;

        if (distanceCulling) {
            // Squared distance from the camera to the block centre, or the projected one on a sub-level.
            double distSq;
            // A projected distance is only set (and non-negative) when the sub-level lookup
            // succeeded; an override camera instead uses the plain block-centre distance from the
            // moved camera.
            if (sableProjDistSq >= 0.0) {
                distSq = sableProjDistSq;
            } else {
                BlockPos pos = blockEntity.getBlockPos();
                double dx = cam.x - (pos.getX() + 0.5);
                double dy = cam.y - (pos.getY() + 0.5);
                double dz = cam.z - (pos.getZ() + 0.5);
                distSq = dx * dx + dy * dy + dz * dz;
            }

            // Non-Create block entities keep their own limit even on a sub-level; only Create ones
            // switch to the Sable limit.
            double limitSq = isCreate
                    ? (aboardSable ? TickControllerClientConfig.sableRenderDistanceSq
                        : TickControllerClientConfig.beRenderDistanceSq)
                    : TickControllerClientConfig.otherBeRenderDistanceSq;

            if (distSq > limitSq) return true;
        }

        // Sub-level block entities are never culled as behind the camera, as their box is not in
        // world space.
        if (aboardSable) return false;

        if (!behindCulling || IrisShadowCompat.isShadowPass()) return false;

        // Behind-camera: take the box corner farthest along the look vector; if even that lies
        // more than 0.5 behind the camera plane, the block entity is out of view.
        Vector3f look = camera.getLookVector();
        double minX;
        double minY;
        double minZ;
        double maxX;
        double maxY;
        double maxZ;
        if (isCreate) {
            AABB bb = ((SmartBlockEntity) blockEntity).getRenderBoundingBox();
            minX = bb.minX; minY = bb.minY; minZ = bb.minZ;
            maxX = bb.maxX; maxY = bb.maxY; maxZ = bb.maxZ;
        } else {
            // Block bounds padded by 1.5 on every side.
            BlockPos pos = blockEntity.getBlockPos();
            // 1.5 below the block origin to 2.5 above it, i.e. the unit block widened by 1.5 each
            // side.
            minX = pos.getX() - 1.5; maxX = pos.getX() + 2.5;
            minY = pos.getY() - 1.5; maxY = pos.getY() + 2.5;
            minZ = pos.getZ() - 1.5; maxZ = pos.getZ() + 2.5;
        }
        // Picking max on a positive look axis and min on a negative one gives the corner with the
        // largest dot product with the look vector.
        double px = (look.x >= 0 ? maxX : minX) - cam.x;
        double py = (look.y >= 0 ? maxY : minY) - cam.y;
        double pz = (look.z >= 0 ? maxZ : minZ) - cam.z;
        // Example: look (0,0,1), camera z 10, box maxZ 9: dot is -1 < -0.5, so culled; maxZ 9.6
        // gives -0.4 and is kept.
        return px * look.x + py * look.y + pz * look.z < -0.5;
    }

    private BeRenderCull() {}
}
