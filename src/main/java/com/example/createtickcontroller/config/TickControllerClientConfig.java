/*
 * Defines the mod's client configuration with NeoForge's ModConfigSpec and mirrors every value
 * into public static primitive fields, so per-tick and per-frame code can read them without going
 * through the spec. The static initializer declares each option with its default and range inside
 * the sections clientTicks, ragdoll, tracks and render, then builds SPEC. onLoad reacts to load
 * and reload events for that spec by calling applyRuntimeValues. That method copies the values,
 * clamps the reduced band, and precomputes squares, masks and culling flags. It also switches on,
 * switches off or clears caches that belong to other classes. Each public setter writes into the
 * spec, reruns applyRuntimeValues so the change is live at once, and then tries to save the client
 * config file.
 */
package com.example.createtickcontroller.config;

import com.example.createtickcontroller.client.BarrelCountCache;
import com.example.createtickcontroller.client.CullingExclusions;
import com.example.createtickcontroller.client.RagdollSkinCache;
import com.example.createtickcontroller.compat.BezierRuntimeCache;

import java.util.List;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.config.ModConfigs;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client-side relief for large Create bases: every Create block entity ticks
 * on the client too (animation lerps, belt item simulation, effects...).
 *
 * <p>Distance-based tick reduction: up to {@code fullRateDistance} blocks
 * from the camera machines tick every client tick; out to
 * {@code reducedRateDistance} every {@code midDivisor}-th tick; beyond that
 * every {@code farDivisor}-th tick. Purely visual and local to this client:
 * server logic and item transport are never affected.
 */
@EventBusSubscriber(modid = "createtickcontroller", bus = EventBusSubscriber.Bus.MOD)
public class TickControllerClientConfig {

    /**
     * Single builder shared by the whole static initializer. Its push and pop calls decide which
     * section each define lands in, and every define must happen before build produces SPEC.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Spec handles, each assigned exactly once in the static initializer. Their get values are
     * copied into the plain fields further down, and hot code reads those fields, not these
     * handles.
     */
    private static final ModConfigSpec.BooleanValue DISTANCE_TICK_REDUCTION;
    private static final ModConfigSpec.IntValue FULL_RATE_DISTANCE;
    private static final ModConfigSpec.IntValue REDUCED_RATE_DISTANCE;
    private static final ModConfigSpec.IntValue MID_DIVISOR;
    private static final ModConfigSpec.IntValue FAR_DIVISOR;
    private static final ModConfigSpec.IntValue BE_RENDER_DISTANCE;
    private static final ModConfigSpec.IntValue OTHER_BE_RENDER_DISTANCE;
    private static final ModConfigSpec.BooleanValue BEHIND_CAMERA_CULLING;
    private static final ModConfigSpec.BooleanValue SOUND_DISTANCE_CULLING;
    private static final ModConfigSpec.BooleanValue SOUND_LOCAL_CULLING;
    private static final ModConfigSpec.IntValue SOUND_CULL_DISTANCE;
    private static final ModConfigSpec.IntValue SOUND_SPAM_CAP;
    private static final ModConfigSpec.IntValue SOUND_MAX_PER_TICK;
    private static final ModConfigSpec.IntValue SOUND_SPAM_CAP_PER_SECOND;
    private static final ModConfigSpec.DoubleValue SOUND_BUDGET_MS;
    private static final ModConfigSpec.IntValue SOUND_PROTECT_DISTANCE;
    /**
     * The exclusion list is not cached in this class. Each apply hands it whole to
     * CullingExclusions.setPatterns.
     */
    private static final ModConfigSpec.ConfigValue<List<? extends String>> CULLING_EXCLUSIONS;
    private static final ModConfigSpec.BooleanValue SABLE_TICK_REDUCTION;
    private static final ModConfigSpec.IntValue SABLE_FULL_RATE_DISTANCE;
    private static final ModConfigSpec.IntValue SABLE_RENDER_DISTANCE;
    private static final ModConfigSpec.BooleanValue SABLE_SOUND_PROJECTION;
    private static final ModConfigSpec.BooleanValue RAGDOLL_FAST_MOB_RENDER;
    private static final ModConfigSpec.BooleanValue RAGDOLL_SKIN_CACHE;
    private static final ModConfigSpec.BooleanValue RAGDOLL_LIGHT_PLAYER_LIMBS;
    /**
     * This handle and BARREL_COUNT_CACHE have no field of their own here. applyRuntimeValues
     * writes them straight into the enabled flags of BezierRuntimeCache and BarrelCountCache.
     */
    private static final ModConfigSpec.BooleanValue BEZIER_RUNTIME_CACHE;
    private static final ModConfigSpec.BooleanValue BARREL_COUNT_CACHE;
    private static final ModConfigSpec.BooleanValue MODEL_PART_LOOKUP_CACHE;
    /**
     * Spec side of the four render-relief values, which setRenderExtras writes together.
     */
    private static final ModConfigSpec.IntValue ITEM_STACK_COPIES;
    private static final ModConfigSpec.IntValue BREAK_PARTICLE_DISTANCE;
    private static final ModConfigSpec.IntValue BREAK_PARTICLE_THINNING;
    private static final ModConfigSpec.IntValue BREAK_OVERLAY_DISTANCE;
    private static final ModConfigSpec.BooleanValue HARVESTER_FLYWHEEL_VISUAL;

    /**
     * Built once at the end of the static initializer. onLoad compares an event's spec against it
     * by identity, so events for other configs are ignored.
     */
    public static final ModConfigSpec SPEC;

    /** Cached values, refreshed on config (re)load. Plain fields: read once per block entity per tick. */
    public static boolean distanceTickReduction = true;
    /**
     * The initial values equal the spec defaults, so readers get the default bands before the
     * first load. applyRuntimeValues overwrites all of them.
     */
    public static int fullRateDistance = 32;
    /**
     * After any apply this is never below fullRateDistance, because applyRuntimeValues raises it
     * to that value when the file holds a smaller one.
     */
    public static int reducedRateDistance = 64;
    /**
     * midDivisor and farDivisor: a block entity in that band ticks once per this many client
     * ticks, and 1 means every tick. The matching mask fields are -1 when a divisor is not a power
     * of two.
     */
    public static int midDivisor = 2;
    public static int farDivisor = 4;
    /**
     * Create render radius, range 8 to 64. Only a value below 64 turns beRenderCullingActive on.
     */
    public static int beRenderDistance = 64;

    /** Render-distance culling for all non-Create block entities. 64 = vanilla radius (disabled). */
    public static int otherBeRenderDistance = 64;
    /**
     * The flags and limits from here on are copied unchanged from the spec. For the three sound
     * caps, 0 means off, as their spec comments state.
     */
    public static boolean behindCameraCulling = true;
    public static boolean soundDistanceCulling = true;
    public static boolean soundLocalCulling = true;
    /**
     * Radius in blocks, range 16 to 256. No square of it is precomputed in this class.
     */
    public static int soundCullDistance = 48;
    public static int soundSpamCap = 6;
    public static int soundMaxPerTick = 16;
    public static int soundSpamCapPerSecond = 10;

    /** Per-tick time budget for sound starts, in nanoseconds (0 = disabled). Amortized (leaky bucket). */
    public static long soundBudgetNanos = 2_000_000L;
    /**
     * Protect distance in blocks, range 0 to 32. Its square, soundProtectDistanceSq, is recomputed
     * on every apply.
     */
    public static int soundProtectDistance = 8;

    /** Squared {@link #soundProtectDistance}. */
    public static double soundProtectDistanceSq = 8.0 * 8.0;

    /**
     * Squared full-rate/reduced-rate/render distances. The per-block-entity
     * band decision and the render-culling test compare in squared space,
     * avoiding a sqrt per call. Kept in sync by {@link #applyRuntimeValues()}.
     */
    public static double fullRateDistanceSq = 32.0 * 32.0;
    /**
     * Default 64 squared is 4096. With fullRateDistance 32 (square 1024), a squared distance of
     * 2000 lies between the two thresholds, which puts it in the middle band.
     */
    public static double reducedRateDistanceSq = 64.0 * 64.0;

    /**
     * Tick-band divisors as bit masks ({@code divisor - 1}) when the divisor
     * is a power of two (the defaults 2 and 4 are), else -1 to fall back to
     * modulo.
     */
    public static int midDivisorMask = 1;
    /**
     * The default farDivisor of 4 gives 4 - 1 = 3. For a non-negative counter t, t & 3 equals t %
     * 4, so testing it against 0 selects every 4th tick without a division.
     */
    public static int farDivisorMask = 3;
    /** Squared render-culling distances, precomputed for the per-frame test. */
    public static double beRenderDistanceSq = 64.0 * 64.0;

    /** Render-distance squared; 64 = vanilla, render culling inert (skips the per-BE math). */
    public static double otherBeRenderDistanceSq = 64.0 * 64.0;

    /** Render culling active <=> beRenderDistance < 64 (else every BE math is skipped). */
    public static boolean beRenderCullingActive = false;
    /**
     * Same rule for every non-Create block entity, derived from otherBeRenderDistance, whose range
     * is 16 to 64.
     */
    public static boolean otherBeRenderCullingActive = false;

    /** Aboard Sable ships, tick rates by the true visual distance instead of the raw plot distance. */
    public static boolean sableTickReduction = true;
    /**
     * Range 4 to 128. Its square, sableFullRateDistanceSq, is derived on each apply.
     */
    public static int sableFullRateDistance = 32;

    /** Sable render culling (squared true visual distance); 64 = vanilla, inert. */
    public static int sableRenderDistance = 48;
    /**
     * Starts at 48 squared, 2304, to match the default. applyRuntimeValues recomputes it from
     * sableRenderDistance.
     */
    public static double sableRenderDistanceSq = 48.0 * 48.0;
    /**
     * Starts false. It only becomes true once applyRuntimeValues runs with a sableRenderDistance
     * under 64, which the default of 48 is.
     */
    public static boolean sableRenderCullingActive = false;
    public static boolean sableSoundProjection = true;
    /**
     * Default 32 squared, 1024. The pair with sableFullRateDistance is refreshed together on
     * apply.
     */
    public static double sableFullRateDistanceSq = 32.0 * 32.0;

    /** Sable Ragdolls: skip the full-player-renderer replay for mob parts. */
    public static boolean ragdollFastMobRender = true;

    /** Sable Ragdolls: cache player limb skins instead of reflection + GameProfile per frame. */
    public static boolean ragdollSkinCache = true;

    /** Sable Ragdolls: strip player-only layers (other mods' renderers) from limbs. */
    public static boolean ragdollLightPlayerLimbs = true;

    /** Memoize HierarchicalModel.getAnyDescendantWithName (keyframe animation lookups). */
    public static boolean modelPartLookupCache = true;

    /** Cap on duplicated items per stack in basins/depots; 0 = vanilla (no cap). */
    public static int itemStackCopies = 0;

    /** Distance beyond which block-break particle bursts are skipped, plain and squared. */
    public static int breakParticleDistance = 48;
    /**
     * Default 48 squared is 2304. At the range maximum of 64 the square is 4096.
     */
    public static double breakParticleDistanceSq = 48.0 * 48.0;
    /**
     * One particle is kept per this many, range 1 to 8. A value of 1 keeps every particle, and 4
     * keeps a quarter of them.
     */
    public static int breakParticleThinning = 1;

    /** Distance beyond which block crack overlays are skipped, plain and squared. */
    public static int breakOverlayDistance = 32;
    /**
     * The range is 8 to 32, so this square never exceeds 1024.
     */
    public static double breakOverlayDistanceSq = 32.0 * 32.0;

    /** Placed mechanical harvesters draw their blade with Flywheel instead of the CPU renderer. */
    public static boolean harvesterFlywheelVisual = true;

    static {
        // Section comment for clientTicks, followed by push, which opens it. Every define up to
        // the pop after the sable options becomes a key inside clientTicks.
        BUILDER.comment(
                        "Client-side FPS relief for large Create bases",
                        "Every Create block entity also ticks on the CLIENT each game tick",
                        "(animation lerps, belt item simulation, effects). In a big base the",
                        "client 'tick' section of the F3 profiler can starve the renderer.",
                        "Distance-based reduction ticks far-away Create block entities less",
                        "often: full rate up close (rotation visuals are render-time based",
                        "and stay perfectly smooth), reduced rate at distance where the",
                        "difference is invisible. Purely visual and local to this client -",
                        "server logic and item transport are never affected.")
                .push("clientTicks");

        // define registers a key with its default inside the current section and returns the
        // handle stored in the static final field.
        DISTANCE_TICK_REDUCTION = BUILDER
                .comment("Enable distance-based client tick reduction for Create block entities")
                .define("distanceTickReduction", true);

        // defineInRange bounds the accepted value, here 4 to 128. The derived square therefore
        // stays at or below 16384.
        FULL_RATE_DISTANCE = BUILDER
                .comment(
                        "Up to this distance (blocks from camera), block entities tick at",
                        "full rate - everything you can see up close stays flawless.",
                        "Keep >= 32 so Create's ambient machine sounds are unaffected.")
                .defineInRange("fullRateDistance", 32, 4, 128);

        // The floor of 16 can sit below fullRateDistance. The spec does not tie the two options
        // together; the clamp is applied in applyRuntimeValues and setValues instead.
        REDUCED_RATE_DISTANCE = BUILDER
                .comment(
                        "Between fullRateDistance and this, block entities tick every 2nd",
                        "tick; beyond it, every farDivisor-th tick.")
                .defineInRange("reducedRateDistance", 64, 16, 256);

        // Range 1 to 16. Powers of two get a bit mask on apply, while values such as 3 or 6 fall
        // back to modulo.
        MID_DIVISOR = BUILDER
                .comment(
                        "Tick divisor in the middle band (fullRateDistance to",
                        "reducedRateDistance). 2 = every 2nd tick (historical behavior).",
                        "1 disables reduction in this band; raise to 4 on weak machines -",
                        "this band is the machines you actually look at, so higher values",
                        "are visible up close.")
                .defineInRange("midDivisor", 2, 1, 16);

        // Range 1 to 64. Like the middle band, this band gets a mask only for powers of two.
        FAR_DIVISOR = BUILDER
                .comment(
                        "Tick divisor beyond reducedRateDistance (4 = 5 ticks/second).",
                        "1 = vanilla (no reduction in the far band).")
                .defineInRange("farDivisor", 4, 1, 64);

        // The upper bound of 64 equals the inert value, so this setting can only shrink the Create
        // render radius, never widen it.
        BE_RENDER_DISTANCE = BUILDER
                .comment(
                        "Maximum distance (blocks) at which Create block entities are",
                        "RENDERED. 64 = vanilla radius (no culling). Lower values skip the",
                        "dynamic renderer of distant machines - a major FPS win in bases",
                        "where block entity rendering dominates the frame. With Flywheel's",
                        "backend enabled the machine bodies stay visible (instanced) and",
                        "only far dynamic details (belt items, dials) disappear; with",
                        "/flywheel backend off, whole machines vanish beyond this radius.")
                .defineInRange("beRenderDistance", 64, 8, 64);

        // The floor here is 16, higher than the 8 allowed for Create block entities.
        OTHER_BE_RENDER_DISTANCE = BUILDER
                .comment(
                        "Same render-distance culling for ALL OTHER block entities",
                        "(vanilla chests, signs, other mods' containers...). 64 = vanilla",
                        "(no culling). WARNING: unlike Create machines (whose bodies stay",
                        "visible through Flywheel), these are entirely renderer-drawn -",
                        "beyond this radius chests, signs and banners visibly disappear.",
                        "24-32 is a reasonable aggressive value.")
                .defineInRange("otherBeRenderDistance", 64, 16, 64);

        // Stored only as a boolean. The bounding-box test that this text describes runs in code
        // that reads behindCameraCulling.
        BEHIND_CAMERA_CULLING = BUILDER
                .comment(
                        "Skip rendering Create block entities whose entire render",
                        "bounding box is behind the camera. Sodium already culls whole",
                        "16x16x16 sections, but standing inside a machine hall the",
                        "neighboring sections stay 'visible' while half their machines are",
                        "behind you. Correct for long machines (belts) because the full",
                        "render box is tested, and automatically disabled during Iris",
                        "shadow passes so shader shadows stay intact.")
                .define("behindCameraCulling", true);

        // Copied into soundDistanceCulling. setCullingFlags writes it together with the
        // behind-camera flag.
        SOUND_DISTANCE_CULLING = BUILDER
                .comment(
                        "Drop positional sound packets that are too far to hear. Vanilla",
                        "creates an audio channel (BLOCKING the render thread on a",
                        "CompletableFuture) for EVERY sound received, even ones far",
                        "beyond audible range - and servers broadcast sounds to 64 blocks",
                        "while most are audible at 16. Lossless at the default distance.")
                .define("soundDistanceCulling", true);

        SOUND_LOCAL_CULLING = BUILDER
                .comment(
                        "Also apply the distance and spam filters to CLIENT-started",
                        "positional sounds (SoundManager.play), not just server packets.",
                        "Mods like Create Diesel Generators start engine/pumpjack sounds",
                        "from tickClient every few ticks; each start blocks the render",
                        "thread on its audio channel (~9% of the frame on the reference",
                        "profile). Looping sounds and UI/music are never touched.")
                .define("soundLocalCulling", true);

        // Range 16 to 256 blocks per volume unit, as the key's text describes.
        SOUND_CULL_DISTANCE = BUILDER
                .comment(
                        "Culling radius in blocks per volume unit: a sound is dropped",
                        "beyond soundCullDistance x max(1, volume). Default 48 = 3x the",
                        "standard 16-block audible radius, so even extended-range sounds",
                        "survive. Lower toward 24 for more FPS in loud factories.")
                .defineInRange("soundCullDistance", 48, 16, 256);

        // The three caps share 0 as "off": soundSpamCap allows 0 to 64, soundMaxPerTick 0 to 128,
        // and soundSpamCapPerSecond 0 to 256.
        SOUND_SPAM_CAP = BUILDER
                .comment(
                        "Maximum starts of the SAME sound event per client tick (0 = off).",
                        "20 identical clanks started in one tick are indistinguishable",
                        "from 6, but each one blocks the render thread for its channel.")
                .defineInRange("soundSpamCap", 6, 0, 64);

        SOUND_MAX_PER_TICK = BUILDER
                .comment(
                        "Hard cap on TOTAL server-sent sound starts per client tick",
                        "(0 = off). Each start blocks the render thread for its audio",
                        "channel; in a factory din, sounds beyond ~16/tick are",
                        "indistinguishable. Bounds the worst case whatever the source.")
                .defineInRange("soundMaxPerTick", 16, 0, 128);

        SOUND_SPAM_CAP_PER_SECOND = BUILDER
                .comment(
                        "Maximum starts of the SAME sound event per SECOND (0 = off).",
                        "The per-tick cap does not bound the rate of a sound restarted",
                        "every few ticks - a dozen nearby diesel engines each restarting",
                        "their loop stays under 6/tick yet reaches 12+/second, and every",
                        "start blocks the render thread on the audio channel. 10",
                        "overlapping copies of the same sound per second are already",
                        "indistinguishable from more.")
                .defineInRange("soundSpamCapPerSecond", 10, 0, 256);

        // Kept in milliseconds as a double but consumed in nanoseconds. The range 0 to 50 ms maps
        // to at most 50,000,000 ns after apply.
        SOUND_BUDGET_MS = BUILDER
                .comment(
                        "TIME budget (milliseconds per tick, amortized) for starting",
                        "sounds (0 = off). Every sound start blocks the render thread",
                        "while the audio thread creates its channel - with audio-heavy",
                        "mods like Sound Physics Remastered a single start can cost",
                        "4-5 ms. Leaky bucket: time spent above the budget carries over",
                        "as debt into following ticks, so the AVERAGE render-thread cost",
                        "of sound starts never exceeds this value even when one start",
                        "blows past it. UI, music and looping sounds are never dropped.",
                        "Lower toward 1.0 for more FPS in loud factories.")
                .defineInRange("soundBudgetMs", 2.0, 0.0, 50.0);

        // Range 0 to 32. Apply squares it into soundProtectDistanceSq for distance comparisons.
        SOUND_PROTECT_DISTANCE = BUILDER
                .comment(
                        "Positional sounds within this distance of the player are",
                        "NEVER dropped by the spam caps or the time budget (distance",
                        "culling obviously passes them too). What happens next to",
                        "your ears is gameplay - your own gunshots, block placing,",
                        "a mob at melee range - and must not compete with machine",
                        "din for the caps. 0 disables the protection. Note the caps",
                        "and budget also only apply to BLOCKS-category sounds",
                        "(machines); player/mob/weather sounds always pass.")
                .defineInRange("soundProtectDistance", 8, 0, 32);

        // Empty by default. The supplier gives an empty string as the template for a new element,
        // and the validator accepts only String elements, so entries of any other type fail
        // validation.
        CULLING_EXCLUSIONS = BUILDER
                .comment(
                        "Block entity classes NEVER affected by the client tick reduction",
                        "or render culling. Match by full class name prefix (a package",
                        "excludes a whole mod) or exact simple class name. Use for",
                        "dynamic visuals that must stay exact at any distance/angle -",
                        "e.g. suspension wheels and caterpillar tracks on vehicles.",
                        "Tracks+ (dev.qwxon.tracks), Offroad vehicle wheels",
                        "(dev.ryanhcode.offroad: rock cutting wheels, wheel mounts,",
                        "borehead bearings), Create Propulsion thrusters and Create:",
                        "Simulated torsion springs (wing animations on Sable",
                        "structures) are always excluded, in addition to this list.")
                .defineListAllowEmpty("cullingExclusions", List.of(),
                        () -> "",
                        o -> o instanceof String);

        // The sable options are still inside clientTicks because no pop comes before them.
        SABLE_TICK_REDUCTION = BUILDER
                .comment(
                        "Aboard Sable ships (sub-levels), apply the normal distance",
                        "tick bands to block entities using their TRUE visual distance",
                        "(projected out of the plot chunks via Sable's API). false =",
                        "shipboard block entities always tick at full rate. Before",
                        "1.4.9 the raw plot distance was used, which throttled every",
                        "shipboard block entity permanently. No effect without Sable.")
                .define("sableTickReduction", true);

        // Range 4 to 128, the same bounds as fullRateDistance, but the two are not clamped against
        // each other.
        SABLE_FULL_RATE_DISTANCE = BUILDER
                .comment(
                        "Aboard Sable ships, block entities within this TRUE visual",
                        "distance always tick at full rate, whatever the global bands",
                        "say - so the ship you are standing on stays perfectly smooth",
                        "even on aggressive presets (Potato's global full-rate band is",
                        "4 blocks). Beyond it, the normal mid/far bands apply on the",
                        "true distance. No effect without Sable.")
                .defineInRange("sableFullRateDistance", 32, 4, 128);

        // Range 8 to 64. Only values below 64 activate sable render culling.
        SABLE_RENDER_DISTANCE = BUILDER
                .comment(
                        "Render-culling radius (blocks of TRUE visual distance) for",
                        "Create block entities aboard Sable ships. 64 = vanilla (no",
                        "culling). Distant ships stop paying their dynamic renderers",
                        "(multiblock thrusters, wheels, belt items...) while nearby",
                        "ships stay fully detailed. No effect without Sable.")
                .defineInRange("sableRenderDistance", 48, 8, 64);

        // A plain flag copied into sableSoundProjection. No derived value depends on it.
        SABLE_SOUND_PROJECTION = BUILDER
                .comment(
                        "Project sound positions out of Sable sub-levels before the",
                        "distance culling tests (Sable's own attenuation primitive).",
                        "Keeps shipboard machine sounds audible next to a ship and",
                        "correctly culls them when the ship is genuinely far away.",
                        "No effect without Sable.")
                .define("sableSoundProjection", true);

        // Closes clientTicks, so the next push opens a top-level section.
        BUILDER.pop();

        // Opens the ragdoll section. Its keys (fastMobRender, skinCache, lightPlayerLimbs) differ
        // from the field names, so the file keys cannot be read off the fields.
        BUILDER.comment(
                        "Sable Ragdolls (sable_player_ragdoll) client-side relief.",
                        "The mod renders every ragdoll limb as a block entity inside its",
                        "own Sable sub-level; its renderers do uncached reflection every",
                        "frame and can even build a full entity per frame per limb.",
                        "These options are inert without sable_player_ragdoll.")
                .push("ragdoll");

        RAGDOLL_FAST_MOB_RENDER = BUILDER
                .comment(
                        "Render mob ragdoll parts from the geometry the mod already",
                        "stores in each part (its own fallback renderer) instead of",
                        "replaying the full entity renderer every frame with reflection",
                        "on every model field and render layer - and, when the source",
                        "mob is out of client range, creating a whole new entity from",
                        "NBT EVERY FRAME for EVERY limb. Mob limbs keep their skin and",
                        "shape; only extra layers (armor, saddles, held items) on the",
                        "ragdoll are dropped. Player ragdolls are not affected.")
                .define("fastMobRender", true);

        // When this option is turned off, applyRuntimeValues also empties RagdollSkinCache.
        RAGDOLL_SKIN_CACHE = BUILDER
                .comment(
                        "Cache the resolved player skin of each player ragdoll limb for",
                        "2 seconds instead of rebuilding a GameProfile (3x per frame per",
                        "limb) and querying the skin manager on every frame. The skin",
                        "still updates once its async download completes.")
                .define("skinCache", true);

        // Copied into ragdollLightPlayerLimbs. setRagdollValues writes it together with the two
        // options above.
        RAGDOLL_LIGHT_PLAYER_LIMBS = BUILDER
                .comment(
                        "Player ragdoll limbs render the skin and vanilla armor only.",
                        "The mod replays EVERY render layer of the player renderer on",
                        "each of the 6 limbs every frame (held gun/item, Curios and",
                        "Accessories renderers, backtank, cape, elytra, mod hats...),",
                        "which on the reference client profile was ~3/4 of the limb",
                        "cost, most of it from item renderers decoding NBT per frame.",
                        "OFF = vanilla behaviour of the mod (all layers on the ragdoll).")
                .define("lightPlayerLimbs", true);

        BUILDER.pop();

        // The tracks and render sections each open with a comment and push and close with pop,
        // which leaves the builder at the top level before build.
        BUILDER.comment("Create track curves.").push("tracks");

        // Its value goes into BezierRuntimeCache.enabled rather than into a field of this class.
        BEZIER_RUNTIME_CACHE = BUILDER
                .comment(
                        "Share Create's track curve runtime (handle length, curve length,",
                        "segment table, bounds) between BezierConnection instances that",
                        "describe the same curve. SimulatedCoasters re-creates every",
                        "connection of its coaster graph on each sync (any track edit,",
                        "any Sable sub-level removal - 6 per ragdoll exit) and rebuilds",
                        "all of them on the render thread: 9.6% of the frame on the",
                        "2026-08-30 client profile. Keyed on endpoints, axes, material",
                        "and coaster handle lengths, so an unchanged edge reuses its",
                        "runtime.")
                .define("bezierRuntimeCache", true);

        BUILDER.pop();

        BUILDER.comment("Other client-side render relief.").push("render");

        // Its value goes into BarrelCountCache.enabled, and turning it off clears that cache.
        BARREL_COUNT_CACHE = BUILDER
                .comment(
                        "Sophisticated Storage limited barrels: memoize the abbreviated",
                        "count string (String.format + a fresh NumberFormat per label per",
                        "frame) and share the label component so its bidi layout is not",
                        "recomputed every frame. ~1.5% of the render thread on the",
                        "2026-08-30 client profile. Inert without Sophisticated Storage.")
                .define("barrelCountCache", true);

        // Copied into modelPartLookupCache. No cache is cleared here when it is switched off.
        MODEL_PART_LOOKUP_CACHE = BUILDER
                .comment(
                        "Memoize HierarchicalModel.getAnyDescendantWithName per model.",
                        "Keyframe animations (vanilla warden/camel/sniffer..., Create",
                        "Ornithopter Glider curio) resolve every animated part BY NAME on",
                        "every frame by streaming the whole part tree - 1.6% of the",
                        "render thread for the glider alone on the 2026-08-30 profile.",
                        "A baked model's part tree never changes.")
                .define("modelPartLookupCache", true);

        // Range 0 to 9, where 0 means no cap.
        ITEM_STACK_COPIES = BUILDER
                .comment(
                        "Maximum copies drawn per item stack in Create basins and depots",
                        "(0 = vanilla, no cap). Create piles copies of the same item to",
                        "show the stack size: a basin draws 1 + count/8 copies per slot",
                        "(9 for a full stack, up to 81 item models per basin), a depot up",
                        "to 4, each one re-tessellated on the CPU every frame - 9.3% of",
                        "the render thread for basins alone on the 2026-10-25 client",
                        "profile. 1 = a single item per stack; 2 still reads as a pile.")
                .defineInRange("itemStackCopies", 0, 0, 9);

        // Range 8 to 64. The square is precomputed into breakParticleDistanceSq.
        BREAK_PARTICLE_DISTANCE = BUILDER
                .comment(
                        "Block-break particle bursts (64 particles per broken block,",
                        "each one simulating collisions for a second or two) are",
                        "skipped beyond this distance from the camera. Drills and saws",
                        "breaking blocks all day made particle ticking 10-11% of the",
                        "render thread on the 2026-10-25 client profiles. 64 = vanilla",
                        "(the server sends break events up to 64 blocks).")
                .defineInRange("breakParticleDistance", 48, 8, 64);

        // Range 1 to 8, where 1 keeps every particle.
        BREAK_PARTICLE_THINNING = BUILDER
                .comment(
                        "Keep 1 block-break particle in N (1 = vanilla, 4 = 16 particles",
                        "per broken block instead of 64). Applies to every block break,",
                        "yours included - the burst still reads, it is just sparser.")
                .defineInRange("breakParticleThinning", 1, 1, 8);

        // Range 8 to 32, so this value can only shorten the overlay radius.
        BREAK_OVERLAY_DISTANCE = BUILDER
                .comment(
                        "Block crack overlays (the breaking texture drawn while a drill,",
                        "saw or player mines a block) are skipped beyond this distance.",
                        "Each one re-tessellates the whole block with ambient occlusion",
                        "every frame: 2-4% of the render thread next to drill arrays on",
                        "the 2026-10-25 profiles. 32 = vanilla.")
                .defineInRange("breakOverlayDistance", 32, 8, 32);

        // Per its text, a change needs a game restart. Even so, applyRuntimeValues copies the new
        // value into harvesterFlywheelVisual at once.
        HARVESTER_FLYWHEEL_VISUAL = BUILDER
                .comment(
                        "Draw placed Create mechanical harvesters with Flywheel (GPU",
                        "instancing) instead of their CPU block entity renderer. Create",
                        "has no Flywheel visual for a harvester standing in the world",
                        "(only for one moving on a contraption), so every harvester",
                        "re-transforms its blade on the CPU every frame even when idle:",
                        "12.3% of the render thread next to a harvester farm on the",
                        "2026-10-25 profile. Inert when Flywheel's backend is off.",
                        "Requires a game restart.")
                .define("harvesterFlywheelVisual", true);

        BUILDER.pop();

        // Builds the spec from everything defined above. A define added after this call would not
        // be part of SPEC.
        SPEC = BUILDER.build();
    }

    /**
     * Subscribed on the mod bus through the class annotation. Because it takes the base
     * ModConfigEvent, it receives loading, reloading and unloading events for the mod's configs.
     */
    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        // Unloading is skipped, so the cached fields keep their last values instead of being read
        // from a config that is going away.
        if (event instanceof ModConfigEvent.Unloading) {
            return;
        }
        // Identity check, so an event for a different spec of the same mod does not trigger a copy
        // from this one.
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }
        // Both loading and reloading of this spec end up here.
        applyRuntimeValues();
    }

    /**
     * Copies every spec value into the fields above, then derives squares, masks and active flags
     * from the values just copied, so each derived line must stay after its source line. Every
     * setter calls this after set, which makes a change live without waiting for a reload event.
     */
    private static void applyRuntimeValues() {
        distanceTickReduction = DISTANCE_TICK_REDUCTION.get();
        fullRateDistance = FULL_RATE_DISTANCE.get();
        // Keep the reduced band from ending before the full-rate band.
        reducedRateDistance = Math.max(REDUCED_RATE_DISTANCE.get(), fullRateDistance);
        // The divisors are read before their masks are computed; the masks are built from these
        // fields, not from the handles.
        midDivisor = MID_DIVISOR.get();
        farDivisor = FAR_DIVISOR.get();
        // Power-of-two test: d & (d - 1) is 0 exactly when d is a power of two, within the range 1
        // to 16. So 2 gives mask 1, 4 gives 3, and 1 gives 0, which passes every tick. For 3, 3 &
        // 2 = 2, so the mask is -1 and modulo is used.
        midDivisorMask = (midDivisor & (midDivisor - 1)) == 0 ? midDivisor - 1 : -1;
        // Same test for the far band: 8 gives mask 7, while 6 gives 6 & 5 = 4, so its mask is -1.
        farDivisorMask = (farDivisor & (farDivisor - 1)) == 0 ? farDivisor - 1 : -1;
        beRenderDistance = BE_RENDER_DISTANCE.get();
        otherBeRenderDistance = OTHER_BE_RENDER_DISTANCE.get();
        behindCameraCulling = BEHIND_CAMERA_CULLING.get();
        soundDistanceCulling = SOUND_DISTANCE_CULLING.get();
        soundLocalCulling = SOUND_LOCAL_CULLING.get();
        soundCullDistance = SOUND_CULL_DISTANCE.get();
        soundSpamCap = SOUND_SPAM_CAP.get();
        soundMaxPerTick = SOUND_MAX_PER_TICK.get();
        soundSpamCapPerSecond = SOUND_SPAM_CAP_PER_SECOND.get();
        // Milliseconds to nanoseconds. The cast truncates, so 1.5 becomes 1,500,000, and 0.0
        // becomes 0, which disables the budget.
        soundBudgetNanos = (long) (SOUND_BUDGET_MS.get() * 1_000_000.0);
        soundProtectDistance = SOUND_PROTECT_DISTANCE.get();
        // Cast to double before multiplying, as with every square here. A distance of 8 gives
        // 64.0.
        soundProtectDistanceSq = (double) soundProtectDistance * soundProtectDistance;
        // The raw list is handed over on every apply, so edits to cullingExclusions take effect on
        // the next load, reload or setter call.
        CullingExclusions.setPatterns(CULLING_EXCLUSIONS.get());
        // The squares are taken after the clamp above, so reducedRateDistanceSq is never below
        // fullRateDistanceSq. For example, full 48 with reduced 32 gives 2304 for both.
        fullRateDistanceSq = (double) fullRateDistance * fullRateDistance;
        reducedRateDistanceSq = (double) reducedRateDistance * reducedRateDistance;
        beRenderDistanceSq = (double) beRenderDistance * beRenderDistance;
        otherBeRenderDistanceSq = (double) otherBeRenderDistance * otherBeRenderDistance;
        // Because these ranges are capped at 64, the flags are true only for values strictly below
        // it. At 64 the per-block-entity distance math can be skipped.
        beRenderCullingActive = beRenderDistance < 64;
        otherBeRenderCullingActive = otherBeRenderDistance < 64;
        sableTickReduction = SABLE_TICK_REDUCTION.get();
        sableFullRateDistance = SABLE_FULL_RATE_DISTANCE.get();
        sableRenderDistance = SABLE_RENDER_DISTANCE.get();
        sableSoundProjection = SABLE_SOUND_PROJECTION.get();
        sableRenderDistanceSq = (double) sableRenderDistance * sableRenderDistance;
        // Same rule for the sable radius, range 8 to 64. The default of 48 turns it on.
        sableRenderCullingActive = sableRenderDistance < 64;
        sableFullRateDistanceSq = (double) sableFullRateDistance * sableFullRateDistance;
        ragdollFastMobRender = RAGDOLL_FAST_MOB_RENDER.get();
        ragdollSkinCache = RAGDOLL_SKIN_CACHE.get();
        // Switching the skin cache off empties it, so entries built while it was on are not kept,
        // and switching it back on starts from an empty cache.
        if (!ragdollSkinCache) {
            RagdollSkinCache.clear();
        }
        ragdollLightPlayerLimbs = RAGDOLL_LIGHT_PLAYER_LIMBS.get();
        modelPartLookupCache = MODEL_PART_LOOKUP_CACHE.get();
        itemStackCopies = ITEM_STACK_COPIES.get();
        breakParticleDistance = BREAK_PARTICLE_DISTANCE.get();
        breakParticleDistanceSq = (double) breakParticleDistance * breakParticleDistance;
        breakParticleThinning = BREAK_PARTICLE_THINNING.get();
        breakOverlayDistance = BREAK_OVERLAY_DISTANCE.get();
        breakOverlayDistanceSq = (double) breakOverlayDistance * breakOverlayDistance;
        harvesterFlywheelVisual = HARVESTER_FLYWHEEL_VISUAL.get();
        // This cache and the Bezier one below carry their own enabled flags, which are set here
        // from the spec. Each is cleared when disabled, as with the skin cache.
        BarrelCountCache.enabled = BARREL_COUNT_CACHE.get();
        if (!BarrelCountCache.enabled) {
            BarrelCountCache.clear();
        }
        BezierRuntimeCache.enabled = BEZIER_RUNTIME_CACHE.get();
        if (!BezierRuntimeCache.enabled) {
            BezierRuntimeCache.clear();
        }
    }

    /** Update the render-relief knobs, refreshing cache and file. */
    public static void setRenderExtras(
            final int stackCopies,
            final int particleDistance,
            final int particleThinning,
            final int overlayDistance) {
        // All four values are stored before a single apply and a single save, so the file is
        // written once for the group.
        ITEM_STACK_COPIES.set(stackCopies);
        BREAK_PARTICLE_DISTANCE.set(particleDistance);
        BREAK_PARTICLE_THINNING.set(particleThinning);
        BREAK_OVERLAY_DISTANCE.set(overlayDistance);
        applyRuntimeValues();
        saveClientConfig();
    }

    /** Update the Sable Ragdolls overrides, refreshing cache and file. */
    public static void setRagdollValues(
            final boolean fastMobRender,
            final boolean skinCache,
            final boolean lightPlayerLimbs) {
        // Passing false for skinCache also clears RagdollSkinCache, through applyRuntimeValues.
        RAGDOLL_FAST_MOB_RENDER.set(fastMobRender);
        RAGDOLL_SKIN_CACHE.set(skinCache);
        RAGDOLL_LIGHT_PLAYER_LIMBS.set(lightPlayerLimbs);
        applyRuntimeValues();
        saveClientConfig();
    }

    /**
     * Update the tick-reduction knobs. Refreshes the cached primitive values
     * immediately and writes the client config file so changes persist
     * across restarts.
     */
    public static void setValues(
            final boolean enabled,
            final int full,
            final int reduced,
            final int divisor) {
        // Passes the cached beRenderDistance as the fifth argument, so the Create render radius
        // keeps its current value.
        setValues(enabled, full, reduced, divisor, beRenderDistance);
    }

    public static void setValues(
            final boolean enabled,
            final int full,
            final int reduced,
            final int divisor,
            final int renderDistance) {
        // Writes the group into the spec first; the fields only change during the apply that
        // follows.
        DISTANCE_TICK_REDUCTION.set(enabled);
        FULL_RATE_DISTANCE.set(full);
        // Same clamp as in applyRuntimeValues, but applied before storing, so the saved file also
        // holds a reduced distance no smaller than full. Full 48 with reduced 32 stores 48.
        REDUCED_RATE_DISTANCE.set(Math.max(reduced, full));
        // The single divisor argument sets only the far band. midDivisor keeps its value, and
        // setMidDivisor changes it separately.
        FAR_DIVISOR.set(divisor);
        BE_RENDER_DISTANCE.set(renderDistance);
        // Apply runs before save, so a save that fails or is skipped still leaves the new values
        // live.
        applyRuntimeValues();
        saveClientConfig();
    }

    /** Update only the mid-band divisor, refreshing cache and file. */
    public static void setMidDivisor(final int divisor) {
        // Apply recomputes midDivisorMask from this value: 8 gives 7, and 5 gives -1.
        MID_DIVISOR.set(divisor);
        applyRuntimeValues();
        saveClientConfig();
    }

    /** Toggle the client-side sound filters, refreshing cache and file. */
    public static void setSoundLocalCulling(final boolean enabled) {
        // The sound filter fields are copied back unchanged; only soundLocalCulling differs
        // afterwards.
        SOUND_LOCAL_CULLING.set(enabled);
        applyRuntimeValues();
        saveClientConfig();
    }

    /** Update the sound protect distance (gameplay sounds past the sound caps). */
    public static void setSoundProtectDistance(final int distance) {
        // Apply recomputes soundProtectDistanceSq; a distance of 12 gives 144.0.
        SOUND_PROTECT_DISTANCE.set(distance);
        applyRuntimeValues();
        saveClientConfig();
    }

    /** Update the sound-gate knobs together: cull distance, time budget and protect distance. */
    public static void setSoundGate(
            final int cullDistance,
            final double budgetMs,
            final int protectDistance) {
        SOUND_CULL_DISTANCE.set(cullDistance);
        // Taken in milliseconds. Apply converts it to soundBudgetNanos, so 1.0 becomes 1,000,000.
        SOUND_BUDGET_MS.set(budgetMs);
        SOUND_PROTECT_DISTANCE.set(protectDistance);
        applyRuntimeValues();
        saveClientConfig();
    }

    /** Update the Sable-specific knobs; same persistence treatment. */
    public static void setSableValues(
            final boolean tickReduction,
            final int fullRateDistance,
            final int renderDistance,
            final boolean soundProjection) {
        // Apply recomputes both sable squares and sableRenderCullingActive from these values.
        SABLE_TICK_REDUCTION.set(tickReduction);
        SABLE_FULL_RATE_DISTANCE.set(fullRateDistance);
        SABLE_RENDER_DISTANCE.set(renderDistance);
        SABLE_SOUND_PROJECTION.set(soundProjection);
        applyRuntimeValues();
        saveClientConfig();
    }

    /** Update only the Create render-culling distance, refreshing cache and file. */
    public static void setRenderDistance(final int renderDistance) {
        // beRenderCullingActive follows this value: 64 leaves it false, and anything lower turns
        // it on.
        BE_RENDER_DISTANCE.set(renderDistance);
        applyRuntimeValues();
        saveClientConfig();
    }

    /** Update the non-Create block entity render distance, refreshing cache and file. */
    public static void setOtherRenderDistance(final int renderDistance) {
        // otherBeRenderCullingActive follows the same rule: only values under 64 enable it.
        OTHER_BE_RENDER_DISTANCE.set(renderDistance);
        applyRuntimeValues();
        saveClientConfig();
    }

    /** Update the behind-camera and sound culling flags, refreshing cache and file. */
    public static void setCullingFlags(final boolean behindCamera, final boolean soundCulling) {
        // Both flags are stored before one apply and one save.
        BEHIND_CAMERA_CULLING.set(behindCamera);
        SOUND_DISTANCE_CULLING.set(soundCulling);
        applyRuntimeValues();
        saveClientConfig();
    }

    /** Toggle the distance tick-reduction, refreshing the cache and the client config file. */
    public static void setEnabled(final boolean enabled) {
        // Only the tick-reduction flag changes; the distances and divisors keep their values.
        DISTANCE_TICK_REDUCTION.set(enabled);
        applyRuntimeValues();
        saveClientConfig();
    }

    /**
     * Writes the mod's client config file through its loaded config, so values changed by the
     * setters survive a restart.
     */
    private static void saveClientConfig() {
        try {
            // Stops at the first config of type CLIENT, whether or not it had a loaded config to
            // save.
            for (ModConfig config : ModConfigs.getModConfigs("createtickcontroller")) {
                if (config.getType() == ModConfig.Type.CLIENT) {
                    IConfigSpec.ILoadedConfig loaded = config.getLoadedConfig();
                    // When there is no loaded config, nothing is written, while the fields updated
                    // by applyRuntimeValues keep the new values.
                    if (loaded != null) {
                        loaded.save();
                    }
                    return;
                }
            }
        } catch (Exception ignored) {
            // Config persistence is best-effort; the effect stays live regardless.
        }
    }
}
