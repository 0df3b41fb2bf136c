package kd.taxc.bdtaxr.common.upgrade;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.service.upgrade.IUpgradeService;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Stand-in for the tax base library's base of data-upgrade plug-ins.
 */
public abstract class AbstractUpgradeFormPlugin implements IUpgradeService {
    protected static final String SUCCESS_INFO = "SUCCESS";
    protected static final String ERROR_INFO = "ERROR";
    protected static final String INFO = "INFO";

    protected String currentData = "";
    protected StringBuilder logs = new StringBuilder();

    protected abstract IUpgradeService getService();

    protected abstract Log getLogger();

    protected void addLog(String level, String message) {
        logs.append(level).append(": ").append(message).append('\n');
    }

    protected String getStackTraceMessage(Throwable t) {
        return ExceptionUtils.getStackTrace(t);
    }

    protected boolean metaIsExist(String entity) {
        return DB.exitsTable(DBRoute.of("taxc"), "t_" + entity);
    }
}
