/*
 * Plugs the "tcnfep" app into the shared declaration-data update upgrade by supplying only its app
 * id, logger and itself as the service. All update logic is inherited from
 * AbstractDeclareDataUpdService.
 */
package kd.taxc.tcnfep.mservice.upgradeservice;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.taxc.bdtaxr.business.taxdeclare.update.AbstractDeclareDataUpdService;

public class ThreeDeclareDataUpdService extends AbstractDeclareDataUpdService {

    private static final Log LOGGER = LogFactory.getLog(ThreeDeclareDataUpdService.class);

    private static final String TCNFEP = "tcnfep";

    @Override
    protected IUpgradeService getService() {
        return this;
    }

    @Override
    protected Log getLogger() {
        return LOGGER;
    }

    @Override
    public String getAppid() {
        return TCNFEP;
    }

}
