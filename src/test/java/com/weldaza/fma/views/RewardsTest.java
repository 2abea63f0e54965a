/*
 * Drives the rewards screens under Robolectric against the stub rewards server. Each test resets
 * the server, clears the stored client, answers the owner as the one-gym seed owner and launches
 * to the main activity. openRewards then logs a seed user in and opens the rewards entry. The
 * fragment it returns decides the flow: the main rewards screen for a member with points, the
 * subscribe screen otherwise. Several tests use leaveBeforeTheAnswer to hold the stub server's
 * lock while a request starts and the screen is left, then check that the late answer lands
 * harmlessly. Helpers read views straight from the activity, so they see whatever fragment is
 * shown.
 */
package com.weldaza.fma.views;

import static com.weldaza.fma.stubs.StartApp.message;
import static com.weldaza.fma.stubs.StartApp.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.server.api.json.perkville.AsyncPerkvilleRedeemPointsRequest;
import com.weldaza.fma.server.api.xml.AsyncValidateLoginRequest;
import com.weldaza.fma.stubs.StartApp;
import com.weldaza.fma.stubs.StubServer;
import com.weldaza.fma.views.fragments.PerkvilleInviteFragment;
import com.weldaza.fma.views.fragments.PerkvilleMainFragment;
import com.weldaza.fma.views.fragments.PerkvillePerksFragment;
import com.weldaza.fma.views.fragments.PerkvilleSubscribeFragment;
import com.weldaza.fma.views.fragments.PerkvilleVouchersFragment;
import com.google.zxing.BarcodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The rewards screens, from the main menu's rewards entry with a logged-in client, against the
 * replacement rewards server (ann: 120 points, bob: no rewards account, cara: inactive).
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    /**
     * The application-wide credentials manager; only its client is cleared before each test.
     */
    private CredentialsManager credentials;
    private MainNavigationActivity main;

    @Before
    public void startAtMain() {
        // Resets the server so redemptions, subscriptions and invites from earlier tests do not
        // change the seed's points and accounts.
        StubServer.reset();
        credentials = ((Application) RuntimeEnvironment.getApplication()).getCredentialsManager();
        credentials.setClient(null);
        StartApp.answerOwnerAs("solo");
        main = (MainNavigationActivity) StartApp.launch();
    }

    @Test
    public void mainScreenShowsPointsToTheCheapestRewardOrSendsAnUnknownMemberToSubscribe() throws Exception {
        // Spends 100 of ann's 120 points at the server first, leaving 20, so the smoothie is 100 -
        // 20 = 80 points away and the redeem button stays hidden.
        redeemSmoothie();
        assertTrue(openRewards("ann") instanceof PerkvilleMainFragment);
        assertEquals("20", text(R.id.pkv_points));
        assertEquals("Ann Lee", text(R.id.pkv_name));
        assertEquals(main.getString(R.string.pkv_perks_pts_until, "80", "Free smoothie"), text(R.id.pkv_available_perk));
        assertEquals(View.GONE, main.findViewById(R.id.redeem).getVisibility());
        // Advances the main clock two seconds so the progress bar's animation reaches its final
        // value of 20.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(20, ((ProgressBar) main.findViewById(R.id.pkv_progress)).getProgress());

        // Bob has no rewards account and cara's is inactive, so both are sent to the subscribe
        // screen.
        assertTrue(openRewards("bob") instanceof PerkvilleSubscribeFragment);
        assertTrue(openRewards("cara") instanceof PerkvilleSubscribeFragment);
    }

    @Test
    public void subscribeJoinsTheProgramOrShowsTheServersReason() throws Exception {
        openRewards("bob");
        leaveBeforeTheAnswer(() -> main.findViewById(R.id.send_email).performClick(),
                () -> InfoTest.openMenu(main, main.getString(R.string.menu_rewards)));
        // The reset undoes whatever the abandoned subscribe request did, and it also drops the
        // owner answer, which is therefore set again.
        StubServer.reset();
        StartApp.answerOwnerAs("solo");
        openRewards("bob");
        // The subscribe form is prefilled with the logged-in client's e-mail.
        assertEquals("bob@example.com", text(R.id.email));
        click(R.id.send_email);
        assertEquals(main.getString(R.string.pkv_subscription_success), message());
        // Dismissing the success dialog moves to the main rewards screen, now showing bob's new
        // account with 0 points.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(screen() instanceof PerkvilleMainFragment);
        assertEquals("Bob Stone", text(R.id.pkv_name));
        assertEquals("0", text(R.id.pkv_points));

        openRewards("cara");
        click(R.id.send_email);
        // The server's refusal text is shown verbatim in the dialog.
        assertEquals("This e-mail address is already a customer.", message());
    }

    @Test
    public void inviteSendsOnlyWithAnAddressAndReturnsToRewards() throws Exception {
        openRewards("ann");
        click(R.id.refer_friends);
        assertTrue(screen() instanceof PerkvilleInviteFragment);
        type(R.id.invite_email, "dan@example.com");
        // An invite is sent and then left with the back button before the server answers; the main
        // rewards screen must be shown once it does.
        leaveBeforeTheAnswer(() -> main.findViewById(R.id.send_email).performClick(), main::onBackPressed);
        assertTrue(screen() instanceof PerkvilleMainFragment);
        click(R.id.refer_friends);
        String gym = ((Application) main.getApplication()).getSelectedGym().getName();
        // The invite screen names the 50 referral points and the selected gym's name.
        assertEquals(main.getString(R.string.pkv_invite_you_earn, 50, gym), text(R.id.pkv_points_to_earn));
        View send = main.findViewById(R.id.send_email);
        // Send stays disabled until an address is typed, and clearing the address disables it
        // again.
        assertFalse(send.isEnabled());
        type(R.id.invite_email, "cara@example.com");
        assertTrue(send.isEnabled());
        click(R.id.send_email);
        // Cara is already a customer, so the server's reason is shown as sent.
        assertEquals("Your friend is already a customer.", message());
        type(R.id.invite_email, "");
        assertFalse(send.isEnabled());

        type(R.id.invite_email, "zoe@example.com");
        click(R.id.send_email);
        assertEquals(main.getString(R.string.pkv_invite_success), message());
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(screen() instanceof PerkvilleMainFragment);
    }

    @Test
    public void earningListsRewardsCheapestFirstThenWaysToEarnWithoutIntroPoints() throws Exception {
        openRewards("ann");
        click(R.id.earning);
        assertTrue(screen() instanceof PerkvillePerksFragment);
        List<String> texts = StartApp.texts(main);
        // Rewards are listed cheapest first (100 then 250 points) before the ways to earn.
        List<String> expected = Arrays.asList("REWARDS", "Free smoothie", "-100 pts", "Free class", "-250 pts",
                "WAYS TO EARN", "Refer a friend", "+50 pts", "Check in", "+10 pts");
        // subList's end is exclusive, hence the +1 to keep "+10 pts" in the slice compared.
        assertEquals(expected, texts.subList(texts.indexOf("REWARDS"), texts.indexOf("+10 pts") + 1));
        // The intro points way to earn is left out of the list.
        assertFalse(texts.contains("Intro points"));

        // A pull-to-refresh of the earning list is started and then left with back before the
        // answer.
        leaveBeforeTheAnswer(() -> StartApp.pullDown(main.findViewById(R.id.swipe_container)), main::onBackPressed);
        assertTrue(screen() instanceof PerkvilleMainFragment);
    }

    @Test
    public void redeemRefusesATooDearRewardThenShowsTheNewVoucher() throws Exception {
        openRewards("ann");
        // Ann's 120 points cover the cheapest 100-point reward, so the screen says there are
        // enough to redeem.
        assertEquals(main.getString(R.string.pkv_enough_to_redeem), text(R.id.pkv_available_perk));
        click(R.id.redeem);
        // The redeem button stays disabled until a reward is picked.
        assertFalse(main.findViewById(R.id.pkv_redeem_points).isEnabled());
        pick("Free class");
        click(R.id.pkv_redeem_points);
        assertEquals(main.getString(R.string.pkv_voucher_message_not_enough), dialogText(R.id.message));
        // The confirmation shows 120 - 250 = -130 points left. Confirming anyway yields the
        // not-enough message from the request.
        assertEquals("-130 pts", dialogText(R.id.pkv_redeem_remaining_balance));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.pkv_voucher_message_not_enough), message());

        pick("Free smoothie");
        click(R.id.pkv_redeem_points);
        // 120 - 100 = 20 points would remain, and confirming creates the voucher.
        assertEquals("20 pts", dialogText(R.id.pkv_redeem_remaining_balance));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.pkv_voucher_created), message());
        // Dismissing the voucher-created dialog opens the vouchers list, where the new voucher
        // shows as unused.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(screen() instanceof PerkvilleVouchersFragment);
        assertTrue(StartApp.texts(main).contains("UNUSED"));

        openRewards("ann");
        click(R.id.redeem);
        pick("Free class");
        click(R.id.pkv_redeem_points);
        // Confirms a refused redemption while holding the server's lock, then recreates the
        // activity so the answer arrives after the original screen is gone.
        leaveBeforeTheAnswer(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick(), main::recreate);
    }

    @Test
    public void vouchersShowTheirBarcodesSoonestExpiryFirst() throws Exception {
        // Redeeming at the server first gives ann a second, new voucher beside the seed's used
        // one.
        redeemSmoothie();
        openRewards("ann");
        click(R.id.vouchers);
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // getChildCount counts the laid-out rows, which here are both vouchers.
        assertEquals(2, list.getChildCount());
        // The server lists the older voucher (40 days) before the new one (30 days).
        assertEquals("UNUSED", rowText(list, 0, R.id.voucher_status));
        assertEquals("USED", rowText(list, 1, R.id.voucher_status));
        assertEquals("SMOOTH-7Q2", rowText(list, 1, R.id.voucher_id));
        // Each row's barcode image must be set.
        for (int i = 0; i < 2; i++) {
            assertNotNull(((ImageView) list.getChildAt(i).findViewById(R.id.voucher_barcode)).getDrawable());
        }
    }

    @Test
    public void vouchersStillListWhenTheGymsBarcodeFormatRejectsTheirCodes() throws Exception {
        openRewards("ann");
        // EAN-13 takes digits only; the voucher code has letters.
        credentials.getGymInfo().getSettings().setBarcodeType(BarcodeFormat.EAN_13);
        click(R.id.vouchers);
        ListView list = (ListView) main.findViewById(android.R.id.list);
        assertEquals("SMOOTH-7Q2", rowText(list, 0, R.id.voucher_id));
        // The row is still listed with its code while its barcode image stays empty.
        assertNull(((ImageView) list.getChildAt(0).findViewById(R.id.voucher_barcode)).getDrawable());
    }

    /**
     * Starts a request, then leaves the screen before the server answers, as a user may; the
     * answer must not reach the left screen.
     */
    private static void leaveBeforeTheAnswer(Runnable request, Runnable leave) {
        // The request's background task blocks on the stub server's lock held by this thread.
        // Leaving and a second of main-thread work run first; after the lock is released, settle
        // lets the answer arrive and be delivered to whatever screen is shown.
        synchronized (StubServer.start()) {
            request.run();
            leave.run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        StartApp.settle();
    }

    /** Redeems the 100-point smoothie for ann at the server, as another device would. */
    private static void redeemSmoothie() throws Exception {
        // Goes straight to the rewards server through the app's request class, outside any screen,
        // and must succeed so later steps start from 20 points.
        assertTrue(new AsyncPerkvilleRedeemPointsRequest("test", "ann@example.com", "1", "-991", "501", "pkv-api",
                "pkv-secret").syncExecute().isSuccess());
    }

    /** Stores the client as a login does and opens the menu's rewards entry. */
    private Fragment openRewards(String user) throws Exception {
        // Only the client is stored here; the username and password are not kept.
        credentials.setClient(new AsyncValidateLoginRequest("test", credentials, user, user + "-pass")
                .syncExecute().getClient());
        main.updateMenuTabs();
        InfoTest.openMenu(main, main.getString(R.string.menu_rewards));
        return screen();
    }

    private Fragment screen() {
        // The fragment shown in the content area, as InfoTest reads it.
        return InfoTest.content(main);
    }

    /** Checks the reward with that title in the redeem list. */
    private void pick(String title) {
        // Clicks each row whose Perk has that title, passing the laid-out child so the list's
        // check state updates; the redeem button must then be enabled.
        ListView list = (ListView) main.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Perk && title.equals(((Perk) item).getTitle())) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            }
        }
        assertTrue(main.findViewById(R.id.pkv_redeem_points).isEnabled());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String rowText(ListView list, int row, int id) {
        // Reads from a laid-out child, so the row must be on screen.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    private void click(int id) {
        // Clicks and settles so the request and any dialog it opens are done.
        main.findViewById(id).performClick();
        StartApp.settle();
    }

    private static String dialogText(int id) {
        // Reads a view with that id inside the latest alert dialog, such as the redeem
        // confirmation's remaining balance.
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).getText().toString();
    }
}
