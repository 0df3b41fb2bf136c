package kd.bos.service.upgrade;

/**
 * Stand-in for the host platform's upgrade result.
 */
public class UpgradeResult {
    private String log;
    private boolean success;
    private String el;
    private String errorInfo;

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setEl(String el) {
        this.el = el;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
