package kd.taxc.tcnfep.mservice.upgradeservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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
*@description:付款台账主表需要反写备案编号
*/
public class PaymentAccountTaxRecordNumberUpgradeService extends AbstractUpgradeFormPlugin {
	
	private static final Log LOGGER = LogFactory.getLog(PaymentAccountTaxRecordNumberUpgradeService.class);
	
	/**
	 * Every payment row linked to an existing contract, with its pay date.
	 */
	private static final String SQL_SELECT1 = "select c.fid,c.fpaydate,c.fcontractname from t_tcnfep_ext_payment_acc c inner join t_tcnfep_contract_info b on c.fcontractname = b.fid";
	
	/**
	 * Pay dates of payment rows whose bill number has a record in status 'C'. They are keyed by
	 * contract below.
	 */
	private static final String SQL_SELECT2 = "select c.fpaydate,c.fcontractname from t_tcnfep_ext_payment_acc c inner join t_tcnfep_ext_record d on c.fbillno = d.faccnumber where d.fbillstatus = 'C'" ;

	/**
	 * The scalar subquery writes null if the contract row is gone by update time.
	 */
	private static final String SQL_UPDATE = "update t_tcnfep_ext_payment_acc a set ftaxrecordnumber = (select frecordnumber from t_tcnfep_contract_info b where a.fcontractname = b.fid) where fid = ?";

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
		// Skips the upgrade unless all three tables exist.
		if(!DB.exitsTable(DBRoute.of("taxc"), "t_tcnfep_ext_payment_acc") ||
				!DB.exitsTable(DBRoute.of("taxc"), "t_tcnfep_contract_info") || 
				!DB.exitsTable(DBRoute.of("taxc"), "t_tcnfep_ext_record")) {
			return;
		}
		List<Map<String,Object>> queryAccount=DBUtils.query(SQL_SELECT1);
		List<Map<String,Object>> queryPayDate =DBUtils.query(SQL_SELECT2);
		if(EmptyCheckUtils.isNotEmpty(queryAccount)) {
			// Maps the contract id string to the first record-linked pay date returned for it;
			// rows without a pay date are left out.
			// Later duplicates are dropped, so with several such rows the kept date depends on
			// query order.
			Map<String,Object> payDateMap = queryPayDate.stream()
			        .filter(payDateRow -> payDateRow.get("FPAYDATE") != null)
			        .collect(Collectors.toMap(
			        		payDateRow -> String.valueOf(payDateRow.get("FCONTRACTNAME")),
			        		payDateRow -> payDateRow.get("FPAYDATE"),
			                (existing, replacement) -> existing));
			List<Object[]> paramList=new ArrayList<>(10);
			for(Map<String,Object> row : queryAccount) {
				Date paydate = (Date)row.get("FPAYDATE");
				// A row is updated only when its contract has a record-linked pay date and its own
				// pay date is strictly later. Equal dates and rows without a pay date are left unchanged.
				if(payDateMap.get(String.valueOf(row.get("FCONTRACTNAME"))) != null && paydate != null && paydate.compareTo((Date) payDateMap.get(String.valueOf(row.get("FCONTRACTNAME")))) > 0) {
					Object fid = row.get("FID");
					Object[] param= {fid};
					paramList.add(param);
				}
			}
			// On batch failure the transaction is rolled back, and the error is logged and
			// rethrown.
			try(TXHandle txHandle= TX.required()) {
	            try {
	                if(EmptyCheckUtils.isNotEmpty(paramList)){
	                	DBUtils.executeBatch( "taxc", SQL_UPDATE, paramList);
	                }
	            }catch (Exception ex){
	            	txHandle.markRollback();
	            	LOGGER.error(ERROR_INFO,ex);
	            	throw ex;
	            }
	        }
		}
	}
}
