/*
 * Robolectric tests for choosing or entering a store, selecting its projects, and adding, editing,
 * deleting and importing prices, checked on screen and in the profile the backend stores. Helpers
 * from ProfileStoreTestBase walk the screens: click, opened, giveBack, areaScreen, chooseStore and
 * personalCentre. Most tests register a fresh waiter under a mobile used by no other test, so
 * stored fields start empty and tests do not read each other's data. Prices are read back by
 * parsing the stored price field as a JSON array.
 */
package com.mibezo.app4w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.mibezo.app4w.activity.AccountActivity;
import com.mibezo.app4w.activity.AccountJsActivity;
import com.mibezo.app4w.activity.AddNewStoreInfoActivity;
import com.mibezo.app4w.activity.AddPriceActivity;
import com.mibezo.app4w.activity.EditPriceActivity;
import com.mibezo.app4w.activity.JsInfoWithRefreshActivity;
import com.mibezo.app4w.activity.MProject;
import com.mibezo.app4w.activity.MerchantsDetailActivity;
import com.mibezo.app4w.activity.MerchantsDetailWithoutIdActivity;
import com.mibezo.app4w.activity.ModifyActivity;
import com.mibezo.app4w.activity.PriceActivity;
import com.mibezo.app4w.activity.SelectAreaAndMerchantActivity;
import com.mibezo.app4w.activity.SelectProjectActivity;
import com.mibezo.app4w.activity.SelectStoreActivity;
import com.mibezo.app4w.activity.SettingActivity;
import com.mibezo.app4w.activity.UploadPersonalPhotoActivity;
import com.mibezo.app4w.adapter.SelectProjectAdapter;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.lib.globalcachelib.LocalCache;
import com.mibezo.app4w.model.Js;
import com.mibezo.app4w.model.Price;
import com.mibezo.app4w.model.User;
import com.mibezo.app4w.util.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** Issue 12: store, projects and prices. */
public class StoreJobsTest extends ProfileStoreTestBase {

    /**
     * Parses the stored price field again on every call, so it reflects the latest saved list.
     */
    private static JsonArray prices() {
        return JsonParser.parseString(stored("price")).getAsJsonArray();
    }

    /**
     * Reads one field of the first price as a string. It fails if the stored list is empty.
     */
    private static String firstPrice(String key) {
        return prices().get(0).getAsJsonObject().get(key).getAsString();
    }

    /** A new waiter's settings screen: AccountJsActivity (opened for the waiter's mid) → 设置. */
    private static SettingActivity settings(String mobile) throws Exception {
        // Registration must come before login. mid() is read only after the login.
        newWaiter(mobile, "123456");
        login(mobile, "123456");
        AccountJsActivity js = Robolectric.buildActivity(AccountJsActivity.class,
                new Intent().putExtra("mid", mid())).setup().get();
        return click(js, R.id.setting, SettingActivity.class);
    }

    /** Types into ModifyActivity and hands the text back. */
    private static void modify(Activity caller, int row, String value) throws Exception {
        // The row id picks which field of the caller is edited. After OK, the caller gets the
        // typed text through giveBack.
        ModifyActivity m = click(caller, row, ModifyActivity.class);
        ((EditText) m.findViewById(R.id.edite_msg)).setText(value);
        m.findViewById(R.id.modify_ok).performClick();
        giveBack(caller, m);
    }

    /** On AddPriceActivity / EditPriceActivity: type name, minutes and price, then 保存. */
    private static void typePrice(Activity a, String name, String time, String price) {
        ((EditText) a.findViewById(R.id.name_et)).setText(name);
        ((EditText) a.findViewById(R.id.time_et)).setText(time);
        ((EditText) a.findViewById(R.id.price_et)).setText(price);
        // Validation is left to the screen. The same ids serve the add and edit screens, so one
        // helper types into both.
        a.findViewById(R.id.save_btn).performClick();
    }

    /**
     * Picks the seeded store for a new waiter and checks the stored ids and address, then the
     * store's name and address in the personal centre.
     */
    @Test
    public void chosenStoreIsStoredAndShownInTheProfile() throws Exception {
        chooseStore(areaScreen("13912000001"));
        assertEquals("17501", stored("district_id"));
        assertEquals("303", stored("merchant_id"));
        assertEquals("西湖区文三路5号", stored("merchant_address"));
        AccountActivity account = personalCentre("13912000001");
        assertEquals("西湖推拿馆", text(account, R.id.location));
        assertEquals("西湖区文三路5号", text(account, R.id.address));
    }

    @Test
    public void storeSearchAndNextNeedTheirEntries() throws Exception {
        SelectAreaAndMerchantActivity area = areaScreen("13912000002");
        // Next with no store chosen is refused by a toast.
        area.findViewById(R.id.commit).performClick();
        assertEquals("请选择商家", ShadowToast.getTextOfLatestToast());
        area.findViewById(R.id.select_store_lin).performClick();
        assertEquals("请选择一个区", ShadowToast.getTextOfLatestToast());   // a new waiter has no district yet
        chooseDistrict(area);
        final SelectStoreActivity store = click(area, R.id.select_store_lin, SelectStoreActivity.class);
        final ListView list = (ListView) store.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 1);   // the district's store is in before the waiter searches
        store.findViewById(R.id.search_bt).performClick();
        assertEquals("请输入商家名称", ShadowToast.getTextOfLatestToast());
        ((EditText) store.findViewById(R.id.et_search)).setText("静心");   // 静心SPA lies in another district
        store.findViewById(R.id.search_bt).performClick();
        // A search that matches only a store in another district leaves the list empty.
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void newStoreIsStoredWithPhotoAndPrices() throws Exception {
        SelectAreaAndMerchantActivity area = areaScreen("13912000003");
        chooseStore(area);                                  // a store chosen first, then an own store entered instead
        SelectStoreActivity store = click(area, R.id.select_store_lin, SelectStoreActivity.class);
        // The no-store button leads to entering the waiter's own store.
        final AddNewStoreInfoActivity add = click(store, R.id.no_store_bt, AddNewStoreInfoActivity.class);
        modify(add, R.id.store_name_lay, "青青足道");
        waitFor(() -> "青青足道".equals(text(add, R.id.store_name)));
        modify(add, R.id.store_address_lay, "西湖区天目山路9号");
        waitFor(() -> "西湖区天目山路9号".equals(text(add, R.id.store_address)));
        modify(add, R.id.phone_lay, "0571-88000009");
        waitFor(() -> "0571-88000009".equals(text(add, R.id.phone)));
        modify(add, R.id.business_introduce_lay, "老字号足道");
        waitFor(() -> "老字号足道".equals(text(add, R.id.business_introduce)));

        add.findViewById(R.id.photo0).performClick();
        // The photo is taken from the device's pictures. pickPicture answers the pick.
        clickInDialog(R.id.native_pic);
        pickPicture(add);
        // The wait needs both one album entry at the backend and a visible delete icon on the
        // screen.
        waitFor(() -> profile().getAsJsonObject("business").getAsJsonArray("merchant_album").size() == 1
                && shown(add.findViewById(R.id.pic_del0)));

        PriceActivity price = click(add, R.id.item_price_lay, PriceActivity.class);
        // A row with this text opens the add-price screen.
        clickText(price, "添加服务项目");
        AddPriceActivity item = opened(price, AddPriceActivity.class);
        typePrice(item, "足底按摩", "60", "88");
        giveBack(price, item);
        price.findViewById(R.id.ok).performClick();
        // OK finishes the price screen, and giveBack then passes its list to the store screen.
        waitFor(price::isFinishing);
        giveBack(add, price);
        assertEquals("足底按摩", firstPrice("name"));
        PriceActivity again = click(add, R.id.item_price_lay, PriceActivity.class);   // hands back the same list
        again.findViewById(R.id.ok).performClick();
        waitFor(again::isFinishing);
        giveBack(add, again);

        SelectProjectActivity project = click(add, R.id.commit, SelectProjectActivity.class);
        // The project screen lists the one price entered above.
        assertEquals(1, ((ListView) project.findViewById(R.id.listView)).getAdapter().getCount());
        project.findViewById(R.id.next_tv).performClick();
        opened(project, UploadPersonalPhotoActivity.class);
        assertEquals("青青足道", stored("merchant_name"));
        assertEquals("西湖区天目山路9号", stored("merchant_address"));
        assertEquals("0571-88000009", stored("merchant_phone"));
        assertEquals("老字号足道", stored("merchant_introduce"));
        assertEquals("88", firstPrice("price"));
        // An own store is stored with merchant id 0. That is why the store row below opens the
        // detail screen that takes no id.
        assertEquals("0", stored("merchant_id"));
        AccountActivity account = personalCentre("13912000003");
        assertEquals("青青足道", text(click(account, R.id.rl_store_name, MerchantsDetailWithoutIdActivity.class), R.id.title));
    }

    @Test
    public void storeRowOpensTheStoreWithItsOtherTechnicians() throws Exception {
        chooseStore(areaScreen("13912000004"));
        AccountActivity account = personalCentre("13912000004");
        // For a chosen store, the store row opens the detail screen that takes the store's id.
        final MerchantsDetailActivity detail = click(account, R.id.rl_store_name, MerchantsDetailActivity.class);
        waitFor(() -> text(detail, R.id.tv_merchants_dis).endsWith("西湖区文三路5号"));
        final ListView others = (ListView) detail.findViewById(R.id.lv_marchants_Others_js);
        waitFor(() -> others.getAdapter() != null);
        // the store's other technicians: 小芳 (10003) and any new waiter of another test who chose it too
        int n = others.getAdapter().getCount();
        assertEquals("所属其他技师（" + n + "）", text(detail, R.id.tv_marchants_Others_js));
        int row = 0;
        // Scans for the row of waiter 10003. If that waiter is missing, getItem runs past the end
        // and the test fails.
        while (!"10003".equals(((Js) others.getAdapter().getItem(row)).mid)) {
            row++;
        }
        clickRow(others, row);
        JsInfoWithRefreshActivity peer = opened(detail, JsInfoWithRefreshActivity.class);
        // The peer's page gets the mid as its "id" extra.
        assertEquals("10003", peer.getIntent().getStringExtra("id"));
    }

    @Test
    public void storeRowOpensAStoreWithoutId() throws Exception {
        // A seeded waiter whose store has no id. Its store row opens the no-id detail screen with
        // the store's first photo.
        AccountActivity account = personalCentre("13800000004");
        MerchantsDetailWithoutIdActivity detail = click(account, R.id.rl_store_name, MerchantsDetailWithoutIdActivity.class);
        assertEquals("小雪按摩工作室", text(detail, R.id.title));
        assertEquals("地址：南山区科技园6号", text(detail, R.id.tv_merchants_dis));
        assertTrue(shown(detail.findViewById(R.id.position0)));
    }

    @Test
    public void myProjectsShowTheStoredPrices() throws Exception {
        // A seeded waiter with one stored price, shown with its currency suffix.
        AccountActivity account = personalCentre("13800000001");
        MProject project = click(account, R.id.rl_my_project, MProject.class);
        ListView list = (ListView) project.findViewById(R.id.store_other_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("足底按摩", text(list, 0, R.id.item_name));
        assertEquals("128元", text(list, 0, R.id.item_price));
    }

    @Test
    public void selectedProjectsOfTheStoreBecomeThePrices() throws Exception {
        // chooseStore returns the project screen of the chosen store, which lists that store's one
        // project.
        SelectProjectActivity project = chooseStore(areaScreen("13912000005"));
        final ListView items = (ListView) project.findViewById(R.id.listView);
        waitFor(() -> items.getAdapter().getCount() == 1);
        project.findViewById(R.id.next_tv).performClick();
        // Next with nothing checked is refused.
        assertEquals("请选择项目", ShadowToast.getTextOfLatestToast());
        // getView builds a row view bound to the adapter, so clicking its checkbox records the
        // selection.
        items.getAdapter().getView(0, null, items).findViewById(R.id.check_box).performClick();
        project.findViewById(R.id.next_tv).performClick();
        opened(project, UploadPersonalPhotoActivity.class);
        assertEquals("中医推拿", firstPrice("name"));
        assertEquals("158", firstPrice("price"));

        // a list shown all chosen: a tap on a row takes that row out; a shorter list all chosen holds just its rows
        Price foot = new Price(), spa = new Price();
        // selectMap is static, so it holds the state of this newest adapter. Built all-selected
        // over two items, it starts as {0, 1}.
        SelectProjectAdapter all = new SelectProjectAdapter(project, Arrays.asList(foot, spa), true);
        // Clicking row 0 takes it out, leaving {1}.
        all.getView(0, null, items).findViewById(R.id.check_box).performClick();
        assertEquals(Collections.singleton(1), SelectProjectAdapter.selectMap.keySet());
        // Passing a one-item list all-selected resets the map to {0}, not {0, 1}.
        all.setDataChange(Arrays.asList(foot), true);
        assertEquals(Collections.singleton(0), SelectProjectAdapter.selectMap.keySet());
    }

    @Test
    public void pricesAreAddedEditedAndDeleted() throws Exception {
        SettingActivity setting = settings("13912000006");
        PriceActivity price = click(setting, R.id.price_layout, PriceActivity.class);
        clickText(price, "添加服务项目");
        AddPriceActivity add = opened(price, AddPriceActivity.class);
        typePrice(add, "肩颈按摩", "45", "99");
        giveBack(price, add);
        clickText(price, "添加服务项目");
        AddPriceActivity cancelled = opened(price, AddPriceActivity.class);
        cancelled.findViewById(R.id.del_btn).performClick();   // 取消
        // The cancelled screen hands nothing back, so only one price is stored below.
        giveBack(price, cancelled);
        price.findViewById(R.id.ok).performClick();
        waitFor(price::isFinishing);
        assertEquals("肩颈按摩", firstPrice("name"));

        final PriceActivity again = click(setting, R.id.price_layout, PriceActivity.class);
        ListView list = (ListView) again.findViewById(R.id.listView);
        // The price screen reopened from settings shows the saved list.
        assertEquals(1, list.getAdapter().getCount());
        clickRow(list, 0);
        EditPriceActivity edit = opened(again, EditPriceActivity.class);
        assertEquals("肩颈按摩", text(edit, R.id.name_et));
        // The name is kept while the minutes and price change.
        typePrice(edit, "肩颈按摩", "50", "109");
        giveBack(again, edit);
        again.findViewById(R.id.ok).performClick();
        waitFor(again::isFinishing);
        assertEquals("109", firstPrice("price"));
        assertEquals("50", firstPrice("time"));

        PriceActivity third = click(setting, R.id.price_layout, PriceActivity.class);
        ListView rows = (ListView) third.findViewById(R.id.listView);
        assertEquals("109", text(rows, 0, R.id.price));
        clickRow(rows, 0);
        EditPriceActivity del = opened(third, EditPriceActivity.class);
        // On the edit screen, the same button id deletes the price.
        del.findViewById(R.id.del_btn).performClick();
        giveBack(third, del);
        // The row disappears from the list at once, before OK saves the empty list.
        assertEquals(0, rows.getAdapter().getCount());
        third.findViewById(R.id.ok).performClick();
        waitFor(third::isFinishing);
        assertEquals(0, prices().size());
    }

    @Test
    public void pricesOfAWaiterWithoutBusinessRecord() throws Exception {
        newWaiter("13912002538", "123456");
        login("13912002538", "123456");
        GlobalCacheUtils.getGlobalUser().business = null;   // a profile served with no business record
        // Built without an intent, as in the test's own setup, with the cached user's business
        // record removed.
        PriceActivity price = Robolectric.buildActivity(PriceActivity.class).setup().get();
        clickText(price, "添加服务项目");
        AddPriceActivity add = opened(price, AddPriceActivity.class);
        typePrice(add, "足底按摩", "60", "88");
        giveBack(price, add);
        price.findViewById(R.id.ok).performClick();
        waitFor(price::isFinishing);
        assertEquals("88", firstPrice("price"));
        // A new price screen reads the saved price back as one row.
        assertEquals(1, ((ListView) Robolectric.buildActivity(PriceActivity.class).setup().get()
                .findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void priceWithoutNameIsRefused() throws Exception {
        SettingActivity setting = settings("13912000007");
        PriceActivity price = click(setting, R.id.price_layout, PriceActivity.class);
        clickText(price, "添加服务项目");
        AddPriceActivity add = opened(price, AddPriceActivity.class);
        // With an empty name, the save button shows a toast and the screen stays open.
        typePrice(add, "", "60", "88");
        assertEquals("未输入服务名称！", ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing());
    }

    @Test
    public void aPriceEditedAfterTheAppWasEndedIsSaved() throws Exception {
        Session.mPrice = null;   // the screen comes back after the app's process was ended
        // The "item" extra is the index of the price being edited.
        EditPriceActivity edit = Robolectric.buildActivity(EditPriceActivity.class, new Intent().putExtra("item", 0)).setup().get();
        typePrice(edit, "足底按摩", "60", "128");
        assertTrue(edit.isFinishing());
        // The saved price lands in Session.mPrice, even though it was null when the screen was
        // built.
        assertEquals("128", Session.mPrice.price);
    }

    @Test
    public void areaScreenOpensForAWaiterWithoutStoreRecord() throws Exception {
        newWaiter("13925100002", "123456");
        login("13925100002", "123456");
        User user = GlobalCacheUtils.getGlobalUser();
        // Removing the business record and writing the user back to the local cache as JSON is how
        // the area screen sees a waiter without a store.
        user.business = null;
        LocalCache.putGlobalUser(new Gson().toJson(user));
        // The city id and name come in as extras. The test passes if choosing a district works on
        // this screen.
        chooseDistrict(Robolectric.buildActivity(SelectAreaAndMerchantActivity.class,
                new Intent().putExtra("city_id", "175").putExtra("city_name", "杭州")).setup().get());
    }

    @Test
    public void pricesAreImportedFromAnotherWaitersCode() throws Exception {
        final SettingActivity setting = settings("13912000008");
        // The import dialog refuses an empty code, then a code that matches no waiter.
        setting.findViewById(R.id.import_btn).performClick();
        clickInDialog(R.id.ok);
        assertEquals("请输入技师工号", ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtext)).setText("999999");
        clickInDialog(R.id.ok);
        waitFor(() -> "未找到该技师编号".equals(ShadowToast.getTextOfLatestToast()));

        setting.findViewById(R.id.import_btn).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtext))
                .setText(server.waiterProfile("10001").get("waiter_code").getAsString());
        clickInDialog(R.id.ok);
        // A successful import finishes the settings screen.
        waitFor(setting::isFinishing);
        // The imported price string must equal the source waiter's string exactly.
        assertEquals(server.waiterProfile("10001").getAsJsonObject("business").get("price").getAsString(), stored("price"));
        AccountActivity account = personalCentre("13912000008");
        // The personal centre then lists the one imported price.
        assertEquals(1, ((ListView) account.findViewById(R.id.listView)).getAdapter().getCount());
    }
}
