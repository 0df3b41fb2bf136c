/*
 * Migrates historical withholding ("dkdj") and withholding enterprise income tax ("kjqysds")
 * declarations into payment records before the upgrade's SQL runs. The work happens only when both
 * the tcvat_nsrxx and bdtaxr_pay_record entities exist and no payment record of these two tax
 * types exists yet. updateNxxBqybtse first fills bqybtse on each header from its detail entity.
 * updateData then reads that value to build one payment record per declared, unpaid header, so the
 * two calls must run in this order. Both passes page through tcvat_nsrxx by id, 100 rows at a
 * time, and save each page before loading the next.
 */
package kd.taxc.tcnfep.mservice.upgradeservice;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.tctb.helper.TaxOrgTakeRelationServiceHelper;
import kd.taxc.bdtaxr.common.upgrade.AbstractUpgradeFormPlugin;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

import org.apache.commons.compress.utils.Lists;

public class TaxPaymentUpgradeService extends AbstractUpgradeFormPlugin {

    private static final Log LOGGER = LogFactory.getLog(TaxPaymentUpgradeService.class);

    private static final String TCVAT_NSRXX = "tcvat_nsrxx";

    private static final String BDTAXR_PAY_RECORD = "bdtaxr_pay_record";

    private static final String TCNFEP_DECLARE_ENTRY = "tcnfep_declare_entry";

    private static final String TCNFEP_KJQYSDS_ENTITY = "tcnfep_kjqysds_entity";

    private static final int PAGE_SIZE = 100;

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {

        UpgradeResult result = new UpgradeResult();
        boolean success = true;
        String log = ResManager.loadKDString("税金缴纳：代扣代缴和扣缴企业所得税中历史数据处理成功！", "TaxPaymentUpgradeService_0", "taxc-tcnfep-mservice");
        String info = log;
        try {

            // The hasHisData check makes this a one-time step: once updateData has saved payment
            // records with these tax types, a rerun finds them and skips.
            if (hasMetaData() && !hasHisData()){
                //缴纳表更新本期应补退数据
                updateNxxBqybtse();

                //生成并更新主表数据
                updateData();
            } else {
                // On the skip path only log changes; info keeps the success text set above.
                log = ResManager.loadKDString("税金缴纳：代扣代缴和扣缴企业所得税中历史数据不需要做处理！", "TaxPaymentUpgradeService_1", "taxc-tcnfep-mservice");
            }
        } catch (Exception e) {
            success = false;
            // currentData and ERROR_INFO are inherited. Exceptions are not rethrown, so a failure
            // is reported only through the returned result.
            log = currentData + '\n' + ERROR_INFO + '\n';
            info =  currentData + '\n'  + getStackTraceMessage(e);
            LOGGER.error(ERROR_INFO, e);
        }
        result.setLog(log);
        result.setSuccess(success);
        result.setEl("");
        result.setErrorInfo(info);
        return result;
    }

    /**
     * Covers every dkdj and kjqysds header, whatever its status. A header whose detail lookup
     * returns null keeps its old bqybtse and is not saved. The filter is on type, which this
     * method never changes, so the page offsets stay stable while pages are updated.
     */
    public void updateNxxBqybtse() {
        int pageNum = 0;
        QFilter filter = new QFilter("type", QCP.in, Arrays.asList("dkdj", "kjqysds"));
        DynamicObject[] dynamicObjects;
        String field = "id,type,bqybtse";
        dynamicObjects = BusinessDataServiceHelper.load(TCVAT_NSRXX, field, new QFilter[] { filter },  "id", pageNum, PAGE_SIZE);
        while (null != dynamicObjects && dynamicObjects.length > 0) {
            List<DynamicObject> records = Lists.newArrayList();
            Arrays.stream(dynamicObjects).forEach(one -> {
                //来源单据
                String type = one.getString("type");
                Object id = one.get("id");
                BigDecimal result = null;
                // A dkdj header takes sjsezzs from tcnfep_declare_entry, and a kjqysds header
                // takes sjse from tcnfep_kjqysds_entity. The type filter admits no other values.
                if ("dkdj".equals(type)){
                    result = getDkdjBqybtse(TCNFEP_DECLARE_ENTRY, "sjsezzs", id);
                } else if ("kjqysds".equals(type)) {
                    result = getDkdjBqybtse(TCNFEP_KJQYSDS_ENTITY, "sjse", id);
                }

                if (result != null) {
                    one.set("bqybtse", result);
                    records.add(one);
                }
            });

            if (!CollectionUtils.isEmpty(records)) {
                SaveServiceHelper.update(records.toArray(new DynamicObject[0]));
                LOGGER.info("代扣代缴和扣缴企业所得税中NXX历史数据处理中成功执行了{}行", records.size());
            }
            pageNum = pageNum + 1;
            dynamicObjects = BusinessDataServiceHelper.load(TCVAT_NSRXX, field, new QFilter[] { filter },  "id", pageNum, PAGE_SIZE);
        }
    }

    /**
     * Used for both tax types. It returns the field of the first row whose sbbid matches id, or
     * null when none matches. No sort order is given, and any further matching rows are ignored.
     */
    public BigDecimal getDkdjBqybtse(String table, String field, Object id) {
        QFilter filter = new QFilter("sbbid", QCP.in, id);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(table, field, new QFilter[]{filter});
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            return dynamicObjects[0].getBigDecimal(field);
        }
        return null;
    }
    /**
     * Header fields are only read here, never written. The status filters therefore select the
     * same rows on every page, and each declared, unpaid header yields exactly one payment record.
     */
    public void updateData() {
        int pageNum = 0;
        DynamicObject[] dynamicObjects;
        QFilter typeFilter = new QFilter("type", QCP.in, Arrays.asList("dkdj", "kjqysds")); //代扣代缴和扣缴企业所得税
        QFilter declareStatusFilter = new QFilter("declarestatus", QCP.equals, "declared"); //已申报
        QFilter payStatusFilter = new QFilter("paystatus", QCP.equals, "unpaid"); //未支付
        String fields = "id,org,bqybtse,billno,type,bqybtse,skssqq,skssqz,taxauthority,payer,declarestatus,paystatus";
        dynamicObjects = BusinessDataServiceHelper.load(TCVAT_NSRXX, fields, new QFilter[]{typeFilter, declareStatusFilter, payStatusFilter}, "id", pageNum, PAGE_SIZE);
        while (null != dynamicObjects && dynamicObjects.length > 0){
            List<DynamicObject> records = Lists.newArrayList();
            Arrays.stream(dynamicObjects).forEach(one -> {
                Object org = one.get("org");
                long orgId;
                // org may arrive as a raw id or as a loaded reference object. Both branches reduce
                // it to the same long id.
                if (org instanceof Long){
                    orgId = (Long) org;
                } else {
                    orgId = ((DynamicObject) org).getLong("id");
                }
                DynamicObject record = BusinessDataServiceHelper.newDynamicObject(BDTAXR_PAY_RECORD);
                // The code rule is evaluated per organization, so bill numbers follow the
                // declaring org's numbering.
                String number = CodeRuleServiceHelper.getNumber(BDTAXR_PAY_RECORD, record, String.valueOf(orgId));
                record.set("billno", number);
                // yjje and syqjje both start at bqybtse while sjje is zero. This records the full
                // amount as still outstanding, at a payment ratio of one.
                record.set("yjje", one.get("bqybtse"));
                record.set("jkbl", BigDecimal.ONE);
                record.set("paystatus", "2");
                record.set("sbbno", one.getString("billno"));
                record.set("taxtype", one.getString("type"));
                record.set("sjje", BigDecimal.ZERO);
                record.set("syqjje", one.get("bqybtse"));
                record.set("sbbid", one.get("id"));
                // This 0 is overwritten below by the looked-up detail id, which is null when the
                // header has no detail row.
                record.set("sbbentryid", 0); //未找到明细信息
                // getDefaultAccountOrg never returns an empty list, so get(0) is either the first
                // related org or 0L.
                record.set("accountorg", getDefaultAccountOrg(orgId, null, null).get(0));
                record.set("org", one.get("org")); //申报组织
                record.set("skssqq", one.getDate("skssqq"));
                record.set("skssqz", one.getDate("skssqz"));
                String skssqqStr = DateUtils.format(one.getDate("skssqq"), DateUtils.YYYYMMDD_CHINESE);
                String skssqzStr = DateUtils.format(one.getDate("skssqz"), DateUtils.YYYYMMDD_CHINESE);
                // sssq joins the formatted start and end of the tax period with "-".
                record.set("sssq", skssqqStr.concat("-").concat(skssqzStr));
                record.set("nsrtype", one.getString("type"));
                record.set("billstatus", "C");
                // The payment deadline is set seven days after the period end, skssqz.
                record.set("deadline", DateUtils.addDay(one.getDate("skssqz"), 7));
                record.set("taxauthority", one.get("taxauthority"));
                record.set("payer", one.get("payer"));

               Long sbbentryid;
                // Any type other than "dkdj" is looked up as kjqysds. The query filter allows only
                // these two types.
                if (one.getString("type").equals("dkdj")) {
                    sbbentryid = getDkdjEntryId(one.getLong("id"));
                } else {
                    sbbentryid = getKjqysdsEntryId(one.getLong("id"));
                }

                record.set("sbbentryid", sbbentryid);

                // A single detail line mirrors the header amounts, with the tax item taken from
                // the declaration type and no late-payment amount.
                DynamicObjectCollection entryentity = record.getDynamicObjectCollection("entryentity");
                DynamicObject dynamicObject = entryentity.addNew();
                dynamicObject.set("taxitem", one.getString("type"));
                dynamicObject.set("yjjemx", one.get("bqybtse"));
                dynamicObject.set("sjjemx", BigDecimal.ZERO);
                dynamicObject.set("syqjjemx", one.get("bqybtse"));
                dynamicObject.set("delaypay", BigDecimal.ZERO);
                records.add(record);
            });
            //保存缴纳表数据
            Object[] save = SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
            LOGGER.info("代扣代缴和扣缴企业所得税中历史数据处理中成功执行了{}行", save.length);
            pageNum++;
            dynamicObjects = BusinessDataServiceHelper.load(TCVAT_NSRXX, fields, new QFilter[]{typeFilter, declareStatusFilter, payStatusFilter}, "id", pageNum, PAGE_SIZE);
        }
    }

    /**
     * Sorting by id makes this return the smallest matching detail id, or null when there is none.
     */
    private Long getDkdjEntryId(Long sbbid){
        QFilter filter = new QFilter("sbbid", QCP.equals, sbbid);
        DynamicObject[] objects = BusinessDataServiceHelper.load(TCNFEP_DECLARE_ENTRY, "id", new QFilter[]{filter}, "id");
        if (EmptyCheckUtils.isNotEmpty(objects)) {
            return objects[0].getLong("id");
        }
        return null;
    }

    /**
     * Same rule as getDkdjEntryId, applied to the kjqysds detail entity.
     */
    private Long getKjqysdsEntryId(Long sbbid){
        QFilter filter = new QFilter("sbbid", QCP.equals, sbbid);
        DynamicObject[] objects = BusinessDataServiceHelper.load(TCNFEP_KJQYSDS_ENTITY, "id", new QFilter[]{filter}, "id");
        if (EmptyCheckUtils.isNotEmpty(objects)) {
            return objects[0].getLong("id");
        }

        return null;
    }
    /**
     * Removes duplicate org ids returned for taxOrg. When the helper returns nothing, it falls
     * back to a single 0L so callers can always take element 0.
     */
    private List<Long> getDefaultAccountOrg(Long taxOrg, Date startDate, Date endDate) {
        List<Long> orgRelations = TaxOrgTakeRelationServiceHelper.getOrgTakeRelation(Collections.singletonList(taxOrg), startDate, endDate);
        return !CollectionUtils.isEmpty(orgRelations) ? orgRelations.stream().distinct().collect(Collectors.toList()) : com.google.common.collect.Lists.newArrayList(0L);
    }

    /**
     * Any existing dkdj or kjqysds payment record counts as proof that the migration has already
     * run.
     */
    private boolean hasHisData() {
        QFilter filter = new QFilter("taxtype", QCP.in, Arrays.asList("dkdj", "kjqysds"));
        return QueryServiceHelper.exists(BDTAXR_PAY_RECORD, new QFilter[]{filter});
    }

    /**
     * Both entities must exist in the metadata, since the code reads tcvat_nsrxx and writes
     * bdtaxr_pay_record.
     */
    private boolean hasMetaData() {
        return metaIsExist(TCVAT_NSRXX) && metaIsExist(BDTAXR_PAY_RECORD);
    }

    @Override
    protected Log getLogger() {
        return LOGGER;
    }

    @Override
    protected IUpgradeService getService() {
        return this;
    }

}
