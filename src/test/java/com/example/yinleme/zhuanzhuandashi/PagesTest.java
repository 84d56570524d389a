/*
 * Robolectric tests walk the About page and the pages it opens. Each test starts an activity
 * through TestSupport.start, clicks a view, then starts the next activity from the intent the
 * shadow recorded, and checks the text shown or the URL the web view last loaded. JUnit runs
 * TestServer.get() before each test and TestSupport.close() after it.
 */
package com.example.yinleme.zhuanzhuandashi;

import static com.example.yinleme.zhuanzhuandashi.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.AboutActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.LookTextActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The text pages: About (from the My tab), the agreements it opens, the filing web page. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Before
    public void server() {
        TestServer.get();
    }

    @After
    public void close() {
        TestSupport.close();
    }

    @Test
    public void aboutOpensTheAgreementsAndTheFilingPage() {
        // The expected name is read from the title_name resource rather than written out, so
        // changing the app name in resources keeps the test valid.
        AboutActivity about = start(AboutActivity.class, new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        String appName = about.getString(R.string.title_name);
        assertEquals(appName, ((TextView) about.findViewById(R.id.activity_about_name)).getText().toString());

        about.findViewById(R.id.activity_about_xieyi).performClick();
        // performClick only records the intent; the page exists once start runs with it, and
        // getNextStartedActivity takes that intent off the shadow's queue, so the next click's
        // intent is read next.
        LookTextActivity agreement = start(LookTextActivity.class, shadowOf(about).getNextStartedActivity());
        String text = ((TextView) agreement.findViewById(R.id.acitvity_look_text_content)).getText().toString();
        assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.acitvity_look_text_title)).getText().toString());
        // Only the heading and a length over 100 characters are checked, so rewording the
        // agreement passes while an empty or cut-off text fails.
        assertTrue(text.startsWith("用户协议") && text.length() > 100);

        about.findViewById(R.id.activity_about_yinsi).performClick();
        LookTextActivity policy = start(LookTextActivity.class, shadowOf(about).getNextStartedActivity());
        String policyText = ((TextView) policy.findViewById(R.id.acitvity_look_text_content)).getText().toString();
        assertTrue(policyText.startsWith("隐私政策") && policyText.length() > 100);

        about.findViewById(R.id.activity_about_beian).performClick();
        WebViewActivity web = start(WebViewActivity.class, shadowOf(about).getNextStartedActivity());
        assertEquals("https://beian.miit.gov.cn/", shadowOf((WebView) web.findViewById(R.id.activity_webview_wb)).getLastLoadedUrl());
    }

    @Test
    public void webPageOtherThanTheFilingGetsTheLogInToken() {
        // The token is set on the App instance before the page starts, because the URL is built
        // when the activity is created.
        App.getInstance().setToken("tok123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", "http://127.0.0.1/page");
        WebViewActivity web = start(WebViewActivity.class, intent);
        assertEquals("http://127.0.0.1/page?token=tok123", shadowOf((WebView) web.findViewById(R.id.activity_webview_wb)).getLastLoadedUrl());
        web.findViewById(R.id.activity_webview_back).performClick();
        assertTrue(web.isFinishing());
        // Back calls finish(), which only marks the activity as finishing; the test host does not
        // run the destroy step by itself.
        assertFalse(web.isDestroyed());
    }
}
