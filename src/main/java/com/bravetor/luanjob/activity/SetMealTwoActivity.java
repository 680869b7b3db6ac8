/*
 * Points the shared WebView screen at the set meal purchase page, with a fixed title.
 */
package com.bravetor.luanjob.activity;

/**
 * The backend's set meal purchase page.
 */
public class SetMealTwoActivity extends SimWebActivity {
    @Override
    protected String getUrl() {
        return BaseUrl + "index.php?m=appapi&c=CompanyService&a=setmeal_add";
    }

    @Override
    protected String getWebTitle() {
        return "套餐升级";
    }
}
