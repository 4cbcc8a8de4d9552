/*
 * Pins the codex's number format: values round to one decimal and a zero decimal is dropped, so
 * 2.96 shows as "3". Percentages are multiplied by 100 and always carry a sign, even "+0%".
 */
package dev.zendera.quintessence.client.gui.codex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Number formatting shown throughout the codex. */
class CodexDataTest {

    @Test
    void numbersDropTrailingZeroAndPercentagesAreSigned() {
        assertEquals("3", CodexData.num(3.0));
        assertEquals("3", CodexData.num(2.96));
        assertEquals("2.5", CodexData.num(2.46));
        assertEquals("-1.5", CodexData.num(-1.5));
        assertEquals("+15%", CodexData.pct(0.15));
        assertEquals("-7.5%", CodexData.pct(-0.075));
        assertEquals("+0%", CodexData.pct(0));
    }
}
