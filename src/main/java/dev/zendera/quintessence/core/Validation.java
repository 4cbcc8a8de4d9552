/*
 * Keeps an insertion-ordered registry of named validation checks and runs them all into one fresh
 * ValidationReport, keeping it as the latest result. A check that throws is turned into an error
 * entry, so the remaining checks still run. runAndAnnounce logs the outcome and, when the config
 * allows, tells online operators the problem count. The built-in check reports saved player data
 * that DataIssues recorded as reset.
 */
package dev.zendera.quintessence.core;

import dev.zendera.quintessence.api.ValidationCheck;
import dev.zendera.quintessence.api.ValidationReport;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class Validation {
    private Validation() {}

    // Ordered: checks run, and the report reads, in registration order.
    private static final Map<ResourceLocation, ValidationCheck> checks = new LinkedHashMap<>();
    /**
     * Starts as an empty report, so last() has a value before any run.
     */
    private static ValidationReport last = new ValidationReport();

    /**
     * A duplicate id throws and leaves the first registered check in place.
     */
    public static synchronized void register(final ResourceLocation id, final ValidationCheck check) {
        if (checks.putIfAbsent(id, check) != null) {
            throw new IllegalArgumentException("validation check registered twice: " + id);
        }
    }

    public static synchronized void unregister(final ResourceLocation id) {
        checks.remove(id);
    }

    /**
     * Each run builds a new report and then replaces last, so entries never carry over between
     * runs.
     */
    public static synchronized ValidationReport run(final MinecraftServer server) {
        ValidationReport report = new ValidationReport();
        checks.forEach((id, check) -> {
            try {
                check.check(server, report);
            } catch (RuntimeException e) {
                // A check that breaks fails alone, noted in the report.
                Quintessence.LOG.error("Quintessence: validation check {} failed", id, e);
                // The entry's source is the check id, e.g. quintessence:saved_data.
                report.error(id.toString(), "the check itself failed (" + e + "), see the log");
            }
        });
        last = report;
        return report;
    }

    // The report from the most recent run.
    public static ValidationReport last() {
        return last;
    }

    // The server log gets the report either way; ops are told only when
    // something is wrong and the config allows it.
    public static void runAndAnnounce(final MinecraftServer server) {
        ValidationReport report = run(server);
        if (report.isEmpty()) {
            Quintessence.LOG.info("Quintessence: validate found no problems");
            return;
        }
        Quintessence.LOG.warn("Quintessence: validate found {} problem(s):", report.entries().size());
        for (ValidationReport.Entry e : report.entries()) {
            Quintessence.LOG.warn("  [{}] {}: {}", e.severity(), e.source(), e.message());
        }
        if (!QConfig.get(QConfig.VALIDATION_NOTIFY_OPS)) {
            return;
        }
        // Operators get only the count; the details go to the server log above.
        Component line = Component.translatable("quintessence.validate.announce", report.entries().size())
                .withStyle(ChatFormatting.GOLD);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (server.getPlayerList().isOp(p.getGameProfile())) {
                p.sendSystemMessage(line);
            }
        }
    }

    // Reports saved player data that was reset to default at load.
    static void registerBuiltIn() {
        register(Quintessence.id("saved_data"), (server, report) -> {
            for (String issue : DataIssues.list()) {
                report.error("saved player data", issue + " (reset to default)");
            }
            // Counts issues DataIssues totals but does not list: a total of 12 with 10 listed adds
            // one "2 more" entry.
            int hidden = DataIssues.total() - DataIssues.list().size();
            if (hidden > 0) {
                report.error("saved player data", hidden + " more, see the log");
            }
        });
    }
}
