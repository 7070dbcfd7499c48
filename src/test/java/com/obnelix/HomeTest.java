/*
 * These tests cover the main screen and the Home tab against the stub server. `member` logs a user
 * in and then fetches `/api/user/myInfo` itself into the app's cache, so each test starts with a
 * chosen role and bean balance (`yyd`) in place. `cards` and `card` wait until the recommendation
 * adapter has data and bind a given row by scrolling to it. The unlock tests read prices off the
 * lock dialog, confirm, and then compare the server-side balance and lock state with the adapter's
 * entries. The other tests check search by id, the update dialog, shared links, the notification
 * prompt and what `main` caches on start.
 */
package com.obnelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obnelix.adapter.FriendHomeAdapter;
import com.obnelix.db.CustomerServiceDB;
import com.obnelix.dialog.VersionUpdateDialog;
import com.obnelix.ui.dynamic.people.OtherPeopleInfoNewActivity;
import com.obnelix.ui.friend.FriendHomeFragmentNew;
import com.obnelix.ui.friend.FriendListDataEntity;
import com.obnelix.ui.main.MainActivity;
import com.obnelix.ui.main.UserInfoEntity;
import com.obnelix.ui.square.TopicsListEntity;
import com.obnelix.ui.start.StartActivity;
import com.obnelix.utils.CacheDataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import stub.server.StubServer;

/** The main screen and the Home tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    /** A logged-in user whose profile the log-in has cached (user/myInfo), as it leaves it. */
    private static StubServer.User member(String mobile, String sex, String role, int beans) throws Exception {
        // The nickname ends with the mobile's characters from index 9, so an 11-digit number such
        // as "13710000001" gives "阿" + "01".
        StubServer.User u = loggedIn(mobile, "阿" + mobile.substring(9), sex);
        // Role and beans are set on the server record before the `myInfo` request, so the response
        // and the cached profile include them.
        u.info.addProperty("role", role);
        u.info.addProperty("yyd", beans);
        // A direct HTTP call outside the app's networking, authorized with the token the log-in
        // stored; the profile it returns is then written into the cache the app reads.
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER_URL + "/api/user/myInfo").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + CacheDataUtils.INSTANCE.getToken());
        JsonObject body = new Gson().fromJson(new InputStreamReader(c.getInputStream(), "UTF-8"), JsonObject.class);
        // Only the response's `data` member is the profile, and it is parsed into the same entity
        // type the app caches.
        CacheDataUtils.INSTANCE.setUserInfoData(new Gson().fromJson(body.get("data"), UserInfoEntity.class));
        return u;
    }

    private static View home(MainActivity main) {
        // Root view of the Home fragment inside `main`.
        return fragment(main, FriendHomeFragmentNew.class).requireView();
    }

    /** The Home list once the recommendations are shown. */
    private static RecyclerView cards(MainActivity main) {
        RecyclerView list = home(main).findViewById(R.id.mRecyclerView);
        // Waits until the adapter exists and holds at least one entry, then idles 200 ms more
        // before returning the list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        idleFor(200);
        return list;
    }

    private static View card(RecyclerView list, int pos) {
        // `RecyclerView` keeps holders only for laid-out positions, so it scrolls first;
        // `findViewHolderForAdapterPosition` would return null for a row off screen.
        list.scrollToPosition(pos);
        waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    @Test
    public void homeListsOppositeSexAndTapOpensProfile() throws Exception {
        StubServer.User me = member("13710000001", "1", "0", 0);
        // Both users exist on the server from the start. One is blocked by me and the other has
        // blocked me, so neither may appear on my Home list.
        StubServer.User blocked = SERVER.userByMobile("16600000100"), blocker = SERVER.userByMobile("16600000102");
        SERVER.people.blocks.add(me.id + ">" + blocked.id);
        SERVER.people.blocks.add(blocker.id + ">" + me.id);
        MainActivity main = startMain();
        RecyclerView list = cards(main);
        FriendHomeAdapter a = (FriendHomeAdapter) list.getAdapter();
        // `ad` stays -1 if no advert entry exists, and `card(list, -1)` would then never find a
        // holder.
        int users = 0, ad = -1;
        for (FriendListDataEntity e : a.getData()) {
            // Item type 2 is the advert and type 1 a user card; `indexOf` uses equality, and a
            // later type-2 entry overwrites an earlier index.
            if (e.getItemType() == 2) ad = a.getData().indexOf(e);
            if (e.getItemType() != 1) continue;
            users++;
            assertEquals("2", e.sex);
            // Each card's lock flag must match the server's set of locked cards.
            assertEquals(e.is_lock, SERVER.home.lockedCards.contains(e.id));
            assertFalse(e.id.equals(blocked.id) || e.id.equals(blocker.id));
        }
        // Counts women the list may show: sex "2", `step` not "1", and role "0", where a missing
        // role counts as "0".
        long women = SERVER.users.values().stream().filter(w -> "2".equals(w.sex) && !"1".equals(w.step)
                && "0".equals(w.info.has("role") ? w.info.get("role").getAsString() : "0")).count();
        // Subtracting 2 removes the blocked and the blocking woman. For example, 25 eligible women
        // give min(23, 20) = 20 cards, the size of the first page.
        assertEquals(Math.min(women - 2, 20), users); // the first page holds 20, none either has blocked
        assertTrue(visibleText(card(list, ad)).contains("超级曝光")); // the server's advert, as a card of the list
        FriendListDataEntity advert = a.getData().get(ad);
        // The entity is changed locally before the click, so the tap handler reads a topic advert
        // whose url "2" is the topic id to open.
        advert.type = "4"; // a topic advert: its url is the topic's id
        advert.url = "2";
        card(list, ad).findViewById(R.id.mTvAdGo).performClick();
        // The started screen receives a `TopicsListEntity` under `data`, whose id must equal that
        // url.
        assertEquals("2", ((TopicsListEntity) shadowOf(main).getNextStartedActivity().getSerializableExtra("data")).id);
        FriendListDataEntity first = a.getData().get(0);
        View card = card(list, 0);
        assertTrue(visibleText(card).contains(first.nickname));

        // Tapping a card's root starts the profile screen with the card's id as `userId`.
        card.findViewById(R.id.mRootLayout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OtherPeopleInfoNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(first.id, next.getStringExtra("userId"));
    }

    /**
     * Index of the first locked entry in adapter order; it fails the test with an `AssertionError`
     * when no entry is locked.
     */
    private static int firstLocked(FriendHomeAdapter a) {
        for (int i = 0; i < a.getData().size(); i++) if (a.getData().get(i).is_lock) return i;
        throw new AssertionError("no locked card");
    }

    /** Taps the lock of the first locked card and then the unlock button of the dialog, once its prices are in. */
    private static String unlockFirst(MainActivity main, RecyclerView list) {
        FriendHomeAdapter a = (FriendHomeAdapter) list.getAdapter();
        int pos = firstLocked(a);
        card(list, pos).findViewById(R.id.ll_unlock).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The single-unlock price of 20 beans appearing means the dialog's price request has
        // answered; confirming earlier would act without prices.
        waitFor(() -> visibleText(d.getWindow().getDecorView()).contains("20豆"));
        d.findViewById(R.id.mTvLockd).performClick();
        // The id is read from the adapter entry at the same position after the click, so the test
        // can check that user on the server.
        return a.getData().get(pos).id;
    }

    @Test
    public void unlockingACardSpendsBeansOnTheServer() throws Exception {
        StubServer.User u = member("13710000002", "1", "0", 100);
        MainActivity main = startMain();
        RecyclerView list = cards(main);
        String id = unlockFirst(main, list);
        waitFor(() -> "解锁成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SERVER.home.isLocked(u, id));
        // One unlock costs 20 beans, so 100 becomes 80.
        assertEquals(80, u.info.get("yyd").getAsInt());
        FriendHomeAdapter a = (FriendHomeAdapter) list.getAdapter();
        // The adapter's own entry must be unlocked too, not only the server's record.
        for (FriendListDataEntity e : a.getData()) if (id.equals(e.id)) assertFalse(e.is_lock);
    }

    @Test
    public void unlockingAllPaysForTheLockedCardsTheDialogCounts() throws Exception {
        StubServer.User u = member("13710000010", "1", "0", 50);
        MainActivity main = startMain();
        RecyclerView list = cards(main);
        FriendHomeAdapter a = (FriendHomeAdapter) list.getAdapter();
        // The server locks three of this user's cards.
        assertEquals(3, a.getLockedCount());
        card(list, firstLocked(a)).findViewById(R.id.ll_unlock).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The "unlock all" price of 45 beans covers the three locked cards.
        waitFor(() -> visibleText(d.getWindow().getDecorView()).contains("45豆"));
        // Selects the unlock-all option before confirming, so the confirm button pays for every
        // locked card.
        d.findViewById(R.id.mLayoutLockUserAll).performClick();
        d.findViewById(R.id.mTvLockd).performClick();
        waitFor(() -> "解锁成功".equals(ShadowToast.getTextOfLatestToast()));
        // 50 beans minus the 45-bean unlock-all price leaves 5.
        assertEquals(5, u.info.get("yyd").getAsInt());
        assertEquals(0, a.getLockedCount());
    }

    @Test
    public void tooFewBeansOffersToBuyAndUnlocksNothing() throws Exception {
        StubServer.User u = member("13710000003", "2", "0", 10);
        MainActivity main = startMain();
        String id = unlockFirst(main, cards(main));
        // 10 beans is below the 20-bean price, so the app reports too few beans.
        assertEquals("又又豆不足", ShadowToast.getTextOfLatestToast());
        // Idles 100 ms so the bean-purchase fragment, tagged "yyd", is committed before the
        // lookup.
        idleFor(100);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("yyd"));
        // Nothing was unlocked and nothing was charged: the card stays locked and the balance
        // stays 10.
        assertTrue(SERVER.home.isLocked(u, id));
        assertEquals(10, u.info.get("yyd").getAsInt());
    }

    @Test
    public void matchmakerFindsUserByIdAndMemberIsNotOffered() throws Exception {
        StubServer.User wanted = other("13710000011", "小青"); // no job or salary given
        // Role "2" is the one shown the search icon; the plain member with role "0" logged in
        // below is not.
        member("13710000004", "2", "2", 0);
        MainActivity main = startMain();
        View search = home(main).findViewById(R.id.mIvSearch);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.performClick();
        // The search box is a popup window, reached through the application's shadow rather than
        // through `main`.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.mEtUserId)).setText(wanted.id);
        popup.getContentView().findViewById(R.id.mIvSearch).performClick();
        RecyclerView list = home(main).findViewById(R.id.mRecyclerView);
        // A search replaces the Home adapter with the search adapter, which holds exactly the one
        // matching user.
        waitFor(() -> !(list.getAdapter() instanceof FriendHomeAdapter) && list.getAdapter().getItemCount() == 1);
        assertEquals(wanted.id, ((com.obnelix.adapter.FriendHomeSearchAdapter) list.getAdapter()).getData().get(0).id);
        waitFor(() -> visibleText(list).contains(wanted.nickname));
        // The wanted user has no job or salary, so the job label must be shown without a literal
        // "null".
        assertTrue(visibleText(list).contains("职业：") && !visibleText(list).contains("null"));

        member("13710000005", "2", "0", 0);
        MainActivity plain = startMain();
        assertEquals(View.GONE, home(plain).findViewById(R.id.mIvSearch).getVisibility());
    }

    @Test
    public void newerVersionShowsUpdateDialogAndSameVersionNothing() throws Exception {
        member("13710000006", "1", "0", 0);
        startMain();
        // Waits 1.5 s of wall-clock time for the version check to answer, then checks that no
        // update dialog was shown for the current version.
        long answered = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > answered);
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof VersionUpdateDialog);

        SERVER.home.publish("1.4.0", "修复已知问题");
        android.content.IntentFilter web = new android.content.IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        // Registers a browser for https VIEW intents so the update button's intent resolves to a
        // screen.
        otherAppScreen("com.android.browser", web);
        try {
            startMain();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog);
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(visibleText(d.getWindow().getDecorView()).contains("1.4.0"));
            d.findViewById(R.id.mTvUpdate).performClick();
            Intent browse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browse.getAction());
            // The update button opens the server's download url in the browser.
            assertEquals(SERVER.home.versionUrl, browse.getDataString());
        } finally {
            // Puts the previous version back even on failure, so later tests against the same
            // server see no update.
            SERVER.home.publish("1.3.5", "");
        }
    }

    @Test
    public void sharedProfileLinkOpensItAfterTheStart() throws Exception {
        StubServer.User shared = SERVER.userByMobile("16600000101");
        member("13710000007", "1", "0", 0);
        // A shared profile link whose `target` parameter carries the profile's user id; the app
        // receives it at the splash screen.
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.app-host.example/main/users/userdetail?target=" + shared.id + "&uid=10001&type=1"));
        Activity splash = start(StartActivity.class, link);
        // Idles 1.6 s past the splash delay, then 1.6 s more for `main` to act on the stored link.
        idleFor(1600);
        MainActivity main = (MainActivity) follow(splash);
        idleFor(1600);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OtherPeopleInfoNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(shared.id, next.getStringExtra("userId"));
        // The stored share parameters are cleared once used, so the profile does not open again on
        // a later start.
        assertEquals("", com.obtalio.tbcommon.utils.SPUtils.getString("shareParams", ""));
    }

    @Test
    public void notificationsOffPromptsOnceAndOpensTheirSettings() throws Exception {
        member("13710000008", "1", "0", 0);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Turns notifications off in the shadow notification manager so `main` decides to prompt.
        shadowOf(nm).setNotificationsEnabled(false);
        MainActivity main = startMain();
        idleFor(5000);
        int prompts = 0;
        Dialog prompt = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Counts only dialogs showing the notification prompt text; exactly one must appear
            // within the five idle seconds.
            if (visibleText(d.getWindow().getDecorView()).contains("请在“通知”中打开通知权限")) {
                prompts++;
                prompt = d;
            }
        }
        assertEquals(1, prompts);
        // Registers a settings screen for the notification-settings action so the prompt's button
        // has somewhere to go.
        otherAppScreen("com.android.settings", new android.content.IntentFilter("android.settings.APP_NOTIFICATION_SETTINGS"));
        prompt.findViewById(R.id.mTvLeftBtn).performClick();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void mainStartStoresServiceAccountsAndConfig() throws Exception {
        member("13710000009", "1", "0", 0);
        main();
        // Waits for the three things `main` fetches on start: the service account stored locally,
        // the matchmaker data and the app config.
        waitFor(() -> CustomerServiceDB.hasCustomerService(SERVER.chat.service.id)
                && CacheDataUtils.INSTANCE.getHongniangData() != null
                && CacheDataUtils.INSTANCE.getAppConfigEntityData() != null);
        // Only the service account goes into the customer-service store; the matchmaker is kept in
        // the cached matchmaker data instead.
        assertFalse(CustomerServiceDB.hasCustomerService(SERVER.chat.matchmaker.id));
        assertEquals(SERVER.chat.matchmaker.id, CacheDataUtils.INSTANCE.getHongniangData().user_id);
        // The config the server returns carries three templates.
        assertEquals(3, CacheDataUtils.INSTANCE.getAppConfigEntityData().zhzyTemplate.size());
    }
}
