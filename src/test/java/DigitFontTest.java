/*
 * Changes the last digit of a four-digit counter by one and checks that normalizeDigits carries
 * and borrows across the digit characters, clamping at 9999 and 0000.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DigitFontTest {

    static String step(String counter, int delta) {
        char[] digits = counter.toCharArray();
        digits[digits.length - 1] += delta;
        DigitFont.normalizeDigits(digits);
        return new String(digits);
    }

    @Test
    public void carryBorrowAndClamp() {
        assertEquals("0100", step("0099", 1));
        assertEquals("0109", step("0110", -1));
        assertEquals("0099", step("0100", -1));
        assertEquals("9999", step("9999", 1));
        assertEquals("0000", step("0000", -1));
    }
}
