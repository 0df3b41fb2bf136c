package kd.taxc.bdtaxr.common.tctb.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the tax base library's org relations: the accounting orgs of the tax orgs in
 * t_tctb_orgtakerelation(ftaxorg, faccountorg), which holds no periods.
 */
public class TaxOrgTakeRelationServiceHelper {

    public static List<Long> getOrgTakeRelation(List<Long> taxOrgs, Date startDate, Date endDate) {
        List<Object> params = new ArrayList<>();
        String sql = "select faccountorg from t_tctb_orgtakerelation" + QFilter.where(new QFilter[]{new QFilter("taxorg", QCP.in, taxOrgs)}, params);
        return DB.query(DBRoute.of("taxc"), sql, params.toArray()).stream()
                .map(row -> ((Number) row.get("FACCOUNTORG")).longValue()).collect(Collectors.toList());
    }
}
