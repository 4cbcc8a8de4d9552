package dev.zendera.quintessence.magic.spells;

import com.mojang.serialization.Codec;

import dev.zendera.quintessence.registry.QAttachments;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Onboarding budget: how many times each failure reason has been answered with a teaching
 * line. After {@link #SHOWN} tips for a reason, its failures show the plain message only.
 * The tip text is a lang key ({@code quintessence.fix.<reason>}) appended by
 * {@link #withTip}.
 */
public final class FailureTips {
	/** Lines shown per reason before the teaching goes quiet. */
	public static final int SHOWN = 3;

	/** The failure reasons that have a tip to give. */
	public static final Set<String> TIPPED = Set.of(
			"empty_slot", "spell_locked", "element_locked", "bad_drawing", "cooldown", "no_mana",
			"busy", "rune_locked", "focus_locked", "not_awakened", "no_formula", "storage_slot",
			"rune_conflict");

	public static final Codec<FailureTips> CODEC =
			Codec.unboundedMap(Codec.STRING, Codec.INT).xmap(FailureTips::new, t -> t.counts);

	private final Map<String, Integer> counts;

	public FailureTips() { this(Map.of()); }
	/**
	 * Copies into a HashMap so that Map.of() and decoded maps become mutable.
	 */
	private FailureTips(Map<String, Integer> counts) { this.counts = new HashMap<>(counts); }

	/** True (and charging the budget) if {@code reason} still has teaching to give. */
	public boolean due(String reason) {
		// Reasons without a tip never spend budget and are never stored.
		if (!TIPPED.contains(reason)) return false;
		int n = counts.getOrDefault(reason, 0);
		// With SHOWN = 3, the first three calls for a reason return true and the fourth and later
		// return false.
		if (n >= SHOWN) return false;
		counts.put(reason, n + 1);
		return true;
	}

	public int shown(String reason) { return counts.getOrDefault(reason, 0); }

	/**
	 * The failure line, plus the reason's fix while its budget lasts — one call site
	 * instead of every message repeating the tip logic.
	 */
	public static Component withTip(ServerPlayer p, Casting.Failure failure, Component message) {
		// The reason is the failure's name in lower case, e.g. NO_MANA becomes no_mana. It must
		// match TIPPED and the lang key.
		String reason = failure.name().toLowerCase(Locale.ROOT);
		// due() spends budget, so each call to withTip for the same failure uses up one more tip.
		if (!p.getData(QAttachments.FAILURE_TIPS).due(reason)) {
			return message;
		}
		return Component.empty().append(message).append(" ")
				.append(Component.translatable("quintessence.fix." + reason)
						.withStyle(ChatFormatting.GRAY));
	}
}
