/*
 * Back-fills the declared income excluding VAT (fsbsrwb) on withholding remit rows where
 * fhdlrl_qysds is 0 and fsbsrwb is 0 or null. update left-joins each row to its contract so it can
 * read the two qualification flags. It computes the amount with calSbsrwb and writes every result
 * in one batch on the taxc route. calSbsrwb chooses a formula from the VAT and income-tax
 * qualification flags, the withholding flag and the treaty-benefit flag.
 */
package kd.taxc.tcnfep.mservice.upgradeservice;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.bdtaxr.common.upgrade.AbstractUpgradeFormPlugin;
import kd.taxc.bdtaxr.common.utils.BigDecimalUtil;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 本次申报收入金额（元）不含增值税
 * 开票金额 fsqfkjewb
 * 客户有无资质（增值税） fsfswzzcdzzs
 * 需要预提所得税 fneedpayqysds
 * 实际享受税收协议优惠 fsfxsssxdyh
 * 客户有无资质（所得税） fsfswzzcdqysds
 * 增值税税率     frate_zzs
 * 所得税税率    frate_qysds
 * 协定税率    fdiscountrate_qysds
 */
public class WithholdRemitDraftSbsrwbUpgradeService extends AbstractUpgradeFormPlugin {
    private static final Log LOGGER = LogFactory.getLog(WithholdRemitDraftSbsrwbUpgradeService.class);
    @Override
    protected IUpgradeService getService() {
        return this;
    }

    @Override
    protected Log getLogger() {
        return LOGGER;
    }

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey,String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        boolean success = true;
        String log = SUCCESS_INFO;
        String info = SUCCESS_INFO;

        addLog(INFO, "DATA UPGRADE START");
        long startTime = System.currentTimeMillis();
        try {
            update();
        } catch (Throwable t) {
            // Any Throwable from update, including a runtime error while reading rows, marks the
            // result unsuccessful and puts the stack trace into the error info.
            success = false;
            log = currentData + '\n' + ERROR_INFO + '\n';
            info = currentData + '\n' + getStackTraceMessage(t);
            LOGGER.error(ERROR_INFO, t);
        }
        addLog(INFO, String.format("DATA UPGRADE END,USE TIME(MS)：%S", System.currentTimeMillis() - startTime));
        logs.append(log).append('\n');
        result.setLog(logs.toString());
        result.setSuccess(success);
        result.setEl("");
        result.setErrorInfo(info);
        return result;
    }
    public void update(){
        /*对fhdlrl_qysds为0且本次申报收入未填的数据进行数据更新*/
        String sql = "select t1.fid fid,t1.fneedpayqysds fneedpayqysds,t1.fsfxsssxdyh fsfxsssxdyh,t2.fsfswzzcdzzs fsfswzzcdzzs,t2.fsfswzzcdqysds fsfswzzcdqysds,t1.fsqfkjewb fsqfkjewb,t1.frate_zzs frate_zzs,t1.frate_qysds frate_qysds,t1.fdiscountrate_qysds fdiscountrate_qysds from t_tcnfep_withhold_remit t1 left join t_tcnfep_contract_info t2 on t2.fid = t1.fcontractid where t1.fhdlrl_qysds=0 and (t1.fsbsrwb =0 or t1.fsbsrwb is null);";
        // The rows are read as a DataSet and kept open until the loop has taken every row.
        DataSet rows = DB.queryDataSet("WithholdRemitDraftSbsrwbUpgradeService", DBRoute.of("taxc"), sql);
        List<Object[]> paramList = new ArrayList<>(500);
        while (rows.hasNext()) {
            Row row = rows.next();
            Long fid = row.getLong("FID");
            // Because of the left join, a row with no matching contract has null qualification
            // flags, and calSbsrwb then yields zero.
            BigDecimal sbsrwb=calSbsrwb(row.getBoolean("FNEEDPAYQYSDS"),row.getBoolean("FSFXSSSXDYH"),row.getBoolean("FSFSWZZCDZZS"),row.getBoolean("FSFSWZZCDQYSDS"),row.getBigDecimal("FSQFKJEWB"),row.getString("FRATE_ZZS"),row.getBigDecimal("FRATE_QYSDS"),row.getBigDecimal("FDISCOUNTRATE_QYSDS"));
            // Every selected row gets a parameter pair, so rows that compute to zero are written
            // as 0 rather than skipped.
            Object[] param = { sbsrwb, fid };
            paramList.add(param);

        }
        rows.close();
        String updateSql = "update t_tcnfep_withhold_remit set fsbsrwb=? where fid=?";
        // No batch is issued when the query returned nothing.
        if(!paramList.isEmpty()){
            DB.executeBatch(DBRoute.of("taxc"), updateSql, paramList);
        }
    }
    public BigDecimal calSbsrwb(Boolean fneedpayqysds, Boolean fsfxsssxdyh, Boolean fsfswzzcdzzs, Boolean fsfswzzcdqysds, BigDecimal fsqfkjewb, String frate_zzs, BigDecimal frate_qysds, BigDecimal fdiscountrate_qysds) {
        // Any null input gives zero, which is also the value written to fsbsrwb for such rows.
        if(!ObjectUtils.allNotNull(fneedpayqysds,fsfxsssxdyh,fsfswzzcdzzs,fsfswzzcdqysds,fsqfkjewb,frate_zzs,frate_qysds,fdiscountrate_qysds)){
            return BigDecimal.ZERO;
        }
        // 将增值税率转换为BigDecimal
        BigDecimal rate_zzs = BigDecimalUtil.toBigDecimal(frate_zzs);
        //需要预提所得税  fneedpayqysds  否
        if(!fneedpayqysds && fsfswzzcdqysds){
            return BigDecimal.ZERO;
        }
        //是否有资质 fsfswzzcdzzs  否
        //是否有资质 fsfswzzcdqysds  否
        //1+增值税率是否为0
        else if(!fsfswzzcdzzs && !fsfswzzcdqysds && BigDecimal.ZERO.compareTo(BigDecimal.ONE.add(rate_zzs))!=0){
            // Both unqualified: the invoice amount is divided by 1+VAT rate. For example, 1060 at
            // rate 0.06 gives 1060/1.06 = 1000.00.
            return fsqfkjewb.divide(BigDecimal.ONE.add(rate_zzs),2,RoundingMode.HALF_UP);
        }
        //是否有资质 fsfswzzcdzzs  否
        //是否有资质 fsfswzzcdqysds  是
        //1+增值税率、1-所得税率是否为0
        else if(!fsfswzzcdzzs && fsfswzzcdqysds && BigDecimal.ZERO.compareTo(BigDecimal.ONE.add(rate_zzs))!=0 && BigDecimal.ZERO.compareTo(BigDecimal.ONE.subtract(frate_qysds))!=0){
            // The VAT division keeps 8 decimals so only the final step rounds. For example, 1060,
            // VAT 0.06 and income tax 0.10: 1060/1.06 = 1000.00000000, and 1000/0.9 = 1111.11.
            return fsqfkjewb.divide(BigDecimal.ONE.add(rate_zzs),8,RoundingMode.HALF_UP).divide(BigDecimal.ONE.subtract(frate_qysds),2,RoundingMode.HALF_UP);
        }
        //是否有资质 fsfswzzcdzzs  是
        //是否有资质 fsfswzzcdqysds  否
        //1-所得税率是否为0
        else if(fsfswzzcdzzs && !fsfswzzcdqysds && BigDecimal.ZERO.compareTo(BigDecimal.ONE.subtract(frate_qysds))!=0){
            // VAT-qualified only: the invoice amount is returned unchanged; the 1-rate check only
            // decides whether this branch is taken.
            return fsqfkjewb;
        }
        //是否有资质 fsfswzzcdzzs  是
        //是否有资质 fsfswzzcdqysds  是
        //享受税收协议优惠，按协定税率
        else if(fsfswzzcdzzs && fsfswzzcdqysds && fsfxsssxdyh){
            // With the treaty benefit, the treaty rate is used. For example, 900 at 0.10 gives
            // 900/0.9 = 1000.00, and a rate of exactly 1 gives zero.
            return BigDecimal.ZERO.compareTo(BigDecimal.ONE.subtract(fdiscountrate_qysds))!=0?fsqfkjewb.divide(BigDecimal.ONE.subtract(fdiscountrate_qysds),2,RoundingMode.HALF_UP):BigDecimal.ZERO;
        }
        //是否有资质 fsfswzzcdzzs  是
        //是否有资质 fsfswzzcdqysds  是
        //不享受税收协议优惠，按所得税率
        else if(fsfswzzcdzzs && fsfswzzcdqysds && !fsfxsssxdyh){
            // Without the treaty benefit, the income-tax rate is used in the same way, again
            // giving zero when 1-rate is 0.
            return BigDecimal.ZERO.compareTo(BigDecimal.ONE.subtract(frate_qysds))!=0?fsqfkjewb.divide(BigDecimal.ONE.subtract(frate_qysds),2,RoundingMode.HALF_UP):BigDecimal.ZERO;
        }
        else{
            // This is reached when an earlier branch's zero-denominator guard failed, for example
            // a VAT rate of -1 with both flags false.
            return BigDecimal.ZERO;
        }
    }
}
