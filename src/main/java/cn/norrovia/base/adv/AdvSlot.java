/*
 * One ad position. refresh decides which schemes (TidGroups) and templates apply to the current
 * user. candidates turns them into an ordered list of concrete ad keys, each a module name plus an
 * arg, dropping inactive objects and those still inside their rcd or kind cool-down. open stores
 * that list in pending, and showNext walks it until an active object gets the show. The ad objects
 * report back through the on* callbacks, which send the game its results and keep showingAd and
 * AdvManager's per-type slot list in step.
 */
package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import cn.norrovia.utils.ULTool;

/**
 * An ad position the game opens by advId. A request orders the ready ads by weight: schemes whose
 * exp holds, then their templates whose exp holds, then the template args; it shows the first and
 * falls back to the next when a show is skipped.
 */
public class AdvSlot {
    private static final String TAG = "AdvSlot";
    private static final Random random = new Random();
    /** Last request per ad key, for the template rcd. */
    private static final HashMap<String, Long> lastRequestByAdKey = new HashMap<>();
    private final String advId;
    private final ArrayList<TidGroup> groups;
    /**
     * Filled only by refresh and read by candidates, so each caller of candidates refreshes first.
     */
    private final ArrayList<TidGroup> openGroups = new ArrayList<>();
    private final ArrayList<String> openTids = new ArrayList<>();
    /**
     * Holds the ads still to try for the current request, in order; onAdvShow empties it once one
     * shows.
     */
    private ArrayList<ShowingAd> pending = new ArrayList<>();
    /**
     * Set from the moment an ad is chosen until it closes; while set, getState reports 2 without
     * re-evaluating anything.
     */
    private ShowingAd showingAd;

    public AdvSlot(String advId, ArrayList<TidGroup> groups) {
        this.advId = advId;
        this.groups = groups;
    }

    /** Re-evaluates the exp of the schemes and their templates; a request and a state query also do. */
    public void refresh() {
        openGroups.clear();
        openTids.clear();
        // Black-list schemes serve only black-list and risk users, the others everyone else.
        boolean blackUser = AdvManager.isBlackListUser() || AdvManager.isRiskUser();
        for (TidGroup group : groups) {
            if (group.isBlackList() != blackUser || !AdvManager.evalAdvCondition(group.getExp())) {
                continue;
            }
            openGroups.add(group);
            for (JsonValue value : group.getTids()) {
                String tid = ULTool.getStringValue(value, "");
                AdvTemplate template = AdvManager.templates.get(tid);
                // A tid listed in several open groups is added once. Unknown tids and tids whose
                // own exp fails are skipped.
                if (template != null && !openTids.contains(tid) && AdvManager.evalAdvCondition(template.getExp())) {
                    openTids.add(tid);
                }
            }
        }
    }

    /** 2 while an ad is requested or showing, 1 when an ad is ready, otherwise 0. */
    public int getState() {
        if (showingAd != null) {
            return 2;
        }
        refresh();
        // The state query skips the per-kind cool-down that open applies, so a kind that is still
        // cooling down can still read as ready.
        return candidates(false).isEmpty() ? AdvManager.STATE_IDLE : 1;
    }

    public ShowingAd getShowingAd() {
        return showingAd;
    }

    public void setShowingAd(ShowingAd showingAd) {
        this.showingAd = showingAd;
    }

    public void open(long requestId, JsonValue data) {
        AdvTracker.getInstance().record(AdvTracker.getInstance().buildMessage(TAG, "open", advId, String.valueOf(requestId)));
        refresh();
        // pending is replaced, not appended, so a new open discards whatever was left of an
        // earlier request.
        pending = candidates(true);
        // The game's data object becomes the source that showNext fills with type and rewardType
        // before handing it to the ad.
        showNext(ULTool.getObjectValue(data, null));
    }

    /** Closes the showing ad and answers the game's close. */
    public void close(JsonValue data) {
        // The object is looked up before showingAd is cleared because its key is needed. The game
        // gets a success result whether or not an object was found.
        ULAdvObjectBase object = AdvManager.getAdvObject(showingAd.getAdKey());
        showingAd = null;
        if (object != null) {
            // The type list is left alone here: closeAllAdvByType walks it while closing, and the
            // ad's own close report (onAdvClose) drops the entry.
            object.closeAdv(data);
        }
        AdvManager.sendCloseAdvResult(data, 1, AdvManager.closeSuccessMsg);
    }

    public void onAdvShow(String msg, JsonObject data) {
        // Once an ad shows, the remaining fallbacks are dropped, so a later show failure has
        // nothing left to try and fails the request.
        pending.clear();
        // The slot is registered under the type the ad reports; onAdvClose removes that same
        // entry.
        AdvManager.addTypeAdId(AdvManager.toSlotType(ULTool.getJsonString(data, "type", "")), advId);
        AdvManager.sendOpenAdvResult(data, 1, msg);
    }

    public void onAdvClick(String msg, JsonObject data) {
        AdvManager.sendClickAdvResult(data, 1, msg);
    }

    public void onAdvReward(String msg, JsonObject data) {
        AdvManager.sendRewardAdvResult(data, 1, msg);
    }

    public void onAdvFailed(String msg, JsonObject data) {
        // A failure is reported through the reward result with status 0.
        AdvManager.sendRewardAdvResult(data, 0, msg);
    }

    public void onAdvClose(JsonObject data) {
        // Clearing showingAd here, as close also does, returns getState to 0 or 1 whichever side
        // ends the ad.
        showingAd = null;
        AdvManager.removeTypeAdId(AdvManager.toSlotType(ULTool.getJsonString(data, "type", "")), advId);
        AdvManager.sendSdkCloseAdvResult(data, 1, AdvManager.closeAdvMsg);
    }

    public void onAdvShowFailed(JsonObject data) {
        // A show failure moves on to the next pending ad, using the ad's data object as the new
        // source.
        showNext(data);
    }

    public void onAdvUpdate(String adKey) {
        // Refreshes only when the updated key is one that AdvManager.slotsByAdKey lists for this
        // slot.
        ArrayList<String> slots = AdvManager.slotsByAdKey.get(adKey);
        if (slots != null && slots.contains(advId)) {
            refresh();
        }
    }

    /** With no ad left the request fails. */
    private void showNext(JsonObject source) {
        while (!pending.isEmpty()) {
            ShowingAd next = pending.remove(0);
            ULAdvObjectBase object = AdvManager.getAdvObject(next.getAdKey());
            // An object that went inactive after candidates ran is skipped; its entry has already
            // been removed from pending.
            if (!object.isActive()) {
                continue;
            }
            showingAd = next;
            // Stamped when the show is requested, so the rcd interval counts from the request
            // rather than from the actual show.
            lastRequestByAdKey.put(next.getAdKey(), System.currentTimeMillis());
            // The same source object is modified and passed on each try, so each fallback
            // overwrites type and rewardType.
            source.set("type", object.getAdKind());
            source.set("rewardType", AdvManager.getAdvShowMode(next.getTid()));
            object.showAdv(source);
            return;
        }
        // Reached when every pending ad was skipped or the list was empty. The slot is freed and
        // the game gets a failed open.
        showingAd = null;
        AdvManager.sendOpenAdvResult(source, 0, AdvManager.resultFailedMsg);
    }

    /** Ready ads in the order to try them; a request also applies the per-kind cool-downs. */
    private ArrayList<ShowingAd> candidates(boolean forOpen) {
        ArrayList<ShowingAd> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        ArrayList<Integer> groupWeights = new ArrayList<>();
        for (TidGroup group : openGroups) {
            groupWeights.add(group.getWeight());
        }
        // Three nested weighted draws: groups by scheme weight, tids within a group by tid weight,
        // then keys within a template by arg weight. Every key of an earlier-drawn template comes
        // before any key of the next template.
        for (TidGroup group : byWeight(openGroups, groupWeights)) {
            ArrayList<String> tids = new ArrayList<>();
            ArrayList<Integer> tidWeights = new ArrayList<>();
            // tids and tid weights are paired by index, and the shorter list bounds the loop. Only
            // tids that refresh opened are kept.
            for (int i = 0; i < group.getTids().size() && i < group.getTidWeights().size(); i++) {
                String tid = ULTool.getStringValue(group.getTids().get(i), "");
                if (openTids.contains(tid)) {
                    tids.add(tid);
                    tidWeights.add(group.getTidWeights().get(i).asInt());
                }
            }
            for (String tid : byWeight(tids, tidWeights)) {
                AdvTemplate template = AdvManager.templates.get(tid);
                ArrayList<String> keys = new ArrayList<>();
                ArrayList<Integer> keyWeights = new ArrayList<>();
                for (int i = 0; i < template.getArgs().size(); i++) {
                    // The key is moduleName + "_" + arg; for example, module "Foo" with arg "123"
                    // gives "Foo_123". AdvManager uses the same key for its objects and rcd
                    // values.
                    String key = template.getModuleName() + "_" + ULTool.getStringValue(template.getArgs().get(i), "");
                    ULAdvObjectBase object = AdvManager.getAdvObject(key);
                    Number rcd = AdvManager.rcdByAdKey.get(key);
                    Long last = lastRequestByAdKey.get(key);
                    // A key is dropped when it has no object or an inactive one, or when it was
                    // requested less than rcd ms ago (rcd 30000 with a request 10 s ago is
                    // dropped). On a real open, it is also dropped if its kind is still cooling
                    // down.
                    if (object == null || !object.isActive()
                            || (rcd != null && last != null && now - last < rcd.longValue())
                            || (forOpen && !AdvManager.checkCoolDown(object.getAdKind()))) {
                        continue;
                    }
                    keys.add(key);
                    // The weight is read at the same index as the arg, so a template's args and
                    // weights must line up.
                    keyWeights.add(template.getWeights().get(i).asInt());
                }
                for (String key : byWeight(keys, keyWeights)) {
                    result.add(new ShowingAd(key, tid));
                }
            }
        }
        return result;
    }

    /** Weighted random order; weight 0 or less is left out. */
    private static <T> ArrayList<T> byWeight(ArrayList<T> items, ArrayList<Integer> weights) {
        ArrayList<T> rest = new ArrayList<>(items);
        ArrayList<Integer> restWeights = new ArrayList<>(weights);
        ArrayList<T> ordered = new ArrayList<>();
        while (true) {
            // Each round draws one remaining item with probability weight/total and removes it;
            // weights 1 and 3 put the second item first three times in four. Negative weights
            // count as 0, and once only zero weights remain the loop stops and leaves those items
            // out.
            int total = 0;
            for (int weight : restWeights) {
                total += Math.max(weight, 0);
            }
            if (total == 0) {
                return ordered;
            }
            // pick lies in [0, total). Subtracting weights in order finds the item whose range
            // holds it: weights [2,0,3] with pick 3 give 1, then 1, then -2, so the third item is
            // chosen. A zero weight never takes pick below 0, so zero-weight items are never
            // chosen.
            int pick = random.nextInt(total);
            for (int i = 0; i < rest.size(); i++) {
                pick -= Math.max(restWeights.get(i), 0);
                if (pick < 0) {
                    ordered.add(rest.remove(i));
                    restWeights.remove(i);
                    break;
                }
            }
        }
    }
}
