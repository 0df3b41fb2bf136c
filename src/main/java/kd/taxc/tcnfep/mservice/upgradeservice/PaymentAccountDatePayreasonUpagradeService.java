/*
 * Fills the pay reason and pay period of payment account rows that have no start date.
 * beforeExecuteSqlWithResult times the run and calls update, catching any Throwable so that a
 * failure comes back as an unsuccessful result. update reads the selected rows along with their
 * contract's name, builds a localized reason from that name, and derives the start and end dates
 * from the row's create time. All updates are then sent as one batch.
 */
package kd.taxc.tcnfep.mservice.upgradeservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.bdtaxr.common.upgrade.AbstractUpgradeFormPlugin;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.db.DBUtils;

import org.apache.commons.lang3.ObjectUtils;

public class PaymentAccountDatePayreasonUpagradeService extends AbstractUpgradeFormPlugin {
       private static final Log LOGGER = LogFactory.getLog(PaymentAccountDatePayreasonUpagradeService.class);

    @Override
    protected IUpgradeService getService() {
        return this;
    }

    @Override
    protected Log getLogger() {
        return LOGGER;
    }

    @SuppressWarnings("AlibabaMethodTooLong")
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {

        UpgradeResult result = new UpgradeResult();
        boolean success = true;
        String log = SUCCESS_INFO;
        String info = SUCCESS_INFO;

        addLog(INFO, "DATA UPGRADE START");
        long startTime = System.currentTimeMillis();
        try {
            update();
        } catch (Throwable t) {
            success = false;
            log = currentData + '\n' + ERROR_INFO + '\n';
            info = currentData + '\n' + getStackTraceMessage(t);
            LOGGER.error(ERROR_INFO, t);
        }
        addLog(INFO, String.format("DATA UPGRADE END,USE TIME(MS)：%S", System.currentTimeMillis() - startTime));
        logs.append(log);
        logs.append('\n');
        result.setLog(logs.toString());
        result.setSuccess(success);
        result.setEl("");
        result.setErrorInfo(info);
        return result;
    }

    public void update() {

        // Only rows with a null start date are picked, so a rerun passes over rows already filled.
        // Rows skipped for a missing create time are picked again.
        String sql = "select a.fid fid,a.fcreatetime fcreatetime,b.fcontractname fcontractname from t_tcnfep_ext_payment_acc a left join t_tcnfep_contract_info b on a.fcontractname=b.fid where a.fstartdate is null;";

        DataSet rows = DB.queryDataSet("WithholdRemitDraftSbsrwbUpgradeService", DBRoute.of("taxc"), sql);

        List<Object[]> paramList = new ArrayList<>(500);
        while (rows.hasNext()) {
            Row row = rows.next();
            Long id = row.getLong("FID");
            // The contract name is put into the localized template's %s placeholder to make the
            // reason text.
            String payreason = String
                    .format(ResManager.loadKDString("%s付款", "PaymentAccountDatePayreasonUpagradeService_0", "taxc-tcnfep-mservice"), row.getString("FCONTRACTNAME"));
            Date createtime = row.getDate("FCREATETIME");
            // Rows with no create time get no update, so their start date stays null.
            if (ObjectUtils.isEmpty(createtime)) {
                continue;
            }
            // The end date comes from the last date of the create time's month. The start date is
            // the first date of that same month, so both dates fall in the month of the create
            // time.
            Date enddate = DateUtils.getDayFirst(DateUtils.getLastDateOfMonth(createtime));
            Date startdate = DateUtils.getFirstDateOfMonth(enddate);
            // The order must match updateSql: reason, start date, end date, then the id for the
            // where clause.
            Object[] param = {payreason, startdate, enddate, id};
            paramList.add(param);
        }
        rows.close();
        String updateSql = "update t_tcnfep_ext_payment_acc set fpayreason=?,fstartdate=?,fenddate=? where fid=?;";
        if (!paramList.isEmpty()) {
            DBUtils.executeBatch(updateSql, paramList);
        }
    }

}
