package kd.taxc.bdtaxr.common.tctb.helper;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Stand-in for the tax base library's org relations: the accounting orgs of the tax orgs in
 * t_tctb_orgtakerelation(ftaxorg, faccountorg), which holds no periods.
 */
public class TaxOrgTakeRelationServiceHelper {

    public static List<Long> getOrgTakeRelation(List<Long> taxOrgs, Date startDate, Date endDate) {
        String sql = "select faccountorg from t_tctb_orgtakerelation where ftaxorg in ("
                + String.join(",", Collections.nCopies(taxOrgs.size(), "?")) + ")";
        return DB.query(DBRoute.of("taxc"), sql, taxOrgs.toArray()).stream()
                .map(row -> ((Number) row.get("FACCOUNTORG")).longValue()).collect(Collectors.toList());
    }
}
