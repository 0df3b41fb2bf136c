/*
 * Resolves a short service name to an implementation class name from a fixed table, then gets that
 * class's instance from TypesContainer.getOrRegisterSingletonInstance. The table is filled once in
 * a static block when the class loads, so callers only read it through getService.
 */
package kd.taxc.tcnfep.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ServiceFactory {
	private static Log logger = LogFactory.getLog(ServiceFactory.class);
	/**
	 * Key is the name callers pass to getService; value is the fully qualified class name later
	 * handed to TypesContainer.
	 */
	private static Map<String, String> serviceMap = new ConcurrentHashMap<String, String>();
	
    static {
    	serviceMap.put("WithholdRemitUpgradeService", "kd.taxc.tcnfep.mservice.upgradeservice.WithholdRemitUpgradeService");
    	serviceMap.put("WithholdRemitDraftSbsrwbUpgradeService", "kd.taxc.tcnfep.mservice.upgradeservice.WithholdRemitDraftSbsrwbUpgradeService");
    	serviceMap.put("TaxPaymentUpgradeService", "kd.taxc.tcnfep.mservice.upgradeservice.TaxPaymentUpgradeService");
    	serviceMap.put("PaymentAccountDatePayreasonUpagradeService", "kd.taxc.tcnfep.mservice.upgradeservice.PaymentAccountDatePayreasonUpagradeService");
    	serviceMap.put("ThreeDeclareDataUpdService", "kd.taxc.tcnfep.mservice.upgradeservice.ThreeDeclareDataUpdService");
    	serviceMap.put("PaymentAccountDataUpgradeService", "kd.taxc.tcnfep.mservice.upgradeservice.PaymentAccountDataUpgradeService");
    	serviceMap.put("WithholdRemitCountryUpgradeService", "kd.taxc.tcnfep.mservice.upgradeservice.WithholdRemitCountryUpgradeService");
    	serviceMap.put("PaymentAccountTaxRecordNumberUpgradeService", "kd.taxc.tcnfep.mservice.upgradeservice.PaymentAccountTaxRecordNumberUpgradeService");
    	serviceMap.put("TcnfepPermItemUpgradeService", "kd.taxc.tcnfep.mservice.upgradeservice.TcnfepPermItemUpgradeService");
    	
    }
	
	public static Object getService(String serviceName){
        // ConcurrentHashMap rejects null keys, so a null serviceName throws NullPointerException
        // here rather than the RuntimeException below.
        String className = serviceMap.get(serviceName);
        if(className == null)
        {
            String appName = Instance.getAppName();
            String clusterName = Instance.getClusterName();
			// The localized template's placeholders take serviceName, clusterName and appName in
			// that order.
			throw new RuntimeException(String.format(ResManager.loadKDString("%1$s对应的服务实现在%2$s: %3$s未找到", "ServiceFactory_0", "taxc-tcnfep-mservice"), serviceName, clusterName, appName));
        }
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }

}
