/*
 * Checks name lookup in ServiceFactory: each listed upgrade service name gives an object of the
 * same-named class in the upgradeservice package, the same object on every lookup, and an unknown
 * name a RuntimeException with a fixed message.
 */
package kd.taxc.tcnfep.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ServiceFactoryTest {

    @Test
    void everyNameResolvesToOneInstanceOfItsClass() {
        String[] names = {"WithholdRemitUpgradeService", "WithholdRemitDraftSbsrwbUpgradeService", "TaxPaymentUpgradeService",
                "PaymentAccountDatePayreasonUpagradeService", "ThreeDeclareDataUpdService", "PaymentAccountDataUpgradeService",
                "WithholdRemitCountryUpgradeService", "PaymentAccountTaxRecordNumberUpgradeService", "TcnfepPermItemUpgradeService"};
        for (String name : names) {
            Object service = ServiceFactory.getService(name);
            assertEquals("kd.taxc.tcnfep.mservice.upgradeservice." + name, service.getClass().getName());
            // A second lookup must return the identical instance, not merely an equal one.
            assertSame(service, ServiceFactory.getService(name));
        }
    }

    @Test
    void unknownNameThrows() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> ServiceFactory.getService("NoSuchService"));
        // The message puts the requested name before the fixed text.
        assertEquals("NoSuchService对应的服务实现在local: tcnfep未找到", e.getMessage());
    }
}
