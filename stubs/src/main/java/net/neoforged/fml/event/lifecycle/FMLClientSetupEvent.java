// Stand-in for NeoForge / FML 21.1 (not the real loader), written from the mod's calls.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.neoforged.bus.api.Event;

/** Fired on the mod bus at client setup; work handed to enqueueWork runs on the main thread after the event. */
public class FMLClientSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable task) {
        work.add(task);
        // Never completed here, unlike the loader's future.
        return new CompletableFuture<>();
    }

    /** Runs the queued work, as the loader does once every listener has had the event. */
    public void runQueuedWork() { work.forEach(Runnable::run); }
}
