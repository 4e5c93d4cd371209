/*
 * Checks formatAmount: amounts print with one decimal, so 0.05 becomes 0.1, 999999 stays 999999.0
 * and zero stays 0.0, but 0.04, which would round to 0.0, and 1234567 switch to three significant
 * digits.
 */
package com.veldemex.deathdamagerecap.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GuiRecapTest {

    @Test
    void amountsShowOneDecimalOrThreeSignificantDigitsWhenTinyOrHuge() {
        assertEquals("0.0", GuiRecap.formatAmount(0.0D));
        assertEquals("0.1", GuiRecap.formatAmount(0.05D));
        assertEquals("0.0400", GuiRecap.formatAmount(0.04D));
        assertEquals("999999.0", GuiRecap.formatAmount(999999.0D));
        assertEquals("1.23e+06", GuiRecap.formatAmount(1234567.0D));
    }
}
