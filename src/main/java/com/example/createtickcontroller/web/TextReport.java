/*
 * Builds a plain-text status report from static snapshots published by the tick controller,
 * profiler, Tessellate and Sable compat classes, and returns it as one string. build() appends the
 * server, region, base, block-entity type, block position, player and ship sections in a fixed
 * order to a single StringBuilder. cluster() turns the profiled chunks of one dimension into bases
 * through a flood fill, and f and line are its only formatting helpers. Nothing is kept between
 * calls.
 */
package com.example.createtickcontroller.web;

import com.example.createtickcontroller.DynamicTickController;
import com.example.createtickcontroller.TickControllerManager;
import com.example.createtickcontroller.compat.SableCompat;
import com.example.createtickcontroller.compat.TessellateRegionsCompat;
import com.example.createtickcontroller.profiler.TickProfiler;
import com.example.createtickcontroller.profiler.WorldSnapshot;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Compact plain-text report: server state, Tessellate regions, the most expensive bases,
 * block entities, positions, players and Sable ships. */
final class TextReport {

    /**
     * The private constructor leaves the class usable only through its static methods.
     */
    private TextReport() {
    }

    static String build() {
        StringBuilder b = new StringBuilder(8192);
        line(b, "=== Create Tick Controller : rapport texte ===");
        line(b, "date : " + ZonedDateTime.now()
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z")));
        line(b, "");

        line(b, "## Serveur");
        line(b, f("MSPT %.1f ms | TPS %.2f",
                DynamicTickController.getLastMspt(), DynamicTickController.getLastTps()));
        line(b, "diviseur global " + TickControllerManager.getEffectiveGlobalTickDivisor()
                + " (manuel " + TickControllerManager.getGlobalTickDivisor()
                + ", urgence " + TickControllerManager.getEmergencyOverlay() + ") | sync "
                + TickControllerManager.getGlobalSyncDivisor() + " | urgence "
                + (DynamicTickController.isEmergencyActive() ? "ACTIVE" : "inactive")
                + (DynamicTickController.isManualOverride() ? " (en pause)" : ""));
        // The sections below can be empty while the profiler reports inactive, so the reader is
        // told to reload.
        if (!TickProfiler.isActive())
            line(b, "profiler : il vient de s'activer, les mesures arrivent dans ~5 s (recharger la page)");
        line(b, "");

        line(b, "## Tessellate (régions multithread)");
        // Reading the snapshot into a local means the null check and the later reads all see the
        // same object.
        var s = TessellateRegionsCompat.snapshot;
        // Availability is tested first, so a missing mod reads "absent" even though its snapshot
        // is null too.
        if (!TessellateRegionsCompat.available()) {
            line(b, "absent (tout le serveur tourne sur un seul thread)");
        } else if (s == null) {
            line(b, "présent, premier instantané dans ~1 s (recharger la page)");
        } else {
            line(b, "mode : " + (s.parallel() ? "PARALLÈLE" : "SÉRIE (repli)")
                    + " | threads de région : " + s.workers() + " | tick " + s.tick());
            if (!s.parallel()) line(b, "cause du repli : " + s.degradeReason());
            for (var d : s.dims()) {
                // Sorting a copy leaves the snapshot's own region list in its original order.
                var rs = new ArrayList<>(d.regions());
                // The explicit parameter type is needed because chaining reversed() stops Java
                // from inferring the lambda's type.
                rs.sort(Comparator.comparingDouble(
                        (TessellateRegionsCompat.RegionSnap r) -> r.ms()).reversed());
                double tot = rs.stream().mapToDouble(r -> r.ms()).sum();
                line(b, f("- %s : %d régions, %.1f ms de travail réparti",
                        d.dim(), rs.size(), tot));
                Map<Integer, Double> perWorker = new HashMap<>();
                // Sums milliseconds per worker; for example, regions of 2.0 and 1.5 ms on worker 0
                // give T0=3.5. A negative worker id is the main thread.
                for (var r : rs) perWorker.merge(r.worker(), r.ms(), Double::sum);
                var w = new StringBuilder("  par thread :");
                // Sorting the keys puts the main thread's negative id first, then T0, T1 and so
                // on.
                perWorker.keySet().stream().sorted().forEach(k ->
                        w.append(f(" %s=%.1f ms", k < 0 ? "principal" : "T" + k, perWorker.get(k))));
                line(b, w.toString());
                line(b, "  régions (les plus lourdes d'abord) : id | thread | ms (dont BE) | cellules | rythme | zone en blocs");
                for (var r : rs.subList(0, Math.min(25, rs.size()))) {
                    int[] c = r.cells();
                    int x0 = Integer.MAX_VALUE, x1 = Integer.MIN_VALUE,
                            z0 = Integer.MAX_VALUE, z1 = Integer.MIN_VALUE;
                    // cells is a flat list of x,z pairs in cell units; the i + 1 bound skips a
                    // trailing odd element.
                    for (int i = 0; i + 1 < c.length; i += 2) {
                        x0 = Math.min(x0, c[i]); x1 = Math.max(x1, c[i]);
                        z0 = Math.min(z0, c[i + 1]); z1 = Math.max(z1, c[i + 1]);
                    }
                    int cb = d.cellBlocks();
                    // Cell bounds times cellBlocks give block bounds, and (x1 + 1) * cb - 1
                    // reaches the last block of the last cell; with cb 32 and cells 2..3 this
                    // gives x 64..127.
                    line(b, f("  R%-4d %-9s %7.2f (%.2f) %4d  %-6s x %d..%d z %d..%d",
                            r.id(), r.worker() < 0 ? "principal" : "T" + r.worker(),
                            r.ms(), r.beMs(), c.length / 2,
                            r.divisor() > 1 ? "1/" + r.divisor() : "normal",
                            x0 * cb, (x1 + 1) * cb - 1, z0 * cb, (z1 + 1) * cb - 1));
                }
                if (rs.size() > 25)
                    line(b, "  ... " + (rs.size() - 25) + " autres régions");
            }
        }
        line(b, "");

        // Bases: chunks clustered into nearby groups, ranked by total ms/tick.
        long window = Math.max(1L, TickProfiler.getWindowLengthTicks());
        var chunks = TickProfiler.chunkSnapshot;
        line(b, "## Bases les plus lourdes (block entities, ms par tick)");
        Map<String, List<TickProfiler.ChunkSnap>> byDim = new HashMap<>();
        // Chunks are clustered per dimension, so equal coordinates in different dimensions never
        // merge.
        for (var c : chunks) byDim.computeIfAbsent(c.dim(), k -> new ArrayList<>()).add(c);
        for (var e : byDim.entrySet()) {
            List<double[]> bases = cluster(e.getValue(), window); // {ms, be, minCx, maxCx, minCz, maxCz}
            bases.sort((x, y) -> Double.compare(y[0], x[0]));
            double tot = bases.stream().mapToDouble(x -> x[0]).sum();
            line(b, f("- %s : %.2f ms/tick au total", e.getKey(), tot));
            // Only the ten heaviest bases are shown; chunk bounds times 16, plus 15 at the top
            // end, give block bounds, so cx 3..4 prints x 48..79.
            for (double[] x : bases.subList(0, Math.min(10, bases.size())))
                line(b, f("  %6.2f ms  %5d BE  x %d..%d z %d..%d",
                        x[0], (int) x[1], (int) x[2] * 16, (int) x[3] * 16 + 15,
                        (int) x[4] * 16, (int) x[5] * 16 + 15));
        }
        // An empty chunk list produces no dimension lines in the loop above, so this note is the
        // section's only content.
        if (chunks.isEmpty()) line(b, "(pas encore de mesures)");
        line(b, "");

        line(b, "## Types de block entities les plus coûteux");
        var types = new ArrayList<>(TickProfiler.typeSnapshot);
        types.sort((x, y) -> Long.compare(y.nanos(), x.nanos()));
        // Converts window totals to per-tick values; 40,000,000 ns over a 20-tick window shows as
        // 2.000 ms.
        for (var t : types.subList(0, Math.min(15, types.size())))
            line(b, f("  %6.3f ms  %7.1f exécutions/tick  %s",
                    t.nanos() / 1e6 / window, t.ticks() / (double) window, t.type()));
        line(b, "");

        line(b, "## Blocs individuels les plus coûteux");
        var pos = new ArrayList<>(TickProfiler.posSnapshot);
        pos.sort((x, y) -> Long.compare(y.nanos(), x.nanos()));
        for (var p : pos.subList(0, Math.min(10, pos.size())))
            line(b, f("  %7.1f µs  (%d, %d, %d)  %s  %s", p.nanos() / 1000.0 / window,
                    p.x(), p.y(), p.z(), p.type(), p.dim()));
        line(b, "");

        line(b, "## Joueurs (" + WorldSnapshot.players.size() + ")");
        for (var p : WorldSnapshot.players)
            line(b, f("  %-18s %s  x %.0f z %.0f", p.name(), p.dim(), p.x(), p.z()));

        // Held ships are only counted here, and at most 30 loaded ships are listed.
        line(b, "## Vaisseaux Sable (" + WorldSnapshot.ships.size() + " chargés, "
                + WorldSnapshot.heldShips.size() + " en attente)");
        for (SableCompat.ShipInfo sh : WorldSnapshot.ships.subList(0, Math.min(30, WorldSnapshot.ships.size())))
            line(b, f("  %-24s %s  x %.0f z %.0f", sh.name(), sh.dim(), sh.x(), sh.z()));

        return b.toString();
    }

    /** Groups chunks into clusters, linking chunks at most 8 chunks apart on each axis.
     * Each result: {totalMs, totalBE, minCx, maxCx, minCz, maxCz}. */
    private static List<double[]> cluster(List<TickProfiler.ChunkSnap> cs, long window) {
        Map<Long, TickProfiler.ChunkSnap> byKey = new HashMap<>();
        for (var c : cs) byKey.put(((long) c.cx() << 32) ^ (c.cz() & 0xFFFFFFFFL), c);
        Set<Long> seen = new HashSet<>();
        List<double[]> out = new ArrayList<>();
        for (var start : cs) {
            // The key packs cx into the high 32 bits and cz into the low 32; masking cz keeps a
            // negative cz from sign-extending over the cx bits.
            long k0 = ((long) start.cx() << 32) ^ (start.cz() & 0xFFFFFFFFL);
            // A chunk already marked seen has been taken into an earlier cluster, so no new
            // cluster starts from it.
            if (!seen.add(k0)) continue;
            // The bounds start at the first chunk while the sums start at zero; that chunk's cost
            // is added when it is popped below.
            double[] acc = {0, 0, start.cx(), start.cx(), start.cz(), start.cz()};
            // An explicit stack gives a depth-first fill without recursion.
            List<TickProfiler.ChunkSnap> stack = new ArrayList<>(List.of(start));
            while (!stack.isEmpty()) {
                var c = stack.remove(stack.size() - 1);
                // window is at least 1 because build clamps it, so this division always yields a
                // finite ms-per-tick value.
                acc[0] += c.nanos() / 1e6 / window;
                acc[1] += c.blocks();
                acc[2] = Math.min(acc[2], c.cx());
                acc[3] = Math.max(acc[3], c.cx());
                acc[4] = Math.min(acc[4], c.cz());
                acc[5] = Math.max(acc[5], c.cz());
                // Each popped chunk scans the whole list, and links chain, so a base can stretch
                // far past 8 chunks: chunks at cx 0, 8 and 16 on one row form a single base.
                for (var o : cs) {
                    if (Math.abs(o.cx() - c.cx()) <= 8 && Math.abs(o.cz() - c.cz()) <= 8) {
                        long k = ((long) o.cx() << 32) ^ (o.cz() & 0xFFFFFFFFL);
                        // Chunks are marked when pushed, so none is pushed twice, and a coordinate
                        // repeated in the list is counted only once.
                        if (seen.add(k)) stack.add(o);
                    }
                }
            }
            // The clusters cover the input's distinct coordinates, each in exactly one cluster.
            out.add(acc);
        }
        return out;
    }

    private static String f(String fmt, Object... args) {
        // Locale.ROOT keeps the decimal point a dot whatever the server's default locale is.
        return String.format(Locale.ROOT, fmt, args);
    }

    private static void line(StringBuilder b, String s) {
        b.append(s).append('\n');
    }
}
