package com.example.createtickcontroller.mixin.client;

import com.example.createtickcontroller.config.TickControllerClientConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Caches {@link HierarchicalModel#getAnyDescendantWithName}, a recursive search over the model's
 * part tree that also allocates an {@code Optional} on every call. Results are kept per model
 * instance, keyed by part name.
 */
@Mixin(HierarchicalModel.class)
public abstract class HierarchicalModelPartCacheMixin {

    /**
     * Created lazily on the first stored lookup, so models that are never queried hold no map.
     */
    @Unique private Map<String, Optional<ModelPart>> createTickController$partsByName;

    @Inject(method = "getAnyDescendantWithName", at = @At("HEAD"), cancellable = true)
    private void createTickController$cachedLookup(String name, CallbackInfoReturnable<Optional<ModelPart>> cir) {
        if (!TickControllerClientConfig.modelPartLookupCache) return;
        Map<String, Optional<ModelPart>> cache = createTickController$partsByName;
        if (cache != null) {
            Optional<ModelPart> hit = cache.get(name);
            // Empty Optionals are cached as well, so a miss is remembered. Only a null from get()
            // falls through to the real search.
            if (hit != null) cir.setReturnValue(hit);
        }
    }

    @Inject(method = "getAnyDescendantWithName", at = @At("RETURN"))
    private void createTickController$storeLookup(String name, CallbackInfoReturnable<Optional<ModelPart>> cir) {
        if (!TickControllerClientConfig.modelPartLookupCache) return;
        // Once the map holds 512 names, new names are no longer cached; they always run the real
        // search and their results are never stored.
        if (createTickController$partsByName == null) createTickController$partsByName = new HashMap<>();
        // Cap it: a model queried with ever-changing names caches only the ones found first.
        if (createTickController$partsByName.size() < 512) {
            createTickController$partsByName.put(name, cir.getReturnValue());
        }
    }
}
