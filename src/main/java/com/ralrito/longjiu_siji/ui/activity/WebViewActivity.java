/*
 * Fills the title in initView and loads the page in processLogic, so by BaseActivity's order the
 * WebView is found before it is used. The back view is the only view given a listener.
 */
package com.ralrito.longjiu_siji.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralrito.longjiu_siji.R;

/** Shows the page at the extra "url" under the title in the extra "title". */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    private WebView mWebView;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview);
        TextView title = getViewById(R.id.title);
        title.setText(getIntent().getStringExtra("title"));
        mWebView = getViewById(R.id.webview);
    }

    @Override
    protected void setListener() {
        getViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        // Only the back view has this listener, so any click closes the page.
        finish();
    }
}
