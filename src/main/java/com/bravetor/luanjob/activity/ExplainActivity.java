/*
 * Points the shared WebView screen at the set meal explanation page, with a fixed title.
 */
package com.bravetor.luanjob.activity;

/**
 * The backend's set meal explanation page.
 */
public class ExplainActivity extends SimWebActivity {
    @Override
    protected String getUrl() {
        return BaseUrl + "index.php?m=appapi&c=CompanyService&a=setmeal_explain";
    }

    @Override
    protected String getWebTitle() {
        return "套餐说明";
    }
}
