/*
 * Recomputes VAT and income-tax figures on withholding remit rows whose fjsyj_zzs is null or 0.
 * For each row it loads the linked contract to get the qualification flags. It asks
 * WithholdRemitHelper for the VAT expression and computation basis, and rebuilds income-tax values
 * only for stored formulas listed in QYSDS_RECAL_LIST. All rows are written in one batch.
 * beforeExecuteSqlWithResult skips the work with a separate message when the table does not exist.
 */
package kd.taxc.tcnfep.mservice.upgradeservice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.upgrade.AbstractUpgradeFormPlugin;
import kd.taxc.bdtaxr.common.util.db.DBUtils;
import kd.taxc.tcnfep.business.draft.WithholdRemitHelper;

public class WithholdRemitUpgradeService extends AbstractUpgradeFormPlugin {
    private static final String QUERY_DATA = "select fid,fformula_zzs,fyfse_zzs,fformula_qysds,fyfse_qysds,fsfxsssxdyh,fneedpayqysds ,fcontractid,fhdlrl_qysds,fjsjc_zzs,frate_zzs,frate_qysds,fjsjc_qysds,fdiscountrate_qysds from t_tcnfep_withhold_remit where fjsyj_zzs is null or fjsyj_zzs = 0;";
    /**
     * The parameter order is formula, basis and payable for VAT, then formula and payable for
     * income tax, then id; the arrays built in update follow it.
     */
    private static final String UPDATE_DATA = "update t_tcnfep_withhold_remit set fformula_zzs = ?,fjsyj_zzs = ?,fyfse_zzs = ?,fformula_qysds = ?,fyfse_qysds = ? where fid  = ?;";
    private static final Log LOGGER = LogFactory.getLog(WithholdRemitUpgradeService.class);

    /**
     * VAT payable is recomputed only when the new VAT expression equals this formula; otherwise
     * the stored FYFSE_ZZS is written back unchanged.
     */
    private static final List<String> ZZS_RECAL_LIST = Collections.singletonList("jsjc/(1-qysdsl)/(1+zzsl)");
    /**
     * Only rows whose stored income-tax formula is one of these two get a new income-tax formula
     * and payable.
     */
    private static final List<String> QYSDS_RECAL_LIST = Arrays.asList("jsjc/(1-zzsl)*qysdsl","jsjc/(1-zzsl)*discountrate");

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        boolean success = true;
        // The same localized text serves as both log and error info on success.
        String log = ResManager.loadKDString("代扣代缴计税底稿升级成功","WithholdRemitUpgradeService_0","taxc-tcnfep-mservice");
        String info = log;
        try {
            // When the table is missing, update is never called and the result is still marked
            // successful.
            if (DB.exitsTable(DBRoute.of("taxc"), "t_tcnfep_withhold_remit")){
                update();
            } else {
                log = ResManager.loadKDString("无需升级代扣代缴计税底稿","WithholdRemitUpgradeService_1","taxc-tcnfep-mservice");
                info = log;
            }
        } catch (Exception e) {
            // An exception from any row aborts the whole run, and no batch is written because
            // executeBatch comes after the loop.
            success = false;
            log = this.currentData + '\n' + ERROR_INFO + '\n';
            info = this.currentData + '\n' + getStackTraceMessage(e);
            LOGGER.error(ERROR_INFO, e);
        }
        result.setLog(log);
        result.setSuccess(success);
        result.setEl("");
        result.setErrorInfo(info);
        return result;
    }

    public void update() {
        List<Map<String,Object>> needUpdateList = DBUtils.query(QUERY_DATA);
        if (CollectionUtils.isEmpty(needUpdateList)){
            return;
        }
        List<Object[]> paramsList = new ArrayList<>(needUpdateList.size());
        for (Map<String, Object> updateMap : needUpdateList) {
            // Going through String lets FID parse whatever numeric type the driver returns.
            long id = Long.parseLong(String.valueOf(updateMap.get("FID")));
            // A flag counts as true only when the column value equals the string "1"; any other
            // value or type, such as Integer 1, counts as false.
            Boolean sfxsssxdyh = "1".equals(updateMap.get("FSFXSSSXDYH"));
            Boolean needpayqysds = "1".equals(updateMap.get("FNEEDPAYQYSDS"));
            long contractid = Long.parseLong(String.valueOf(updateMap.get("FCONTRACTID")));
            // One contract is loaded per row, so a run costs one lookup for every selected row.
            DynamicObject contractObj = BusinessDataServiceHelper.loadSingle(contractid,"tcnfep_contract_info");
            Boolean sfswzzcdzzs = contractObj.getBoolean("sfswzzcdzzs");
            Boolean sfswzzcdqysds = contractObj.getBoolean("sfswzzcdqysds");
            BigDecimal hdlrlQysds = (BigDecimal) updateMap.get("FHDLRL_QYSDS");
            BigDecimal jsjcZzs = (BigDecimal) updateMap.get("FJSJC_ZZS");
            BigDecimal jsjcQysds = (BigDecimal) updateMap.get("FJSJC_QYSDS");
            // The VAT rate is stored as text and parsed here, so a null or non-numeric value
            // throws and ends the run.
            BigDecimal rateZzs = new BigDecimal((String) updateMap.get("FRATE_ZZS"));
            BigDecimal rateQysds = (BigDecimal) updateMap.get("FRATE_QYSDS");
            BigDecimal discountrateQysds = (BigDecimal) updateMap.get("FDISCOUNTRATE_QYSDS");
            String formulaZzs = WithholdRemitHelper.getExpression("zzs",sfxsssxdyh,needpayqysds,sfswzzcdzzs,sfswzzcdqysds,hdlrlQysds,discountrateQysds);
            BigDecimal jsyjZzs = WithholdRemitHelper.calclateZss(sfxsssxdyh,needpayqysds,sfswzzcdzzs,sfswzzcdqysds,jsjcZzs,rateZzs,rateQysds,hdlrlQysds,discountrateQysds);
            BigDecimal yfseZzs = (BigDecimal) updateMap.get("FYFSE_ZZS");
            if (ZZS_RECAL_LIST.contains(formulaZzs)){
                // Payable equals basis times rate; for example, a basis of 1000 at 0.06 gives 60.
                yfseZzs = jsyjZzs.multiply(rateZzs);
            }
            String formulaQysds = (String) updateMap.get("FFORMULA_QYSDS");
            BigDecimal yfseQysds = (BigDecimal) updateMap.get("FYFSE_QYSDS");
            if (QYSDS_RECAL_LIST.contains(formulaQysds)){
                // The formula and payable are rebuilt together, so both columns either change or
                // keep their stored values.
                formulaQysds = WithholdRemitHelper.getExpression("qysds",sfxsssxdyh,needpayqysds,sfswzzcdzzs,sfswzzcdqysds,hdlrlQysds,discountrateQysds);
                yfseQysds = WithholdRemitHelper.calclateQysds(sfxsssxdyh,needpayqysds,sfswzzcdzzs,sfswzzcdqysds,jsjcQysds,rateZzs,rateQysds,hdlrlQysds,discountrateQysds);
            }
            // The VAT formula and basis are always replaced, while the payable amounts change only
            // under the list checks above.
            paramsList.add(new Object[]{formulaZzs,jsyjZzs,yfseZzs,formulaQysds,yfseQysds,id});
        }
        if (CollectionUtils.isEmpty(paramsList)){
            return;
        }
        DBUtils.executeBatch(UPDATE_DATA,paramsList);
    }

    @Override
    protected IUpgradeService getService() {
        return this;
    }

    @Override
    protected Log getLogger() {
        return LOGGER;
    }

}
