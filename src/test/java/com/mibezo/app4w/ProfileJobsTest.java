/*
 * Drives the waiter's profile screens under Robolectric, and checks both what each screen shows
 * and what the backend stub stored. Each test logs a waiter in, opens a screen and clicks through
 * it. The next screen is built from the intent the previous one started, and results from editor
 * screens are passed back with giveBack. Asynchronous loads and saves are awaited with waitFor on
 * view text or on the stored profile. Tests share the server stub, Global fields and the static js
 * fields of the account screens, and some tests reset those fields first. Tests that create a
 * waiter each use a mobile number no other test uses.
 */
package com.mibezo.app4w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.mibezo.app4w.activity.AccountActivity;
import com.mibezo.app4w.activity.AccountActivityNew;
import com.mibezo.app4w.activity.AccountJsActivity;
import com.mibezo.app4w.activity.AddInfo1Activity;
import com.mibezo.app4w.activity.AddInfo2Activity;
import com.mibezo.app4w.activity.AddInfo3Activity;
import com.mibezo.app4w.activity.CommentActivity;
import com.mibezo.app4w.activity.CompleteInfoActivity;
import com.mibezo.app4w.activity.CompleteInfoActivityOld;
import com.mibezo.app4w.activity.ImagePagerActivity;
import com.mibezo.app4w.activity.JsInfoWithRefreshActivity;
import com.mibezo.app4w.activity.MPointsActivity;
import com.mibezo.app4w.activity.MProject;
import com.mibezo.app4w.activity.MWalletActivity;
import com.mibezo.app4w.activity.MerchantsDetailActivity;
import com.mibezo.app4w.activity.ModifyActivity;
import com.mibezo.app4w.activity.ModifyActivityNew;
import com.mibezo.app4w.activity.PicBrowseActivity;
import com.mibezo.app4w.activity.SelectAreaAndMerchantActivity;
import com.mibezo.app4w.activity.SelectProjectActivity;
import com.mibezo.app4w.activity.SettingActivity;
import com.mibezo.app4w.activity.SettingInfoActivity;
import com.mibezo.app4w.activity.UploadPersonalPhotoActivity;
import com.mibezo.app4w.activity.WXQrcodeActivity;
import com.mibezo.app4w.dialog.WxmpFollowingQrcodeDialog;
import com.mibezo.app4w.model.JsInfo;
import com.mibezo.app4w.util.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 11: the waiter's profile — personal centre, editing, photos, completing the profile. */
public class ProfileJobsTest extends ProfileStoreTestBase {

    /**
     * Reads the album of whichever waiter mid() names at the moment of the call, so it follows the
     * most recent login.
     */
    private static int albumSize() {
        return profile().getAsJsonArray("album").size();
    }

    /** A screen that nothing in the app opens, launched for a new, logged-in waiter. */
    private static <T extends Activity> T launchedForNewWaiter(String mobile, Class<T> cls, Intent intent) throws Exception {
        // The waiter must exist and be logged in before setup() runs the screen's lifecycle,
        // because mid() and the screen read the token that login leaves.
        newWaiter(mobile, "123456");
        login(mobile, "123456");
        // setClass sets the component on the caller's intent and returns it, so callers only need
        // to put extras on a bare Intent.
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    @Test
    public void personalCentreShowsTheWaiterAndOpensEachRow() throws Exception {
        // personalCentre returns only after AccountActivity.js belongs to this waiter and the
        // count is filled, so the asserts below read loaded values and not layout defaults.
        AccountActivity account = personalCentre("13800000001");
        // The nickname is taken from the stub's record for waiter 10001, while the other expected
        // values are literal fixture data.
        assertEquals(server.waiterProfile("10001").get("nickname").getAsString(), text(account, R.id.name));
        assertEquals("4", text(account, R.id.count));
        assertEquals("4.7", text(account, R.id.rate));
        assertEquals("悦足堂", text(account, R.id.location));
        assertEquals("A01", text(account, R.id.job_number));
        // The list on this screen holds exactly one row for this waiter.
        assertEquals(1, ((ListView) account.findViewById(R.id.listView)).getAdapter().getCount());

        // rows and screens are parallel arrays: the row at index i must start the screen at index
        // i. Adding a row means adding its screen at the same index.
        int[] rows = {R.id.rl_my_points, R.id.rl_my_wallet, R.id.rl_my_comment, R.id.rl_my_project, R.id.rl_store_name,
                R.id.ll_code2, R.id.text};
        Class<?>[] screens = {MPointsActivity.class, MWalletActivity.class, CommentActivity.class, MProject.class,
                MerchantsDetailActivity.class, WXQrcodeActivity.class, SettingInfoActivity.class};
        for (int i = 0; i < rows.length; i++) {
            account.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only what
            // its own click started. None of these screens is actually built.
            assertEquals(screens[i].getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void avatarIsCroppedAndUploaded() throws Exception {
        final SettingInfoActivity edit = editScreen("13911000001");
        edit.findViewById(R.id.pic).performClick();
        // native_pic picks a local picture. pickPicture then answers the gallery with an 800×600
        // PNG and confirms the crop.
        clickInDialog(R.id.native_pic);
        pickPicture(edit);
        // The upload is asynchronous, so the test first waits for a non-empty small_image_url and
        // only then checks that it points at the stub's file endpoint.
        waitFor(() -> !profile().getAsJsonObject("avatar").get("small_image_url").getAsString().isEmpty());
        assertTrue(profile().getAsJsonObject("avatar").get("small_image_url").getAsString().contains("/api/files/"));
        // The avatar view counts as loaded once its drawable becomes a BitmapDrawable.
        waitFor(() -> ((ImageView) edit.findViewById(R.id.pic)).getDrawable() instanceof BitmapDrawable);
        // with an avatar, 下一步 checks the nickname next: an empty one is refused
        edit.findViewById(R.id.next).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextWithoutAvatarIsRefused() throws Exception {
        SettingInfoActivity edit = editScreen("13911000002");
        ((EditText) edit.findViewById(R.id.nick_name)).setText("小青");
        edit.findViewById(R.id.next).performClick();
        // The avatar is checked before the nickname. With a nickname but no avatar, the avatar
        // message appears. With an avatar but no nickname, the nickname message appears instead.
        assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editedProfileIsStoredAndShownWhenOpenedAgain() throws Exception {
        final SettingInfoActivity edit = editScreen("13911000003");
        // City row 2 stores city_id 291 and shows 深圳, as asserted below. areaScreen passes row 1,
        // which is 杭州.
        fillEditScreen(edit, 2, "小深", "S9");
        edit.findViewById(R.id.next).performClick();
        // The stored fields below are read without waiting, so they must already be written by the
        // time 下一步 has started the area screen.
        opened(edit, SelectAreaAndMerchantActivity.class);
        assertEquals("小深", stored("nickname"));
        assertEquals("male", stored("gender"));
        // 1995 is the year fillEditScreen sets on the wheel, and male comes from its sex_male
        // click.
        assertEquals("1995", stored("year"));
        assertEquals("291", stored("city_id"));
        assertEquals("2", stored("genre_id"));
        assertEquals("手法细致，擅长肩颈放松", stored("introduce"));
        assertEquals("S9", stored("staff_code"));

        // The editor is reopened through a fresh login and personal centre, so every value shown
        // must come back from the store.
        SettingInfoActivity again = click(personalCentre("13911000003"), R.id.text, SettingInfoActivity.class);
        assertEquals("小深", text(again, R.id.nick_name));
        // The age field shows an age ending in 岁, not the year. Its number changes with the
        // current date, so only the suffix is checked.
        assertTrue(text(again, R.id.age).endsWith("岁"));
        assertEquals("深圳", text(again, R.id.city));
        assertEquals("按摩", text(again, R.id.genre));
        assertEquals("S9", text(again, R.id.job_number));
        assertEquals("手法细致，擅长肩颈放松", text(again, R.id.introduce_text));
    }

    @Test
    public void settingScreenStoresNameSexTypeAndYear() throws Exception {
        newWaiter("13911000004", "123456");
        login("13911000004", "123456");
        // The mid extra is the id of the waiter who just logged in, so this screen shows that
        // waiter's own data.
        AccountJsActivity js = Robolectric.buildActivity(AccountJsActivity.class,
                new Intent().putExtra("mid", mid())).setup().get();
        final SettingActivity setting = click(js, R.id.setting, SettingActivity.class);

        // ModifyActivity is a separate screen. Its typed text reaches the setting screen only when
        // giveBack delivers its result.
        ModifyActivity name = click(setting, R.id.name_layout, ModifyActivity.class);
        ((EditText) name.findViewById(R.id.edite_msg)).setText("阿青");
        name.findViewById(R.id.modify_ok).performClick();
        giveBack(setting, name);
        // The name appears only after the setting screen has handled the returned result, so the
        // test waits for it.
        waitFor(() -> "阿青".equals(text(setting, R.id.name)));

        setting.findViewById(R.id.sex_layout).performClick();
        clickInDialog(R.id.male_layout);
        waitFor(() -> "男".equals(text(setting, R.id.sex)));

        setting.findViewById(R.id.type_layout).performClick();
        // The type dialog's list gets its adapter asynchronously, and a row can be clicked only
        // once the adapter exists.
        final ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        waitFor(() -> types.getAdapter() != null);
        // Row 3 is 中医推拿 and stores genre_id 4. In every type list these tests use, the stored id
        // is the row plus one: row 4 gives 5 and row 1 gives 2.
        clickRow(types, 3);
        waitFor(() -> "中医推拿".equals(text(setting, R.id.type)));

        setting.findViewById(R.id.age_layout).performClick();
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_year)).setValue(1992);
        clickInDialog(R.id.ok);
        // The year is not read back as text here, so the test checks the store instead.
        waitFor(() -> "1992".equals(stored("year")));

        ModifyActivity number = click(setting, R.id.servicenum_layout, ModifyActivity.class);
        ((EditText) number.findViewById(R.id.edite_msg)).setText("27");
        number.findViewById(R.id.modify_ok).performClick();
        giveBack(setting, number);
        waitFor(() -> "27".equals(text(setting, R.id.servicenum)));
        assertEquals("27", stored("staff_code"));
        // The staff code also lands in the in-memory Global.user, so the app's cached user matches
        // the store.
        assertEquals("27", Global.user.business.staff_code);

        assertEquals("阿青", stored("nickname"));
        assertEquals("male", stored("gender"));
        assertEquals("4", stored("genre_id"));
        // A second setting screen opened from the same js screen must show all four stored values.
        SettingActivity again = click(js, R.id.setting, SettingActivity.class);
        assertEquals("阿青", text(again, R.id.name));
        assertEquals("男", text(again, R.id.sex));
        assertEquals("中医推拿", text(again, R.id.type));
        assertEquals("27", text(again, R.id.servicenum));
    }

    @Test
    public void emptyNicknameIsRefusedByTheEditor() throws Exception {
        ModifyActivityNew modify = launchedForNewWaiter("13911000005", ModifyActivityNew.class,
                new Intent().putExtra("type", 3).putExtra("content", "旧名"));
        assertEquals("旧名", text(modify, R.id.edite_msg));
        ((EditText) modify.findViewById(R.id.edite_msg)).setText(" ");
        modify.findViewById(R.id.modify_ok).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) modify.findViewById(R.id.edite_msg)).setText("新名");
        modify.findViewById(R.id.modify_ok).performClick();
        // A valid name finishes the editor with RESULT_OK and returns the text in the msg extra.
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        assertEquals("新名", shadowOf(modify).getResultIntent().getStringExtra("msg"));
    }

    @Test
    public void albumPhotosAreAddedDeletedAndSubmittedForReview() throws Exception {
        // This path runs the edit screen, the area screen, the district 西湖区 and the store 西湖推拿馆,
        // and lands on the project screen.
        SelectProjectActivity project = chooseStore(areaScreen("13911000006"));
        final ListView items = (ListView) project.findViewById(R.id.listView);
        // Projects arrive asynchronously, so the checkbox is clicked only after the list has rows.
        waitFor(() -> items.getAdapter().getCount() > 0);
        project.findViewById(R.id.check_box).performClick();
        project.findViewById(R.id.next_tv).performClick();
        final UploadPersonalPhotoActivity photos = opened(project, UploadPersonalPhotoActivity.class);

        // Two slots are filled in turn. For i=0, the test clicks photo0 and waits for one album
        // entry and a visible pic_del0. For i=1, it clicks photo1 and waits for two entries and
        // pic_del1.
        for (int i = 0; i < 2; i++) {
            // n is a final copy of the counter, which the waitFor lambda needs because it cannot
            // capture i.
            final int n = i + 1;
            photos.findViewById(getId("photo" + i)).performClick();
            clickInDialog(R.id.native_pic);
            pickPicture(photos);
            waitFor(() -> albumSize() == n && shown(photos.findViewById(getId("pic_del" + (n - 1)))));
        }
        photos.findViewById(R.id.pic_del0).performClick();
        // After the first photo is deleted one remains, and the second slot's delete button is
        // hidden.
        waitFor(() -> albumSize() == 1 && !shown(photos.findViewById(R.id.pic_del1)));

        // Commit is clicked only after Global.warningData has arrived.
        waitFor(() -> Global.warningData != null);
        photos.findViewById(R.id.commit).performClick();
        // Pressing yes on the confirmation dialog sends the album for review. The screen then
        // finishes, and the state becomes audit_applied.
        clickInDialog(R.id.yes);
        waitFor(photos::isFinishing);
        assertEquals("audit_applied", stored("profile_audited_state"));

        // under review the personal centre says so and does not open the editor
        AccountActivity account = personalCentre("13911000006");
        assertEquals("审核中", text(account, R.id.text));
        account.findViewById(R.id.text).performClick();
        assertEquals("您的资料正在审核中，请耐心等待", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingAlbumSlotAddsAndDeletesAPhoto() throws Exception {
        newWaiter("13911000007", "123456");
        login("13911000007", "123456");
        AccountJsActivity js = Robolectric.buildActivity(AccountJsActivity.class,
                new Intent().putExtra("mid", mid())).setup().get();
        final SettingActivity setting = click(js, R.id.setting, SettingActivity.class);
        setting.findViewById(R.id.pic0).performClick();
        // Item 0 of the slot's list dialog starts the gallery request that pickPicture answers.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        pickPicture(setting);
        waitFor(() -> albumSize() == 1 && shown(setting.findViewById(R.id.pic_del0)));
        setting.findViewById(R.id.pic_del0).performClick();
        waitFor(() -> albumSize() == 0 && !shown(setting.findViewById(R.id.pic_del0)));
    }

    @Test
    public void waiterPageOpensEachAlbumPhotoOfItsOwnWaiter() throws Exception {
        newWaiter("13911024001", "123456");
        login("13911024001", "123456");
        AccountJsActivity js = Robolectric.buildActivity(AccountJsActivity.class,
                new Intent().putExtra("mid", mid())).setup().get();
        final SettingActivity setting = click(js, R.id.setting, SettingActivity.class);
        // All five slots, pic0 to pic4, are filled, and the test waits after each upload until the
        // album reaches that count.
        for (int i = 0; i < 5; i++) {
            final int n = i + 1;
            setting.findViewById(getId("pic" + i)).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            pickPicture(setting);
            waitFor(() -> albumSize() == n);
        }
        JsInfoWithRefreshActivity gone = Robolectric.buildActivity(JsInfoWithRefreshActivity.class,
                new Intent().putExtra("id", "19999")).setup().get();
        waitFor(() -> "该技师不存在".equals(ShadowToast.getTextOfLatestToast()));
        gone.findViewById(R.id.ll_code2).performClick();          // no profile came: nothing opens
        gone.findViewById(R.id.photo0).performClick();
        // The QR tap on the empty page must not open the follow-code dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof WxmpFollowingQrcodeDialog);
        final JsInfoWithRefreshActivity page = Robolectric.buildActivity(JsInfoWithRefreshActivity.class,
                new Intent().putExtra("id", mid())).setup().get();
        final String code = profile().get("waiter_code").getAsString();
        // Showing the waiter_code in R.id.no marks this page's profile as loaded.
        waitFor(() -> code.equals(text(page, R.id.no)));
        final JsInfoWithRefreshActivity other = Robolectric.buildActivity(JsInfoWithRefreshActivity.class,
                new Intent().putExtra("id", "10004")).setup().get();
        // A second page for waiter 10004 loads after page. The taps below on page must still use
        // page's own waiter: its five photos, its mid and its QR code.
        waitFor(() -> "小雪".equals(text(other, R.id.name_white)));

        ImagePagerActivity pager = click(page, R.id.photo4, ImagePagerActivity.class);
        // photo4 opens the pager at the fifth of five photos, shown as 5/5.
        assertEquals("5/5", text(pager, R.id.indicator));
        // The comment screen receives the page's waiter id in the jid extra.
        assertEquals(mid(), click(page, R.id.comment_layout, CommentActivity.class).getIntent().getStringExtra("jid"));
        page.findViewById(R.id.ll_code2).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WxmpFollowingQrcodeDialog);
        // the personal centre opens its fifth photo too
        pager = click(personalCentre("13911024001"), R.id.photo4, ImagePagerActivity.class);
        assertEquals("5/5", text(pager, R.id.indicator));
    }

    @Test
    public void albumPictureAndAvatarOpenTheBrowsers() throws Exception {
        AccountActivity account = personalCentre("13800000004");
        // Waiter 10004 has two album photos, so photo1 opens the pager at 2/2.
        ImagePagerActivity pager = click(account, R.id.photo1, ImagePagerActivity.class);
        assertEquals("2/2", text(pager, R.id.indicator));
        PicBrowseActivity big = click(account, R.id.pic, PicBrowseActivity.class);
        // The avatar tap passes the large image URL, not the small one, in PHOTO_URL.
        assertEquals(server.waiterProfile("10004").getAsJsonObject("avatar").get("large_image_url").getAsString(),
                big.getIntent().getStringExtra("PHOTO_URL"));
    }

    @Test
    public void qrCodeScreenShowsTheFollowCode() throws Exception {
        AccountActivity account = personalCentre("13800000004");
        WXQrcodeActivity qr = click(account, R.id.ll_code2, WXQrcodeActivity.class);
        // The title is the nickname followed by 的二维码.
        assertEquals("小雪的二维码", text(qr, R.id.title));
        assertEquals("小雪", text(qr, R.id.name));
        assertEquals(server.waiterProfile("10004").get("wxmp_following_qrcode_url").getAsString(),
                ((JsInfo) qr.getIntent().getSerializableExtra("JsInfoData")).wxmp_following_qrcode_url);
        ImageView code = (ImageView) qr.findViewById(R.id.iv_wxmp_following_qrcode);
        // The code image is loaded asynchronously, and it counts as shown once its drawable is a
        // BitmapDrawable.
        waitFor(() -> code.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void completeInfoStoresWhatIsEntered() throws Exception {
        final CompleteInfoActivity info = launchedForNewWaiter("13911000008", CompleteInfoActivity.class, new Intent());
        info.findViewById(R.id.next).performClick();
        // On an empty form, 下一步 is refused with the city message.
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());

        ModifyActivity name = click(info, R.id.nick_name_lay, ModifyActivity.class);
        ((EditText) name.findViewById(R.id.edite_msg)).setText("小林");
        name.findViewById(R.id.modify_ok).performClick();
        giveBack(info, name);
        waitFor(() -> "小林".equals(text(info, R.id.nick_name)));
        ModifyActivity intro = click(info, R.id.introduce_layout, ModifyActivity.class);
        ((EditText) intro.findViewById(R.id.edite_msg)).setText("认真负责");
        intro.findViewById(R.id.modify_ok).performClick();
        giveBack(info, intro);
        // The introduction is not shown as text on this screen, so the test checks the store
        // instead.
        waitFor(() -> "认真负责".equals(stored("introduce")));
        // The city dialog lists Global.areaCitiesList, which loads asynchronously and must arrive
        // before the dialog is opened.
        waitFor(() -> Global.areaCitiesList != null);
        info.findViewById(R.id.city_lay).performClick();
        // Row 2 is 深圳 with city_id 291, the same as in the edit screen.
        clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list), 2);
        waitFor(() -> "深圳".equals(text(info, R.id.city)));

        assertEquals("小林", stored("nickname"));
        assertEquals("291", stored("city_id"));
        SelectAreaAndMerchantActivity area = click(info, R.id.next, SelectAreaAndMerchantActivity.class);
        // The area screen shows the chosen city after the prefix 当前城市为.
        assertEquals("当前城市为深圳", text(area, R.id.city));
    }

    @Test
    public void oldCompleteInfoStoresWhatIsEntered() throws Exception {
        final CompleteInfoActivityOld info = launchedForNewWaiter("13911000009", CompleteInfoActivityOld.class, new Intent());
        ModifyActivity name = click(info, R.id.nick_name_lay, ModifyActivity.class);
        ((EditText) name.findViewById(R.id.edite_msg)).setText("小周");
        name.findViewById(R.id.modify_ok).performClick();
        giveBack(info, name);
        waitFor(() -> "小周".equals(text(info, R.id.nick_name)));
        // This older screen picks the gender through a dialog, and the gender is stored as female.
        info.findViewById(R.id.gender_lay).performClick();
        clickInDialog(R.id.female_layout);
        waitFor(() -> "female".equals(stored("gender")));
        waitFor(() -> Global.areaCitiesList != null);
        info.findViewById(R.id.city_lay).performClick();
        clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list), 2);
        waitFor(() -> "深圳".equals(text(info, R.id.city)));

        assertEquals("小周", stored("nickname"));
        assertEquals("291", stored("city_id"));
        SelectAreaAndMerchantActivity area = click(info, R.id.next, SelectAreaAndMerchantActivity.class);
        assertEquals("当前城市为深圳", text(area, R.id.city));
    }

    @Test
    public void firstProfileWizardStoresTheProfileAndShowsIt() throws Exception {
        final AddInfo1Activity step1 = launchedForNewWaiter("13911000010", AddInfo1Activity.class, new Intent());
        ((EditText) step1.findViewById(R.id.name)).setText("小新");
        step1.findViewById(R.id.age).performClick();
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_year)).setValue(1993);
        clickInDialog(R.id.ok);
        step1.findViewById(R.id.female_layout).performClick();
        // The wizard's 下一步 and 完成 buttons are found by their visible text, as clickText does.
        clickText(step1, "下一步");
        final AddInfo2Activity step2 = opened(step1, AddInfo2Activity.class);

        step2.findViewById(R.id.info2_business).performClick();
        final ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        waitFor(() -> types.getAdapter() != null);
        // Row 4 stores genre_id 5, and the hz choice stores city_id 175, as asserted below.
        clickRow(types, 4);
        step2.findViewById(R.id.info2_city).performClick();
        clickInDialog(R.id.hz);
        clickText(step2, "下一步");
        final AddInfo3Activity step3 = opened(step2, AddInfo3Activity.class);
        // The first two steps are stored once step 3 has opened.
        assertEquals("小新", stored("nickname"));
        assertEquals("female", stored("gender"));
        assertEquals("1993", stored("year"));
        assertEquals("5", stored("genre_id"));
        assertEquals("175", stored("city_id"));

        step3.findViewById(R.id.pic).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The cropped avatar is uploaded before 完成 is pressed, and 完成 leads to AccountActivityNew.
        pickPicture(step3);
        clickText(step3, "完成");
        final AccountActivityNew account = opened(step3, AccountActivityNew.class);
        assertTrue(profile().getAsJsonObject("avatar").get("small_image_url").getAsString().contains("/api/files/"));
        waitFor(() -> "小新".equals(text(account, R.id.name)));
        // a type the screen has no name for still lets the rest be filled in
        assertEquals("未知", text(account, R.id.type));
        // The new account screen shows the waiter_code the backend gave this waiter.
        assertEquals(stored("waiter_code"), text(account, R.id.no));
    }

    @Test
    public void wizardRefusesMissingEntries() throws Exception {
        AddInfo1Activity step1 = launchedForNewWaiter("13911000011", AddInfo1Activity.class, new Intent());
        clickText(step1, "下一步");
        assertEquals("请输入昵称！", ShadowToast.getTextOfLatestToast());
        ((EditText) step1.findViewById(R.id.name)).setText("小北");
        step1.findViewById(R.id.age).performClick();
        // Pressing ok without moving the wheel still counts as choosing a year, so step 1 passes
        // with a nickname alone.
        clickInDialog(R.id.ok);
        clickText(step1, "下一步");
        final AddInfo2Activity step2 = opened(step1, AddInfo2Activity.class);
        clickText(step2, "下一步");
        assertEquals("请选择类型！", ShadowToast.getTextOfLatestToast());
        step2.findViewById(R.id.info2_business).performClick();
        final ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        waitFor(() -> types.getAdapter() != null);
        clickRow(types, 0);
        step2.findViewById(R.id.info2_city).performClick();
        clickInDialog(R.id.bj);
        clickText(step2, "下一步");
        AddInfo3Activity step3 = opened(step2, AddInfo3Activity.class);
        // the gallery is left without a picture
        step3.findViewById(R.id.pic).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The gallery is answered with RESULT_CANCELED and no data, so no crop screen is started.
        shadowOf(step3).receiveResult(shadowOf(step3).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        clickText(step3, "完成");
        assertEquals("请选择一个图片！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapsBeforeTheProfileArrivesOpenNothing() throws Exception {
        login("13800000004", "123456");
        // A profile cached in AccountActivityNew.js by an earlier test is cleared, so this screen
        // starts with none.
        AccountActivityNew.js = null;
        // Every tap and assert happens inside this block, before the stub can answer. The lock is
        // released at the end so later tests get replies.
        synchronized (server) {   // the backend answers nothing meanwhile
            AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
            account.findViewById(R.id.rl_store_name).performClick();
            account.findViewById(R.id.rl_my_project).performClick();
            // Without a loaded profile, neither the store row nor the project row starts a screen.
            assertNull(shadowOf(account).getNextStartedActivity());
            // Nothing is asserted for this tap, so it only has to complete without throwing.
            Robolectric.buildActivity(AccountActivityNew.class).setup().get().findViewById(R.id.ll_code2).performClick();
            AccountJsActivity js = Robolectric.buildActivity(AccountJsActivity.class,
                    new Intent().putExtra("mid", "10004")).setup().get();
            // The avatar, phone and first-photo taps on the js screen must all start nothing while
            // no profile has arrived.
            for (int id : new int[] {R.id.pic, R.id.tel, R.id.photo0}) {
                js.findViewById(id).performClick();
            }
            assertNull(shadowOf(js).getNextStartedActivity());
        }
    }

    private static int getId(String name) {
        // Resolves an id by its resource name, such as photo0, in the app package. getIdentifier
        // returns 0 when no such id exists.
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", "com.mibezo.app4w");
    }
}
