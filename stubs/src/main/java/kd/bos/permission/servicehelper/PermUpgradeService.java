package kd.bos.permission.servicehelper;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Stand-in for the host platform's base of permission upgrades.
 */
public class PermUpgradeService {

    protected String printMyStatckTrace(Exception e) {
        return ExceptionUtils.getStackTrace(e);
    }
}
