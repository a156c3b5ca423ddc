/*
 * Pairs the key of a chosen ad object with the id of the template it came from; both are fixed at
 * construction.
 */
package cn.norrovia.base.adv;

/**
 * An ad a slot has chosen: its object key and the template it came from.
 */
public class ShowingAd {
    private final String adKey;
    private final String tid;

    public ShowingAd(String adKey, String tid) {
        this.adKey = adKey;
        this.tid = tid;
    }

    public String getAdKey() {
        return adKey;
    }

    public String getTid() {
        return tid;
    }
}
