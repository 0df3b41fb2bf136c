package kd.bos.permission.model;

/**
 * Stand-in for the host platform's permission result.
 */
public class PermResult {
    private final boolean ok;

    public PermResult(boolean ok) {
        this.ok = ok;
    }

    public boolean isOk() {
        return ok;
    }
}
