package kd.bos.service.upgrade;

import kd.taxc.tcnfep.servicehelper.ServiceFactory;

/**
 * Stand-in for the host platform's upgrade step: each service named on the command line is
 * looked up through ServiceFactory and called before and after the SQL scripts, on dbKey taxc.
 */
public class UpgradeRunner {

    public static void main(String[] args) {
        for (String name : args) {
            try {
                IUpgradeService service = (IUpgradeService) ServiceFactory.getService(name);
                print(name + " before", service.beforeExecuteSqlWithResult("", "", "taxc", ""));
                print(name + " after", service.afterExecuteSqlWithResult("", "", "taxc", ""));
            } catch (RuntimeException e) {
                System.out.println(name + ": " + e.getMessage());
            }
        }
    }

    private static void print(String step, UpgradeResult result) {
        System.out.println(step + ": success=" + result.isSuccess());
        System.out.println("  log: " + result.getLog());
        System.out.println("  errorInfo: " + result.getErrorInfo());
    }
}
