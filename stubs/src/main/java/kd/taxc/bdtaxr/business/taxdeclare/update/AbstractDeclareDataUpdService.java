package kd.taxc.bdtaxr.business.taxdeclare.update;

import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.bdtaxr.common.upgrade.AbstractUpgradeFormPlugin;

/**
 * Stand-in for the tax base library's shared declaration-data upgrade. Its work is outside code
 * that no caller shows: this one logs start and end for the app and succeeds.
 */
public abstract class AbstractDeclareDataUpdService extends AbstractUpgradeFormPlugin {

    public abstract String getAppid();

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        getLogger().info("declare data upgrade of {} start", getAppid());
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        result.setLog("declare data upgrade of " + getAppid() + " done");
        getLogger().info("declare data upgrade of {} end", getAppid());
        return result;
    }
}
