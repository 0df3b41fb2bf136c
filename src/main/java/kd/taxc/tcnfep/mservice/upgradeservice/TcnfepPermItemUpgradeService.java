/*
 * Runs after the upgrade's SQL and appends authorization for a permission item on two withholding
 * declaration forms through PermissionServiceHelper.appendPermItemAuthUpgrade. The result always
 * carries el "warning". Success follows the returned PermResult, and the helper's process text
 * becomes the error info on failure. Any exception is logged and rethrown as KDBizException, which
 * means the prepared result is discarded.
 */
package kd.taxc.tcnfep.mservice.upgradeservice;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.model.PermResult;
import kd.bos.permission.servicehelper.PermUpgradeService;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 追加代扣代缴报告查询的引出权限项升级
 */
public class TcnfepPermItemUpgradeService extends PermUpgradeService implements IUpgradeService {

	private static Log logger = LogFactory.getLog(TcnfepPermItemUpgradeService.class);

	//需要追加授权的权限项映射
	private List<Object[]> oldEntPerItem2NewMapList = Arrays.asList(
			new Object[]{"tcnfep_kj_decl_main_new", "2NJ6+I0X0CJ8", "tcnfep_kj_decl_main_new", "4730fc9f000004ae", null},
			new Object[]{"tcnfep_dkdj_decl_main_new", "2NJ6+I0X0CJ8", "tcnfep_dkdj_decl_main_new", "4730fc9f000004ae", null}

	);

	@Override
	public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
		UpgradeResult result = new UpgradeResult();
        // The "warning" marker is set before any work, so it applies to both outcomes.
        result.setEl("warning");
        try {
            // The start message is replaced by the completion message below, so it survives only
            // if the permission call throws.
            result.setLog(ResManager.loadKDString("追加“代扣代缴报告查询”的“引出”权限项-升级程序升级开始。", "TcnfepPermItemUpgradeService_0", "taxc-tcnfep-mservice"));
            //授权新的权限项
            StringBuilder processInfo = new StringBuilder();
            // processInfo is handed to the helper and read back only when the result is not ok.
            PermResult upgradeResult = PermissionServiceHelper.appendPermItemAuthUpgrade(oldEntPerItem2NewMapList, processInfo);
            if(upgradeResult.isOk()){
                result.setSuccess(true);
            }else{
                result.setSuccess(false);
                result.setErrorInfo(processInfo.toString());
            }
            result.setLog(ResManager.loadKDString("追加“代扣代缴报告查询”的“引出”权限项-升级程序升级执行完毕。", "TcnfepPermItemUpgradeService_1", "taxc-tcnfep-mservice"));
            return result;
        }catch (Exception e){
            result.setErrorInfo(e.getMessage());
            result.setSuccess(false);
            String errorInfo = ResManager.loadKDString("追加“代扣代缴报告查询”的“引出”权限项-升级程序升级执行异常。", "TcnfepPermItemUpgradeService_2", "taxc-tcnfep-mservice");
            logger.error(errorInfo, e);
            // printMyStatckTrace is inherited from PermUpgradeService.
            throw new KDBizException(errorInfo + printMyStatckTrace(e));
        }
	}
}
