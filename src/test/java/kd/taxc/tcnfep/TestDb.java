package kd.taxc.tcnfep;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.stream.Collectors;

import kd.bos.db.DB;
import kd.taxc.bdtaxr.common.util.db.DBUtils;

/**
 * The test database: schema from the shipped files, statements and query results as text.
 */
public final class TestDb {

    private TestDb() {
    }

    /**
     * Drops the tables and creates them empty again.
     */
    public static void reset() throws Exception {
        exec("drop table if exists t_tcnfep_contract_info, t_tcnfep_ext_payment_acc, t_tcnfep_ext_record, t_tcnfep_withhold_remit,"
                + " t_tcnfep_declare_entry, t_tcnfep_kjqysds_entity, t_tcvat_nsrxx, t_bdtaxr_pay_record, t_bdtaxr_pay_record_entry,"
                + " t_bd_admindivision, t_tctb_orgtakerelation, t_perm_roleperm;"
                + new String(Files.readAllBytes(Paths.get("src/main/resources/tcnfep_schema.sql")), StandardCharsets.UTF_8)
                + new String(Files.readAllBytes(Paths.get("stubs/schema.sql")), StandardCharsets.UTF_8));
    }

    public static void exec(String sql) throws Exception {
        try (Connection connection = DB.connect(); Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    /**
     * The rows of a query, values joined by "," and rows by ";".
     */
    public static String rows(String sql) {
        return DBUtils.query(sql).stream()
                .map(row -> row.values().stream().map(String::valueOf).collect(Collectors.joining(",")))
                .collect(Collectors.joining(";"));
    }
}
