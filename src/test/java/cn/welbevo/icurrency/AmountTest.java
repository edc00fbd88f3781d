/*
 * Unit tests for the calculator's key handling and for Amount's rounding, plain-number text and
 * Chinese uppercase amounts, each checked against exact strings or BigDecimal values. The press
 * helper feeds space-separated key labels into a fresh Calculator, so each case reads as a key
 * sequence.
 */
package cn.welbevo.icurrency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.math.BigDecimal;

import org.junit.Test;

public class AmountTest {
    static Amount.Calculator press(String keys) {
        Amount.Calculator calc = new Amount.Calculator();
        for (String key : keys.split(" ")) calc.press(key);
        return calc;
    }

    @Test
    public void multiplyAndDivideBindTighterAndChainLeftToRight() {
        // Left to right gives (8 ÷ 4) ÷ 2 = 1; grouping from the right would give 4.
        assertEquals("1", press("8 ÷ 4 ÷ 2 =").entry);
        assertEquals("5", press("1 0 − 2 − 3 =").entry);
        // 3 × 4 ÷ 2 = 6 is taken first, then 2 − 6 = -4.
        assertEquals("-4", press("2 − 3 × 4 ÷ 2 =").entry);
        assertEquals("2 × ", press("2 + ×").expression());
        assertEquals("6", press("2 + × 3 =").entry);
        // The next operation goes on from the unrounded result.
        Amount.Calculator third = press("1 ÷ 3 =");
        assertEquals("0.3333", third.entry);
        for (String key : "× 3 =".split(" ")) third.press(key);
        // Reusing the shown 0.3333 would give 0.9999; BigDecimal.equals also checks scale, so the
        // value must be 1 with scale 0.
        assertEquals(new BigDecimal("1"), third.value());
    }

    @Test
    public void divisionByZeroAndOverflowKeepTheExpression() {
        Amount.Calculator calc = press("1 + 2 ÷ 0 =");
        assertEquals("无法除以零", calc.error);
        assertEquals("1 + 2 ÷ 0", calc.expression());
        assertNull(calc.value());
        // After the error the next digit replaces the 0 divisor, so 1 + 2 ÷ 5 = 1.4.
        calc.press("5");
        calc.press("=");
        assertEquals("1.4", calc.entry);

        Amount.Calculator big = press("9 9 9 9 9 9 9 9 9 9 9 9 9 9 9 × 2 =");
        assertEquals("超出支持范围", big.error);
        // Half up carries .99995 into a sixteenth integer digit, so rounding itself fails, while
        // .99994 stays in range.
        assertEquals("超出支持范围", assertThrows(ArithmeticException.class, () -> Amount.rounded(new BigDecimal("999999999999999.99995"))).getMessage());
        assertEquals(new BigDecimal("999999999999999.9999"), Amount.rounded(new BigDecimal("999999999999999.99994")));
    }

    @Test
    public void entryLimitsAndEditingKeys() {
        // The sixteenth digit is ignored, as are a fifth decimal and a second point.
        assertEquals("123456789012345", press("1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6").entry);
        assertEquals("1.2345", press("1 . 2 3 4 5 6 .").entry);
        assertEquals("0", press("5 ± ⌫").entry);
        assertEquals("-0", press("5 + ±").entry);
        // Deleting from a result edits the rounded text, not the hidden exact value.
        Amount.Calculator calc = press("2 ÷ 3 = ⌫");
        assertEquals(new BigDecimal("0.666"), calc.value());
        calc.press("AC");
        assertEquals("0", calc.expression());
    }

    @Test
    public void roundsHalfUpToFourDecimals() {
        assertEquals(new BigDecimal("0.0001"), Amount.rounded(new BigDecimal("0.00005")));
        // Ties round away from zero in both signs: 0.00005 to 0.0001, -1.23455 to -1.2346.
        assertEquals(new BigDecimal("-1.2346"), Amount.rounded(new BigDecimal("-1.23455")));
        // BigDecimal.equals compares scale, so a zero result must be plain 0, with no sign or
        // trailing decimals.
        assertEquals(BigDecimal.ZERO, Amount.rounded(new BigDecimal("-0.00004")));
        assertEquals("零元整", Amount.uppercase(new BigDecimal("-0.00004")));
        assertEquals("100", Amount.string(new BigDecimal("1E+2")));
    }

    @Test
    public void uppercaseWritesZerosOnceAndClosesWithZheng() {
        String[][] cases = {
                {"0", "零元整"}, {"1001", "壹仟零壹元整"}, {"1010", "壹仟零壹拾元整"}, {"10005", "壹万零伍元整"},
                {"100000000", "壹亿元整"}, {"100010000", "壹亿零壹万元整"}, {"101000", "壹拾万壹仟元整"},
                {"100000000000005", "壹佰兆零伍元整"}, {"12.5", "壹拾贰元伍角整"}, {"12.05", "壹拾贰元零伍分"},
                {"0.05", "零元伍分"}, {"10.0001", "壹拾元零壹毫"}, {"0.1234", "零元壹角贰分叁厘肆毫"}, {"-3.2", "负叁元贰角整"},
        };
        // The input doubles as the assertion message, naming the failing case.
        for (String[] item : cases) assertEquals(item[0], item[1], Amount.uppercase(new BigDecimal(item[0])));
    }
}
