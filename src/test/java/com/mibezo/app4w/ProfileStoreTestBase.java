package com.mibezo.app4w;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.google.gson.JsonObject;
import com.mibezo.app4w.activity.AccountActivity;
import com.mibezo.app4w.activity.CropActivity;
import com.mibezo.app4w.activity.MainActivityByRefresh;
import com.mibezo.app4w.activity.ModifyActivity;
import com.mibezo.app4w.activity.SelectAreaAndMerchantActivity;
import com.mibezo.app4w.activity.SelectProjectActivity;
import com.mibezo.app4w.activity.SelectStoreActivity;
import com.mibezo.app4w.activity.SettingInfoActivity;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.util.Global;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Steps a user takes on the profile and store screens: open the main screen, follow the screens it starts, pick a picture. */
abstract class ProfileStoreTestBase extends AppTestBase {

    /** Logs in and opens the main screen. */
    static MainActivityByRefresh main(String mobile) throws Exception {
        login(mobile, "123456");
        return Robolectric.buildActivity(MainActivityByRefresh.class).setup().get();
    }

    /** Clicks a view and opens the screen it started, with the caller's intent. */
    static <T extends Activity> T click(Activity from, int viewId, Class<T> cls) throws Exception {
        from.findViewById(viewId).performClick();
        return opened(from, cls);
    }

    /** The screen the caller started (once its answer is in), built with the caller's intent. */
    static <T extends Activity> T opened(final Activity from, final Class<T> cls) throws Exception {
        // Polls because the click may start the screen only after a background answer arrives.
        // Peeking leaves a start for another class in the queue, so it is not consumed while
        // waiting.
        waitFor(() -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            return i != null && i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName());
        });
        // Consumes the start just matched, so a later opened() on the same caller looks at a later
        // start. Building from that intent gives the new screen the caller's extras.
        return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void giveBack(Activity caller, Activity child) {
        // Robolectric matches child.getIntent() against the caller's pending
        // startActivityForResult to find the request code, so the child must have been built from
        // that same intent.
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Clicks a view of the dialog shown last. */
    static void clickInDialog(int viewId) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(viewId).performClick();
    }

    /** Clicks a row of the list in the dialog shown last. */
    static void clickRow(AdapterView<?> list, int position) {
        // Builds a fresh row (null convertView) and passes the position as the id as well, so
        // listeners reading either get the same index.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** After the "local picture" choice: the gallery answers with a picture, CropActivity crops it and hands it back. */
    static void pickPicture(Activity caller) throws Exception {
        // This intent is the one answered below; receiveResult needs it to find the caller's
        // request code.
        ShadowActivity.IntentForResult gallery = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals("image/*", gallery.intent.getType());
        // The same start also sits in the plain started queue; dropping it here keeps opened()
        // below from seeing the gallery before CropActivity.
        shadowOf(caller).getNextStartedActivity();
        File f = File.createTempFile("gallery", ".png");
        // An 800×600 blank RGB image: any decodable picture lets the crop screen load and finish.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", f);
        shadowOf(caller).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        CropActivity crop = opened(caller, CropActivity.class);
        crop.findViewById(com.mibezo.app4w.R.id.photo_crop_done).performClick();
        giveBack(caller, crop);
    }

    /** Clicks the view that shows this text (buttons the layout wires with android:onClick). */
    static void clickText(Activity a, String label) {
        View v = find(a.getWindow().getDecorView(), label);
        if (v == null) {
            throw new AssertionError("no view shows " + label);
        }
        v.performClick();
    }

    private static View find(View v, String label) {
        // Whole text must match exactly. The search is depth first and the first match wins, so
        // with a label shown twice the earliest view in the tree is clicked.
        if (v instanceof android.widget.TextView && label.equals(((android.widget.TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), label);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static String mid() {
        return GlobalCacheUtils.getGlobalToken().mid;
    }

    /** The logged-in waiter's profile as the backend stores it. */
    static JsonObject profile() {
        return server.waiterProfile(mid());
    }

    static String stored(String key) {
        JsonObject p = profile();
        // Some fields sit at the top level, others under "business"; the top level wins when both
        // have the key. A key in neither throws instead of giving null.
        return (p.has(key) ? p : p.getAsJsonObject("business")).get(key).getAsString();
    }

    /** Main screen → 个人中心. */
    static AccountActivity personalCentre(String mobile) throws Exception {
        MainActivityByRefresh main = main(mobile);
        AccountActivity.js = null;   // the profile an earlier visit loaded: wait for this screen's own
        final AccountActivity account = click(main, R.id.tv_personal_center, AccountActivity.class);
        // Also waits for the count text, so the screen has drawn the profile, not just received
        // it.
        waitFor(() -> AccountActivity.js != null && AccountActivity.js.mid.equals(mid())
                && text(account, R.id.count).length() > 0);
        return account;
    }

    /** A new waiter's personal centre → 编辑. */
    static SettingInfoActivity editScreen(String mobile) throws Exception {
        newWaiter(mobile, "123456");
        return click(personalCentre(mobile), R.id.text, SettingInfoActivity.class);
    }

    /** The edit screen filled in as a new waiter does: avatar, 男, born 1995, a city, 按摩, introduction, nickname, staff code. */
    static void fillEditScreen(final SettingInfoActivity edit, int cityRow, String nickname, String staffCode) throws Exception {
        final ImageView pic = (ImageView) edit.findViewById(R.id.pic);
        pic.performClick();
        clickInDialog(R.id.native_pic);
        pickPicture(edit);
        // Waits for the cropped bitmap to reach the avatar before the next step opens another
        // dialog.
        waitFor(() -> pic.getDrawable() instanceof BitmapDrawable);

        edit.findViewById(R.id.sex_male).performClick();
        // The gender tap is saved to the backend by itself; waiting on the stored value keeps it
        // from racing the later steps.
        waitFor(() -> "male".equals(stored("gender")));

        edit.findViewById(R.id.age_lay).performClick();
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_year)).setValue(1995);
        clickInDialog(R.id.ok);
        // Once the age is shown, the dialog has applied the chosen year.
        waitFor(() -> text(edit, R.id.age).endsWith("岁"));

        // The city dialog can only list cities once they have arrived.
        waitFor(() -> Global.areaCitiesList != null);
        edit.findViewById(R.id.city_lay).performClick();
        clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list), cityRow);
        waitFor(() -> text(edit, R.id.city).length() > 0);

        edit.findViewById(R.id.genre_lay).performClick();
        final ListView genres = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // The genre rows arrive after the dialog shows; row 1 is 按摩.
        waitFor(() -> genres.getAdapter() != null);
        clickRow(genres, 1);
        waitFor(() -> text(edit, R.id.genre).length() > 0);

        ModifyActivity intro = click(edit, R.id.introduce_layout, ModifyActivity.class);
        ((EditText) intro.findViewById(R.id.edite_msg)).setText("手法细致，擅长肩颈放松");
        intro.findViewById(R.id.modify_ok).performClick();
        // The introduction reaches the edit screen only through the returned result.
        giveBack(edit, intro);
        waitFor(() -> text(edit, R.id.introduce_text).length() > 0);

        ((EditText) edit.findViewById(R.id.nick_name)).setText(nickname);
        ((EditText) edit.findViewById(R.id.job_number)).setText(staffCode);
    }

    /** A new waiter fills the edit screen with 杭州, then 下一步 → SelectAreaAndMerchantActivity. */
    static SelectAreaAndMerchantActivity areaScreen(String mobile) throws Exception {
        final SettingInfoActivity edit = editScreen(mobile);
        // Row 1 of the city list is 杭州.
        fillEditScreen(edit, 1, "小杭", "H1");
        edit.findViewById(R.id.next).performClick();
        return opened(edit, SelectAreaAndMerchantActivity.class);
    }

    /** On the area screen: 区县 → 西湖区. */
    static void chooseDistrict(SelectAreaAndMerchantActivity area) throws Exception {
        area.findViewById(R.id.area_lin).performClick();
        // The district list opens in a popup window, not a dialog, so it is taken from the
        // application's latest popup.
        final ListView districts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_list);
        waitFor(() -> districts.getAdapter() != null && districts.getAdapter().getCount() > 0);
        clickRow(districts, 0);
        // Waits until the backend has stored the district before the store step needs it.
        waitFor(() -> "17501".equals(stored("district_id")));
    }

    /** On the area screen: 西湖区 → 选择商家 → 西湖推拿馆, then 下一步 → SelectProjectActivity. */
    static SelectProjectActivity chooseStore(final SelectAreaAndMerchantActivity area) throws Exception {
        chooseDistrict(area);
        final SelectStoreActivity store = click(area, R.id.select_store_lin, SelectStoreActivity.class);
        final ListView merchants = (ListView) store.findViewById(R.id.listView);
        waitFor(() -> merchants.getAdapter().getCount() > 0);
        clickRow(merchants, 0);
        // The chosen merchant comes back as the store screen's result. The name shows once the
        // area screen has taken it.
        giveBack(area, store);
        waitFor(() -> "西湖推拿馆".equals(text(area, R.id.store_name)));
        return click(area, R.id.commit, SelectProjectActivity.class);
    }

    /** The text of a view in a list row. */
    static String text(ListView list, int row, int id) {
        // A fresh row each call, so the text reflects the adapter's current data.
        View v = list.getAdapter().getView(row, null, list);
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }

    static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }
}
