/*
 * Builds a payment test panel: a result text area, a label, a clearable field for a pay-point ID
 * and a pay button. onLongPress registers the callback listener, builds the views and wires the
 * button, after which createView returns the root. A tap on the button checks the typed ID against
 * the module config read through getParams, then dispatches getPayEvent with the request built by
 * buildPayRequest. Results arriving on getCallbackEvent are shown and kept in a history, and
 * onRelease drops the listener and empties the layouts.
 */
package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrovia.base.ULModuleBaseSdk;
import cn.norrovia.base.Logger;
import cn.norrovia.utils.ULTool;
import framework.event.bus.Event;
import framework.event.bus.EventBus;

import com.eclipsesource.json.JsonObject;

public abstract class MCULPayBase extends ModuleCheckBase {
    private Activity activity;
    private LinearLayout rootLayout;
    private LinearLayout inputRow;
    private TextView label;
    private TextView resultView;
    private Button payButton;
    /**
     * One line per callback result, shown in full on a long press of resultView.
     */
    private StringBuilder resultHistory = new StringBuilder();
    private String payPointId;
    private String lastResult = "";
    /**
     * Module config loaded on the first pay tap and reused for the life of this panel.
     */
    private JsonObject cachedParams;

    abstract public String getCallbackEvent();

    abstract public String getPayEvent();

    abstract public String getParamsName();

    abstract public String getLabel();

    public String getTag() {
        return this.getClass().getSimpleName();
    }

    /**
     * 注册回调事件
     */
    private void registerCallback() {
        EventBus.getInstance().addListener(getCallbackEvent(), -1, new Event.EventHandler() {
            @Override
            public void onEvent(final Event event) {
                // Results may arrive off the UI thread, so the views and the history are only
                // updated inside runOnUiThread; the payload must be a String.
                event.consume();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lastResult = (String) event.data;
                        resultView.setText(lastResult);
                        resultHistory.append(lastResult);
                        resultHistory.append("\n");
                    }
                });
            }
        });
    }

    private JsonObject getParams() {
        // Once a non-null config has been read, later calls skip the lookup; a null result means
        // the lookup is tried again on the next call.
        if (cachedParams != null) {
            return cachedParams;
        }
        cachedParams = ULModuleBaseSdk.getModuleConfig(getParamsName());
        return cachedParams;
    }

    private void unregisterCallback() {
        // Undoes registerCallback by removing the handlers under the callback event name;
        // onRelease calls it first.
        EventBus.getInstance().handlers.remove(getCallbackEvent());
    }

    @Override
    public void onRelease() {
        Logger.info(getTag(), "removeView:");
        unregisterCallback();
        if (inputRow != null) {
            inputRow.removeAllViews();
            inputRow.removeAllViewsInLayout();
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
        // 构建布局
        rootLayout = ModuleLayoutCreator.createColumnLayout(activity);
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
        label = ModuleLayoutCreator.createLabel(activity, getLabel());
        EditText payPointInput = ModuleLayoutCreator.createClearableEditText(activity, "请输入计费点", 1, true);
        payPointInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Cleared before each edit and set to the full text right after, so payPointId
                // always holds the current field text.
                MCULPayBase.this.payPointId = "";
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Receives the whole current text on every edit, so it keeps payPointId up to
                // date.
                MCULPayBase.this.payPointId = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        payButton = ModuleLayoutCreator.createButton(activity, "点击支付");
        inputRow.addView(label);
        inputRow.addView(payPointInput);
        inputRow.addView(payButton);
        rootLayout.addView(resultView);
        rootLayout.addView(inputRow);
        // Must come after payButton is created, because onClick attaches the listener to it.
        onClick();
    }

    @Override
    public View createView() {
        return this.rootLayout;
    }

    @Override
    public void onClick() {
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap first resets the text area to the hint, so an old result is not taken
                // for the new one.
                resultView.setText("这里显示广告或者支付的回调信息(单击显示当前信息，长按显示历史信息)");
                if (payPointId == null || payPointId.equals("")) {
                    ULTool.showToast(activity, "请先输入计费点id");
                    return;
                }
                // The typed ID must be a field of the module config named by getParamsName; an
                // unknown ID stops here with a toast.
                if (!hasField(payPointId, getParams())) {
                    ULTool.showToast(activity, "该计费点不存在");
                    return;
                }
                // The request is built from the ID only after both checks pass.
                EventBus.getInstance().dispatch(getPayEvent(), buildPayRequest(payPointId));
            }
        });
    }
}
