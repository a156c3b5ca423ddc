/*
 * Builds a test panel for one ad platform: a result text area, a row with a label, an ad-type
 * spinner and an ad-ID spinner, and a show button. onLongPress must run first. It registers the
 * callback listener, calls onPress so the subclass can supply moduleNames and nameToKeyMap, builds
 * the views, and then calls onClick to wire the button; after that createView returns the root.
 * Choosing an ad type reloads the ID spinner from AdvManager.advIdsByType, and the button
 * dispatches a show event on the EventBus. Results arriving on getCallbackEvent are shown and also
 * appended to a history, and onRelease drops the listener and empties the layouts.
 */
package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.norrovia.base.Logger;
import cn.norrovia.base.adv.AdvManager;
import cn.norrovia.utils.ULTool;
import framework.event.bus.Event;
import framework.event.bus.EventBus;

import com.eclipsesource.json.JsonObject;

import java.util.HashMap;
import java.util.List;

public abstract class MCULAdvBase extends ModuleCheckBase {
    private Activity activity;
    private LinearLayout rootLayout;
    private LinearLayout inputRow;
    private LinearLayout buttonRow;
    private TextView resultView;
    private Button showButton;
    /**
     * One line per callback result, kept for the life of this panel; a long press on resultView
     * shows it all.
     */
    private StringBuilder resultHistory = new StringBuilder();
    private String[] moduleNames;
    private String[] paramOptions;
    private String selectedModule;
    private String selectedParam;
    /**
     * Latest callback text, shown again on a single tap of resultView.
     */
    private String lastResult = "";
    /**
     * Maps each spinner display name to the ad-type key used both in show event names and in the
     * advIdsByType lookup.
     */
    private HashMap<String, String> nameToKeyMap;

    /**
     * Single-entry placeholder list used when no IDs are known; onClick treats a selected "无" as
     * no parameter.
     */
    private static String[] noneOptions = {"无"};

    abstract public String getCallbackEvent();

    abstract public String getAdvClassName();

    abstract public String getTitle();

    abstract public String getPlatformName();

    abstract public String getTag();

    /**
     * 设置可选的广告模块名称
     *
     * @param names 模块名
     */
    public void setModuleNames(String[] names) {
        this.moduleNames = names;
    }

    /**
     * 设置模块中文英文对应关系
     *
     * @param map 名称对应关系
     */
    public void setNameToKeyMap(HashMap<String, String> map) {
        this.nameToKeyMap = map;
    }

    /**
     * 取消回调事件
     */
    private void unregisterCallback() {
        // Undoes registerCallback by removing the handlers kept under the callback event name;
        // onRelease calls it before clearing the views.
        EventBus.getInstance().handlers.remove(getCallbackEvent());
    }

    /**
     * 注册回调事件
     */
    private void registerCallback() {
        EventBus.getInstance().addListener(getCallbackEvent(), -1, new Event.EventHandler() {
            @Override
            public void onEvent(final Event event) {
                // Results may arrive off the UI thread, so the views and the history are only
                // touched inside runOnUiThread.
                event.consume();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The event payload must be a String, because it is cast before being
                        // shown and appended with a trailing newline.
                        lastResult = (String) event.data;
                        resultView.setText(lastResult);
                        resultHistory.append(lastResult);
                        resultHistory.append("\n");
                    }
                });
            }
        });
    }

    @Override
    public void onRelease() {
        Logger.info(getTag(), "removeView:");
        // 取消回调事件
        unregisterCallback();
        // Children are cleared from the inner rows first, then from the root that holds them.
        if (inputRow != null) {
            inputRow.removeAllViews();
            inputRow.removeAllViewsInLayout();
        }
        if (buttonRow != null) {
            buttonRow.removeAllViews();
            buttonRow.removeAllViewsInLayout();
        }
        if (rootLayout != null) {
            rootLayout.removeAllViews();
            rootLayout.removeAllViewsInLayout();
        }
    }

    @Override
    public void onLongPress() {
        // Falls back to the activity that MCULManager stores in createLayout.
        if (activity == null) {
            activity = MCULManager.activity;
        }

        // 注册回调事件
        registerCallback();
        // 初始化可选的广告模块
        onPress();

        // 构建布局
        rootLayout = ModuleLayoutCreator.createColumnLayout(activity);
        // A single tap shows the latest result and a long press shows the whole history; both fall
        // back to the hint text when there is nothing yet.
        resultView = ModuleLayoutCreator.createAdvTextView(activity);
        resultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastResult != null && !lastResult.isEmpty()) {
                    resultView.setText(lastResult);
                } else {
                    resultView.setText("这里显示广告或者支付的回调信息(单击显示当前信息，长按显示历史信息)");
                }
            }
        });
        resultView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String allResults = resultHistory.toString();
                if (!allResults.isEmpty()) {
                    resultView.setText(allResults);
                } else {
                    resultView.setText("这里显示广告或者支付的回调信息(单击显示当前信息，长按显示历史信息)");
                }
                return true;
            }
        });
        ModuleLayoutCreator.disallowInterceptOnTouch(resultView);

        inputRow = ModuleLayoutCreator.createHorizontalRow(activity);
        TextView label = ModuleLayoutCreator.createLabel(activity, getTitle());
        // The ID spinner starts with only the "无" placeholder until an ad type is picked.
        Spinner paramSpinner = ModuleLayoutCreator.createSpinner(activity, noneOptions);
        paramSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView textview = (TextView) view;
                LinearLayout.LayoutParams params = new
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                textview.setTextSize(10);
                textview.setGravity(Gravity.CENTER);
                textview.setLayoutParams(params);
                // paramOptions stays null until an ad type loads options, so a selection on the
                // initial placeholder adapter throws here and leaves selectedParam as "", which
                // onClick rejects.
                try {
                    selectedParam = paramOptions[position];
                } catch (Exception e) {
                    selectedParam = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Logger.info(getTag(), "onNothingSelected");
            }
        });

        // Needs moduleNames already set by onPress, which is called earlier in this method.
        Spinner moduleSpinner = ModuleLayoutCreator.createSpinner(activity, moduleNames);
        moduleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView textview = (TextView) view;
                LinearLayout.LayoutParams params = new
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                textview.setTextSize(10);
                textview.setGravity(Gravity.CENTER);
                textview.setLayoutParams(params);
                selectedModule = moduleNames[position];
                // Picking the "默认" entry records it in selectedModule, which onClick refuses, and
                // leaves the ID spinner unchanged.
                if ("默认".equals(selectedModule)) {
                    return;
                }
                // Replaces the ID spinner's adapter so its items match the chosen type; a later
                // selection then indexes into this same array.
                paramOptions = loadOptions(selectedModule);
                paramSpinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, paramOptions));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Logger.info(getTag(), "onNothingSelected");
            }
        });

        inputRow.addView(label);
        inputRow.addView(moduleSpinner);
        inputRow.addView(paramSpinner);

        rootLayout.addView(resultView);
        rootLayout.addView(inputRow);

        buttonRow = ModuleLayoutCreator.createHorizontalRow(activity);
        showButton = ModuleLayoutCreator.createButton(activity, "点击展示");
        buttonRow.addView(ModuleLayoutCreator.createSpacer(activity));
        buttonRow.addView(ModuleLayoutCreator.createSpacer(activity));
        buttonRow.addView(showButton);
        rootLayout.addView(buttonRow);

        // Must come after showButton is created, because onClick attaches the listener to it.
        onClick();
    }

    /**
     * Builds the event name from the platform and type key, for example "Toutiao" and "Banner"
     * give "eventShowToutiaoBannerAdv"; if dispatch returns false, a toast asks to check that the
     * main class has the module configured.
     */
    private void dispatchShowEvent(String adName, String param) {
        JsonObject params = new JsonObject();
        params.set("isModuleCheck", true);
        params.set("isStopDispatch", true);
        params.set("param", param);
        if (!EventBus.getInstance().dispatch("eventShow" + getPlatformName() + adName + "Adv", params)) {
            Toast.makeText(MCULManager.activity, "请检查主类是否配置该广告模块!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View createView() {
        return rootLayout;
    }

    @Override
    public void onClick() {
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two guards run before any dispatch: a real ad type must be chosen, and a real ID
                // must be chosen.
                if ("默认".equals(selectedModule)) {
                    ULTool.showLabeledToast(activity, "测试模块", "请先选择要展示的广告");
                    return;
                }
                // The "无" placeholder counts as no choice, the same as null or an empty string.
                if (selectedParam == null || "".equals(selectedParam) || "无".equals(selectedParam)) {
                    ULTool.showLabeledToast(activity, "测试模块", "请先选择广告参数");
                    return;
                }
                String adName = nameToKeyMap.get(selectedModule);
                dispatchShowEvent(adName, selectedParam);
            }
        });
    }

    /**
     * Looks up IDs under the ad class name plus the type key, for example "ULAdvToutiao" plus
     * "Inter" gives "ULAdvToutiaoInter"; the "default" key, a missing list or an empty list all
     * yield the placeholder.
     */
    private String[] loadOptions(String module) {
        String adName = nameToKeyMap.get(module);
        if ("default".equals(adName)) {
            return noneOptions;
        }
        String advModuleName = this.getAdvClassName() + adName;
        List<String> advIds = AdvManager.advIdsByType.get(advModuleName);
        if (advIds == null || advIds.isEmpty()) {
            return noneOptions;
        }
        return advIds.toArray(new String[0]);
    }
}
