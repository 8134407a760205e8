package com.garnovo.yqp.modules.mine;

import static com.garnovo.yqp.modules.mine.MineKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.garnovo.yqp.AppDriver;
import com.garnovo.yqp.R;
import com.garnovo.yqp.app.App;
import com.garnovo.yqp.config.AppConfig;
import com.garnovo.yqp.modules.main.MainActivity;
import com.garnovo.yqp.server.AppRunner;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CertificationTest {

    /** Logs in, opens the mine tab and its 申请认证 row. */
    private static CertificationAc status(String mobile) {
        AppDriver.login(mobile);
        MainActivity main = AppDriver.start(MainActivity.class, null);
        AppDriver.click(main.findViewById(R.id.indicateor_mine));
        AppDriver.click(main.findViewById(R.id.ll_apply));
        CertificationAc ca = AppDriver.next();
        AppDriver.settle(ca);
        return ca;
    }

    /**
     * Clicks the row and returns the short class name of the screen it started for result, for
     * example .modules.mine.PersonVerifyAc.
     */
    private static String opens(Activity ac, int row) {
        AppDriver.click(ac.findViewById(row));
        return shadowOf(ac).getNextStartedActivityForResult().intent.getComponent().getShortClassName();
    }

    /**
     * Settles first so the texts include replies already applied.
     */
    private static List<String> texts(Activity ac) {
        AppDriver.settle(ac);
        return AppDriver.texts(ac.getWindow().getDecorView());
    }

    private static void type(Activity ac, int id, String text) {
        ((EditText) ac.findViewById(id)).setText(text);
    }

    /**
     * A failed person certification shows its reason, the company row stays blank, and both rows
     * still open their forms.
     */
    @Test
    public void failedPersonShowsTheReasonAndAppliesAgain() {
        CertificationAc ca = status("13800000003");
        assertEquals("认证失败", text(ca, R.id.tv_person_verified));
        assertEquals("身份证照片不清晰，请重新上传", text(ca, R.id.tv_failure_reason));
        assertEquals("", text(ca, R.id.tv_organization_verified));
        assertEquals(".modules.mine.PersonVerifyAc", opens(ca, R.id.rl_person_verified));
        assertEquals(".modules.mine.CompanyVerifyAc", opens(ca, R.id.rl_organization_verified));
    }

    /**
     * Certified rows open CertificationIfoActivity, which shows the stored details. The first
     * account is certified as a person, and the second only as a company.
     */
    @Test
    public void certifiedRowsOpenTheirInfo() {
        CertificationAc ca = status("13800000001");
        assertEquals("已认证", text(ca, R.id.tv_person_verified));
        AppDriver.click(ca.findViewById(R.id.rl_person_verified));
        CertificationIfoActivity person = AppDriver.next();
        assertTrue(texts(person).containsAll(Arrays.asList("个人认证", "张建国", "440306198001011234", "广东省深圳市")));
        // waitFor polls until MineKit.shown reports the extra ID image.
        assertTrue(AppDriver.waitFor(() -> MineKit.shown(person, R.id.iv_id_other)));

        ca = status("13800000002");
        assertEquals("", text(ca, R.id.tv_person_verified));
        assertEquals("已认证", text(ca, R.id.tv_organization_verified));
        AppDriver.click(ca.findViewById(R.id.rl_organization_verified));
        List<String> company = texts(AppDriver.next());
        assertTrue(company.toString(), company.containsAll(Arrays.asList("企业认证", "李芳", "东莞精诚模具有限公司", "91441900MA4UXXXX1K")));
    }

    /**
     * Distinct photo sizes let the stored slots be told apart. The read-back 64x48 80x60 40x40
     * shows each photo in its slot, including the head photo that was deleted and picked again at
     * 40x40 instead of the first 30x30. Result 10014 sent back to CertificationAc sets its person
     * row to pending and disables it.
     */
    @Test
    public void personVerificationUploadsThePhotosAndShowsPending() throws Exception {
        CertificationAc ca = status("13940000011");
        assertEquals("", text(ca, R.id.tv_person_verified));
        AppDriver.click(ca.findViewById(R.id.rl_person_verified));
        PersonVerifyAc pv = AppDriver.next();
        type(pv, R.id.et_name, "赵六");
        type(pv, R.id.et_id, "11010119900101123X");
        MineKit.location(pv);
        MineKit.pick(pv, R.id.tv_identity_pic_front, false, 64, 48);
        MineKit.pick(pv, R.id.tv_identity_pic_reverse, true, 80, 60);
        MineKit.pick(pv, R.id.tv_identity_person_head, false, 30, 30);
        AppDriver.click(pv.findViewById(R.id.iv_identity_person_head_delect));
        // After the head photo is deleted, its empty picker layout is visible again; the next pick
        // hides it.
        assertEquals(View.VISIBLE, pv.findViewById(R.id.rl_identity_person_head).getVisibility());
        MineKit.pick(pv, R.id.tv_identity_person_head, true, 40, 40);
        assertEquals(View.GONE, pv.findViewById(R.id.rl_identity_person_head).getVisibility());
        assertEquals(64, ((BitmapDrawable) ((ImageView) pv.findViewById(R.id.iv_identity_pic_front)).getDrawable()).getBitmap().getWidth());
        AppDriver.click(pv.findViewById(R.id.tv_submit));
        assertTrue(AppDriver.waitFor(pv::isFinishing));
        assertEquals("认证申请已提交~", AppDriver.toast());
        AppDriver.returnResult(pv, ca, 10014);
        AppDriver.settle(ca);
        assertEquals("个人认证中", text(ca, R.id.tv_person_verified));
        assertFalse(ca.findViewById(R.id.rl_person_verified).isEnabled());
        JsonObject d = MineKit.api("certification_detail", "type", "1");
        // The fields are joined with spaces so one assert covers them. contact_number equals the
        // login mobile, although this test never types a phone number.
        assertEquals("赵六 11010119900101123X 广东省深圳市 13940000011", d.get("name").getAsString() + " "
                + d.get("id_card").getAsString() + " " + d.get("area").getAsString() + " " + d.get("contact_number").getAsString());
        assertEquals("64x48 80x60 40x40", MineKit.sizes(d, "id_card_pic1", "id_card_pic2", "id_card_pic3"));
    }

    /**
     * Submits after each added field and collects each toast, so the expected list gives the order
     * of the form's checks. The order is name, ID present, ID format (a ten-character ID fails),
     * location, front photo, back photo, phone present and phone format (seven digits fail). No
     * dialog may be left open.
     */
    @Test
    public void personFormTellsEachMissingField() throws Exception {
        PersonVerifyAc pv = AppDriver.start(PersonVerifyAc.class, null);
        List<String> told = new ArrayList<>();
        Runnable submit = () -> {
            AppDriver.click(pv.findViewById(R.id.tv_submit));
            told.add(AppDriver.toast());
        };
        submit.run();
        type(pv, R.id.et_name, "赵六");
        submit.run();
        type(pv, R.id.et_id, "1101011990");
        submit.run();
        type(pv, R.id.et_id, "11010119900101123X");
        submit.run();
        MineKit.location(pv);
        submit.run();
        MineKit.pick(pv, R.id.tv_identity_pic_front, false, 64, 48);
        submit.run();
        MineKit.pick(pv, R.id.tv_identity_pic_reverse, false, 80, 60);
        submit.run();
        type(pv, R.id.et_cell_num, "1394000");
        submit.run();
        assertEquals(Arrays.asList("请输入姓名!", "请输入身份证号码!", "身份证号码不符!", "请选择地址!", "请上传身份证正面照!",
                "请上传身份证反面照!", "请输入联系电话!", "请输入正确的电话号码!"), told);
        assertNull(AppDriver.dialog());
    }

    /**
     * Result 10015 sent back to CertificationAc sets the company row to pending and disables it.
     * The stored name is the account label, 用户0012, since fillCompany types no person name.
     */
    @Test
    public void companyVerificationUploadsFourPhotosAndShowsPending() throws Exception {
        CertificationAc ca = status("13940000012");
        AppDriver.click(ca.findViewById(R.id.rl_organization_verified));
        CompanyVerifyAc cv = AppDriver.next();
        fillCompany(cv);
        AppDriver.click(cv.findViewById(R.id.tv_submit));
        assertTrue(AppDriver.waitFor(cv::isFinishing));
        AppDriver.returnResult(cv, ca, 10015);
        AppDriver.settle(ca);
        assertEquals("企业认证中", text(ca, R.id.tv_organization_verified));
        assertFalse(ca.findViewById(R.id.rl_organization_verified).isEnabled());
        JsonObject d = MineKit.api("certification_detail", "type", "2");
        assertEquals("一起模具厂 91440300MA5TEST01X 广东省深圳市 用户0012 13940000012", d.get("company").getAsString() + " "
                + d.get("license_number").getAsString() + " " + d.get("area").getAsString() + " "
                + d.get("name").getAsString() + " " + d.get("contact_number").getAsString());
        // The slots are license, ID front, back and head, matching fillCompany's picks of 100x70,
        // 64x48, 80x60 and 40x40.
        assertEquals("100x70 64x48 80x60 40x40", MineKit.sizes(d, "license_pic", "id_card_pic1", "id_card_pic2", "id_card_pic3"));
    }

    @Test
    public void companyResubmitAfterAFailedUploadKeepsEachPhotoInItsSlot() throws Exception {
        AppDriver.login("13940000013");
        CompanyVerifyAc cv = AppDriver.start(CompanyVerifyAc.class, null);
        fillCompany(cv);
        // Kept so the endpoint can be put back before the retry; initAliyun is called after each
        // change to it.
        String oss = AppConfig.OSS_ENDPOINT;
        AppDriver.click(cv.findViewById(R.id.tv_submit));
        // the front photo is on its way; the network is gone for the next one
        AppConfig.OSS_ENDPOINT = "http://127.0.0.1:1";
        App.getInstance().initAliyun();
        assertTrue(AppDriver.waitFor(() -> "网络异常,身份证照片上传失败".equals(AppDriver.toast())));
        // The failure leaves no dialog open.
        assertNull(AppDriver.dialog());
        AppConfig.OSS_ENDPOINT = oss;
        App.getInstance().initAliyun();
        // With the endpoint restored, the resubmit must store the same four sizes as a clean
        // submit, each in its own slot.
        AppDriver.click(cv.findViewById(R.id.tv_submit));
        assertTrue(AppDriver.waitFor(cv::isFinishing));
        assertEquals("100x70 64x48 80x60 40x40", MineKit.sizes(MineKit.api("certification_detail", "type", "2"),
                "license_pic", "id_card_pic1", "id_card_pic2", "id_card_pic3"));
    }

    /**
     * With uploads failing from the start, the person form shows the network-error toast and
     * leaves no dialog open.
     */
    @Test
    public void personUploadThatFailsClosesTheWait() throws Exception {
        AppDriver.login("13940000014");
        PersonVerifyAc pv = AppDriver.start(PersonVerifyAc.class, null);
        type(pv, R.id.et_name, "赵六");
        type(pv, R.id.et_id, "11010119900101123X");
        MineKit.location(pv);
        MineKit.pick(pv, R.id.tv_identity_pic_front, false, 64, 48);
        MineKit.pick(pv, R.id.tv_identity_pic_reverse, false, 80, 60);
        AppConfig.OSS_ENDPOINT = "http://127.0.0.1:1";
        App.getInstance().initAliyun();
        AppDriver.click(pv.findViewById(R.id.tv_submit));
        assertTrue(AppDriver.waitFor(() -> "网络异常,身份证照片上传失败".equals(AppDriver.toast())));
        assertNull(AppDriver.dialog());
    }

    /**
     * Picking a photo straight after start, with no field focused, must show the photo frame on
     * both forms.
     */
    @Test
    public void photosCanBePickedBeforeAnyFieldHasTheFocus() throws Exception {
        CompanyVerifyAc cv = AppDriver.start(CompanyVerifyAc.class, null);
        MineKit.pick(cv, R.id.tv_company_pic, false, 100, 70);
        assertEquals(View.VISIBLE, cv.findViewById(R.id.fl_company_pic).getVisibility());
        PersonVerifyAc pv = AppDriver.start(PersonVerifyAc.class, null);
        MineKit.pick(pv, R.id.tv_identity_pic_front, false, 64, 48);
        assertEquals(View.VISIBLE, pv.findViewById(R.id.fl_pic_front).getVisibility());
    }

    /**
     * Fills every company field and picks photos of distinct sizes; both company submit tests use
     * it.
     */
    private static void fillCompany(CompanyVerifyAc cv) throws Exception {
        type(cv, R.id.et_company_name, "一起模具厂");
        type(cv, R.id.et_company_id, "91440300MA5TEST01X");
        MineKit.location(cv);
        MineKit.pick(cv, R.id.tv_company_pic, false, 100, 70);
        MineKit.pick(cv, R.id.tv_company_person_front, true, 64, 48);
        MineKit.pick(cv, R.id.tv_company_person_reverse, false, 80, 60);
        MineKit.pick(cv, R.id.tv_company_person_head, true, 40, 40);
    }
}
