/*
 * Base of every ad object: it holds the ad's identity, its statistics labels and its load and show
 * state, and it reports each state change to AdvManager. Loading goes through preLoadAdv, which
 * marks the ad as loading, tells AdvManager and calls the subclass loadAdv; the subclass then sets
 * preLoadState to 1 or 3. reLoadAdv only sets a flag, which SlotScheduler's next round turns into
 * preLoadAdv. The play statistics send a JSON built from the labels to AdvManager.reportAdvEvent
 * along with the current show data.
 */
package cn.norrovia.base.adv;

import cn.norrovia.base.AdModuleBase;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import framework.event.bus.EventBus;

/**
 * One ad of one network, created by AdvManager per template arg. The object key is the module
 * name plus "_" plus the arg, e.g. "ULAdvToutiaoVideo_123".
 */
public abstract class ULAdvObjectBase extends AdModuleBase {
    private final String arg;
    private final String adKind;
    private final String objectKey;
    /**
     * Stays empty until setStatisticsAdvertiser; it is sent as channelName in play reports.
     */
    private String channelName = "";
    private String advType = "";
    /**
     * The data of the current show, which play reports pass along; it is null until setShowData.
     */
    private JsonObject showData;
    /**
     * True while the ad is showing; it keeps isActive false even when the ad is loaded.
     */
    private boolean opened;
    /**
     * Set by reLoadAdv and cleared by reloadIfPending.
     */
    private boolean reloadPending;
    /** The ad network reported a successful init. */
    protected boolean initState;
    /** initAdv has set the object up. */
    protected boolean isInit;
    /** 0 nothing loaded, 1 ready, 2 loading, 3 last load failed. */
    protected int preLoadState;
    protected String onLoadFailMsg = "";

    public ULAdvObjectBase(String arg, String adKind, String objectKey) {
        this.arg = arg;
        this.adKind = adKind;
        this.objectKey = objectKey;
    }

    /** Simple class name of the network's main class, e.g. "ULAdvToutiao". */
    public abstract String getModuleName();

    public abstract void receiveMainClassInitState(boolean state);

    public abstract void showAdv(JsonObject data);

    public abstract void closeAdv(JsonValue data);

    protected abstract void initAdv();

    protected abstract void loadAdv();

    protected abstract void receiveMainActivityCreate();

    protected abstract void receiveSetVersion();

    public String getArg() {
        return arg;
    }

    public String getAdKind() {
        return adKind;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setStatisticsAdvertiser(String channelName) {
        this.channelName = channelName;
    }

    public String getAdvType() {
        return advType;
    }

    public void setStatisticsType(String advType) {
        this.advType = advType;
    }

    public int getLevel() {
        // The default level for every ad object unless a subclass overrides it.
        return AdvManager.LEVEL_TWO;
    }

    public boolean canRefresh() {
        return false;
    }

    /** Loaded and not showing. */
    public boolean isActive() {
        // E.g. state 1 with no show running is active, while state 1 during a show, or any of 0, 2
        // and 3, is not.
        return preLoadState == 1 && !opened;
    }

    public JsonObject getShowData() {
        return showData;
    }

    public void setShowData(JsonObject showData) {
        this.showData = showData;
    }

    public void setShowState(boolean opened) {
        this.opened = opened;
    }

    /** Every change lets the slots using this ad re-evaluate. */
    public void setPreLoadState(int state) {
        preLoadState = state;
        // The update is sent even when the state does not change, so every call makes the slots
        // re-evaluate.
        AdvManager.onAdvSlotUpdate(objectKey);
    }

    protected void preLoadAdv() {
        // The loading state is set and announced before loadAdv, so a network that calls back at
        // once with 1 or 3 overwrites it in the right order.
        setPreLoadState(2);
        AdvManager.onLoadAdvRequest(objectKey);
        loadAdv();
    }

    /** The next SlotScheduler round loads again. */
    protected void reLoadAdv() {
        reloadPending = true;
    }

    void reloadIfPending() {
        if (reloadPending) {
            // Clearing the flag first means that a reLoadAdv made during this load, e.g. after a
            // quick failure, waits for the next round instead of being lost.
            reloadPending = false;
            preLoadAdv();
        }
    }

    /** Reports a show that did not happen, so the slot can try its next ad. */
    protected void advSkip(JsonObject data, String msg) {
        AdvManager.onAdvShowFailed(objectKey, msg, data);
    }

    /** The text goes to the debug panel's callback event. */
    protected void dispatchFailMsgToMc(String event, String msg) {
        EventBus.getInstance().dispatch(event, msg);
    }

    protected void statisticVideoPlayStart() {
        reportPlay(AdvManager.ReportType.playStart);
    }

    protected void statisticVideoPlayComplete() {
        reportPlay(AdvManager.ReportType.playCompletion);
    }

    private void reportPlay(AdvManager.ReportType type) {
        JsonObject result = new JsonObject();
        result.set("channelName", channelName);
        result.set("advType", advType);
        result.set("reportType", type.name());
        result.set("advParam", arg);
        // showData may still be null here if no show data was set.
        AdvManager.reportAdvEvent(showData, result);
    }
}
