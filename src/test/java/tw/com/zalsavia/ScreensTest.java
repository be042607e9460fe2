/*
 * Robolectric tests that walk the app's screens the way a user would. Each test builds an activity
 * or clicks a tile and takes the activity it started, waits for background loads against the test
 * server, then checks views, dialogs, started intents, shared preferences and what the server
 * recorded. List and card taps pass a "json" extra that names the source screen and ids such as
 * division_id, and some tests build that extra by hand to reach a screen directly. The server
 * field and helpers such as prefs, waitFor, next, loaded, row and post are inherited from AppTest,
 * and the helpers at the end read a row's name, the latest dialog's text and a schedule's doctor
 * names.
 */
package tw.com.zalsavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import tw.com.zalsavia.adapter.DivisionInfoAdapter;
import tw.com.zalsavia.adapter.ReservationInfoAdapter;
import tw.com.zalsavia.database.NoticeManager;
import tw.com.zalsavia.database.UserInfoManager;
import tw.com.zalsavia.model.DivisionInfoModel;
import tw.com.zalsavia.model.NoticeModel;
import tw.com.zalsavia.model.SchedulesModel;
import tw.com.zalsavia.model.UserReservationInfoModel;
import tw.com.zalsavia.utils.UtilsClass;

public class ScreensTest extends AppTest {

    @Test
    public void launchFillsTheCachesAndTheSettingPromptFollowsTheBadge() {
        // The badge is stored before setup so that the first resume already sees two unread
        // notices and shows the setting prompt.
        prefs().edit().putInt("NOTICE_BADGE", 2).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Launch fetches the floor and phone lists in the background and caches them under these
        // keys, and both must arrive before the screen is checked.
        waitFor(() -> prefs().contains("FLOOR_INFO") && prefs().contains("CONTACT_PHONE"));
        View prompt = controller.get().findViewById(R.id.main_setting_prompt);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        prefs().edit().putInt("NOTICE_BADGE", 0).commit();
        // The badge is read again on resume, so a pause and resume with the badge at 0 must hide
        // the prompt without recreating the activity.
        controller.pause().resume();
        assertEquals(View.GONE, prompt.getVisibility());
    }

    @Test
    public void clinicProgressFiltersBySubjectAndListsTodaysVisits() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.main_process).performClick();
        DivisionProcessListActivity list = next(main, DivisionProcessListActivity.class);
        ListView divisions = loaded(list, R.id.division_process_list_division_listView);
        ViewGroup subjects = list.findViewById(R.id.division_process_list_subject_layout);
        // Tapping the third subject tab filters the division list to that subject, which holds two
        // divisions here.
        subjects.getChildAt(2).performClick();
        assertEquals(2, divisions.getAdapter().getCount());
        assertEquals("心臟內科", name(divisions, 1));
        // The info icon inside the row opens a description dialog instead of the screen that a row
        // tap opens, and the dialog's title and text come from the division's service entry.
        row(divisions.getAdapter(), 1).findViewById(R.id.item_division_info).performClick();
        assertEquals("心臟內科", dialogText(R.id.dialog_item_division_info_title));
        assertEquals("心律不整、心衰竭、胸痛評估。", dialogText(R.id.dialog_item_division_info_content));

        // A row tap with a null view, position 1 and id 1 opens the live progress screen for the
        // division checked above.
        divisions.performItemClick(null, 1, 1);
        DivisionProcessActivity progress = next(list, DivisionProcessActivity.class);
        assertEquals("心臟內科", ((TextView) progress.findViewById(R.id.division_process_titleBar_title)).getText().toString());
        // Today's visits depend on the day and the clock, so the expected rows are read from the
        // server for division 03 instead of being fixed.
        JSONArray today = post("his/visitinglist/03", new JSONObject()).getJSONArray("visitingList");
        View update = progress.findViewById(R.id.division_process_autoUpdate);
        // The auto-update label turning visible is the sign that the progress load has finished.
        waitFor(() -> update.getVisibility() == View.VISIBLE);
        ListView visits = progress.findViewById(R.id.division_process_progressList);
        // On a day with no visits, the screen shows its no-data view instead of rows.
        if (today.length() == 0) {
            assertEquals(View.VISIBLE, progress.findViewById(R.id.division_process_no_data).getVisibility());
        } else {
            assertEquals(today.length(), visits.getAdapter().getCount());
            assertEquals("林美玲", ((TextView) row(visits.getAdapter(), 0).findViewById(R.id.item_division_process_doctorName)).getText());
        }
        // The label is hidden first so that the next wait can only pass once the refresh has
        // loaded again; if it stayed visible, the wait would pass at once.
        update.setVisibility(View.GONE);
        progress.findViewById(R.id.division_process_refresh).performClick();
        waitFor(() -> update.getVisibility() == View.VISIBLE);

        Dialog shown = ShadowDialog.getLatestDialog();
        Dialog loading;
        // Holding the server object's lock keeps the new list screen's request waiting, because
        // the server answers requests inside a block synchronized on itself, so the loading dialog
        // is still open when the screen is destroyed.
        synchronized (server) {
            ActivityController<DivisionProcessListActivity> left = Robolectric.buildActivity(DivisionProcessListActivity.class).setup();
            // A dialog other than the last one seen means the new screen has opened its loading
            // dialog.
            waitFor(() -> ShadowDialog.getLatestDialog() != shown);
            loading = ShadowDialog.getLatestDialog();
            left.pause().stop().destroy();
        }
        // Destroying the screen must have dismissed the loading dialog it left open.
        assertFalse(loading.isShowing());
    }

    @Test
    public void aDivisionWithoutServiceTextShowsNoData() {
        ReservationListActivity list = Robolectric.buildActivity(ReservationListActivity.class).setup().get();
        ListView divisions = loaded(list, R.id.reservation_list_division_listView);
        ViewGroup subjects = list.findViewById(R.id.reservation_list_subject_layout);
        // The sixth subject tab holds a single division, one with no service text.
        subjects.getChildAt(5).performClick();
        assertEquals(1, divisions.getAdapter().getCount());
        row(divisions.getAdapter(), 0).findViewById(R.id.item_division_info).performClick();
        // With no service text, the info dialog shows its no-data view.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_division_info_no_data).getVisibility());
        divisions.performItemClick(null, 0, 0);
        Intent schedules = shadowOf(list).getNextStartedActivity();
        // The substring test expects the extra to be written without spaces around the colon, as
        // org.json's toString writes it.
        assertTrue(schedules.getStringExtra("json").contains("\"division_id\":\"06\""));
    }

    @Test
    public void healthNewsLoadsTheUrlAndTitleFromMain() {
        MainActivity main = main();
        main.findViewById(R.id.main_knowledge).performClick();
        WebActivity web = next(main, WebActivity.class);
        // The URL is loaded after setup, so the test waits until the WebView shadow records one
        // before comparing it.
        waitFor(() -> shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl() != null);
        assertEquals("http://www.clinic-site.example/news/news.php",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("衛教新知", ((TextView) web.findViewById(R.id.web_view_titleBar_title)).getText().toString());
    }

    @Test
    public void hospitalInfoShowsTheCachedFloorsBothTabsAndTheMap() {
        MainActivity main = main();
        // The floor list is read from the preferences cache filled at launch, so the tile is
        // tapped only after that cache exists.
        waitFor(() -> prefs().contains("FLOOR_INFO"));
        main.findViewById(R.id.main_hospital_about).performClick();
        HospitalInfoActivity info = next(main, HospitalInfoActivity.class);
        ListView floors = info.findViewById(R.id.hospital_info_floor_listView);
        // Four floor rows are cached, and the second of them carries the 1F label.
        assertEquals(4, floors.getAdapter().getCount());
        assertEquals("1F", ((TextView) row(floors.getAdapter(), 1).findViewById(R.id.item_floor_info_number)).getText().toString());
        // The right tab swaps the floor list for the traffic panel, and the left tab swaps them
        // back.
        info.findViewById(R.id.hospital_info_tab_right).performClick();
        assertEquals(View.GONE, floors.getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.hospital_info_traffic_root).getVisibility());
        info.findViewById(R.id.hospital_info_tab_left).performClick();
        assertEquals(View.VISIBLE, floors.getVisibility());

        // A maps activity with a geo ACTION_VIEW filter is registered so that the map tap's intent
        // has a match in the shadow package manager. CATEGORY_DEFAULT is needed because
        // startActivity adds it to implicit intents, and only filters that declare it match.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        shadowOf(info.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("geo");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(info.getPackageManager()).addIntentFilterForActivity(maps, filter);
        info.findViewById(R.id.hospital_info_traffic_map).performClick();
        // The tap must start a view intent whose data is a geo: URI.
        assertTrue(shadowOf(info).getNextStartedActivity().getData().toString().startsWith("geo:"));
    }

    @Test
    public void doctorTeamShowsADivisionsDoctorsAndBooksThatDoctor() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.main_doctors).performClick();
        DoctorTeamListActivity list = next(main, DoctorTeamListActivity.class);
        ListView divisions = loaded(list, R.id.doctor_team_list_division_listView);
        // Position 0 opens the first division's doctor team.
        divisions.performItemClick(null, 0, 0);
        DoctorTeamInfoActivity team = next(list, DoctorTeamInfoActivity.class);
        ViewGroup dots = team.findViewById(R.id.view_doctor_bookmark_point_container);
        // One page dot is added per doctor once the team loads, so two dots mean both doctors are
        // in the pager.
        waitFor(() -> dots.getChildCount() == 2);
        ViewPager pager = team.findViewById(R.id.view_doctor_bookmark_view_pager);
        // instantiateItem builds the second page's card directly, without swiping the pager to it.
        View card = (View) pager.getAdapter().instantiateItem(pager, 1);
        assertEquals("李小華", ((TextView) card.findViewById(R.id.view_doctor_team_card_name)).getText().toString());
        ImageView photo = card.findViewById(R.id.view_doctor_team_card_photo);
        // Picasso loads the photo from the server; waiting for its PicassoDrawable, matched by
        // simple class name, tells the loaded image apart from an empty or placeholder view.
        waitFor(() -> photo.getDrawable() != null && photo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));

        // Selecting page 1 makes the booking button act for that doctor.
        pager.setCurrentItem(1);
        team.findViewById(R.id.doctor_team_info_reservation).performClick();
        ReservationSchedulesActivity schedules = next(team, ReservationSchedulesActivity.class);
        waitFor(() -> ((GridView) schedules.findViewById(R.id.reservation_schedule_calendarGridView)).getAdapter() != null);
        // Booking from a card narrows the schedule to that doctor alone, so the names collected
        // across every day and shift come to just one.
        assertEquals("李小華", schedulesDoctorNames(schedules));

        // Division 99 is expected to give an empty team.
        DoctorTeamInfoActivity none = Robolectric.buildActivity(DoctorTeamInfoActivity.class, new Intent()
                .putExtra("json", "{\"source_activity\":\"DoctorTeamListActivity\",\"division_id\":\"99\"}")).setup().get();
        // The loading dialog closing marks the empty team load as finished.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        none.findViewById(R.id.doctor_team_info_reservation).performClick();
        // With no doctor card, the booking button must start nothing.
        assertNull(shadowOf(none).getNextStartedActivity());
        ReservationDoctorActivity bookmark = Robolectric.buildActivity(ReservationDoctorActivity.class).setup().get();
        // Built without an extra, the doctor bookmark screen has no pages.
        assertEquals(0, ((ViewPager) bookmark.findViewById(R.id.view_doctor_bookmark_view_pager)).getAdapter().getCount());
    }

    @Test
    public void aDoctorsNameOnTheScheduleOpensTheCardWhoseButtonBooksOnlyOpenShifts() {
        // A hand-built extra opens division 02's schedule directly, as if coming from the
        // reservation list.
        ReservationSchedulesActivity schedules = Robolectric.buildActivity(ReservationSchedulesActivity.class, new Intent()
                .putExtra("json", "{\"source_activity\":\"ReservationListActivity\",\"division_id\":\"02\"}")).setup().get();
        GridView calendar = schedules.findViewById(R.id.reservation_schedule_calendarGridView);
        waitFor(() -> calendar.getAdapter() != null);
        ListView doctors = schedules.findViewById(R.id.reservation_schedule_dutyDoctorList);
        // From calendar position 1 onward, every enabled shift of a day is tapped in turn, and
        // each tap refills the duty list. The condition is checked only after a whole day, so the
        // loop stops on the first day whose last enabled shift lists a first doctor with an
        // enabled booking button, which is an open shift.
        for (int day = 1; doctors.getAdapter() == null || !row(doctors.getAdapter(), 0)
                .findViewById(R.id.item_clinic_duty_doctor_reservation).isEnabled(); day++) {
            View dayRow = row(calendar.getAdapter(), day);
            for (int shift : new int[] {R.id.item_schedules_calendar_morning, R.id.item_schedules_calendar_afternoon,
                    R.id.item_schedules_calendar_night}) {
                if (dayRow.findViewById(shift).isEnabled()) {
                    dayRow.findViewById(shift).performClick();
                }
            }
        }
        // Tapping the doctor's name, not the booking button, opens that doctor's card.
        row(doctors.getAdapter(), 0).findViewById(R.id.item_clinic_duty_doctor_name).performClick();
        DoctorTeamInfoActivity card = next(schedules, DoctorTeamInfoActivity.class);
        // The card's title bar shows the division name, not the doctor's.
        assertEquals("一般內科", ((TextView) card.findViewById(R.id.doctor_team_info_titleBar_title)).getText().toString());
        View book = card.findViewById(R.id.doctor_team_info_reservation);
        // Reached from an open shift, the card's booking button is enabled and leads to the form
        // filled in with that doctor.
        assertTrue(book.isEnabled());
        book.performClick();
        ReservationActivity form = next(card, ReservationActivity.class);
        assertEquals("陳志明", ((TextView) form.findViewById(R.id.reservation_doctor)).getText().toString());

        // A card built with shift status "2" must keep booking disabled, which is how only open
        // shifts stay bookable.
        Intent full = new Intent().putExtra("json", "{\"source_activity\":\"ReservationSchedulesActivity\",\"status\":\"2\",\"dr_name\":\"陳志明\"}");
        DoctorTeamInfoActivity closed = Robolectric.buildActivity(DoctorTeamInfoActivity.class, full).setup().get();
        assertFalse(closed.findViewById(R.id.doctor_team_info_reservation).isEnabled());
    }

    @Test
    public void contactPhonesListTheCacheAndATapDials() {
        MainActivity main = main();
        // The phone list is also read from the cache filled at launch.
        waitFor(() -> prefs().contains("CONTACT_PHONE"));
        main.findViewById(R.id.main_contact_phone).performClick();
        ContactPhoneActivity phones = next(main, ContactPhoneActivity.class);
        ListView list = phones.findViewById(R.id.contact_phone_listView);
        // Three phones are cached; the second shows its name and its extension with the prefix.
        assertEquals(3, list.getAdapter().getCount());
        View second = row(list.getAdapter(), 1);
        assertEquals("掛號服務", ((TextView) second.findViewById(R.id.item_contact_phone_name)).getText().toString());
        assertEquals("分機 1001", ((TextView) second.findViewById(R.id.item_contact_phone_extension)).getText().toString());
        // A row tap opens the dialer with the number in a tel: URI instead of calling, and
        // ACTION_DIAL needs no call permission.
        list.performItemClick(null, 1, 1);
        Intent dial = shadowOf(phones).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02-0000-0001", dial.getData().toString());
    }

    @Test
    public void settingsShowTheVersionAndOpenTheirLinks() {
        MainActivity main = main();
        main.findViewById(R.id.main_setting).performClick();
        SettingActivity setting = next(main, SettingActivity.class);
        assertEquals("App版本：V1.0.22", ((TextView) setting.findViewById(R.id.setting_app_version)).getText().toString());
        // The two arrays are paired by index, so each link id must sit at the same position as the
        // screen it opens.
        int[] links = {R.id.setting_notice, R.id.setting_account, R.id.setting_privacy_policy};
        Class<?>[] screens = {NoticeActivity.class, AccountActivity.class, PrivacyPolicyActivity.class};
        for (int i = 0; i < links.length; i++) {
            setting.findViewById(links[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        }
        setting.findViewById(R.id.setting_back).performClick();
        // The back button finishes the screen instead of starting another.
        assertTrue(setting.isFinishing());
    }

    @Test
    public void theNoticeCountShowsUpTo99ThenPlusAndHidesAtZero() {
        // Worked cases: 0 hides the count (INVISIBLE, so it keeps its space), 1 and 99 show as
        // they are, and 100 shows 99+.
        int[] counts = {0, 1, 99, 100};
        String[] shown = {null, "1", "99", "99+"};
        for (int i = 0; i < counts.length; i++) {
            prefs().edit().putInt("NOTICE_BADGE", counts[i]).commit();
            // A fresh screen is built for each case, since the count is taken from the badge when
            // the screen is set up.
            SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
            TextView count = setting.findViewById(R.id.setting_notice_count);
            assertEquals(shown[i] == null ? View.INVISIBLE : View.VISIBLE, count.getVisibility());
            if (shown[i] != null) {
                assertEquals(shown[i], count.getText().toString());
            }
        }
    }

    @Test
    public void noticesAreListedMarkedReadDeletedAndClearTheBadgeHereAndOnTheServer() throws Exception {
        // Two notices are stored in order, and the later one is expected at the top of the list.
        for (String alert : new String[] {"門診異動", "掛號提醒"}) {
            NoticeModel notice = new NoticeModel();
            notice.alert = alert;
            notice.content = alert + "內容";
            notice.time = String.valueOf(System.currentTimeMillis());
            NoticeManager.defaultManager().addNotice(notice);
        }
        // Registering the device UUID makes the server keep a record for it, and that record's
        // badge is then set to 2 on both sides.
        String uuid = UtilsClass.getUUID(RuntimeEnvironment.getApplication());
        post("member/users", new JSONObject().put("secretUuid", uuid));
        server.device(uuid).put("badge", 2);
        prefs().edit().putInt("NOTICE_BADGE", 2).commit();

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_notice).performClick();
        NoticeActivity notices = next(setting, NoticeActivity.class);
        ListView list = notices.findViewById(R.id.notice_listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("掛號提醒", ((TextView) row(list.getAdapter(), 0).findViewById(R.id.item_notice_alert)).getText().toString());
        // Just opening the list marks every notice read and zeroes the local badge; the server's
        // badge is cleared in the background, hence the wait.
        assertFalse(NoticeManager.defaultManager().isHaveUnreadNotice());
        assertEquals(0, prefs().getInt("NOTICE_BADGE", -1));
        waitFor(() -> server.device(uuid).optInt("badge") == 0);

        // Deleting the top row removes it from the list and from NoticeManager, leaving the first
        // stored notice.
        row(list.getAdapter(), 0).findViewById(R.id.item_notice_delete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("門診異動", NoticeManager.defaultManager().getNoticeList().get(0).alert);
    }

    @Test
    public void accountsShowMaskedIdsAndARemovalIsSyncedAfterTheConfirm() throws Exception {
        addUser("王小明", "A123456789", "1990/05/07");
        addUser("王小華", "A223456789", "1992/01/02");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_account).performClick();
        AccountActivity accounts = next(setting, AccountActivity.class);
        ListView list = accounts.findViewById(R.id.account_listView);
        // The id keeps its first and last three characters with four asterisks between them:
        // A123456789 becomes A12****789.
        assertEquals("A12****789", ((TextView) row(list.getAdapter(), 0).findViewById(R.id.item_account_userId)).getText().toString());
        row(list.getAdapter(), 0).findViewById(R.id.item_account_delete).performClick();
        // Cancelling the confirm dialog must leave both users stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_remove_user_cancel).performClick();
        assertEquals(2, UserInfoManager.defaultManager().getUserList().size());

        row(list.getAdapter(), 0).findViewById(R.id.item_account_delete).performClick();
        // The confirm dialog names the user about to be removed.
        assertEquals("王小明", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_remove_user_name)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_remove_user_confirm).performClick();
        assertEquals(1, list.getAdapter().getCount());
        String uuid = UtilsClass.getUUID(accounts);
        // The removal sends the remaining users to the server under this device's UUID, and the
        // wait ends when the server holds a record for the device.
        waitFor(() -> server.device(uuid) != null);
        JSONArray synced = server.device(uuid).getJSONArray("users");
        assertEquals(1, synced.length());
        // Only the second user's id is left on the server.
        assertEquals("A223456789", synced.getJSONObject(0).getString("userNo"));
    }

    @Test
    public void privacyPolicyShowsTheServersTextElseTheBuiltInOne() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_privacy_policy).performClick();
        TextView text = next(setting, PrivacyPolicyActivity.class).findViewById(R.id.privacy_policy_content);
        waitFor(() -> text.getText().length() > 0);
        // First, the screen shows the text the server serves from its seed data.
        assertEquals(server.seed().getString("privacy"), text.getText().toString());

        // Removing the key from the server's live seed object makes its privacy reply come back
        // without text, so the screen falls back to its built-in policy.
        server.seed().remove("privacy");
        TextView refused = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get().findViewById(R.id.privacy_policy_content);
        waitFor(() -> refused.getText().length() > 0);
        assertTrue(refused.getText().toString().startsWith("一、隱私權保護政策的適用範圍"));

        // Stopping the server makes the request fail outright, and the built-in text shown then
        // must match the one from the refused case exactly.
        server.stop();
        server = null;
        TextView failed = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get().findViewById(R.id.privacy_policy_content);
        waitFor(() -> failed.getText().length() > 0);
        assertEquals(refused.getText().toString(), failed.getText().toString());
    }

    @Test
    public void noPatientCalledYetReadsAsNotStarted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Paired with shown by index: an empty, "0" or "null" current number reads as not started,
        // and 12 is shown as it is.
        String[] current = {"", "0", "null", "12"};
        String[] shown = {"尚未看診", "尚未看診", "尚未看診", "12"};
        for (int i = 0; i < current.length; i++) {
            DivisionInfoModel visit = new DivisionInfoModel();
            visit.currentNo = current[i];
            ArrayList<DivisionInfoModel> visits = new ArrayList<>();
            visits.add(visit);
            View visitRow = row(new DivisionInfoAdapter(activity, visits), 0);
            assertEquals(shown[i], ((TextView) visitRow.findViewById(R.id.item_division_process_currentNumber)).getText().toString());

            // The reservation adapter must apply the same rule to its own current-number field.
            UserReservationInfoModel reservation = new UserReservationInfoModel();
            reservation.currentNo = current[i];
            reservation.reservationDate = "2026-12-21";
            ArrayList<UserReservationInfoModel> reservations = new ArrayList<>();
            reservations.add(reservation);
            View reservationRow = row(new ReservationInfoAdapter(activity, reservations, true, false), 0);
            assertEquals(shown[i], ((TextView) reservationRow.findViewById(R.id.item_reservation_info_currentNumber)).getText().toString());
        }
    }

    /**
     * Reads the division name in the list row at the given position.
     */
    private static String name(ListView list, int position) {
        return ((TextView) row(list.getAdapter(), position).findViewById(R.id.item_division_name)).getText().toString();
    }

    /**
     * Reads a text view from the most recent dialog, so it only gives the wanted text right after
     * that dialog has opened.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Gathers every doctor named on any day and shift of the calendar. The TreeSet drops repeats
     * and sorts, so one doctor on many shifts gives a single name, and two doctors give both names
     * joined by a comma.
     */
    private static String schedulesDoctorNames(ReservationSchedulesActivity schedules) {
        Adapter calendar = ((GridView) schedules.findViewById(R.id.reservation_schedule_calendarGridView)).getAdapter();
        Set<String> names = new TreeSet<>();
        for (int day = 0; day < calendar.getCount(); day++) {
            for (SchedulesModel.Shift shift : ((SchedulesModel) calendar.getItem(day)).shiftsAll) {
                for (SchedulesModel.DoctorShift doctor : shift.drShiftList) {
                    names.add(doctor.dr_name);
                }
            }
        }
        return String.join(",", names);
    }
}
