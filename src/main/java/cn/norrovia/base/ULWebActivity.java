/*
 * Shows a full-screen web page whose title and address come from the launching intent's name and
 * url extras. onCreate records the url in a static history and flags the activity as running. It
 * then inflates the layout found by name, and initViews wires the close button, the WebView
 * settings and the title before loading the page. Back first walks the WebView's own history, and
 * the system UI is hidden again on create, on resume and on every focus gain.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrovia.utils.ResourceUtils;
import cn.norrovia.utils.ULTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 网页
 */
public class ULWebActivity extends Activity {
    private static final String TAG = "ULWebActivity";
    //******************根元素********************//
    //标题
    private TextView titleView;
    //关闭按钮
    private ImageView quitButton;
    //网页的视图
    private WebView webView;
    //网页的url
    private String url;
    //配置网页的标题
    private String title;

    /**
     * Shared by all instances and appended to on every onCreate; nothing shown removes entries.
     */
    private static List<String> urlHistory = new ArrayList<>();

    // 使用WebChromeClient帮助WebView 处理Javascript 的对话框、网站图标、网站标题以及网页加载进度等
    private WebChromeClient chromeClient;
    //使用WebViewClient帮助WebView去处理一些页面控制和请求通知。
    private WebViewClient webViewClient;
    /**
     * One flag for all instances: set on create and cleared on destroy, so with two instances open
     * the first destroy clears it.
     */
    private static boolean running = false;

    /**
     * Returns the live list, so callers see later additions and any change they make alters the
     * shared history.
     */
    public static List<String> getUrlHistory() {
        return urlHistory;
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * 初始化view
     */
    private void initViews() {
        //初始化关闭按钮
        quitButton = findViewById(ResourceUtils.getId(this, "ul_web_activity_btn_quit"));
        //响应关闭按钮事件
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //初始化网页视图
        webView = findViewById(ResourceUtils.getId(this, "ul_web_activity_web_view"));
        // JavaScript and DOM storage are on and caching is off, so each load goes to the network;
        // wide viewport with overview mode fits the page to the screen width.
        WebSettings settings = webView.getSettings();
        //支持viewport
        settings.setUseWideViewPort(true);
        //缩小内容以适应屏幕
        settings.setLoadWithOverviewMode(true);
        //开启js
        settings.setJavaScriptEnabled(true);
        //开启DOM storage
        settings.setDomStorageEnabled(true);
        //允许缩放
        settings.setBuiltInZoomControls(true);
        //设置不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置水平和垂直无滚动条
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        //设置标题
        titleView = findViewById(ResourceUtils.getId(this, "ul_web_activity_title"));
        titleView.setText(title);
        //使WebView可以显示Javascript的alert
        chromeClient = new WebChromeClient();
        webViewClient = new WebViewClient();
        webView.setWebChromeClient(chromeClient);
        //在WebView内部处理页面跳转
        webView.setWebViewClient(webViewClient);
        //开始加载网页
        webView.loadUrl(url);

    }

    @Override
    public void onBackPressed() {
        // Back steps through pages visited inside the WebView and only closes the activity when
        // there is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        running = true;
        Intent intent = getIntent();
        title = intent.getStringExtra("name");
        url = intent.getStringExtra("url");
        urlHistory.add(url);
        Logger.log(TAG, "url=" + url);
        //设置布局
        setContentView(ResourceUtils.getLayout(this, "ul_activity_web"));
        ULTool.hideSystemUi(this);
        // initViews must follow setContentView, because every findViewById it makes needs the
        // inflated layout.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        running = false;
        webView.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //隐藏系统UI
        ULTool.hideSystemUi(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            //隐藏系统UI
            ULTool.hideSystemUi(this);
        }
    }
}
