/*
 * Fills in a missing country or region id on withholding remit draft rows and on declare-entry
 * rows, using the administrative division each row points to. For each table it selects rows whose
 * fcountryid is 0 or null but which reference a division. It then reads those divisions'
 * fcountryid from the sys database in one IN query and writes the results back in one batch inside
 * a transaction. Three division ids are mapped to fixed country ids that override the looked-up
 * value. beforeExecuteSqlWithResult runs the two updates one after another, each in its own try,
 * so a failure in the first still lets the second run.
 */
package kd.taxc.tcnfep.mservice.upgradeservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.bdtaxr.common.upgrade.AbstractUpgradeFormPlugin;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.db.DBUtils;

/**
 * @Description 代扣代缴补充税（费）申报底稿 国别地区
 **/

public class WithholdRemitCountryUpgradeService extends AbstractUpgradeFormPlugin {

    private static final Log LOGGER = LogFactory.getLog(WithholdRemitCountryUpgradeService.class);

    /**
     * 更新代扣代缴补充税（费）申报底稿
     */
    private static final String SQL_SELECT_WITHHOLDREMIT = "select fid,fpayeeaddressid from t_tcnfep_withhold_remit where (fcountryid = 0 or fcountryid is null) and (fpayeeaddressid != ' ' and fpayeeaddressid != '' and fpayeeaddressid is not null)";
    /**
     * The %s is filled with the comma-joined division ids taken from the selected rows, as they
     * stand and without quoting; duplicate ids may appear in the list.
     */
    private static final String SQL_SELECT_BD_ADMINDIVISION = "select fid,fcountryid from t_bd_admindivision where fid in (%s)";
    /**
     * The parameters are bound as {country id, row id}, and every params array built below follows
     * that order.
     */
    private static final String SQL_UPDATE_WITHHOLDREMIT = "update t_tcnfep_withhold_remit set fcountryid = ? where fid = ?";


    /**
     * Here fgj holds the administrative division id, in the role that fpayeeaddressid plays for
     * the withholding remit table.
     */
    private static final String SQL_SELECT_DECLAREENTRY = "select fid,fgj from t_tcnfep_declare_entry where (fcountryid = 0 or fcountryid is null) and (fgj != 0 and fgj is not null)";
    private static final String SQL_UPDATE_DECLAREENTRY = "update t_tcnfep_declare_entry set fcountryid = ? where fid = ?";

    //行政区划id与国别地区id的固定对应
    private static final Map<Object, Object> countryIdMap = new HashMap<Object, Object>() {{
        // Keys are strings, so lookups append "" to the raw column value. Values are turned into
        // Long before they are written, so the column receives a number rather than text.
        put("1005772187937808384", "1000005");
        put("1005772187937808385", "1000003");
        put("1005772187937808386", "1000004");
    }};

    @Override
    protected IUpgradeService getService() {
        return this;
    }

    @Override
    protected Log getLogger() {
        return LOGGER;
    }

    /**
     * 更新操作
     *
     * @param ver        产品版本
     * @param iteration  迭代号
     * @param dbKey      数据源
     * @param sqlFileName sql文件名
     */
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // These defaults hold unless one of the two updates throws; SUCCESS_INFO is then replaced
        // by the error text.
        UpgradeResult result = new UpgradeResult();
        boolean success = true;
        String log = SUCCESS_INFO;
        String info = SUCCESS_INFO;

        addLog(INFO, "DATA UPGRADE START");
        long startTime = System.currentTimeMillis();
        try {
            // 代扣代缴底稿 国别地区
            updateWithholdRemit();
        } catch (Throwable t) {
            // If both updates fail, the second failure's log and info overwrite the first, though
            // both stack traces still reach LOGGER.
            success = false;
            log = currentData + '\n' + ERROR_INFO + '\n';
            info = currentData + '\n' + getStackTraceMessage(t);
            LOGGER.error(ERROR_INFO, t);
        }

        // This runs whether or not the withholding remit update succeeded, because each update has
        // its own catch.
        try {
            // 其他境内所得支付申报底稿 国别地区
            updateDeclareEntry();
        } catch (Throwable t) {
            success = false;
            log = currentData + '\n' + ERROR_INFO + '\n';
            info = currentData + '\n' + getStackTraceMessage(t);
            LOGGER.error(ERROR_INFO, t);
        }

        addLog(INFO, String.format("DATA UPGRADE END,USE TIME(MS)：%S", System.currentTimeMillis() - startTime));
        // logs is the shared buffer filled by addLog, so the returned log holds the start and end
        // lines plus the final status text.
        logs.append(log).append('\n');
        result.setLog(logs.toString());
        result.setSuccess(success);
        result.setEl("");
        result.setErrorInfo(info);
        return result;
    }

    /**
     * 更新代扣代缴补充税（费）申报底稿 国别地区
     */
    private void updateWithholdRemit() {
        // Both the target table on the taxc route and the division table on the sys route must
        // exist; otherwise this step changes nothing and reports no error.
        if(DB.exitsTable(DBRoute.of("taxc"), "t_tcnfep_withhold_remit")
                && DB.exitsTable(DBRoute.of("sys"), "t_bd_admindivision")) {
            List<Map<String, Object>> needUpdateDatas = DBUtils.query(SQL_SELECT_WITHHOLDREMIT);
            if (EmptyCheckUtils.isNotEmpty(needUpdateDatas)) {
                // Each selected row contributes its division id, so the IN list has one entry per
                // row, not one per distinct division.
                List<Object> payeeaddressIds = needUpdateDatas.stream().map(s -> s.get("FPAYEEADDRESSID")).collect(Collectors.toList());
                // One query against the sys route resolves every division at once instead of
                // querying row by row.
                List<Map<String, Object>> admindivisionDatas = DBUtils.query("sys", String.format(SQL_SELECT_BD_ADMINDIVISION, StringUtils.join(payeeaddressIds.toArray(), ",")));
                // Keys are turned into strings so they match row.get(...) + "" whatever numeric
                // type the driver returns; for a duplicate FID the first row wins. Divisions without
                // a country are left out.
                Map<String, Object> idMap = admindivisionDatas.stream().filter(a -> a.get("FCOUNTRYID") != null).collect(Collectors.toMap(a -> a.get("FID") + "", b -> b.get("FCOUNTRYID"), (m, n) -> m));
                List<Object[]> paramList = new ArrayList<>(10);
                for (Map<String, Object> row : needUpdateDatas) {
                    // A row is skipped when its division was not found or has no country. This
                    // check comes first, so a fixed-map division still needs a country on its
                    // division record.
                    if (idMap.get(row.get("FPAYEEADDRESSID") + "") == null) {
                        continue;
                    }

                    // The fixed mapping wins over the division's own fcountryid. For example, a
                    // row whose FPAYEEADDRESSID is 1005772187937808385 gets Long 1000003, whatever
                    // t_bd_admindivision holds.
                    if (countryIdMap.containsKey(row.get("FPAYEEADDRESSID") + "")) {
                        Object fid = row.get("FID");//主键ID
                        Object fcountryid = Long.valueOf(countryIdMap.get(row.get("FPAYEEADDRESSID") + "") + "");//国别地区id
                        Object[] params = new Object[]{fcountryid, fid};
                        paramList.add(params);
                        continue;
                    }

                    // In the usual case the row takes the country id read from its division
                    // record.
                    Object fid = row.get("FID");//主键ID
                    Object fcountryid = idMap.get(row.get("FPAYEEADDRESSID") + "");//国别地区id
                    Object[] params = new Object[]{fcountryid, fid};
                    paramList.add(params);
                }

                // All updates run in one transaction. A failing batch is rolled back and its
                // exception is rethrown to the try in beforeExecuteSqlWithResult.
                try (TXHandle txHandle = TX.required()) {
                    try {
                        if (EmptyCheckUtils.isNotEmpty(paramList)) {
                            // The batch runs only when at least one row resolved to a country, so
                            // an all-skipped run issues no update.
                            DBUtils.executeBatch("taxc", SQL_UPDATE_WITHHOLDREMIT, paramList);
                        }

                    } catch (Exception ex) {
                        txHandle.markRollback();
                        throw ex;
                    }
                }
            }
        }
    }

    /**
     * 更新 其他境内所得支付申报底稿 国别地区
     */
    private void updateDeclareEntry() {
        // Same precondition as the withholding remit step: both tables must exist, or nothing
        // happens.
        if(DB.exitsTable(DBRoute.of("taxc"), "t_tcnfep_declare_entry")
                && DB.exitsTable(DBRoute.of("sys"), "t_bd_admindivision")) {
            List<Map<String, Object>> needUpdateDatas = DBUtils.query(SQL_SELECT_DECLAREENTRY);
            if (EmptyCheckUtils.isNotEmpty(needUpdateDatas)) {
                List<Object> gjIds = needUpdateDatas.stream().map(s -> s.get("FGJ")).collect(Collectors.toList());
                List<Map<String, Object>> admindivisionDatas = DBUtils.query("sys", String.format(SQL_SELECT_BD_ADMINDIVISION, StringUtils.join(gjIds.toArray(), ",")));
                // Divisions without a country are left out, and the first row wins for a duplicate
                // FID, exactly as in the withholding remit step.
                Map<String, Object> idMap = admindivisionDatas.stream().filter(a -> a.get("FCOUNTRYID") != null).collect(Collectors.toMap(a -> a.get("FID") + "", b -> b.get("FCOUNTRYID"), (m, n) -> m));
                List<Object[]> paramList = new ArrayList<>(10);
                for (Map<String, Object> row : needUpdateDatas) {
                    // Rows whose fgj division is unknown or has no country keep their 0 or null
                    // fcountryid.
                    if (idMap.get(row.get("FGJ") + "") == null) {
                        continue;
                    }

                    // The same three fixed division ids override the looked-up country here too.
                    if (countryIdMap.containsKey(row.get("FGJ") + "")) {
                        Object fid = row.get("FID");//主键ID
                        Object fcountryid = Long.valueOf(countryIdMap.get(row.get("FGJ") + "") + "");//国别地区id
                        Object[] params = new Object[]{fcountryid, fid};
                        paramList.add(params);
                        continue;
                    }

                    Object fid = row.get("FID");//主键ID
                    Object fcountryid = idMap.get(row.get("FGJ") + "");//国别地区id
                    Object[] params = new Object[]{fcountryid, fid};
                    paramList.add(params);
                }

                // The batch runs in its own transaction, separate from the withholding remit one,
                // so a rollback here leaves the earlier update committed.
                try (TXHandle txHandle = TX.required()) {
                    try {
                        if (EmptyCheckUtils.isNotEmpty(paramList)) {
                            DBUtils.executeBatch("taxc", SQL_UPDATE_DECLAREENTRY, paramList);
                        }

                    } catch (Exception ex) {
                        // Marking rollback before rethrowing makes closing the handle undo the
                        // batch; the exception then reaches the catch in
                        // beforeExecuteSqlWithResult.
                        txHandle.markRollback();
                        throw ex;
                    }
                }
            }
        }
    }
}
