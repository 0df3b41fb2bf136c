package kd.taxc.tcnfep.business.draft;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 代扣代缴计税底稿的计税公式与税额
 * jsjc 计税基础, zzsl 增值税税率, qysdsl 所得税税率, discountrate 协定税率, hdlrl 核定利润率
 */
public class WithholdRemitHelper {

    /**
     * Builds the formula text: jsjc, then /(1-f) when withholding is needed and the income-tax
     * flag is set, then /(1+zzsl) unless the VAT flag is set; the qysds formula multiplies that
     * by f, or is 0 when no withholding is needed. f is the treaty or income-tax rate word, with
     * hdlrl* before it when a deemed profit rate is given.
     */
    public static String getExpression(String taxType, Boolean sfxsssxdyh, Boolean needpayqysds, Boolean sfswzzcdzzs, Boolean sfswzzcdqysds, BigDecimal hdlrl, BigDecimal discountrate) {
        String rate = Boolean.TRUE.equals(sfxsssxdyh) ? "discountrate" : "qysdsl";
        String factor = isZero(hdlrl) ? rate : "hdlrl*" + rate;
        String expression = "jsjc";
        if (Boolean.TRUE.equals(needpayqysds) && Boolean.TRUE.equals(sfswzzcdqysds)) {
            expression += "/(1-" + factor + ")";
        }
        if (!Boolean.TRUE.equals(sfswzzcdzzs)) {
            expression += "/(1+zzsl)";
        }
        if ("qysds".equals(taxType)) {
            return Boolean.TRUE.equals(needpayqysds) ? expression + "*" + factor : "0";
        }
        return expression;
    }

    /**
     * 增值税计税依据: the zzs formula computed from the values, rounded to 2 decimals.
     */
    public static BigDecimal calclateZss(Boolean sfxsssxdyh, Boolean needpayqysds, Boolean sfswzzcdzzs, Boolean sfswzzcdqysds, BigDecimal jsjc, BigDecimal zzsl, BigDecimal qysdsl, BigDecimal hdlrl, BigDecimal discountrate) {
        return calculateBase(sfxsssxdyh, needpayqysds, sfswzzcdzzs, sfswzzcdqysds, jsjc, zzsl, qysdsl, hdlrl, discountrate).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * 所得税应纳税额: the qysds formula computed from the values, rounded to 2 decimals.
     */
    public static BigDecimal calclateQysds(Boolean sfxsssxdyh, Boolean needpayqysds, Boolean sfswzzcdzzs, Boolean sfswzzcdqysds, BigDecimal jsjc, BigDecimal zzsl, BigDecimal qysdsl, BigDecimal hdlrl, BigDecimal discountrate) {
        if (!Boolean.TRUE.equals(needpayqysds)) {
            return BigDecimal.ZERO;
        }
        BigDecimal base = calculateBase(sfxsssxdyh, needpayqysds, sfswzzcdzzs, sfswzzcdqysds, jsjc, zzsl, qysdsl, hdlrl, discountrate);
        return base.multiply(getFactor(sfxsssxdyh, qysdsl, hdlrl, discountrate)).setScale(2, RoundingMode.HALF_UP);
    }

    private static BigDecimal calculateBase(Boolean sfxsssxdyh, Boolean needpayqysds, Boolean sfswzzcdzzs, Boolean sfswzzcdqysds, BigDecimal jsjc, BigDecimal zzsl, BigDecimal qysdsl, BigDecimal hdlrl, BigDecimal discountrate) {
        BigDecimal amount = nvl(jsjc);
        if (Boolean.TRUE.equals(needpayqysds) && Boolean.TRUE.equals(sfswzzcdqysds)) {
            amount = divide(amount, BigDecimal.ONE.subtract(getFactor(sfxsssxdyh, qysdsl, hdlrl, discountrate)));
        }
        if (!Boolean.TRUE.equals(sfswzzcdzzs)) {
            amount = divide(amount, BigDecimal.ONE.add(nvl(zzsl)));
        }
        return amount;
    }

    private static BigDecimal getFactor(Boolean sfxsssxdyh, BigDecimal qysdsl, BigDecimal hdlrl, BigDecimal discountrate) {
        BigDecimal rate = nvl(Boolean.TRUE.equals(sfxsssxdyh) ? discountrate : qysdsl);
        return isZero(hdlrl) ? rate : hdlrl.multiply(rate);
    }

    private static BigDecimal divide(BigDecimal dividend, BigDecimal divisor) {
        return divisor.signum() == 0 ? BigDecimal.ZERO : dividend.divide(divisor, 8, RoundingMode.HALF_UP);
    }

    private static boolean isZero(BigDecimal value) {
        return value == null || value.signum() == 0;
    }

    private static BigDecimal nvl(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }
}
