/*
 * Checks WebViewAc. An ad on the main screen must open its page with the session cookie set and
 * the page title in the bar. Links followed from a page are routed by kind: tel links ask before
 * calling and need the phone permission, and CHAT-style links open the chat or, without a login,
 * the login screen. The shadow WebView loads nothing, so page events are played by calling the
 * WebViewClient and WebChromeClient taken from it. open starts the screen with a url extra, and
 * link passes a url to shouldOverrideUrlLoading, which must claim it.
 */
package com.garnovo.yqp.modules.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garnovo.yqp.AppDriver;
import com.garnovo.yqp.R;
import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.modules.chat.ChatActivity;
import com.garnovo.yqp.modules.login.LoginAc;
import com.garnovo.yqp.modules.main.MainActivity;
import com.garnovo.yqp.server.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppRunner.class)
public class WebTest {
    /**
     * A chat link carrying the supplier's mobile, a percent-encoded title, the uid, an empty
     * avatar and the project id.
     */
    private static final String CHAT = "nxqxb://im/consulting?supplierMobile=13800000002&title=%E6%9D%8E%E7%BB%8F%E7%90%86"
            + "&supplierUid=2&avatar=&project_id=2";
    /**
     * Set by each test before webView() is used.
     */
    private WebViewAc web;

    @Test
    public void anAdOpensItsPageWithTheSessionCookieAndThePageTitle() {
        AppDriver.login("13910000021");
        MainActivity main = AppDriver.start(MainActivity.class, null);
        AppDriver.settle(main);
        ViewPager ads = (ViewPager) main.findViewById(R.id.sroll_viewpager);
        AppDriver.click(ads.getChildAt(0));
        web = AppDriver.next();
        String url = shadowOf(webView()).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/project/1"));
        // The cookie stored for the page's url must be exactly PHPSESSID with the logged-in
        // session id.
        assertEquals("PHPSESSID=" + LoginManager.getLogin().sessionid, CookieManager.getInstance().getCookie(url));
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        // Page start must show a loading dialog and page finish must remove it; the title from the
        // chrome client then shows in the bar.
        client.onPageStarted(webView(), url, null);
        assertTrue(AppDriver.dialog() != null);
        shadowOf(webView()).getWebChromeClient().onReceivedTitle(webView(), "手机外壳注塑模具合开");
        client.onPageFinished(webView(), url);
        assertNull(AppDriver.dialog());
        assertEquals("手机外壳注塑模具合开", ((TextView) web.findViewById(R.id.tv_model_title_title)).getText().toString());
        // a plain link stays in the page
        String guide = url.replace("/project/1", "/page/guide");
        // Returning true means the client handled the link itself, here by loading it into the
        // same WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView(), guide));
        assertEquals(guide, shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void aTelLinkAsksBeforeCallingAndNeedsThePermission() {
        web = open("http://127.0.0.1/page/about");
        // Opened without a login, so no session cookie exists for the page.
        assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1/page/about"));
        link("tel://400-800-1234");
        Dialog ask = AppDriver.dialog();
        assertEquals("400-800-1234", ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
        // Cancelling closes the dialog and starts nothing.
        AppDriver.click(ask.findViewById(R.id.dialog_btn_cancel));
        assertFalse(ask.isShowing());
        assertNull(AppDriver.nextIntent());
        link("tel://400-800-1234");
        AppDriver.click(AppDriver.dialog().findViewById(R.id.dialog_btn_ok));
        // Without CALL_PHONE, confirming only toasts. After the grant it starts ACTION_CALL with
        // tel:400-800-1234, the slashes of the link dropped.
        assertEquals("没有电话权限", AppDriver.toast());
        assertNull(AppDriver.nextIntent());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        link("tel://400-800-1234");
        AppDriver.click(AppDriver.dialog().findViewById(R.id.dialog_btn_ok));
        Intent call = AppDriver.nextIntent();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-1234", call.getDataString());
    }

    @Test
    public void aChatLinkOpensTheChatOrLoginFirst() {
        web = open("http://127.0.0.1/page/about");
        link(CHAT);
        // Without a login the link starts LoginAc for a result. After a login, the same link
        // starts ChatActivity with the whole link in its url extra.
        assertEquals(LoginAc.class.getName(), shadowOf(web).getNextStartedActivityForResult().intent.getComponent().getClassName());
        AppDriver.login("13910000022");
        link(CHAT);
        Intent chat = AppDriver.nextIntent();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(CHAT, chat.getStringExtra("url"));
    }

    private static WebViewAc open(String url) {
        return AppDriver.start(WebViewAc.class, new Intent(RuntimeEnvironment.getApplication(), WebViewAc.class).putExtra("url", url));
    }

    private WebView webView() {
        return (WebView) web.findViewById(R.id.wv_webview);
    }

    /** The page follows a link, as a tap on it would. */
    private void link(String url) {
        assertTrue(shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), url));
        AppDriver.waitFor(() -> true);
    }
}
