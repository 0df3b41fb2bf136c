/*
 * Backfills the four tax-flag columns of payment account rows from the contract each row points
 * to. beforeExecuteSqlWithResult times and logs the run and calls update. It catches any
 * Throwable, so a failure is reported through the result's success flag and error info instead of
 * being thrown. update checks that both tables exist and reads every payment row with at least one
 * blank flag, together with its contract's values. It then writes those values back in one batch
 * inside a transaction.
 */
package kd.taxc.tcnfep.mservice.upgradeservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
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
*@description:付款台账中为空的税种标识从合同信息中回填
*/
public class PaymentAccountDataUpgradeService extends AbstractUpgradeFormPlugin {
	
	private static final Log LOGGER = LogFactory.getLog(PaymentAccountDataUpgradeService.class);
	
	/**
	 * A column counts as blank when it is a single space, empty or null. The inner join drops
	 * payment rows whose contract id matches no contract, so those rows are never updated.
	 */
	private static final String SQL_SELECT_PAYMENTACCOUNT = "select a.fid,b.fneedpayzzs,b.fswzzcdzzs,b.fpayqysds,b.fswzzcdqysds from t_tcnfep_ext_payment_acc a inner join t_tcnfep_contract_info b on a.fcontractname=b.fid where (a.fneedpayzzs = ' ' or a.fneedpayzzs = '' or a.fneedpayzzs is null) or (a.fswzzcdzzs = ' ' or a.fswzzcdzzs = '' or a.fswzzcdzzs is null)or (a.fpayqysds = ' ' or a.fpayqysds = '' or a.fpayqysds is null) or (a.fswzzcdqysds = ' ' or a.fswzzcdqysds = '' or a.fswzzcdqysds is null)";
	
	/**
	 * All four columns are overwritten, so a row with only one blank flag also has its other three
	 * replaced by the contract's values.
	 */
	private static final String SQL_UPDATE = "update t_tcnfep_ext_payment_acc set fneedpayzzs = ?,fswzzcdzzs = ?,fpayqysds = ?,fswzzcdqysds = ? where fid = ?";

	@Override
	protected IUpgradeService getService() {
		return this;
	}

	@Override
	protected Log getLogger() {
		return LOGGER;
	}

	@Override
	public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey,
			String sqlFileName) {
		UpgradeResult result=new UpgradeResult();
		boolean success=true;
        String log=SUCCESS_INFO;
        String info=SUCCESS_INFO;
        
        addLog(INFO,"DATA UPGRADE START");
        long startTime=System.currentTimeMillis();
        try {
        	update();
        }catch(Throwable t) {
        	success=false;
        	log=currentData + '\n' + ERROR_INFO + '\n';
            info=currentData + '\n' + getStackTraceMessage(t);
            LOGGER.error(ERROR_INFO, t);
        }
        addLog(INFO, String.format("DATA UPGRADE END,USE TIME(MS)：%S",System.currentTimeMillis()-startTime));
        logs.append(log);
        logs.append('\n');
        result.setLog(logs.toString());
        result.setSuccess(success);
        result.setEl("");
        result.setErrorInfo(info);
        return result;
	}
	
	private void update() {
		// If either table is missing, the method returns with nothing changed, and the caller
		// still reports success.
		if(!DB.exitsTable(DBRoute.of("taxc"), "t_tcnfep_ext_payment_acc") ||
				!DB.exitsTable(DBRoute.of("taxc"), "t_tcnfep_contract_info")) {
			return;
		}
		
		DataSet rows=DB.queryDataSet("PaymentAccountDataUpgradeService", DBRoute.of("taxc"), SQL_SELECT_PAYMENTACCOUNT);
		// Every matching row is held in memory before any write; 100 is only the initial capacity.
		List<Object[]> paramList=new ArrayList<>(100);
		while(rows.hasNext()) {
			Row row=rows.next();
			Long id=row.getLong("FID");
			String needpayzzs=row.getString("FNEEDPAYZZS");
			String swzzcdzzs=row.getString("FSWZZCDZZS");
			String payqysds=row.getString("FPAYQYSDS");
			String swzzcdqysds=row.getString("FSWZZCDQYSDS");
			
			// The order must match the placeholders in SQL_UPDATE: the four flag values first,
			// then the row id for the where clause.
			Object[] param= {needpayzzs, swzzcdzzs, payqysds, swzzcdqysds, id};
			
            paramList.add(param);
		}
		rows.close();
		
        // The batch runs in a required transaction. Any exception marks it for rollback, so no
        // partial update is kept, and the exception is rethrown to the caller.
        try(TXHandle txHandle= TX.required()) {    
            try {
                // An empty list skips the batch call, so a run with no blank rows opens the
                // transaction but writes nothing.
                if(EmptyCheckUtils.isNotEmpty(paramList)){
                	DBUtils.executeBatch( "taxc", SQL_UPDATE, paramList);
                }
            }catch (Exception ex){
                txHandle.markRollback();
                throw ex;
            }
        }
	}

}
