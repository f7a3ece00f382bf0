/*
 * Declares the mod's configuration with NeoForge's ModConfigSpec and mirrors its values into
 * public static fields that the rest of the mod reads without going through the spec. A static
 * initializer builds the spec as nested TOML sections using push/pop pairs, keeps each value
 * handle in a private final field, and then builds SPEC. When a load or reload event for SPEC
 * arrives on the mod bus, onLoad copies each handle into its cached field, switches
 * BezierRuntimeCache on or off, re-runs SophisticatedStorageCompat.init and passes the block
 * entity blacklist to TickControllerManager. saveBlacklistToConfig writes the blacklist back to
 * the file.
 */
package com.example.createtickcontroller.config;

import com.example.createtickcontroller.CreateTickController;
import com.example.createtickcontroller.TickControllerManager;
import com.example.createtickcontroller.compat.BezierRuntimeCache;
import com.example.createtickcontroller.compat.SophisticatedStorageCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

@EventBusSubscriber(modid = "createtickcontroller", bus = EventBusSubscriber.Bus.MOD)
public class TickControllerConfig {
    /**
     * Used only inside the static initializer below. Java runs static initializers in textual
     * order, so this field is ready before the block starts. Every push must be matched by a pop
     * before build, or the keys that follow end up nested in the wrong section.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // Emergency MSPT Protection config
    private static final ModConfigSpec.BooleanValue EMERGENCY_ENABLED;
    /**
     * The handles are blank finals, so the static block must assign each of them exactly once
     * before SPEC is built. Their get() values reach the rest of the mod only through the public
     * fields that onLoad fills.
     */
    private static final ModConfigSpec.DoubleValue EMERGENCY_MSPT_THRESHOLD;
    private static final ModConfigSpec.DoubleValue EMERGENCY_RECOVERY_MSPT;
    private static final ModConfigSpec.IntValue EMERGENCY_INCREMENT;
    private static final ModConfigSpec.IntValue EMERGENCY_DECREMENT;
    private static final ModConfigSpec.IntValue EMERGENCY_UPDATE_INTERVAL;
    private static final ModConfigSpec.IntValue EMERGENCY_MAX_DIVISOR;

    // Blacklist config - block entities that should NEVER be globally throttled
    private static final ModConfigSpec.ConfigValue<List<? extends String>> BLACKLIST;

    // Web dashboard config
    private static final ModConfigSpec.BooleanValue WEB_ENABLED;
    /**
     * The port, address, token and public URL handles feed the web dashboard fields that onLoad
     * copies on each load and reload.
     */
    private static final ModConfigSpec.IntValue WEB_PORT;
    private static final ModConfigSpec.ConfigValue<String> WEB_BIND_ADDRESS;
    private static final ModConfigSpec.ConfigValue<String> WEB_TOKEN;
    private static final ModConfigSpec.ConfigValue<String> WEB_PUBLIC_URL;

    /**
     * These handles are defined in different sections: ALLOW_LAGMAP is created under permissions
     * and the others under compat. The file keys are therefore compat.sophisticatedStorage,
     * permissions.allowLagmap and so on, not keys at the top level.
     */
    private static final ModConfigSpec.BooleanValue COMPAT_SOPHISTICATED_STORAGE;
    private static final ModConfigSpec.BooleanValue HOPPER_UPGRADE_BACKOFF;
    private static final ModConfigSpec.IntValue HOPPER_UPGRADE_BACKOFF_MAX_TICKS;
    private static final ModConfigSpec.BooleanValue ORNITHOPTER_BOOST_FIX;
    private static final ModConfigSpec.BooleanValue DIESEL_OIL_CACHE;
    private static final ModConfigSpec.BooleanValue ALLOW_LAGMAP;

    // Fluid compensation config
    private static final ModConfigSpec.BooleanValue FLUID_COMPENSATION;
    private static final ModConfigSpec.IntValue FLUID_COMPENSATION_CAP;

    // Kinetic coalescing config
    private static final ModConfigSpec.BooleanValue COALESCE_KINETIC_UPDATES;

    // Funnel backoff config
    private static final ModConfigSpec.BooleanValue FUNNEL_BACKOFF;
    private static final ModConfigSpec.IntValue FUNNEL_BACKOFF_MAX_TICKS;

    // Belt backoff config
    private static final ModConfigSpec.BooleanValue BELT_BACKOFF;
    private static final ModConfigSpec.IntValue BELT_BACKOFF_MAX_TICKS;

    // Vanilla hopper backoff config
    private static final ModConfigSpec.BooleanValue VANILLA_HOPPER_BACKOFF;
    private static final ModConfigSpec.IntValue VANILLA_HOPPER_BACKOFF_MAX_TICKS;

    // Chute backoff config
    private static final ModConfigSpec.BooleanValue CHUTE_BACKOFF;
    private static final ModConfigSpec.IntValue CHUTE_BACKOFF_MAX_TICKS;

    // Empty item entity guard config
    private static final ModConfigSpec.BooleanValue BLOCK_EMPTY_ITEM_ENTITIES;

    // SimulatedCoasters config
    private static final ModConfigSpec.BooleanValue COASTER_SCAN_CACHE;
    private static final ModConfigSpec.IntValue COASTER_SCAN_CACHE_TICKS;

    // Sable config
    private static final ModConfigSpec.BooleanValue SABLE_BORDER_FAST_PATH;

    // create_dupe_fix config
    private static final ModConfigSpec.BooleanValue DUPE_FIX_FAST_STACK_WALK;

    // SimulatedCoasters config
    private static final ModConfigSpec.BooleanValue COASTER_SYNC_COALESCE;

    // Shared track math config
    private static final ModConfigSpec.BooleanValue BEZIER_RUNTIME_CACHE;

    /**
     * The ragdoll and save-guard handles are all defined while the compat section is pushed, so
     * their keys sit under compat next to the other cross-mod options.
     */
    private static final ModConfigSpec.BooleanValue RAGDOLL_ORPHAN_SWEEP;
    private static final ModConfigSpec.IntValue RAGDOLL_ORPHAN_SWEEP_SECONDS;
    private static final ModConfigSpec.BooleanValue RAGDOLL_VOID_RESCUE;
    /**
     * The list handle holds dimension ids as plain strings. onLoad turns it into an immutable Set,
     * so consumers check membership rather than scanning a list.
     */
    private static final ModConfigSpec.ConfigValue<List<? extends String>> RAGDOLL_VOID_RESCUE_EXCLUDED;
    private static final ModConfigSpec.BooleanValue SABLE_SAVE_GUARD;

    // Factory panel backoff config
    private static final ModConfigSpec.BooleanValue FACTORY_PANEL_BACKOFF;
    /**
     * Defined while the backoff section is pushed, after the vanilla hopper cap, so its key is
     * backoff.factoryPanelMaxTicks.
     */
    private static final ModConfigSpec.IntValue FACTORY_PANEL_BACKOFF_MAX_TICKS;

    /**
     * The finished spec. onLoad compares the event's spec to this object by reference so that it
     * copies values only from this config's events.
     */
    public static final ModConfigSpec SPEC;

    // Cached emergency config values
    public static boolean emergencyEnabled = true;
    /**
     * Each initializer matches the default passed to the spec. Code that reads these fields before
     * the first load event therefore behaves as if the file held defaults. If a default changes in
     * one place and not the other, behavior shifts as soon as the config loads.
     */
    public static double emergencyMsptThreshold = 55.0;
    public static double emergencyRecoveryMspt = 45.0;
    public static int emergencyIncrement = 2;
    public static int emergencyDecrement = 1;
    public static int emergencyUpdateInterval = 10;
    /**
     * The spec limits this to 1..200, so after a load the cached cap is never below 1.
     */
    public static int emergencyMaxDivisor = 100;

    // Cached web dashboard config
    public static boolean webEnabled = false;
    /**
     * The spec range 1024..65535 keeps the cached port out of the privileged range once a file has
     * been loaded; out-of-range file values are reset to the default by validation.
     */
    public static int webPort = 8785;
    public static String webBindAddress = "127.0.0.1";
    public static String webToken = "";
    public static String webPublicUrl = "";

    /**
     * Read only through the field; onLoad writes it before calling
     * SophisticatedStorageCompat.init.
     */
    public static boolean compatSophisticatedStorage = true;
    public static boolean hopperUpgradeBackoff = true;
    /**
     * 600 ticks is 30 s at the standard 20 ticks per second. The allowed 20..1200 range spans 1 s
     * to 60 s.
     */
    public static int hopperUpgradeBackoffMaxTicks = 600;
    public static boolean ornithopterBoostFix = true;
    public static boolean dieselOilCache = true;
    public static boolean allowLagmap = true;

    // Cached fluid compensation config
    public static boolean fluidCompensation = true;
    /**
     * Under the fluids section's formula, a divisor of 10 with cap 4 gives transferSpeed x 4 per
     * network tick, or 4/10 of unthrottled throughput. Divisors up to the cap are fully offset,
     * and a cap of 1 means no boost.
     */
    public static int fluidCompensationCap = 4;

    // Cached kinetic coalescing config
    public static boolean coalesceKineticUpdates = true;

    // Cached funnel backoff config
    public static boolean funnelBackoff = true;
    /**
     * Doubling waits against this cap run 2, 4, 8, 16, 32 ticks, and the next step is held at 40
     * instead of 64, so a backed-off funnel retries at least every 2 s.
     */
    public static int funnelBackoffMaxTicks = 40;

    // Cached belt backoff config
    public static boolean beltBackoff = true;
    /**
     * Same doubling and cap rule as funnels: with 40, the longest gap between transport rescans of
     * a jammed belt is 40 ticks.
     */
    public static int beltBackoffMaxTicks = 40;

    // Cached vanilla hopper backoff config
    public static boolean vanillaHopperBackoff = true;
    /**
     * 20 ticks is 1 s. The spec floor of 8 means the doubling sequence 2, 4, 8 already reaches the
     * cap at the minimum setting.
     */
    public static int vanillaHopperBackoffMaxTicks = 20;

    // Cached factory panel backoff config
    public static boolean factoryPanelBackoff = true;
    /**
     * The default 40 is 2 s between polls at most; the range 8..600 allows up to 30 s.
     */
    public static int factoryPanelBackoffMaxTicks = 40;

    // Cached chute backoff config
    public static boolean chuteBackoff = true;
    /**
     * With cap 20 the waits run 2, 4, 8, 16, then 20 instead of 32.
     */
    public static int chuteBackoffMaxTicks = 20;

    // Cached empty item entity guard config
    public static boolean blockEmptyItemEntities = true;

    // Cached SimulatedCoasters config
    public static boolean coasterScanCache = true;
    /**
     * Range 2..1200 ticks, i.e. 0.1 s to 60 s of cache lifetime.
     */
    public static int coasterScanCacheTicks = 20;

    // Cached Sable config
    public static boolean sableBorderFastPath = true;

    // Cached create_dupe_fix config
    public static boolean dupeFixFastStackWalk = true;

    // Cached SimulatedCoasters config
    public static boolean coasterSyncCoalesce = true;

    // Ragdoll maintenance config
    public static boolean ragdollOrphanSweep = true;
    /**
     * Range 10..3600 seconds. Because an orphan must be seen on two consecutive sweeps, at 60 s a
     * limb that becomes orphaned just after one sweep is removed roughly 60 to 120 s later.
     */
    public static int ragdollOrphanSweepSeconds = 60;
    public static boolean ragdollVoidRescue = true;
    public static boolean sableSaveGuard = true;
    /**
     * Starts as an empty immutable set. onLoad swaps in a new immutable copy instead of mutating
     * this one, so a reader holding the old reference keeps a consistent snapshot.
     */
    public static Set<String> ragdollVoidRescueExcludedDimensions = Set.of();

    static {
        // Pushing "emergency" nests every key defined until the matching pop under emergency.*,
        // for example emergency.enabled.
        BUILDER.comment("Emergency MSPT Protection",
                "Acts as a safety net when MSPT gets too high.",
                "Gradually increases divisor when struggling, decreases when recovering.",
                "Effective divisor = max(manual global divisor, emergency divisor)")
                .push("emergency");

        // The key "enabled" appears again in the web section. The two do not clash because each is
        // resolved under its own pushed section.
        EMERGENCY_ENABLED = BUILDER.comment("Enable emergency MSPT protection")
                .define("enabled", true);

        // A file value outside 20.0..500.0 fails validation and is replaced by the default 55.0
        // when the config is corrected on load.
        EMERGENCY_MSPT_THRESHOLD = BUILDER.comment(
                "MSPT threshold to trigger emergency mode (milliseconds per tick)",
                "50ms = 20 TPS, 55ms ~ 18 TPS, 100ms = 10 TPS")
                .defineInRange("msptThreshold", 55.0, 20.0, 500.0);

        // Each range is validated on its own. The spec accepts recoveryMspt at or above
        // msptThreshold, for example 60 against 55, so code that reads both cannot assume the gap
        // exists.
        EMERGENCY_RECOVERY_MSPT = BUILDER.comment(
                "MSPT threshold to start recovery (decrease divisor)",
                "Should be lower than msptThreshold to avoid oscillation")
                .defineInRange("recoveryMspt", 45.0, 10.0, 500.0);

        // Together with updateInterval this sets the climb rate: at the defaults, 2 per 10 ticks,
        // so a rise of 98 takes 49 steps, or 490 ticks (about 24.5 s).
        EMERGENCY_INCREMENT = BUILDER.comment(
                "How much to increase divisor each step when MSPT is too high")
                .defineInRange("increment", 2, 1, 50);

        // Half the default increment, so at the defaults the divisor falls back half as fast as it
        // rose: 1 per 10 ticks.
        EMERGENCY_DECREMENT = BUILDER.comment(
                "How much to decrease divisor each step during recovery")
                .defineInRange("decrement", 1, 1, 50);

        // At 20 ticks per second the default of 10 is half a second; the range is 1 tick up to 5
        // s.
        EMERGENCY_UPDATE_INTERVAL = BUILDER.comment(
                "How often to check MSPT and adjust (in ticks)")
                .defineInRange("updateInterval", 10, 1, 100);

        EMERGENCY_MAX_DIVISOR = BUILDER.comment(
                "Maximum divisor the emergency system can reach")
                .defineInRange("maxDivisor", 100, 1, 200);

        // Closes the emergency section so that the blacklist keys below are not nested inside it.
        BUILDER.pop();

        // The "blacklist" section holds only the types list defined below.
        BUILDER.comment("Blacklist Configuration",
                "Block entities in this list will NEVER be throttled by the global divisor.",
                "They can still have type-specific divisors set manually.",
                "Use the simple class name (e.g., 'MillstoneBlockEntity')")
                .push("blacklist");

        // An immutable list used as the default value of the types key; it is written to the file
        // when the key is missing.
        List<String> defaultBlacklist = List.of(
                "PackagerBlockEntity",
                "StockTickerBlockEntity",
                "PackagerLinkBlockEntity",
                "RedstoneRequesterBlockEntity",
                "StationBlockEntity",
                "SignalBlockEntity",
                "TrackBlockEntity",
                "SequencedGearshiftBlockEntity",
                "PulseRepeaterBlockEntity",
                "PulseExtenderBlockEntity",
                "PulseTimerBlockEntity",
                "SmartObserverBlockEntity");

        // defineListAllowEmpty treats an empty list as valid. The supplier gives the value for new
        // list entries, and the validator rejects any element that is not a String, null included,
        // because null is never an instance of String.
        BLACKLIST = BUILDER.comment(
                "List of block entity types to exclude from global tick throttling.",
                "These will always tick at full speed unless a type-specific divisor is set.")
                .defineListAllowEmpty("types", defaultBlacklist, () -> "", obj -> obj instanceof String);

        // Ends the blacklist section before the web keys are defined.
        BUILDER.pop();

        // Pushes "web"; the dashboard keys below resolve as web.enabled, web.port and so on.
        BUILDER.comment("Admin Web Dashboard",
                "Embedded HTTP server providing a lag heatmap of all block entities,",
                "per-type/per-block profiling and remote control of tick divisors.",
                "SECURITY: keep bindAddress on 127.0.0.1 and access it via SSH tunnel or",
                "reverse proxy. If you bind to 0.0.0.0, ALWAYS set a token.")
                .push("web");

        // Copied into webEnabled. This decides only whether the dashboard starts with the server.
        WEB_ENABLED = BUILDER.comment(
                "Start the web dashboard when the server starts (can also be started with /tickcontrol web start)")
                .define("enabled", false);

        // Out-of-range values are reset to 8785 by validation, matching the initializer of
        // webPort.
        WEB_PORT = BUILDER.comment("HTTP port for the dashboard")
                .defineInRange("port", 8785, 1024, 65535);

        // Defined with a default only, so any String passes validation; the address format is not
        // checked at the config level.
        WEB_BIND_ADDRESS = BUILDER.comment(
                "Bind address. 127.0.0.1 = local only (recommended), 0.0.0.0 = all interfaces")
                .define("bindAddress", "127.0.0.1");

        // Any string is accepted and copied verbatim into webToken on each load.
        WEB_TOKEN = BUILDER.comment(
                "Permanent admin token. When set, it grants full admin access to the",
                "dashboard. Time-limited access keys are generated in game with",
                "/lagmap (players, read-only) and /tickcontrol panel (admins).")
                .define("token", "");

        // Like the token, any string is accepted and cached unchanged in webPublicUrl.
        WEB_PUBLIC_URL = BUILDER.comment(
                "Public base URL used in the clickable links given to players,",
                "e.g. 'http://play.myserver.com:8785'. Leave empty to derive it",
                "from bindAddress/the server IP (fine for LAN or local use).")
                .define("publicUrl", "");

        // Closes web so the compat section starts at the top level.
        BUILDER.pop();

        // Every option from sophisticatedStorage through dieselOilCache, including the coaster,
        // Sable, dupe-fix, curve-cache and ragdoll entries, lives under this one compat section
        // until the pop after dieselOilCache.
        BUILDER.comment("Compatibility with other mods")
                .push("compat");

        COMPAT_SOPHISTICATED_STORAGE = BUILDER.comment(
                "Throttle Sophisticated Storage block entities (controller, link, I/O,",
                "input, output, and upgraded containers) with the global/per-type divisors.",
                "Only takes effect when Sophisticated Storage is installed.")
                .define("sophisticatedStorage", true);

        // Copied into hopperUpgradeBackoff; its cap is the separate handle below.
        HOPPER_UPGRADE_BACKOFF = BUILDER.comment(
                "Exponential backoff for Sophisticated Storage hopper upgrades: an",
                "upgrade whose attempt moved nothing doubles its cooldown (capped",
                "below), and resets to normal speed on the first success or when a",
                "neighboring block changes. Working hoppers keep their exact speed;",
                "blocked ones stop grinding full-inventory scans every cycle.")
                .define("hopperUpgradeBackoff", true);

        // 20..1200 ticks is 1 s to 60 s between retries at the cap.
        HOPPER_UPGRADE_BACKOFF_MAX_TICKS = BUILDER.comment(
                "Maximum backed-off cooldown, in ticks (600 = retry at most every 30s)")
                .defineInRange("hopperUpgradeBackoffMaxTicks", 600, 20, 1200);

        // Copied into coasterScanCache; the lifetime comes from the separate coasterScanCacheTicks
        // handle.
        COASTER_SCAN_CACHE = BUILDER.comment(
                "Cache SimulatedCoasters' bearing/rivet plot scans. The mod",
                "re-scans every block of a sub-level's plot chunks on EVERY",
                "physics tick from its cart/rivet enforcement paths (~10% of",
                "the server thread on the 2026-08-23 production profile) even",
                "though plot contents rarely change. Results are cached per",
                "(plot, block type) for coasterScanCacheTicks; the mod's own",
                "invalidation events (cart spawn, membership changes) clear",
                "the cache instantly. Only takes effect when SimulatedCoasters",
                "is installed.")
                .define("coasterScanCache", true);

        // 2 ticks is the shortest lifetime allowed, so a cached scan is always kept for at least
        // two ticks.
        COASTER_SCAN_CACHE_TICKS = BUILDER.comment(
                "Scan cache lifetime, in ticks (20 = a new bearing/rivet block is noticed within 1s)")
                .defineInRange("coasterScanCacheTicks", 20, 2, 1200);

        SABLE_BORDER_FAST_PATH = BUILDER.comment(
                "Neutralize Sable's WorldBorder handlers while the plot region",
                "sits entirely INSIDE the vanilla border (checked every tick,",
                "512-block margin; instantly restored if the border shrinks).",
                "The handlers exist to treat plots BEYOND the border as",
                "in-bounds; when plots are inside, they are pure overhead on",
                "the hottest paths of the game (per BE tick, chunk tick, spawn",
                "attempt, entity move - ~5.8% of the server thread on the",
                "2026-08-23 production profile). Only takes effect when Sable",
                "is installed.")
                .define("sableBorderFastPath", true);

        DUPE_FIX_FAST_STACK_WALK = BUILDER.comment(
                "create_dupe_fix decides 'is a ship being (dis)assembled?' by",
                "capturing the full stack trace (Thread.getStackTrace) on every",
                "canSurvive / popResource call of the server - 3.2% of the",
                "server thread on the 2026-08-28 production profile. Same",
                "check, done with a lazy StackWalker that stops at the first",
                "matching frame. Only takes effect when create_dupe_fix is",
                "installed.")
                .define("dupeFixFastStackWalk", true);

        COASTER_SYNC_COALESCE = BUILDER.comment(
                "SimulatedCoasters broadcasts its ENTIRE coaster graph to every",
                "player on every Sable sub-level removal, and each client then",
                "re-aligns the whole graph. A ragdoll exit removes 6 sub-levels",
                "in one tick = 6 full syncs (9.6% of the render thread on the",
                "2026-08-30 client profile). Ragdoll sub-levels (which can never",
                "hold a coaster anchor) skip that observer; other removals use",
                "the mod's own per-tick coalescing instead of an immediate",
                "broadcast. Only takes effect when SimulatedCoasters is installed.")
                .define("coasterSyncCoalesce", true);

                // Unlike the other options, onLoad writes this value straight into
                // BezierRuntimeCache.enabled instead of a field of this class.
                BEZIER_RUNTIME_CACHE = BUILDER.comment(
                                "Share Create's track curve runtime (handle length, curve length,",
                                "segment table, bounds) between BezierConnection instances that",
                                "describe the same curve. Create only caches it per instance;",
                                "SimulatedCoasters re-creates every connection of its graph on",
                                "each sync and rebuilds all of them. Keyed on the curve's",
                                "endpoints, axes, material and coaster handle lengths, so an",
                                "unchanged edge reuses its runtime. Server side of the same",
                                "option in the client config.")
                                .define("bezierRuntimeCache", true);

        // Copied into ragdollOrphanSweep; the interval comes from the next handle.
        RAGDOLL_ORPHAN_SWEEP = BUILDER.comment(
                "Remove Sable Ragdolls limbs the ragdoll mod no longer tracks.",
                "Limbs are Sable sub-levels saved with the world, but the mod only",
                "tracks them in memory and never saves player ragdolls: after a",
                "restart or crash while someone was ragdolled the limbs stay",
                "forever (no death/logout/expiry ever reaches them). A ragdoll",
                "sub-level that is neither a player nor a mob part on two",
                "consecutive sweeps is removed. Only takes effect when Sable and",
                "sable_player_ragdoll are installed.")
                .define("ragdollOrphanSweep", true);

        // Lower bound 10 keeps sweeps at least 10 s apart; the upper bound of 3600 is one hour.
        RAGDOLL_ORPHAN_SWEEP_SECONDS = BUILDER.comment(
                "Seconds between orphan sweeps; an orphan is removed after two sweeps.")
                .defineInRange("ragdollOrphanSweepSeconds", 60, 10, 3600);

        // Copied into ragdollVoidRescue; the exclusion list below narrows where it applies.
        RAGDOLL_VOID_RESCUE = BUILDER.comment(
                "Rescue players whose ragdoll tunnels through the ground and",
                "falls into the void (small fast physics bodies can miss the",
                "collision on a hard launch; nothing in the mod ends that",
                "session). Checked every 5 ticks: once a ragdoll body drops",
                "below minBuildHeight - 8, the ragdoll is ended and the player",
                "teleported back to the body's last safe position (mob ragdolls",
                "are despawned back to their mob). Only takes effect when Sable",
                "and sable_player_ragdoll are installed.")
                .define("ragdollVoidRescue", true);

        // Entries are dimension id strings. The default List.of() is empty, and the same validator
        // as the blacklist rejects non-string elements.
        RAGDOLL_VOID_RESCUE_EXCLUDED = BUILDER.comment(
                "Dimensions where the ragdoll void rescue is DISABLED (players",
                "and mobs ragdolled into the void there die normally). In the",
                "End, falling into the void is regular gameplay - add",
                "\"minecraft:the_end\" here if a ragdolled player knocked off an",
                "island should die like anyone else. Empty = protect everywhere.")
                .defineListAllowEmpty("ragdollVoidRescueExcludedDimensions",
                        List.of(), () -> "", obj -> obj instanceof String);

        // Copied into sableSaveGuard on each load.
        SABLE_SAVE_GUARD = BUILDER.comment(
                "Purge sub-levels already flagged removed before Sable saves a",
                "level. Sable 2.0.5 serializes every listed sub-level, flagged",
                "ones included, and its physics pipeline then throws \"Body has",
                "been removed\" - a server crash on autosave whenever a sub-level",
                "was emptied/removed during that same tick (a ragdoll exit removes",
                "6 single-block sub-levels at once). Calls the container's own",
                "processSubLevelRemovals() right before the save, the same call",
                "it makes every tick. Only takes effect when Sable is installed.")
                .define("sableSaveGuard", true);

        // Copied into ornithopterBoostFix on each load.
        ORNITHOPTER_BOOST_FIX = BUILDER.comment(
                "Fix Create Ornithopter Glider boosts freezing the server: the mod",
                "delays its boost with Thread.sleep(400) ON the server thread (8-tick",
                "freeze per boost). Replaces it with the same 400ms delay via a tick",
                "scheduler - identical gameplay, zero blocking.")
                .define("ornithopterBoostFix", true);

        // Copied into dieselOilCache on each load.
        DIESEL_OIL_CACHE = BUILDER.comment(
                "Cache Create Diesel Generators' base oil amount per chunk: the",
                "pumpjack recomputes it (with per-block biome lookups) on every",
                "contraption tick although seed and biomes never change. Extraction",
                "amounts are unaffected (they use the mod's own mutable storage).")
                .define("dieselOilCache", true);
        // Closes the compat section opened before sophisticatedStorage.
        BUILDER.pop();

        // The permissions section holds only allowLagmap; the node names above are documentation
        // written into the file, not config keys.
        BUILDER.comment("Permission nodes registered through the NeoForge PermissionAPI,",
                "usable in LuckPerms or any compatible permission mod:",
                "  'createtickcontroller.lagmap' -> /lagmap (player read-only visualizer link).",
                "                                   Default: everyone.",
                "  'createtickcontroller.admin'  -> /tickcontrol, /tc and /tickcontrol panel",
                "                                   (full admin panel). Default: OP (permission level 2).",
                "Console and command blocks always fall back to vanilla permission levels.")
                .push("permissions");

        // Copied into allowLagmap, whose initializer is also true.
        ALLOW_LAGMAP = BUILDER.comment(
                "Master switch for the /lagmap player command (overrides the permission node when false)")
                .define("allowLagmap", true);

        // Ends permissions before the fluids section.
        BUILDER.pop();

        // The fluids section holds the compensation switch and its cap.
        BUILDER.comment("Fluid throughput compensation",
                "Throttled pumps/pipes make Create's fluid networks tick less often,",
                "which would divide their throughput. With compensation enabled, each",
                "network tick transfers proportionally more (transferSpeed x divisor,",
                "capped below) - same mB/s with fewer, bigger transfers, so throttled",
                "fluid logistics never slow down.",
                "Automatically disabled when Create: LazyTick is installed (it scales",
                "fluid transfers itself).")
                .push("fluids");

        // Copied into fluidCompensation.
        FLUID_COMPENSATION = BUILDER.comment("Enable fluid transfer compensation")
                .define("compensation", true);

        // Range 1..16; at 1 the multiplier can never exceed transferSpeed x 1, so no extra
        // transfer happens even when compensation is on.
        FLUID_COMPENSATION_CAP = BUILDER.comment(
                "Maximum multiplier applied to transferSpeed. Protects tanks from",
                "other mods that cap how much they accept per fill operation.")
                .defineInRange("compensationCap", 4, 1, 16);

        // Closes fluids.
        BUILDER.pop();

        // The kinetics section holds a single switch.
        BUILDER.comment("Kinetic network optimizations",
                "Create recalculates a network's stress/capacity (a full sweep of all",
                "members, plus a sync wave when the value changed) on EVERY member",
                "add/remove/speed change - placing one block on a huge network can",
                "trigger dozens of full sweeps in a single tick. Coalescing defers",
                "them to exactly one recalculation per network per tick; worst case,",
                "overstress is applied one tick late.")
                .push("kinetics");

        // Copied into coalesceKineticUpdates.
        COALESCE_KINETIC_UPDATES = BUILDER.comment(
                "Coalesce kinetic stress/capacity updates to once per network per tick")
                .define("coalesceUpdates", true);

        // Closes kinetics before the backoff options.
        BUILDER.pop();

        // Opens backoff. The empty item entity option further down is also defined before this
        // section is popped, so its file key is backoff.blockEmptyItemEntities.
        BUILDER.comment("Exponential backoff for logistics blocks that retry every tick",
                "although nothing around them changed (full chest at the end of a",
                "belt, jammed belt in front of a funnel, blocked vanilla hopper...).",
                "Each failed attempt doubles the wait (2, 4, 8... ticks, capped",
                "below); the first success or relevant change resets to full speed.",
                "Working blocks are never slowed down - only ones stuck in a retry",
                "loop. Caps bound the worst-case reaction time once unblocked.")
                .push("backoff");

        // Copied into funnelBackoff; the key is backoff.funnels.
        FUNNEL_BACKOFF = BUILDER.comment(
                "Create funnels (extracting / pushing to belt): a funnel whose",
                "attempt moved nothing backs off using its own extraction cooldown.")
                .define("funnels", true);

        // Range 8..600. At the floor of 8 the doubling 2, 4, 8 reaches the cap after three
        // failures.
        FUNNEL_BACKOFF_MAX_TICKS = BUILDER.comment(
                "Maximum funnel backoff, in ticks (40 = retry at least every 2s)")
                .defineInRange("funnelMaxTicks", 40, 8, 600);

        // Copied into beltBackoff; the key is backoff.belts.
        BELT_BACKOFF = BUILDER.comment(
                "Create belts: a belt whose items are all jammed (blocked by a full",
                "container or the item in front) skips its per-item transport scan.",
                "Item insertion, machine processing (press/deployer/fans) and speed",
                "changes wake the belt immediately; a freed container is noticed",
                "within the cap. Entities riding the belt are never affected.")
                .define("belts", true);

        // Same 8..600 range as funnels; 600 ticks is a 30 s worst-case rescan gap.
        BELT_BACKOFF_MAX_TICKS = BUILDER.comment(
                "Maximum belt backoff, in ticks (40 = rescan at least every 2s)")
                .defineInRange("beltMaxTicks", 40, 8, 600);

        // Copied into vanillaHopperBackoff; the key is backoff.vanillaHoppers.
        VANILLA_HOPPER_BACKOFF = BUILDER.comment(
                "Vanilla hoppers retry a full transfer scan EVERY tick when blocked",
                "(full destination, empty source). This backs failing hoppers off;",
                "hopper-to-hopper transfers still wake the receiver instantly.",
                "Keep the cap low: hoppers cannot detect container changes, so a",
                "backed-off hopper reacts up to the cap late (redstone-sensitive",
                "hopper contraptions may prefer this OFF).")
                .define("vanillaHoppers", true);

        // The default of 20 is half the funnel and belt default.
        VANILLA_HOPPER_BACKOFF_MAX_TICKS = BUILDER.comment(
                "Maximum vanilla hopper backoff, in ticks (20 = retry at least every 1s)")
                .defineInRange("vanillaHopperMaxTicks", 20, 8, 600);

        // Copied into factoryPanelBackoff; the key is backoff.factoryPanels.
        FACTORY_PANEL_BACKOFF = BUILDER.comment(
                "Create factory gauge panels: every panel polls the logistics",
                "network (stock summary, promises, link state) EVERY tick, even",
                "while satisfied, promise-covered, redstone-stopped or waiting on",
                "unloaded chunks. Idle panels back off; redstone edges and player",
                "edits wake them instantly, stock changes are seen within the cap.",
                "Panels counting down to a request are never slowed.")
                .define("factoryPanels", true);

        // Range 8..600, default 40 ticks.
        FACTORY_PANEL_BACKOFF_MAX_TICKS = BUILDER.comment(
                "Maximum factory panel backoff, in ticks (40 = repoll at least every 2s)")
                .defineInRange("factoryPanelMaxTicks", 40, 8, 600);

        // Copied into chuteBackoff; the key is backoff.chutes.
        CHUTE_BACKOFF = BUILDER.comment(
                "Create chutes: an empty chute whose pull from the inventory",
                "above extracted nothing backs off (2, 4, 8... ticks, capped).",
                "Create's version tracker already skips UNCHANGED inventories,",
                "but a busy storage (vault fed by a logistics network) changes",
                "every tick and forced a full extraction scan each time (2.1%",
                "of the server thread on the 2026-08-23 production profile).",
                "Any item handed to the chute wakes it instantly.")
                .define("chutes", true);

        // Range 8..600; with 20 the waits run 2, 4, 8, 16, 20.
        CHUTE_BACKOFF_MAX_TICKS = BUILDER.comment(
                "Maximum chute backoff, in ticks (20 = retry at least every 1s)")
                .defineInRange("chuteMaxTicks", 20, 8, 600);
                // Defined while backoff is still pushed, so the file holds it under that section
                // even though it is not a backoff setting.
                BLOCK_EMPTY_ITEM_ENTITIES = BUILDER.comment(
                                "Stop 'Fetching packet for removed entity ItemEntity[Air]' floods.",
                                "An item entity that is already removed when the entity tracker",
                                "first sees it (spawned with an empty stack, or discarded by an",
                                "EntityJoinLevelEvent listener such as an item pickup/merging",
                                "mod) makes the server log that warning for every player in",
                                "range. A farm dropping dozens of stacks per tick turns this into",
                                "a log flood that stalls the server thread and fills the disk.",
                                "Such entities are simply never added to the world, and the",
                                "responsible code is reported with a stack trace at most once",
                                "per 30s so the culprit can be identified.")
                                        .define("blockEmptyItemEntities", true);

                // Closes backoff. Each push above now has its matching pop, so build sees a
                // balanced section stack.
                BUILDER.pop();

        // build produces the final spec, and no key can be added after this. A new option must be
        // defined above, assigned to its final handle, and copied in onLoad to reach the mod.
        SPEC = BUILDER.build();
    }

    /**
     * Gives callers the raw list handle, so they can read or set the blacklist directly. This
     * bypasses both the in-memory copy held by TickControllerManager and the save step in
     * saveBlacklistToConfig.
     */
    public static ModConfigSpec.ConfigValue<List<? extends String>> getBlacklistConfig() {
        return BLACKLIST;
    }

    /**
     * Package-private and static, as the annotation-based subscriber needs. It receives Loading,
     * Reloading and Unloading events for every config of this mod.
     */
    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        // On unload the cached fields keep their last values, and the handles are not read while
        // the config is going away.
        if (event instanceof ModConfigEvent.Unloading) {
            return;
        }

        // Reference comparison: events for any other config file of this mod return here, so only
        // SPEC's values are copied.
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }

        // Update cached emergency config values
        emergencyEnabled = EMERGENCY_ENABLED.get();
        // The cached fields are plain assignments from the handles. Apart from the calls at the
        // end, the order of these copies does not matter.
        emergencyMsptThreshold = EMERGENCY_MSPT_THRESHOLD.get();
        emergencyRecoveryMspt = EMERGENCY_RECOVERY_MSPT.get();
        emergencyIncrement = EMERGENCY_INCREMENT.get();
        emergencyDecrement = EMERGENCY_DECREMENT.get();
        emergencyUpdateInterval = EMERGENCY_UPDATE_INTERVAL.get();
        emergencyMaxDivisor = EMERGENCY_MAX_DIVISOR.get();

        // Cache web dashboard values
        webEnabled = WEB_ENABLED.get();
        webPort = WEB_PORT.get();
        webBindAddress = WEB_BIND_ADDRESS.get();
        webToken = WEB_TOKEN.get();
        webPublicUrl = WEB_PUBLIC_URL.get();

        // Taken from the permissions section, placed here with the web values it relates to.
        allowLagmap = ALLOW_LAGMAP.get();

        fluidCompensation = FLUID_COMPENSATION.get();
        fluidCompensationCap = FLUID_COMPENSATION_CAP.get();

        coalesceKineticUpdates = COALESCE_KINETIC_UPDATES.get();

        funnelBackoff = FUNNEL_BACKOFF.get();
        funnelBackoffMaxTicks = FUNNEL_BACKOFF_MAX_TICKS.get();
        beltBackoff = BELT_BACKOFF.get();
        beltBackoffMaxTicks = BELT_BACKOFF_MAX_TICKS.get();
        vanillaHopperBackoff = VANILLA_HOPPER_BACKOFF.get();
        vanillaHopperBackoffMaxTicks = VANILLA_HOPPER_BACKOFF_MAX_TICKS.get();
        factoryPanelBackoff = FACTORY_PANEL_BACKOFF.get();
        factoryPanelBackoffMaxTicks = FACTORY_PANEL_BACKOFF_MAX_TICKS.get();
        chuteBackoff = CHUTE_BACKOFF.get();
        chuteBackoffMaxTicks = CHUTE_BACKOFF_MAX_TICKS.get();
        blockEmptyItemEntities = BLOCK_EMPTY_ITEM_ENTITIES.get();

        // The compat flags are written before SophisticatedStorageCompat.init runs below, so init
        // sees this load's values if it reads them.
        compatSophisticatedStorage = COMPAT_SOPHISTICATED_STORAGE.get();
        hopperUpgradeBackoff = HOPPER_UPGRADE_BACKOFF.get();
        hopperUpgradeBackoffMaxTicks = HOPPER_UPGRADE_BACKOFF_MAX_TICKS.get();
        ornithopterBoostFix = ORNITHOPTER_BOOST_FIX.get();
        dieselOilCache = DIESEL_OIL_CACHE.get();
        coasterScanCache = COASTER_SCAN_CACHE.get();
        coasterScanCacheTicks = COASTER_SCAN_CACHE_TICKS.get();
        sableBorderFastPath = SABLE_BORDER_FAST_PATH.get();
        dupeFixFastStackWalk = DUPE_FIX_FAST_STACK_WALK.get();
        coasterSyncCoalesce = COASTER_SYNC_COALESCE.get();

        ragdollOrphanSweep = RAGDOLL_ORPHAN_SWEEP.get();
        ragdollOrphanSweepSeconds = RAGDOLL_ORPHAN_SWEEP_SECONDS.get();
        ragdollVoidRescue = RAGDOLL_VOID_RESCUE.get();
        // Set.copyOf yields an immutable set and collapses duplicates, so two entries of the same
        // id become one. It would throw on null elements, but the list validator admits only
        // strings.
        ragdollVoidRescueExcludedDimensions = Set.copyOf(RAGDOLL_VOID_RESCUE_EXCLUDED.get());
        sableSaveGuard = SABLE_SAVE_GUARD.get();

        // enabled is written first so that the cache is already off when clear runs. When the
        // option stays on across a reload, shared runtimes are kept.
        BezierRuntimeCache.enabled = BEZIER_RUNTIME_CACHE.get();
        // Drop shared runtimes once the cache is switched off
        if (!BezierRuntimeCache.enabled) {
            // Runs only when the cache is off; turning it back on starts from the cleared state.
            BezierRuntimeCache.clear();
        }

        // Runs on every load and reload, after all cached fields are set; the blacklist is passed
        // to the manager only after this call.
        SophisticatedStorageCompat.init();

        // Load blacklist from config
        loadBlacklistFromConfig();
    }

    /**
     * Loads the blacklist from config into memory (TickControllerManager)
     */
    public static void loadBlacklistFromConfig() {
        // get() returns the list as held by the spec after validation, so every element is a
        // String.
        List<? extends String> configBlacklist = BLACKLIST.get();
        // The list is handed over without a copy here. Whatever the manager stores comes straight
        // from this call on each load.
        TickControllerManager.setBlacklistFromConfig(configBlacklist);
    }

    /**
     * Saves the current blacklist to the config file
     */
    public static void saveBlacklistToConfig(List<String> blacklist) {
        // Copies into a new ArrayList so the stored value no longer depends on the caller's list.
        // Only the config value changes here: TickControllerManager keeps its current blacklist
        // unless loadBlacklistFromConfig runs again, and the file changes only through the save
        // call that follows.
        BLACKLIST.set(new ArrayList<>(blacklist));
        // Trigger save of the config file
        CreateTickController.saveServerConfig();
    }
}
