/*
 * Drives the app's account screens end to end under Robolectric, against a stub server whose
 * records the tests read back. Every test starts the app through its start page and accepts the
 * terms. From there it clicks real views and checks toasts, dialogs, started intents, stored
 * preferences and the server's answers. The helpers at the bottom chain screens by taking the last
 * intent an activity started and launching it as a new activity. Phone numbers, WeChat codes and
 * device ids all come from one counter, so tests do not share accounts on the server.
 */
package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static com.example.yinleme.zhuanzhuandashi.TestSupport.*;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.yinleme.ysds.R;
import com.example.yinleme.ysds.wxapi.WXEntryActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.BindPhoneActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CheHuiActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CustomerServiceActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.IssueActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.LogOutActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.LogOutSuccessActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OrderRecordActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfSplitActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PersonalInforActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PiLiangActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.StartPageActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.MyFragment;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;
import unnamed.SharedPrefs;
import unnamed.SmsCodeManager;

/** Account jobs from the app's start: log-in (phone, WeChat), bind phone, VIP purchase, orders, profile, deletion, consent, service, FAQ. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Seeded from the clock modulo 100,000,000, so separate runs are likely to start from
     * different numbers. Each incrementAndGet gives a value not used before in this run.
     */
    private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 100_000_000L);
    private AppServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
        // Each start of the app is a new process on a device; in this JVM the SMS wait singleton outlives a test.
        SmsCodeManager.getInstance().reset();
    }

    @After
    public void tearDown() {
        TestSupport.close();
    }

    // ---------- jobs ----------

    @Test
    public void phoneLogInShowsTheAccountOnTheMyTab() throws Exception {
        MainActivity main = startApp();
        // a guest's first visit shows the guest header and the app's version
        assertEquals("立即登录", myText(main, R.id.fragment_my_name));
        assertEquals("V 1.0", myText(main, R.id.fragment_my_version));
        String phone = logInByPhone(main);
        assertTrue(myText(main, R.id.fragment_my_name).startsWith("用户"));
        // After a phone log-in, the app's in-memory token is the phone number itself.
        assertEquals(phone, App.token);
        String token = SharedPrefs.getInstance().getString("token");
        // The stored token is sent to the server's user-info call; the account it names must carry
        // the same phone as its mobile field.
        assertTrue(userInfo(token).contains("\"mobile\":\"" + phone + "\""));
    }

    @Test
    public void weChatLogInRunsFromTheAuthAnswer() {
        MainActivity main = startApp();
        AlertDialog login = openLogin(main);
        ((CheckBox) login.findViewById(R.id.dialog_login_phonelogin_xieyi_ok)).setChecked(true);
        login.findViewById(R.id.dialog_login_weixinlogin).performClick();
        // With the terms ticked, the WeChat button only reports that no WeChat app is installed,
        // because the Robolectric device has none; the log-in then comes through logInByWeChat
        // instead.
        assertEquals("您还未安装微信客户端!", ShadowToast.getTextOfLatestToast());

        logInByWeChat(main);
        assertTrue(myText(main, R.id.fragment_my_name).startsWith("用户"));
        // Unlike a phone log-in, a WeChat log-in leaves the in-memory token empty.
        assertEquals("", App.token);
    }

    @Test
    public void bindPhoneInMainDialog() {
        MainActivity main = startApp();
        logInByWeChat(main);
        // The app opens this dialog after a paid package "13" with no phone bound; this server sells no such package.
        main.showBindPhoneDialog();
        AlertDialog d = main.bindPhoneDialog;
        String phone = freshPhone();
        ((EditText) d.findViewById(R.id.dialog_bind_phone_phone)).setText(phone);
        d.findViewById(R.id.dialog_bind_phone_getcode).performClick();
        // The code is typed only after the sent toast appears, so lastSmsCode reads the code this
        // request produced.
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) d.findViewById(R.id.dialog_bind_phone_code)).setText(server.lastSmsCode(phone));
        d.findViewById(R.id.dialog_bind_phone_ok).performClick();
        waitFor(() -> !d.isShowing());
        assertEquals("绑定成功!", ShadowToast.getTextOfLatestToast());
        // Binding a phone makes it the in-memory token, as a phone log-in does.
        assertEquals(phone, App.token);
    }

    @Test
    public void bindPhoneFromTheProfile() {
        MainActivity main = startApp();
        logInByWeChat(main);
        PersonalInforActivity profile = openProfile(main);
        profile.findViewById(R.id.activity_personal_infor_phone).performClick();
        // The profile starts the bind screen for a result. Activities launched through open are
        // independent, so the bind screen's result is handed back to the profile by hand below.
        Intent bindIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        BindPhoneActivity bind = open(BindPhoneActivity.class, bindIntent);
        String phone = freshPhone();
        ((EditText) bind.findViewById(R.id.activity_bind_phone_phone)).setText(phone);
        bind.findViewById(R.id.activity_bind_phone_getcode).performClick();
        // This screen is checked through the server's record of the code rather than through a
        // toast.
        waitFor(() -> server.lastSmsCode(phone) != null);
        ((EditText) bind.findViewById(R.id.activity_bind_phone_code)).setText(server.lastSmsCode(phone));
        bind.findViewById(R.id.activity_bind_phone_ok).performClick();
        waitFor(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // receiveResult passes the bind screen's own result intent, so the profile shows whatever
        // phone that intent carries.
        shadowOf(profile).receiveResult(bindIntent, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        assertEquals(phone, ((TextView) profile.findViewById(R.id.activity_personal_infor_phone_text)).getText().toString());
    }

    @Test
    public void buyVipMakesAMemberOnceTheOrderIsPaid() throws Exception {
        MainActivity main = startApp();
        logInByPhone(main);
        OpenVipActivity vip = openVip(main);
        // The default package's total is shown before any choice is made.
        assertEquals("99.90", ((TextView) vip.findViewById(R.id.activity_open_vip_buy_allmoney)).getText().toString());
        vip.findViewById(R.id.activity_open_vip_weixin).performClick();
        vip.findViewById(R.id.activity_open_vip_ok).performClick();
        // Without a WeChat app the payment stops at this toast, but the order has already been
        // created on the server, still unpaid.
        waitFor(() -> "该设备没有安装微信!".equals(ShadowToast.getTextOfLatestToast()));

        // The server marks that order paid, as a completed payment would, and the app learns of it
        // only when the My tab fetches the account again.
        server.markLatestOrderPaid();
        vip.finish();
        reshowMyTab(main);
        waitFor(() -> "年度会员".equals(myText(main, R.id.fragment_my_vip_tag)));
        assertTrue(myText(main, R.id.fragment_my_time).endsWith("到期"));
        // A paid member is kept as payStatus "1"; the unpaid test below expects "0".
        assertEquals("1", App.payStatus);

        // the member's batch: two files ticked in a batch tool's list go to the batch screen together
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        new File(App.scanDir).mkdirs();
        File a = pdf(new File(App.scanDir, "first.pdf"), "one"), b = pdf(new File(App.scanDir, "second.pdf"), "two");
        FileListActivity list = open(FileListActivity.class, new Intent(App.getInstance(), FileListActivity.class)
                .putExtra("type", "pdftotxt").putExtra("title", "PDF转TXT"));
        // Rows are ticked only after the member's quota has loaded, so the selection is not
        // refused for lack of quota.
        waitFor(() -> list.getMemberQuota() > 0);
        DocumentJobsTest.tapRow(list, a);
        DocumentJobsTest.row(list, b.getName()).performClick();
        list.findViewById(R.id.activity_file_list_all_merge).performClick();
        Intent batch = shadowOf(list).getNextStartedActivity();
        assertEquals(PiLiangActivity.class.getName(), batch.getComponent().getClassName());
        // The batch screen receives the picked files as a JSON array in the "data" extra, one
        // entry per ticked file.
        assertEquals(2, new Gson().fromJson(batch.getStringExtra("data"), List.class).size());
    }

    @Test
    public void orderRecordsListTheUsersOrders() {
        MainActivity main = startApp();
        logInByPhone(main);
        OpenVipActivity vip = openVip(main);
        vip.findViewById(R.id.activity_open_vip_radiocishu).performClick();
        // The per-use option has loaded once the package id reads "20".
        waitFor(() -> "20".equals(vip.getPackageId()));
        vip.findViewById(R.id.activity_open_vip_cishu_add).performClick();
        // One tap on the add button takes the total to 4.0.
        assertEquals("4.0", ((TextView) vip.findViewById(R.id.activity_open_vip_buy_allmoney)).getText().toString());
        vip.findViewById(R.id.activity_open_vip_ok).performClick();
        waitFor(() -> "该设备没有安装微信!".equals(ShadowToast.getTextOfLatestToast()));
        vip.finish();

        my(main).getView().findViewById(R.id.fragment_my_dingdan).performClick();
        OrderRecordActivity records = next(main, OrderRecordActivity.class);
        RecyclerView rv = records.findViewById(R.id.activity_order_record_rv);
        waitFor(() -> rv.getAdapter() != null);
        // A fresh phone has exactly the one order placed above, so the count reads one record.
        assertEquals("（共1条记录）", ((TextView) records.findViewById(R.id.activity_order_record_number)).getText().toString());
        String row = StartTest.texts(rv);
        // The joined row texts must show the per-use type, the amount with two decimals, the
        // unpaid status and the WeChat payment method.
        assertTrue(row, row.contains("按次购买") && row.contains("4.00") && row.contains("未支付") && row.contains("微信支付"));
    }

    @Test
    public void profileShowsTheAccountAndLogOutClearsIt() {
        MainActivity main = startApp();
        String phone = logInByPhone(main);
        PersonalInforActivity profile = openProfile(main);
        assertEquals(myText(main, R.id.fragment_my_name), ((TextView) profile.findViewById(R.id.activity_personal_infor_id)).getText().toString());
        assertEquals(phone, ((TextView) profile.findViewById(R.id.activity_personal_infor_phone_text)).getText().toString());
        // The uid line shows the user type held by App.
        assertEquals(App.getInstance().getUserType(), ((TextView) profile.findViewById(R.id.activity_personal_infor_uid_text)).getText().toString());

        profile.findViewById(R.id.activity_personal_infor_exit).performClick();
        // Runs the log-out's queued work before the checks, so the profile has finished and the My
        // tab shows the guest header again.
        idle();
        assertTrue(profile.isFinishing());
        // Log-out clears both the in-memory token and the stored one.
        assertEquals("", App.getInstance().getToken());
        assertEquals("", SharedPrefs.getInstance().getString("token"));
        assertEquals("立即登录", myText(main, R.id.fragment_my_name));
    }

    @Test
    public void deleteAccountWithAReason() throws Exception {
        MainActivity main = startApp();
        logInByPhone(main);
        String token = App.getInstance().getToken();
        PersonalInforActivity profile = openProfile(main);
        profile.findViewById(R.id.activity_personal_infor_zhuxiao).performClick();
        LogOutActivity confirm = next(profile, LogOutActivity.class);
        confirm.findViewById(R.id.activity_logout_ok).performClick();
        // The confirm screen refuses until both conditions are ticked.
        assertEquals("请先确认上述条件是否满足", ShadowToast.getTextOfLatestToast());
        ((CheckBox) confirm.findViewById(R.id.activity_logout_ck1)).setChecked(true);
        ((CheckBox) confirm.findViewById(R.id.activity_logout_ck2)).setChecked(true);
        confirm.findViewById(R.id.activity_logout_ok).performClick();
        LogOutSuccessActivity reasons = next(confirm, LogOutSuccessActivity.class);

        RecyclerView rv = reasons.findViewById(R.id.activity_logout_success_rv);
        // Picks the third reason in the list (adapter position 2).
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        View done = reasons.findViewById(R.id.activity_logout_success_logout);
        // before 提交 the back key only closes the screen: the panel that makes it log out is not shown yet
        assertEquals(View.GONE, done.getVisibility());
        reasons.findViewById(R.id.activity_logout_success_tijiao).performClick();
        waitFor(() -> done.getVisibility() == View.VISIBLE);
        // After submission the old token is refused with code 401, which shows the account is gone
        // on the server.
        assertTrue(userInfo(token).contains("\"code\":401"));

        // The close button on the shown panel is what logs the app out locally.
        reasons.findViewById(R.id.activity_logout_success_close).performClick();
        idle();
        assertTrue(reasons.isFinishing());
        assertEquals("", SharedPrefs.getInstance().getString("token"));
        assertEquals("立即登录", myText(main, R.id.fragment_my_name));
    }

    @Test
    public void theBackKeyAfterTheAccountIsDeletedLogsOut() {
        MainActivity main = startApp();
        logInByPhone(main);
        PersonalInforActivity profile = openProfile(main);
        profile.findViewById(R.id.activity_personal_infor_zhuxiao).performClick();
        LogOutActivity confirm = next(profile, LogOutActivity.class);
        ((CheckBox) confirm.findViewById(R.id.activity_logout_ck1)).setChecked(true);
        ((CheckBox) confirm.findViewById(R.id.activity_logout_ck2)).setChecked(true);
        confirm.findViewById(R.id.activity_logout_ok).performClick();
        LogOutSuccessActivity reasons = next(confirm, LogOutSuccessActivity.class);
        reasons.findViewById(R.id.activity_logout_success_tijiao).performClick();
        waitFor(() -> reasons.findViewById(R.id.activity_logout_success_logout).getVisibility() == View.VISIBLE);

        // Once the deletion panel is visible, the back key has the same effect as the close
        // button.
        reasons.onBackPressed();
        idle();
        assertTrue(reasons.isFinishing());
        assertEquals("", SharedPrefs.getInstance().getString("token"));
        assertEquals("立即登录", myText(main, R.id.fragment_my_name));
    }

    @Test
    public void withdrawingConsentShowsTheAgreementOnTheNextStart() {
        MainActivity main = startApp();
        View recall = my(main).getView().findViewById(R.id.fragment_my_chehui);
        assertEquals(View.VISIBLE, recall.getVisibility());
        recall.performClick();
        CheHuiActivity chehui = next(main, CheHuiActivity.class);
        chehui.findViewById(R.id.activity_chehui_ok).performClick();
        idle();
        assertTrue(main.isFinishing());
        // The flag is read with a default of true, so a missing key would also fail this check.
        assertFalse(SharedPrefs.getInstance().getBoolean("isXieYi", true));

        // A new start of the launcher screen must show the agreement dialog again.
        open(StartPageActivity.class, null);
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        assertTrue(agreement.findViewById(R.id.dialog_yinsi_ok) != null);
    }

    @Test
    public void customerServiceCopiesThePhoneShowsTheQrAndOpensQq() {
        MainActivity main = startApp();
        my(main).getView().findViewById(R.id.fragment_my_kefu).performClick();
        CustomerServiceActivity service = next(main, CustomerServiceActivity.class);

        service.findViewById(R.id.activity_customer_service_phone).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        // The confirm dialog names the service number, and confirming copies that number to the
        // clipboard.
        assertEquals("是否拨打13000000002", ((TextView) sure.findViewById(R.id.dialog_sure_text)).getText().toString());
        sure.findViewById(R.id.dialog_sure_ok).performClick();
        ClipboardManager clip = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("13000000002", clip.getPrimaryClip().getItemAt(0).getText().toString());

        service.findViewById(R.id.activity_customer_service_weixin).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        qr.findViewById(R.id.dialog_weixin_image).performLongClick();
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        // A long press saves the QR picture into the camera folder as a non-empty file.
        assertTrue(new File(unnamed.CommonUtils.getCameraDirectory(), "zzdscode.jpg").length() > 0);

        // The device has QQ installed (host set-up: Robolectric's package manager starts empty).
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering the QQ package lets the app find QQ installed, so it goes on to the jump
        // dialog.
        shadowOf(service.getPackageManager()).installPackage(qq);
        // The QQ row is shown only under the special-region flag; its listener is set either way.
        service.findViewById(R.id.activity_customer_service_online).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否同意跳转到QQ", ((TextView) ask.findViewById(R.id.dialog_sure_text)).getText().toString());
        ask.findViewById(R.id.dialog_sure_ok).performClick();
        // Confirming starts an intent whose data uses QQ's chat scheme.
        assertTrue(shadowOf(service).getNextStartedActivity().getDataString().startsWith("mqqwpa://im/chat"));
    }

    @Test
    public void faqShowsTagsAsTabsAndTheirQuestions() {
        MainActivity main = startApp();
        my(main).getView().findViewById(R.id.fragment_my_kefu).performClick();
        CustomerServiceActivity service = next(main, CustomerServiceActivity.class);
        service.findViewById(R.id.activity_customer_service_faq).performClick();
        IssueActivity faq = next(service, IssueActivity.class);
        ViewPager pager = faq.findViewById(R.id.activity_issue_viewpage);
        // The server's FAQ tags become the pager's tabs; three are expected, with the membership
        // tag first.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals("会员问题", pager.getAdapter().getPageTitle(0).toString());
        waitFor(() -> StartTest.texts(pager).contains("如何开通会员？"));
        // Switching to the third tab must bring its own questions into view.
        pager.setCurrentItem(2);
        waitFor(() -> StartTest.texts(pager).contains("如何注销账号？"));
    }

    // ---------- rules ----------

    @Test
    public void emptyPhoneOrCodeIsRefused() {
        MainActivity main = startApp();
        AlertDialog d = openLogin(main);
        ((CheckBox) d.findViewById(R.id.dialog_login_phonelogin_xieyi_ok)).setChecked(true);
        d.findViewById(R.id.dialog_login_phonelogin_getcode).performClick();
        // Asking for a code with no phone entered is refused.
        assertEquals("请输入正确的手机号!", ShadowToast.getTextOfLatestToast());
        String phone = freshPhone();
        ((EditText) d.findViewById(R.id.dialog_login_phonelogin_phone)).setText(phone);
        d.findViewById(R.id.dialog_login_phonelogin_ok).performClick();
        assertEquals("请输入验证码!", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        // No code was ever requested from the server for this phone.
        assertNull(server.lastSmsCode(phone));
    }

    @Test
    public void logInWithoutTheAgreementTickedIsRefused() {
        MainActivity main = startApp();
        AlertDialog d = openLogin(main);
        String phone = freshPhone();
        ((EditText) d.findViewById(R.id.dialog_login_phonelogin_phone)).setText(phone);
        d.findViewById(R.id.dialog_login_phonelogin_getcode).performClick();
        assertEquals("请先同意协议内容", ShadowToast.getTextOfLatestToast());
        // The toast is reset so the next assertion sees the WeChat button's own toast, not the one
        // left over from the get-code click.
        ShadowToast.reset();
        d.findViewById(R.id.dialog_login_weixinlogin).performClick();
        assertEquals("请先同意协议内容", ShadowToast.getTextOfLatestToast());
        idle();
        assertNull(server.lastSmsCode(phone));
        // The get-code button keeps its label, so no countdown was started.
        assertEquals("发送验证码", ((TextView) d.findViewById(R.id.dialog_login_phonelogin_getcode)).getText().toString());
    }

    @Test
    public void aWrongCodeIsRefused() {
        MainActivity main = startApp();
        AlertDialog d = openLogin(main);
        ((CheckBox) d.findViewById(R.id.dialog_login_phonelogin_xieyi_ok)).setChecked(true);
        String phone = freshPhone();
        ((EditText) d.findViewById(R.id.dialog_login_phonelogin_phone)).setText(phone);
        d.findViewById(R.id.dialog_login_phonelogin_getcode).performClick();
        waitFor(() -> server.lastSmsCode(phone) != null);
        // The wrong code is chosen to differ from the real one: "111111" when the server sent
        // "000000", otherwise "000000".
        String wrong = server.lastSmsCode(phone).equals("000000") ? "111111" : "000000";
        ((EditText) d.findViewById(R.id.dialog_login_phonelogin_code_text)).setText(wrong);
        d.findViewById(R.id.dialog_login_phonelogin_ok).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d.isShowing());
        // A refused code stores no token.
        assertEquals("", SharedPrefs.getInstance().getString("token"));
    }

    @Test
    public void aPurchaseThatStaysUnpaidMakesNoMember() {
        MainActivity main = startApp();
        logInByPhone(main);
        OpenVipActivity vip = openVip(main);
        vip.findViewById(R.id.activity_open_vip_alipay).performClick();
        // The reset makes the wait below react only to the toast that answers this purchase.
        ShadowToast.reset();
        vip.findViewById(R.id.activity_open_vip_ok).performClick();
        // Alipay's own SDK answers here (no Alipay app): a memo, not status 9000.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNotEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertFalse(vip.isFinishing());
        vip.finish();
        reshowMyTab(main);
        waitFor(() -> "您尚不是会员".equals(myText(main, R.id.fragment_my_time)));
        // An unpaid order leaves payStatus at "0".
        assertEquals("0", App.payStatus);
    }

    @Test
    public void aGuestPastTheFreeLimitIsSentToOpenVip() throws Exception {
        // A device of its own (the app keys a guest by ANDROID_ID), whose one free use the server already recorded.
        String device = "dev" + PHONES.incrementAndGet();
        // ANDROID_ID is set before the app starts, since the app's user key must equal it (checked
        // just below).
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        MainActivity main = startApp();
        assertEquals(device, App.getInstance().getUserKey());
        // A task is recorded for this device straight on the server, using up the device's free
        // use before the app tries one.
        post(server.url() + "api/addtask", "file_key=used" + device + "&file_name=a.pdf&server=local&handle_type=pdfsplit&userid=" + device);

        File pdf = new File(main.getCacheDir(), "a.pdf");
        // PDFBox writes a one-page PDF for the split screen to open.
        try (PDDocument doc = new PDDocument()) { doc.addPage(new PDPage()); doc.save(pdf); }
        PdfSplitActivity split = open(PdfSplitActivity.class, fileIntent(PdfSplitActivity.class, pdf, "PDF拆分", "pdfsplit"));
        split.findViewById(R.id.activity_pdf_split_ok).performClick();
        waitFor(() -> shadowOf(split).peekNextStartedActivity() != null);
        // Instead of splitting, the screen must send the guest to the VIP purchase screen.
        assertEquals(OpenVipActivity.class.getName(), shadowOf(split).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------- the app's own joins ----------

    /** Launches the app as its launcher does, agrees to the terms and opens the main screen it goes to. */
    private MainActivity startApp() {
        // The start page shows the agreement dialog at once; accepting it leads to MainActivity.
        StartPageActivity start = open(StartPageActivity.class, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yinsi_ok).performClick();
        idle();
        return next(start, MainActivity.class);
    }

    private MyFragment my(MainActivity main) {
        // Tab 2 is the My tab: it is clicked only when it is not already current, and its fragment
        // is read from fragmentMap under the same key.
        if (main.tag != 2) main.findViewById(R.id.main_my).performClick();
        idle();
        return (MyFragment) main.fragmentMap.get(2);
    }

    private String myText(MainActivity main, int id) {
        return ((TextView) my(main).getView().findViewById(id)).getText().toString();
    }

    /** Leaves the My tab and comes back to it, which makes it fetch the account again. */
    private void reshowMyTab(MainActivity main) {
        // The first call makes sure the tab is shown, so leaving it and coming back really
        // re-enters it.
        my(main);
        main.findViewById(R.id.main_shouye).performClick();
        idle();
        my(main);
    }

    private AlertDialog openLogin(MainActivity main) {
        // For a guest, tapping the header opens the login dialog; openProfile taps the same header
        // once logged in.
        my(main).getView().findViewById(R.id.fragment_my_head_layout_old1).performClick();
        AlertDialog d = main.loginDialog;
        assertTrue(d.isShowing());
        // Switches the dialog to its phone page before the phone and code fields are used.
        d.findViewById(R.id.dialog_login_phonelogin).performClick();
        return d;
    }

    private String logInByPhone(MainActivity main) {
        AlertDialog d = openLogin(main);
        ((CheckBox) d.findViewById(R.id.dialog_login_phonelogin_xieyi_ok)).setChecked(true);
        String phone = freshPhone();
        ((EditText) d.findViewById(R.id.dialog_login_phonelogin_phone)).setText(phone);
        TextView getCode = d.findViewById(R.id.dialog_login_phonelogin_getcode);
        getCode.performClick();
        // The countdown label appears right after the click, before any server reply.
        assertEquals("60秒后获取", getCode.getText().toString());
        waitFor(() -> server.lastSmsCode(phone) != null);
        ((EditText) d.findViewById(R.id.dialog_login_phonelogin_code_text)).setText(server.lastSmsCode(phone));
        d.findViewById(R.id.dialog_login_phonelogin_ok).performClick();
        // Waits for both the dialog to close and the My tab to show the account name, so callers
        // see a finished log-in.
        waitFor(() -> !d.isShowing() && myText(main, R.id.fragment_my_name).startsWith("用户"));
        return phone;
    }

    /** WeChat's answer to the log-in request: WXEntryActivity gets a SendAuth.Resp with a code and closes. */
    private void logInByWeChat(MainActivity main) {
        ActivityController<WXEntryActivity> c = Robolectric.buildActivity(WXEntryActivity.class).setup();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        // Each call sends a code from the counter that has not been used before.
        resp.code = "wx" + PHONES.incrementAndGet();
        c.get().onResp(resp);
        assertTrue(c.get().isFinishing());
        // Winds the entry activity down through its remaining lifecycle once it has finished.
        c.pause().stop().destroy();
        waitFor(() -> myText(main, R.id.fragment_my_name).startsWith("用户"));
    }

    private PersonalInforActivity openProfile(MainActivity main) {
        // Waits for a logged-in header first, because for a guest the same tap opens the login
        // dialog instead of the profile.
        waitFor(() -> myText(main, R.id.fragment_my_name).startsWith("用户"));
        my(main).getView().findViewById(R.id.fragment_my_head_layout_old1).performClick();
        return next(main, PersonalInforActivity.class);
    }

    private OpenVipActivity openVip(MainActivity main) {
        my(main).getView().findViewById(R.id.fragment_my_vip).performClick();
        OpenVipActivity vip = next(main, OpenVipActivity.class);
        // The purchase screen is ready once a package id has loaded; before that it is empty.
        waitFor(() -> !vip.getPackageId().isEmpty());
        return vip;
    }

    // ---------- host ----------

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        T a = start(type, intent);
        // Runs the main looper's pending work, so the activity has finished its start before it is
        // used.
        idle();
        return a;
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        idle();
        // getNextStartedActivity removes the intent it returns, so a later next call sees the one
        // after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    private static String freshPhone() {
        // The result is "139" plus the counter's last eight digits, zero-padded: a counter of
        // 12345 gives "13900012345", always eleven digits.
        return "139" + String.format("%08d", PHONES.incrementAndGet() % 100_000_000L);
    }

    private String userInfo(String token) throws Exception {
        // Asks the server for the account behind a token; the tests read the raw answer for the
        // mobile field or a 401 code.
        return post(server.url() + "api/userinfo", "token=" + token);
    }
}
