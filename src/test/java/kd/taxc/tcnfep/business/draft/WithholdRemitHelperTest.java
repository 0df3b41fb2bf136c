/*
 * Pins the formula text and the rounded amounts of the withholding helper for four flag mixes,
 * each case read as one space-joined string.
 */
package kd.taxc.tcnfep.business.draft;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class WithholdRemitHelperTest {
    /**
     * One VAT rate shared by every case, so a VAT divisor is 1.06 each time: 106 / 1.06 = 100.00.
     */
    private static final BigDecimal ZZSL = new BigDecimal("0.06");

    /**
     * Gives the VAT formula, the VAT amount, the income-tax formula and the income-tax amount; a
     * null hdlrl string stays null, which the helper treats as zero.
     */
    private static String describe(Boolean sfxsssxdyh, Boolean needpayqysds, Boolean sfswzzcdzzs, Boolean sfswzzcdqysds, String jsjc, String qysdsl, String hdlrl, String discountrate) {
        BigDecimal base = new BigDecimal(jsjc);
        BigDecimal qysds = new BigDecimal(qysdsl);
        BigDecimal profit = hdlrl == null ? null : new BigDecimal(hdlrl);
        BigDecimal discount = new BigDecimal(discountrate);
        return WithholdRemitHelper.getExpression("zzs", sfxsssxdyh, needpayqysds, sfswzzcdzzs, sfswzzcdqysds, profit, discount)
                + " " + WithholdRemitHelper.calclateZss(sfxsssxdyh, needpayqysds, sfswzzcdzzs, sfswzzcdqysds, base, ZZSL, qysds, profit, discount)
                + " " + WithholdRemitHelper.getExpression("qysds", sfxsssxdyh, needpayqysds, sfswzzcdzzs, sfswzzcdqysds, profit, discount)
                + " " + WithholdRemitHelper.calclateQysds(sfxsssxdyh, needpayqysds, sfswzzcdzzs, sfswzzcdqysds, base, ZZSL, qysds, profit, discount);
    }

    /**
     * Case one: 95 / (1 - 0.05) = 100, then / 1.06 = 94.34, and times 0.05 = 4.72. In the last
     * case qysdsl 1 makes 1 - 1 = 0, so the helper's division yields zero rather than throwing.
     */
    @Test
    void formulasAndAmountsFollowTheFlags() {
        // treaty rate
        assertEquals("jsjc/(1-discountrate)/(1+zzsl) 94.34 jsjc/(1-discountrate)/(1+zzsl)*discountrate 4.72",
                describe(true, true, false, true, "95", "0.10", "0", "0.05"));
        // deemed profit rate, VAT flag set
        assertEquals("jsjc/(1-hdlrl*qysdsl) 100.00 jsjc/(1-hdlrl*qysdsl)*hdlrl*qysdsl 10.00",
                describe(false, true, true, true, "90", "0.20", "0.5", "0.05"));
        // no withholding
        assertEquals("jsjc/(1+zzsl) 100.00 0 0", describe(false, false, false, true, "106", "0.10", null, "0.05"));
        // a zero divisor
        assertEquals("jsjc/(1-qysdsl) 0.00 jsjc/(1-qysdsl)*qysdsl 0.00", describe(false, true, true, true, "90", "1", "0", "0.05"));
    }
}
