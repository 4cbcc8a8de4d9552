package dev.zendera.quintessence.core;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

/** Shared codecs. */
public final class QCodecs {

	private QCodecs() {
	}

	/** A colour as {@code #RRGGBB} or as a plain integer, written back as hex. */
	public static final Codec<Integer> COLOR = Codec.either(Codec.STRING, Codec.INT)
			.comapFlatMap(
					e -> e.map(QCodecs::parseColor, DataResult::success),
					c -> Either.left(String.format("#%06X", c & 0xFFFFFF)));

	private static DataResult<Integer> parseColor(String s) {
		// The '#' is optional and case does not matter: "ff0000" and "#FF0000" both give 0xFF0000.
		// Text that parseInt rejects becomes a codec error, not an exception.
		String hex = s.startsWith("#") ? s.substring(1) : s;
		try {
			return DataResult.success(Integer.parseInt(hex, 16) & 0xFFFFFF);
		} catch (NumberFormatException e) {
			return DataResult.error(() -> "not a colour: " + s);
		}
	}
}
