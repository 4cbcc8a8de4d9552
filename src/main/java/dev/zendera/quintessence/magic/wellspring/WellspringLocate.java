package dev.zendera.quintessence.magic.wellspring;

import dev.zendera.quintessence.core.QConfig;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.CommandEvent;

/**
 * {@code /locate structure quintessence:wellspring}.
 *
 * <p>Sites are computed from the seed rather than registered as structures,
 * so vanilla's {@code locate} cannot find them. This intercepts that command,
 * runs the same site computation and answers with vanilla's own messages.</p>
 */
public final class WellspringLocate {

    private WellspringLocate() {}

    /** The structure id answered by the locate command. */
    public static final String ID = "quintessence:wellspring";

    /** Search radius in blocks for the locate command. */
    public static final double RANGE = 25 * 256;

    /** The nearest site within {@code maxDistance}, searched ring by ring over site cells. */
    public static Optional<BlockPos> nearest(ServerLevel level, BlockPos center, double maxDistance) {
        // Only the overworld has sites, so the command reports not found elsewhere.
        if (level.dimension() != Level.OVERWORLD) return Optional.empty();

        int size = QConfig.get(QConfig.WELL_SPACING);
        Predicate<BlockPos> land = Wellsprings.landTest(level);
        int r0x = Math.floorDiv(center.getX(), size);
        int r0z = Math.floorDiv(center.getZ(), size);

        // The extra ring covers the centre's offset inside its own cell.
        int maxRing = (int) Math.ceil(maxDistance / size) + 1;
        BlockPos best = null;
        // Starting at maxDistance squared rejects any site beyond the search radius.
        double bestD = maxDistance * maxDistance;

        // Outward by ring: the first site found need not be the nearest, so
        // the scan only stops once a ring lies beyond the best distance.
        for (int ring = 0; ring <= maxRing; ring++) {
            // Cells in ring r lie at least (r - 1) * size from the centre. For example, with size
            // 256 and a best site at 300 blocks, ring 2 (256) is still scanned and ring 3 (512)
            // stops the search.
            if (best != null && (ring - 1) * (double) size > Math.sqrt(bestD)) break;
            for (int rx = r0x - ring; rx <= r0x + ring; rx++) {
                for (int rz = r0z - ring; rz <= r0z + ring; rz++) {
                    // Only the border cells of the square belong to this ring; inner cells were
                    // scanned earlier.
                    if (Math.max(Math.abs(rx - r0x), Math.abs(rz - r0z)) != ring) continue;

                    Optional<BlockPos> site = Wellsprings.site(level.getSeed(),
                            Wellsprings.dimensionKey(level), size, rx, rz, land);
                    if (site.isEmpty()) continue;

                    double dx = site.get().getX() - center.getX();
                    double dz = site.get().getZ() - center.getZ();
                    double d = dx * dx + dz * dz;
                    if (d <= bestD) { bestD = d; best = site.get(); }
                }
            }
        }
        return Optional.ofNullable(best);
    }

    /** Vanilla's structure success line, {@code commands.locate.structure.success}. */
    private static void answer(CommandSourceStack source, BlockPos site) {
        double dx = site.getX() - source.getPosition().x;
        double dz = site.getZ() - source.getPosition().z;
        // The distance is floored and measured horizontally, as in vanilla's own answer.
        int distance = Mth.floor(Math.sqrt(dx * dx + dz * dz));

        // Coordinates as vanilla shows them: green, click to suggest a
        // teleport, with the stock tooltip.
        Component where = ComponentUtils.wrapInSquareBrackets(
                Component.translatable("chat.coordinates", site.getX(), "~", site.getZ()))
                .withStyle(style -> style.withColor(ChatFormatting.GREEN)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                "/tp @s " + site.getX() + " ~ " + site.getZ()))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                Component.translatable("chat.coordinates.tooltip"))));
        source.sendSuccess(() -> Component.translatable("commands.locate.structure.success",
                ID, where, distance), false);
    }

    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        String text = event.getParseResults().getReader().getString().trim();
        // Console commands may arrive without a leading slash, so both forms are matched.
        if (text.startsWith("/")) text = text.substring(1);

        // Matching the whole id keeps this away from every other structure id.
        if (!text.matches("locate\\s+structure\\s+" + ID.replace(":", "\\:"))) return;

        // The command is cancelled before the search, so vanilla never reports the id as unknown.
        event.setCanceled(true);

        CommandSourceStack source = event.getParseResults().getContext().getSource();
        Optional<BlockPos> site = nearest(source.getLevel(), BlockPos.containing(source.getPosition()), RANGE);

        if (site.isPresent()) {
            answer(source, site.get());
        } else {
            source.sendFailure(Component.translatable("commands.locate.structure.not_found", ID));
        }
    }
}
