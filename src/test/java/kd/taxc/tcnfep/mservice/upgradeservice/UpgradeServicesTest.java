/*
 * Runs the upgrade services against the database TestDb resets. setUp seeds two contracts, each
 * test adds its own rows, looks a service up by name through ServiceFactory and compares columns
 * as text from TestDb.rows. Most runs go through before(), which calls beforeExecuteSqlWithResult
 * and requires success. The permission test calls afterExecuteSqlWithResult, and the failure test
 * uses run() so that an unsuccessful result can be checked.
 */
package kd.taxc.tcnfep.mservice.upgradeservice;

import static kd.taxc.tcnfep.TestDb.exec;
import static kd.taxc.tcnfep.TestDb.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.tcnfep.TestDb;
import kd.taxc.tcnfep.servicehelper.ServiceFactory;

class UpgradeServicesTest {

    @BeforeEach
    void setUp() throws Exception {
        // Rebuilding all tables first keeps one test's rows out of the next, as the tests share
        // one database.
        TestDb.reset();
        // Contract 1 (REC-1) holds flags 1,0,1,0,1,0 in column order and contract 2 (REC-2) the
        // opposite; the expectations below trace back to them.
        exec("insert into t_tcnfep_contract_info (fid, fcontractname, frecordnumber, fneedpayzzs, fswzzcdzzs, fpayqysds, fswzzcdqysds, fsfswzzcdzzs, fsfswzzcdqysds)"
                + " values (1, '合同A', 'REC-1', '1', '0', '1', '0', '1', '0'), (2, '合同B', 'REC-2', '0', '1', '0', '1', '0', '1')");
    }

    private static UpgradeResult run(String name) {
        return ((IUpgradeService) ServiceFactory.getService(name)).beforeExecuteSqlWithResult("", "", "taxc", "");
    }

    private static UpgradeResult before(String name) {
        UpgradeResult result = run(name);
        assertTrue(result.isSuccess(), result.getErrorInfo());
        return result;
    }

    @Test
    void paymentAccountDataFillsEmptyFlagsFromTheContract() throws Exception {
        // Row 10 has a null first flag and ends with contract 1's 1,0,1,0 in all four columns, its
        // own '1' replaced too; row 11 points at the unseeded contract 99 and stays null; row 12,
        // with every flag set, keeps its zeros.
        exec("insert into t_tcnfep_ext_payment_acc (fid, fcontractname, fneedpayzzs, fswzzcdzzs, fpayqysds, fswzzcdqysds)"
                + " values (10, 1, null, ' ', '', '1'), (11, 99, null, null, null, null), (12, 1, '0', '0', '0', '0')");
        before("PaymentAccountDataUpgradeService");
        assertEquals("10,1,0,1,0;11,null,null,null,null;12,0,0,0,0",
                rows("select fid, fneedpayzzs, fswzzcdzzs, fpayqysds, fswzzcdqysds from t_tcnfep_ext_payment_acc order by fid"));
    }

    @Test
    void paymentAccountDatePayreasonFillsReasonAndMonth() throws Exception {
        // Only row 10 changes: its reason becomes the contract name followed by 付款, and start and
        // end become the first and last day of its creation month. Row 11 has no creation time and
        // row 12 already has a start date; both keep every value.
        exec("insert into t_tcnfep_ext_payment_acc (fid, fcontractname, fcreatetime, fstartdate) values"
                + " (10, 1, '2026-02-14 10:30', null), (11, 2, null, null), (12, 2, '2026-05-05', '2026-01-01')");
        before("PaymentAccountDatePayreasonUpagradeService");
        assertEquals("10,合同A付款,2026-02-01 00:00:00.0,2026-02-28 00:00:00.0;11,null,null,null;12,null,2026-01-01 00:00:00.0,null",
                rows("select fid, fpayreason, fstartdate, fenddate from t_tcnfep_ext_payment_acc order by fid"));
    }

    @Test
    void paymentAccountTaxRecordNumberGoesToLaterPayments() throws Exception {
        // Of contract 1's payments only P11, paid after P10, which has an ext_record row, takes
        // REC-1; P10 itself, the earlier P12 and the undated P13 stay null, though P13 also has an
        // ext_record row.
        exec("insert into t_tcnfep_ext_payment_acc (fid, fbillno, fcontractname, fpaydate) values"
                + " (10, 'P10', 1, '2026-01-10'), (11, 'P11', 1, '2026-02-01'), (12, 'P12', 1, '2026-01-05'), (13, 'P13', 1, null);"
                + "insert into t_tcnfep_ext_record values (100, 'P10', 'C'), (101, 'P13', 'C')");
        before("PaymentAccountTaxRecordNumberUpgradeService");
        assertEquals("10,null;11,REC-1;12,null;13,null", rows("select fid, ftaxrecordnumber from t_tcnfep_ext_payment_acc order by fid"));
    }

    @Test
    void taxPaymentCreatesOneRecordPerDeclaredUnpaidRowOnce() throws Exception {
        // Rows 200 and 201 are declared and unpaid, 202 is undeclared; amounts sit in the dkdj
        // entry or the kjqysds entity, linked by fsbbid, and only org 7 has an account-org
        // mapping.
        exec("insert into t_tcvat_nsrxx values (200, 'SB200', 'dkdj', 7, 0, '2026-01-01', '2026-01-31', 501, 601, 'declared', 'unpaid'),"
                + " (201, 'SB201', 'kjqysds', 8, 0, '2026-02-01', '2026-02-28', 502, 602, 'declared', 'unpaid'),"
                + " (202, 'SB202', 'dkdj', 7, 0, '2026-03-01', '2026-03-31', 501, 601, 'undeclared', 'unpaid');"
                + "insert into t_tcnfep_declare_entry (fid, fsbbid, fsjsezzs) values (300, 200, 123.45), (301, 202, 50);"
                + "insert into t_tcnfep_kjqysds_entity values (310, 201, 66.6);"
                + "insert into t_tctb_orgtakerelation values (7, 70)");
        before("TaxPaymentUpgradeService");
        // The second run must add nothing: the join below still returns one record per declared
        // row.
        before("TaxPaymentUpgradeService");
        assertEquals("200,123.45;201,66.6;202,50", rows("select fid, fbqybtse from t_tcvat_nsrxx order by fid"));
        // Only the two declared rows get records, and the undeclared 202 still gets its fbqybtse
        // of 50 above. Org 8 without a mapping gives account org 0, and the period is written with
        // 年月日.
        assertEquals("dkdj,SB200,300,7,70,123.45,123.45,2026年01月01日-2026年01月31日,2026-02-07,dkdj,123.45;"
                        + "kjqysds,SB201,310,8,0,66.6,66.6,2026年02月01日-2026年02月28日,2026-03-07,kjqysds,66.6",
                rows("select r.ftaxtype, r.fsbbno, r.fsbbentryid, r.forg, r.faccountorg, r.fyjje, r.fsyqjje, r.fsssq, r.fdeadline::date,"
                        + " e.ftaxitem, e.fyjjemx from t_bdtaxr_pay_record r join t_bdtaxr_pay_record_entry e on e.fid = r.fid order by r.fsbbid"));
    }

    @Test
    void permItemIsAppendedToRolesHoldingTheOldItem() throws Exception {
        // Role r1 holds the old item id for two entities and r2 only another id, so r2 must gain
        // nothing.
        exec("insert into t_perm_roleperm values ('r1', 'tcnfep_kj_decl_main_new', '2NJ6+I0X0CJ8'),"
                + " ('r1', 'tcnfep_dkdj_decl_main_new', '2NJ6+I0X0CJ8'), ('r2', 'tcnfep_kj_decl_main_new', 'other')");
        UpgradeResult result = ((IUpgradeService) ServiceFactory.getService("TcnfepPermItemUpgradeService")).afterExecuteSqlWithResult("", "", "taxc", "");
        assertTrue(result.isSuccess());
        assertEquals("r1,tcnfep_dkdj_decl_main_new;r1,tcnfep_kj_decl_main_new",
                rows("select froleid, fentitynum from t_perm_roleperm where fpermitemid = '4730fc9f000004ae' order by 1, 2"));
    }

    @Test
    void threeDeclareDataRunsForTcnfep() {
        // Only the log text is checked: it must name tcnfep.
        assertTrue(before("ThreeDeclareDataUpdService").getLog().contains("tcnfep"));
    }

    @Test
    void withholdRemitCountryComesFromTheDivision() throws Exception {
        // Division 1005772187937808384 yields 1000005 in both tables though its own row holds
        // 1000099; division 555 yields its 1000001. Unknown 777 or 666 with a null value leave
        // withholding rows at 0 and declare entries null.
        exec("insert into t_bd_admindivision values (1005772187937808384, 1000099), (555, 1000001), (666, null);"
                + "insert into t_tcnfep_withhold_remit (fid, fpayeeaddressid, fcountryid) values (400, '1005772187937808384', null), (401, '555', 0), (402, '777', 0), (403, '666', 0);"
                + "insert into t_tcnfep_declare_entry (fid, fgj, fcountryid) values (320, 1005772187937808384, 0), (321, 555, null), (322, 777, null), (323, 666, null)");
        before("WithholdRemitCountryUpgradeService");
        assertEquals("400,1000005;401,1000001;402,0;403,0", rows("select fid, fcountryid from t_tcnfep_withhold_remit order by fid"));
        assertEquals("320,1000005;321,1000001;322,null;323,null", rows("select fid, fcountryid from t_tcnfep_declare_entry order by fid"));
    }

    @Test
    void failedUpdatesAreReported() throws Exception {
        exec("insert into t_tcnfep_ext_payment_acc (fid, fbillno, fcontractname, fpaydate) values (10, 'P10', 1, '2026-01-10'), (11, 'P11', 1, '2026-02-01');"
                + "insert into t_tcnfep_ext_record values (100, 'P10', 'C');"
                + "insert into t_bd_admindivision values (555, 1000001);"
                + "insert into t_tcnfep_withhold_remit (fid, fpayeeaddressid, fcountryid) values (401, '555', 0);"
                // the database refuses each value that the services write
                + "alter table t_tcnfep_ext_payment_acc add check (fneedpayzzs <> '1'), add check (ftaxrecordnumber is null);"
                + "alter table t_tcnfep_withhold_remit add check (fcountryid = 0);"
                + "alter table t_tcnfep_declare_entry add check (fcountryid is null)");
        // Each run below must fail once the check constraints refuse its writes; run() is used
        // because before() would assert success.
        assertFalse(run("PaymentAccountDataUpgradeService").isSuccess());
        assertFalse(run("PaymentAccountTaxRecordNumberUpgradeService").isSuccess());
        // the withholding step fails alone, then the declare entry step alone
        assertFalse(run("WithholdRemitCountryUpgradeService").isSuccess());
        // With the withholding rows gone only a declare entry is left to update, so this failure
        // comes from that step.
        exec("delete from t_tcnfep_withhold_remit; insert into t_tcnfep_declare_entry (fid, fgj, fcountryid) values (321, 555, null)");
        assertFalse(run("WithholdRemitCountryUpgradeService").isSuccess());
        // The refused updates leave the payment rows as inserted, both columns still null.
        assertEquals("10,null,null;11,null,null", rows("select fid, fneedpayzzs, ftaxrecordnumber from t_tcnfep_ext_payment_acc order by fid"));
    }

    @Test
    void withholdRemitDraftSbsrwbIsComputed() throws Exception {
        // With contract 2's flags row 410 gives 106 / (1 - 0.10) / (1 + 0.06) = 111.11; row 411,
        // without a contract, ends at 0, and row 412 keeps its existing 5.
        exec("insert into t_tcnfep_withhold_remit (fid, fcontractid, fneedpayqysds, fsfxsssxdyh, fsqfkjewb, frate_zzs, frate_qysds, fdiscountrate_qysds, fhdlrl_qysds, fsbsrwb) values"
                + " (410, 2, '1', '0', 106, '0.06', 0.10, 0.05, 0, null), (411, null, '1', '0', 90, '0.06', 0.10, 0.05, 0, 0), (412, 2, '1', '0', 106, '0.06', 0.10, 0.05, 0, 5)");
        before("WithholdRemitDraftSbsrwbUpgradeService");
        assertEquals("410,111.11;411,0;412,5", rows("select fid, fsbsrwb from t_tcnfep_withhold_remit order by fid"));
    }

    @Test
    void withholdRemitFormulasAndAmountsAreRewritten() throws Exception {
        exec("insert into t_tcnfep_withhold_remit (fid, fcontractid, fneedpayqysds, fsfxsssxdyh, frate_zzs, frate_qysds, fdiscountrate_qysds, fhdlrl_qysds,"
                + " fjsjc_zzs, fjsjc_qysds, fjsyj_zzs, fyfse_zzs, fformula_qysds, fyfse_qysds) values"
                + " (420, 2, '1', '0', '0.06', 0.10, 0.05, 0, 90, 90, null, 1, 'jsjc/(1-zzsl)*qysdsl', 1),"
                + " (421, 1, '0', '0', '0.06', 0.10, 0.05, 0, 106, 106, 0, 7, 'other', 7),"
                + " (422, 2, '1', '0', '0.06', 0.10, 0.05, 0, 90, 90, 3, 1, 'jsjc/(1-zzsl)*qysdsl', 1)");
        before("WithholdRemitUpgradeService");
        // Row 420 gets contract 2's formulas: 90 / 0.9 / 1.06 = 94.34, VAT 94.3396... × 0.06 =
        // 5.6604, income tax × 0.10 = 9.43. Row 421 gets jsjc and 106.00 but keeps its other
        // values; row 422, VAT base already 3, is untouched.
        assertEquals("420,jsjc/(1-qysdsl)/(1+zzsl),94.34,5.6604,jsjc/(1-qysdsl)/(1+zzsl)*qysdsl,9.43;"
                        + "421,jsjc,106.00,7,other,7;422,null,3,1,jsjc/(1-zzsl)*qysdsl,1",
                rows("select fid, fformula_zzs, fjsyj_zzs, fyfse_zzs, fformula_qysds, fyfse_qysds from t_tcnfep_withhold_remit order by fid"));
    }

    @Test
    void calSbsrwbBranches() {
        // Built directly to call calSbsrwb case by case. By these cases the booleans act as
        // withholding needed, treaty rate chosen, VAT flag and income-tax flag; the string is the
        // VAT rate, then come the income-tax and treaty rates.
        WithholdRemitDraftSbsrwbUpgradeService service = new WithholdRemitDraftSbsrwbUpgradeService();
        BigDecimal rate = new BigDecimal("0.10");
        BigDecimal amount = new BigDecimal("90");
        // no withholding with the income-tax flag
        assertEquals("0", service.calSbsrwb(false, false, false, true, amount, "0.06", rate, rate).toString());
        // no flag: VAT part only
        assertEquals("100.00", service.calSbsrwb(true, false, false, false, new BigDecimal("106"), "0.06", rate, rate).toString());
        // VAT flag only: unchanged
        assertEquals("90", service.calSbsrwb(true, false, true, false, amount, "0.06", rate, rate).toString());
        // both flags, treaty rate, then income-tax rate
        assertEquals("112.50", service.calSbsrwb(true, true, true, true, amount, "0.06", rate, new BigDecimal("0.20")).toString());
        // With the treaty off the income-tax rate applies: 90 / (1 - 0.10) = 100.00, against 90 /
        // (1 - 0.20) = 112.50 above. A treaty rate of 1 makes the divisor zero and the result 0.
        assertEquals("100.00", service.calSbsrwb(true, false, true, true, amount, "0.06", rate, new BigDecimal("0.20")).toString());
        // a zero divisor
        assertEquals("0", service.calSbsrwb(true, true, true, true, amount, "0.06", rate, BigDecimal.ONE).toString());
    }
}
