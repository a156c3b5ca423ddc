/*
 * Builds the module-check panel in code from plain Android views, and converts between dp, sp and
 * pixels using the screen's display metrics. Most builders size their view with LinearLayout
 * params, usually width 0 plus a weight, so several widgets can share one row from
 * createHorizontalRow in proportion to their weights. Widgets use white text on black containers,
 * and drawables are looked up by name through ResourceUtils.getDrawableId. The class keeps no
 * state of its own. Its one shared dependency is MCULManager.scrollView, which text views wired
 * through disallowInterceptOnTouch call on every touch, so it must be set before such a view can
 * be touched.
 */
package cn.norrovia.module.modulecheck;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import cn.norrovia.base.Logger;
import cn.norrovia.utils.ResourceUtils;

/**
 * Stateless holder of static factories; each call returns a new, unattached view that the caller
 * adds to a parent.
 */
public class ModuleLayoutCreator {
    /**
     * The Chinese strings are the labels, hints and titles shown on the panel. LOG_TAG, further
     * down, is the tag used for this class's own log output.
     */
    public static final String PATCH_TEST = "补丁测试";
    public static final String CLIENT_TRACKING_INFO_PAGE = "客户端打点信息界面";
    public static final String TEST_STATISTICS = "测试统计";
    public static final String TEST_STATISTICS_SWITCH = "测试统计开关";
    public static final String TEST_COP = "测试cop";
    public static final String TEST_COP_SWITCH = "测试cop开关";
    public static final String COMMUNICATION_RECORD = "通讯记录";
    public static final String AD_RECORD = "广告记录";
    public static final String SKIP_TUTORIAL = "跳过新手引导";
    public static final String V7_TRACKING_RECORD = "v7打点记录";
    public static final String CLEAR_GAME_SAVE = "清除游戏存档";
    public static final String GAME_VERSION = "游戏版本号";
    public static final String CHECK_WHITELIST = "检查白名单";
    public static final String GAME_CONTENT_VERSION = "游戏内容版本号";
    public static final String APP_INFO = "应用信息";
    public static final String LINK_LOAD_RECORD = "链接加载记录";
    public static final String TO_BE_EXTENDED = "待扩展";
    public static final String OTHER = "其它";
    public static final String ON = "开启";
    public static final String OFF = "关闭";
    public static final String DEFAULT_COP = "默认cop";
    public static final String REMOTE_COP = "远程cop";
    public static final String EFFECTIVE_COP = "生效cop";
    public static final String SDK_UID_LABEL = "SDK UID:";
    public static final String CHANNEL_UID_LABEL = "CHANNEL UID:";
    private static final String LOG_TAG = "MCULModuleLayoutCreater";
    public static final String PARAM_CONFIG_HINT = "这里显示参数配置信息";
    public static final String PARAM_KEYWORD = "参数关键词";
    public static final String LOCAL_PARAM_CONFIG = "本地参数配置";
    public static final String COP_PARAM_CONFIG = "cop参数配置";
    public static final String SIMULATE_PAY_FLOW = "模拟支付流程:";
    public static final String INPUT_PAY_ID_HINT = "请输入计费点";
    public static final String SIMULATE_AD_FLOW = "模拟广告流程:";
    public static final String CLICK_TO_PAY = "点击支付";
    public static final String INPUT_ADV_ID_HINT = "请输入广告位";
    public static final String CLICK_TO_SHOW = "点击展示";
    public static final String DEFAULT_MODULE = "默认模块";
    public static final String DEFAULT_BEHAVIOR = "默认行为";
    public static final String CALLBACK_INFO_HINT = "这里显示广告或者支付的回调信息(单击显示当前信息，长按显示历史信息)";
    public static final String COLOR_WHITE = "#FFFFFF";
    public static final String ENABLE_COP_DEBUG_MODE = "开启cop调试模式(慎用!)";
    public static final String COP_DEBUG_SWITCH = "cop调试开关";
    public static final String SELECT_CARRIER_AND_CITY_ID = "选择运营商和城市id";
    public static final String INPUT_COP_TEMPLATE_ID = "输入cop模板id";
    public static final String TEST_MODULE = "测试模块";
    public static final String INPUT_PARAM_HINT = "请输入参数";
    public static final String TRACKING_STATISTICS_RECORD = "打点统计记录";
    public static final String LOG_PRINT = "日志打印";
    public static final String LOG_PRINT_SWITCH = "日志打印开关";
    public static final String STATISTICS_LOG_PRINT = "统计日志打印";
    public static final String STATISTICS_LOG_SWITCH = "统计日志开关";

    /**
     * dp 转 px
     */

    public static int dpToPx(Context context, float dpValue) {
        // Multiplies by density and adds 0.5 before truncating, which rounds to the nearest pixel
        // for non-negative input: at density 1.5, 15dp gives 22.5 + 0.5 = 23.0, so 23px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dpToPx with the same round-half-up step: 45px at density 1.5 gives 30.0 + 0.5,
     * which truncates to 30dp.
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Uses scaledDensity, which includes the user's font-size setting. At scaledDensity 2.0, 12sp
     * gives 24.5, so 24px.
     */
    public static int spToPx(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Divides by scaledDensity and rounds half up, for example 25px at 2.0 gives 12.5 + 0.5 =
     * 13sp.
     */
    public static int pxToSp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * Lets a text view that scrolls its own content keep the gesture while it sits inside the
     * outer scroll view. Without this, the scroll view would take vertical drags, and the text
     * would not scroll.
     */
    public static void disallowInterceptOnTouch(TextView textView) {
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On DOWN and MOVE the outer scroll view is asked not to intercept, so the drag
                // stays with the text view.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    MCULManager.scrollView.requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    MCULManager.scrollView.requestDisallowInterceptTouchEvent(true);
                }
                // UP hands interception back, so the outer scroll view works again for the next
                // gesture that starts elsewhere.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    MCULManager.scrollView.requestDisallowInterceptTouchEvent(false);
                }
                // Returning false leaves the event unconsumed, so the TextView's own touch
                // handling, such as scrolling and text selection, still runs.
                return false;
            }
        });
    }

    /**
     * Flexible gap with weight 1 that takes a share of the leftover width in a horizontal row.
     */
    public static View createSpacer(Context context) {
        return createWeightedSpacer(context, 1f);
    }

    /**
     * With width 0 and a weight, a 300px row holding spacers of weight 1 and 2 gives them 100px
     * and 200px, once fixed-size siblings have been laid out.
     */
    public static View createWeightedSpacer(Context context, float weight) {
        View view = new View(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                weight
        );
        layoutParams.gravity = Gravity.CENTER;
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Measures with UNSPECIFIED on both axes, so the result is the view's natural height with no
     * parent limits. It can be called before the view is attached.
     */
    public static int measureHeight(View view) {
        view.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        return view.getMeasuredHeight();
    }

    /**
     * Full-screen black root container.
     */
    public static FrameLayout createBlackFrameLayout(Context context) {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Color.BLACK);
        // Being clickable, it consumes touches on blank areas, so they do not fall through to
        // views underneath. Because fitsSystemWindows is set, it is padded clear of the system
        // bars.
        frameLayout.setClickable(true);
        frameLayout.setFitsSystemWindows(true);

        return frameLayout;
    }

    /**
     * Vertical, black, clickable container that fills its parent.
     */
    public static LinearLayout createBlackLinearLayout(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.BLACK);
        linearLayout.setClickable(true);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));
        return linearLayout;
    }

    /**
     * Builds the same layout as createBlackLinearLayout: vertical, black, clickable and filling
     * its parent.
     */
    public static LinearLayout createBlackVerticalLayout(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.BLACK);
        linearLayout.setClickable(true);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));
        return linearLayout;
    }

    /**
     * Black scroll area that fills its parent.
     */
    public static ScrollView createBlackScrollView(Context context) {
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Color.BLACK);
        scrollView.setClickable(true);
        // The FrameLayout params only take effect when the parent is a FrameLayout, such as the
        // one from createBlackFrameLayout.
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        return scrollView;
    }

    /**
     * Full-width vertical column whose height wraps its content.
     */
    public static LinearLayout createColumnLayout(Context context) {
        return createSizedLinearLayout(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The layout is always vertical, whatever the sizes are. Width and height may be pixel values
     * or the MATCH_PARENT and WRAP_CONTENT constants.
     */
    public static LinearLayout createSizedLinearLayout(Context context, int width, int height) {
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                width,
                height
        );
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams);
        return linearLayout;
    }

    /**
     * Fixed-height box, 50dp tall with 15dp side margins and a 10dp top margin, that starts with
     * the callback hint text.
     */
    public static TextView createAdvTextView(Context context){
        TextView advTextView = new TextView(context);
        LinearLayout.LayoutParams advTextLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(context, 50)
        );
        advTextLayoutParams.setMargins(dpToPx(context, 15), dpToPx(context, 10), dpToPx(context, 15), 0);
        advTextView.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "ul_mc_backgroud_shape")));
        advTextView.setTextSize(12);
        advTextView.setText(CALLBACK_INFO_HINT);
        // The text scrolls inside the fixed 50dp height instead of making the box grow. This view
        // is not passed through disallowInterceptOnTouch.
        advTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        advTextView.setLayoutParams(advTextLayoutParams);
        return advTextView;
    }

    /**
     * Scrollable, selectable text panel with 15dp side margins and 20dp top and bottom margins.
     * Width, height and weight are passed straight into its LinearLayout params.
     */
    public static TextView createSelectableTextView(Context context, String text, int width, int height, float weight){
        TextView selectableText = new TextView(context);
        LinearLayout.LayoutParams selectableTextLayoutParams = new LinearLayout.LayoutParams(
                width,
                height,
                weight
        );
        selectableTextLayoutParams.setMargins(dpToPx(context, 15), dpToPx(context, 20), dpToPx(context, 15), dpToPx(context, 20));
        selectableText.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "ul_mc_backgroud_shape")));
        selectableText.setTextSize(12);
        selectableText.setText(text);
        // The minimum height is 300 raw pixels and is not converted through dpToPx, so it looks
        // shorter on denser screens.
        selectableText.setMinHeight(300);
        selectableText.setMovementMethod(ScrollingMovementMethod.getInstance());
        selectableText.setLayoutParams(selectableTextLayoutParams);
        selectableText.setTextIsSelectable(true);
        // 防止ScrollView禁用setMovementMethod可滑动的切换方法
        disallowInterceptOnTouch(selectableText);

        return selectableText;
    }

    /**
     * Button with weight 1 and width 0, so it shares row width equally with other weight-1
     * widgets.
     */
    public static Button createButton(Context context, String text) {
        return createWeightedButton(context, text, 0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    }

    /**
     * The weight is an int here, unlike the float weights of the other builders. It is promoted to
     * float when the params are built.
     */
    public static Button createWeightedButton(Context context, String text, int width, int height, int weight) {
        Button button = new Button(context);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                width,
                height,
                weight
        );
        button.setTextSize(12);
        button.setText(text);
        button.setLayoutParams(buttonLayoutParams);
        return button;
    }

    /**
     * Plain text field with weight 1 that does not clear on tap.
     */
    public static EditText createEditText(Context context, String hint) {
        return createWeightedEditText(context, hint, 1);
    }

    /**
     * Delegates with clear set to false, so no click or focus listeners are attached.
     */
    public static EditText createWeightedEditText(Context context, String hint, float weight) {
        return createClearableEditText(context, hint, weight, false);
    }

    /**
     * Borderless, centred, single-class text input with white 10sp text that fills the row height
     * and takes width from its weight.
     */
    public static EditText createClearableEditText(final Context context, final String hint, float weight, final boolean clear) {
        final EditText editText = new EditText(context);
        LinearLayout.LayoutParams editTextLayoutParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                weight
        );
        editTextLayoutParams.gravity = Gravity.CENTER;
        editText.setBackground(null);
        editText.setGravity(Gravity.CENTER);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setTextSize(10);
        editText.setHint(hint);
        editText.setTextColor(Color.parseColor(COLOR_WHITE));
        editText.setLayoutParams(editTextLayoutParams);
        // When clear is true, both a click and gaining focus empty the field, so tapping into it
        // starts from blank input. Any previous value is lost at that moment.
        if(clear){
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editText.setText("");
                }
            });
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if(hasFocus){
                        editText.setText("");
                    }
                }
            });
        }
        return editText;
    }

    /**
     * Horizontal row, 36dp tall with 15dp side margins and a 10dp top margin. Children built with
     * width 0 and a weight share its width.
     */
    public static LinearLayout createHorizontalRow(Context context){
        LinearLayout row = new LinearLayout(context);
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(context, 36)
        );
        rowLayoutParams.setMargins(dpToPx(context, 15), dpToPx(context, 10), dpToPx(context, 15), 0);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(rowLayoutParams);
        return row;
    }

    /**
     * Spinner with weight 1.
     */
    public static Spinner createSpinner(Context context, String[] items) {
        return createWeightedSpinner(context, items, 1);
    }

    /**
     * The spinner's items come straight from the array through the platform's simple_spinner_item
     * layout. An empty array gives a spinner with nothing to choose.
     */
    public static Spinner createWeightedSpinner(Context context, String[] items, float weight) {
        Spinner spinner = new Spinner(context);
        LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(
                0, // 宽度按权重分配，高度为铺满父控件
                ViewGroup.LayoutParams.MATCH_PARENT,
                weight
        );
        spinner.setGravity(Gravity.CENTER);
        spinner.setLayoutParams(spinnerLayoutParams);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                context,
                android.R.layout.simple_spinner_item,
                items
        );
        spinner.setAdapter(adapter);
        // The listener only restyles the item view shown in the spinner. It does not record which
        // item was selected; callers read that from the spinner.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The selected row view is cast to TextView, which holds because
                // simple_spinner_item is a single TextView. It is then resized to fill the spinner
                // and centred at 10sp.
                TextView spinnerText = (TextView) view;
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                spinnerText.setTextSize(10);
                spinnerText.setGravity(Gravity.CENTER);
                spinnerText.setLayoutParams(param);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Logger.log(LOG_TAG, "onNothingSelected");
            }
        });
        return spinner;
    }

    /**
     * Switch with weight 1 that starts unchecked.
     */
    public static Switch createSwitch(Context context) {
        return createWeightedSwitch(context, 1);
    }

    /**
     * Styled switch with width from its weight, filling the row height and centred.
     */
    public static Switch createWeightedSwitch(Context context, float weight) {
        Switch s = new Switch(context);
        LinearLayout.LayoutParams switchLayoutParams = new LinearLayout.LayoutParams(
                0, // 宽度按权重分配，高度为铺满父控件
                ViewGroup.LayoutParams.MATCH_PARENT,
                weight
        );
        switchLayoutParams.gravity = Gravity.CENTER;
        s.setLayoutParams(switchLayoutParams);
        s.setChecked(false);
        // Empty on and off text leaves only the named thumb and track drawables visible, with at
        // least 20dp of width.
        s.setTextOff("");
        s.setTextOn("");
        s.setMinimumWidth(dpToPx(context, 20));
        s.setThumbDrawable(context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "ul_mc_thumb")));
        s.setTrackDrawable(context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "ul_mc_track")));
        return s;
    }

    /**
     * 创建带有开关的布局
     * @return pair: frameLayout + 子switch
     */
    @Deprecated
    public static Pair<FrameLayout, Switch> createSwitchRow(Context context, float weight) {
        // Delegates with a null label, so the frame holds only the switch.
        return createLabeledSwitchRow(context, null, weight);
    }

    /**
     * 创建带有文字和开关的布局
     * @param labelText null则不创建label
     * @return pair: frameLayout, switch(居中排列)
     */
    public static Pair<FrameLayout, Switch> createLabeledSwitchRow(Context context, String labelText, float weight) {
        // A FrameLayout stacks its children, so the label and switch both sit centred in the same
        // cell. The cell's width comes from the weight in its LinearLayout parent.
        FrameLayout row = new FrameLayout(context);
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                weight
        );
        rowLayoutParams.gravity = Gravity.CENTER;
        row.setLayoutParams(rowLayoutParams);

        // The label is added only when labelText is not null. An empty string still creates an
        // empty label.
        if(labelText != null){
            TextView label = new TextView(context);
            FrameLayout.LayoutParams labelLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
            );
            label.setGravity(Gravity.CENTER);
            label.setTextSize(12);
            label.setText(labelText);
            label.setTextColor(Color.parseColor(COLOR_WHITE));
            label.setLayoutParams(labelLayoutParams);
            row.addView(label);
        }

        // Styled the same way as createWeightedSwitch, but with wrap-content FrameLayout params so
        // it can be centred inside the frame.
        Switch s = new Switch(context);
        FrameLayout.LayoutParams switchLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );
        s.setLayoutParams(switchLayoutParams);
        s.setChecked(false);
        s.setTextOff("");
        s.setTextOn("");
        s.setMinimumWidth(dpToPx(context, 20));
        s.setThumbDrawable(context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "ul_mc_thumb")));
        s.setTrackDrawable(context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "ul_mc_track")));
        // Added after the label, so it draws on top when the two overlap.
        row.addView(s);

        // Returns both views, so the caller can add the frame to a row and attach a listener to
        // the switch.
        return new Pair<>(row, s);
    }

    public static TextView createLabel(Context context, String text){
        return createWeightedLabel(context, text, 1f);
    }

    /**
     * Centred white 12sp text with width from its weight and height filling the row.
     */
    public static TextView createWeightedLabel(Context context, String text, float weight) {
        TextView label = new TextView(context);
        LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                weight
        );
        labelLayoutParams.gravity = Gravity.CENTER;
        // Being selectable lets users copy the shown value, such as an ID.
        label.setTextIsSelectable(true);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(12);
        label.setText(text);
        label.setTextColor(Color.parseColor(COLOR_WHITE));
        label.setLayoutParams(labelLayoutParams);
        return label;
    }
}
