/*
 * Immutable value pairing a template arg with a module name, both fixed at construction.
 */
package cn.norrovia.base.adv;

/**
 * One arg of a template.
 */
public class AdvItem {
    private final String moduleName;
    private final String arg;

    public AdvItem(String tid, String moduleName, String rewardType, String arg, int weight, String exp) {
        this.moduleName = moduleName;
        this.arg = arg;
    }

    public String getArg() {
        return arg;
    }

    public String getModuleName() {
        return moduleName;
    }
}
