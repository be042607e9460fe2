/*
 * Covers booking from end to end and in parts. The full flow runs from division list to schedule
 * calendar, then form, name dialog, success screen and the user's own list. Other tests cover
 * cancelling, searching someone else's bookings, the order of form checks, a refused booking,
 * calendar paging limits, parsing models with missing arrays, and the duty-doctor adapter with an
 * unlisted doctor. Flows click through real activities and start each next Intent through next.
 * They then compare what the screens show with the records the test server holds. pickOpenShift,
 * fillForm, firstDate and text are the shared helpers.
 */
package tw.com.zalsavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.zalsavia.adapter.DutyDoctorAdapter;
import tw.com.zalsavia.model.DivisionSchedulesModel;
import tw.com.zalsavia.model.DoctorModel;
import tw.com.zalsavia.model.SchedulesModel;

public class ReservationTest extends AppTest {

    /**
     * The three shift buttons of each calendar day, in morning, afternoon, night order;
     * pickOpenShift tries them in this order.
     */
    private static final int[] SHIFT_BUTTONS = {R.id.item_schedules_calendar_morning, R.id.item_schedules_calendar_afternoon,
            R.id.item_schedules_calendar_night};

    @Test
    public void bookingFromTheDivisionListShowsTheServersNumberAndThenInMyReservations() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.main_reservation).performClick();
        ReservationListActivity list = next(main, ReservationListActivity.class);
        // loaded waits for the division reply, so the first row exists before the click.
        ListView divisions = loaded(list, R.id.reservation_list_division_listView);
        // A null view at position 0 makes the item listener run as if the first division had been
        // tapped.
        divisions.performItemClick(null, 0, 0);
        ReservationSchedulesActivity schedules = next(list, ReservationSchedulesActivity.class);
        GridView calendar = schedules.findViewById(R.id.reservation_schedule_calendarGridView);
        // The schedule request is asynchronous, so the grid has no adapter until its reply is
        // handled.
        waitFor(() -> calendar.getAdapter() != null);
        pickOpenShift(schedules);
        ReservationActivity form = next(schedules, ReservationActivity.class);
        // The id goes in lower case and the month and day without padding. The server record below
        // holds the upper-cased id and 1990/05/07, so the form normalises both before sending.
        fillForm(form, "a123456789", "0912345678", "1990", "5", "7");
        // Ticks the privacy consent; without it sending is refused, as the last validation case
        // shows.
        form.findViewById(R.id.reservation_checkBar).performClick();
        form.findViewById(R.id.reservation_send).performClick();
        // Sending first opens a dialog asking for the user's name, and only its confirm starts the
        // success screen.
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.dialog_set_user_name_input)).setText("王小明");
        nameDialog.findViewById(R.id.dialog_set_user_name_confirm).performClick();
        ReservationSuccessActivity success = next(form, ReservationSuccessActivity.class);
        TextView number = success.findViewById(R.id.reservation_success_reservationNo);
        // The success screen sends the booking itself and fills in the number from the reply, so
        // the field is empty until then.
        waitFor(() -> number.getText().length() > 0);

        // startServer reset the server before this test, so index 0 is this booking.
        JSONObject booked = server.reservations().get(0);
        assertEquals(booked.getString("reservationNo"), number.getText().toString());
        assertEquals("A123456789", booked.getString("userNo"));
        assertEquals("1990/05/07", booked.getString("birthDay"));
        assertEquals(View.VISIBLE, success.findViewById(R.id.reservation_success_cancelReservation).getVisibility());

        // No user was added beforehand, so finding the name in this list proves the booking saved
        // the user locally.
        main.findViewById(R.id.main_progress).performClick();
        SearchReservationActivity mine = next(main, SearchReservationActivity.class);
        ListView rows = loaded(mine, R.id.search_reservation_progressList);
        View row = row(rows.getAdapter(), 0);
        assertEquals("王小明", ((TextView) row.findViewById(R.id.item_reservation_info_user_name)).getText().toString());
        assertEquals(booked.getString("reservationNo"),
                ((TextView) row.findViewById(R.id.item_reservation_info_reservationNumber)).getText().toString());
    }

    @Test
    public void cancellingAnOpenedReservationRemovesItFromTheServer() throws Exception {
        // The user is stored locally so that the own-reservations list has someone to query; the
        // booking is made directly on the server.
        addUser("王小明", "A123456789", "1990/05/07");
        JSONObject booked = bookOnServer("D001", "A123456789", "1990/05/07");
        MainActivity main = main();
        main.findViewById(R.id.main_progress).performClick();
        SearchReservationActivity mine = next(main, SearchReservationActivity.class);
        ListView rows = loaded(mine, R.id.search_reservation_progressList);
        rows.performItemClick(null, 0, 0);
        ReservationSuccessActivity opened = next(mine, ReservationSuccessActivity.class);
        // The room and number shown must match the server's record.
        assertEquals(booked.getString("room"), text(opened, R.id.reservation_success_room));
        assertEquals(booked.getString("reservationNo"), text(opened, R.id.reservation_success_reservationNo));

        opened.findViewById(R.id.reservation_success_cancelReservation).performClick();
        // Cancelling asks for confirmation in a dialog before any request is sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_reservation_confirm).performClick();
        // The screen finishes after the cancel reply, so waiting for that also waits for the
        // server.
        waitFor(opened::isFinishing);
        assertTrue(server.reservations().isEmpty());
        assertEquals("已取消預約", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchingSomeoneElseFindsTheirReservationsAndRemembersTheSearch() throws Exception {
        // This person is never stored locally, so only the other-person search can find them.
        JSONObject booked = bookOnServer("D003", "B223456789", "1985/12/01");
        MainActivity main = main();
        main.findViewById(R.id.main_progress).performClick();
        SearchReservationActivity mine = next(main, SearchReservationActivity.class);
        mine.findViewById(R.id.search_reservation_other).performClick();
        SearchOtherReservationActivity other = next(mine, SearchOtherReservationActivity.class);
        ((EditText) other.findViewById(R.id.search_other_reservation_input_userNo)).setText("B223456789");
        ((EditText) other.findViewById(R.id.search_other_reservation_birthDay_input_year)).setText("1985");
        ((EditText) other.findViewById(R.id.search_other_reservation_birthDay_input_month)).setText("12");
        ((EditText) other.findViewById(R.id.search_other_reservation_birthDay_input_day)).setText("1");
        other.findViewById(R.id.search_other_reservation_search).performClick();
        ListView rows = loaded(other, R.id.search_other_reservation_progressList);
        // This person has only the one booking, so exactly one row is expected.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(booked.getString("drName"),
                ((TextView) row(rows.getAdapter(), 0).findViewById(R.id.item_reservation_info_doctorName)).getText().toString());

        // Clean empties the inputs, so the refresh that follows fails the id check and shows its
        // toast while the list keeps the earlier result.
        other.findViewById(R.id.search_other_reservation_clean).performClick();
        other.findViewById(R.id.search_other_reservation_refresh).performClick();
        waitFor(() -> "請輸入正確的身分證字號".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows.getAdapter().getCount());

        // A fresh screen with no extras refills its inputs from the saved last search. The day was
        // typed as 1 and comes back as 01, so it was saved padded.
        SearchOtherReservationActivity again = Robolectric.buildActivity(SearchOtherReservationActivity.class).setup().get();
        assertEquals("B223456789", text(again, R.id.search_other_reservation_input_userNo));
        assertEquals("01", text(again, R.id.search_other_reservation_birthDay_input_day));
    }

    @Test
    public void theFormStopsAtItsFirstFailedCheck() {
        // Each case gives id, phone, year, month, day and then the expected toast, and shows that
        // the first failing field is the one reported. 1990/2/29 fails because 1990 is not a leap
        // year. 1992/2/29 passes every field and stops only at the unticked consent.
        String[][] cases = {
                {"", "0912345678", "1990", "5", "7", "請輸入正確的身分證字號"},
                {"A12345678", "0912345678", "1990", "5", "7", "請輸入正確的身分證字號"},
                {"A123456789", "", "1990", "5", "7", "請輸入正確的手機號碼"},
                {"A123456789", "091234567", "1990", "5", "7", "請輸入正確的手機號碼"},
                {"A123456789", "0812345678", "1990", "5", "7", "請輸入正確的手機號碼"},
                {"A123456789", "0912345678", "199", "5", "7", "請輸入正確的西元年份"},
                {"A123456789", "0912345678", "1990", "13", "7", "請輸入正確的月份"},
                {"A123456789", "0912345678", "1990", "", "7", "請輸入正確的月份"},
                {"A123456789", "0912345678", "1990", "2", "29", "請輸入正確的日期"},
                {"A123456789", "0912345678", "1990", "2", "", "請輸入正確的日期"},
                {"A123456789", "0912345678", "1992", "2", "29", "請勾選同意隱私權條款"},
        };
        for (String[] c : cases) {
            // A fresh form with an empty JSON extra is built for each case, so no input or toast
            // carries over from an earlier case.
            ReservationActivity form = Robolectric.buildActivity(ReservationActivity.class,
                    new Intent().putExtra("json", "{}")).setup().get();
            fillForm(form, c[0], c[1], c[2], c[3], c[4]);
            ShadowToast.reset();
            form.findViewById(R.id.reservation_send).performClick();
            // The joined case is the failure message, naming the inputs that produced the wrong
            // toast.
            assertEquals(String.join(",", c), c[5], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(form).getNextStartedActivity());
        }
    }

    @Test
    public void aRefusedBookingShowsTheServersReasonInTheErrorDialog() throws Exception {
        // Books the same doctor, person and shift first, so the app's attempt below is a
        // duplicate.
        JSONObject booked = bookOnServer("D001", "A123456789", "1990/05/07");
        // Builds the extra the success screen gets from the form, using the server record's date
        // and shift; the dashes in the date become slashes to match the app's format.
        JSONObject again = new JSONObject().put("source_activity", "ReservationActivity").put("cid", "01")
                .put("userName", "王小明").put("userNo", "A123456789").put("birthDay", "1990/05/07").put("phone", "0912345678")
                .put("resDate", booked.getString("reservationDate").replace('-', '/'))
                .put("shift", booked.getString("reservationDurationType")).put("dr_id", "D001");
        ReservationSuccessActivity success = Robolectric.buildActivity(ReservationSuccessActivity.class,
                new Intent().putExtra("json", again.toString())).setup().get();
        // Waits for a dialog that actually has the error prompt, since the loading dialog may be
        // the latest one until the reply arrives.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_error_prompt) != null);
        assertEquals("您已掛號此時段", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_error_prompt)).getText().toString());
        // The refused attempt must add no record.
        assertEquals(1, server.reservations().size());
        // The number stays empty because nothing was booked.
        assertEquals("", text(success, R.id.reservation_success_reservationNo));
    }

    @Test
    public void theCalendarPagesStopAtTheFirstAndLastWeek() {
        ReservationSchedulesActivity schedules = Robolectric.buildActivity(ReservationSchedulesActivity.class, new Intent()
                .putExtra("json", "{\"source_activity\":\"ReservationListActivity\",\"division_id\":\"01\"}")).setup().get();
        GridView calendar = schedules.findViewById(R.id.reservation_schedule_calendarGridView);
        waitFor(() -> calendar.getAdapter() != null);
        Button lastWeek = schedules.findViewById(R.id.reservation_schedule_lastWeek);
        Button nextWeek = schedules.findViewById(R.id.reservation_schedule_nextWeek);
        // Going back from the first page must leave today as the first date.
        lastWeek.performClick();
        assertEquals(LocalDate.now(), firstDate(calendar.getAdapter()));
        // Fourteen forward presses try to go past the end. The last page starts 84 days, that is
        // 12 weeks, after today and holds 6 days. That makes a 90-day range, days 0 to 89.
        for (int i = 0; i < 14; i++) {
            nextWeek.performClick();
        }
        assertEquals(LocalDate.now().plusDays(84), firstDate(calendar.getAdapter()));
        assertEquals(6, calendar.getAdapter().getCount());
        // Fourteen back presses return to today, whose page is a full 7 days.
        for (int i = 0; i < 14; i++) {
            lastWeek.performClick();
        }
        assertEquals(LocalDate.now(), firstDate(calendar.getAdapter()));
        assertEquals(7, calendar.getAdapter().getCount());

        // With division 99 no calendar adapter is ever set, and paging must then neither throw nor
        // create one.
        ReservationSchedulesActivity refused = Robolectric.buildActivity(ReservationSchedulesActivity.class, new Intent()
                .putExtra("json", "{\"source_activity\":\"ReservationListActivity\",\"division_id\":\"99\"}")).setup().get();
        // Waits for the loading dialog to close, which means the reply has been handled.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        refused.findViewById(R.id.reservation_schedule_nextWeek).performClick();
        refused.findViewById(R.id.reservation_schedule_lastWeek).performClick();
        assertNull(((GridView) refused.findViewById(R.id.reservation_schedule_calendarGridView)).getAdapter());
    }

    @Test
    public void aDivisionOrDayWithoutItsListsReadsAsEmpty() throws Exception {
        // JSON without the doctor and shift arrays must still give empty lists.
        DivisionSchedulesModel division = new DivisionSchedulesModel(new JSONObject("{\"id\":\"01\",\"name\":\"一般內科\"}"));
        assertEquals(0, division.doctorList.size() + division.shiftList.size());
        assertEquals(0, new SchedulesModel(new JSONObject("{\"date\":\"2026/12/21\"}")).shiftsAll.size());
        SchedulesModel day = new SchedulesModel(new JSONObject("{\"date\":\"2026/12/21\",\"shifts\":[{\"shift\":\"早\"}]}"));
        // A shift without dr_shift gets an empty doctor list.
        assertEquals(0, day.shiftsAll.get(0).drShiftList.size());
    }

    @Test
    public void aDoctorMissingFromTheDivisionsListIsBookedWithoutAnotherRowsDivision() throws Exception {
        ReservationSchedulesActivity schedules = Robolectric.buildActivity(ReservationSchedulesActivity.class, new Intent()
                .putExtra("json", "{\"source_activity\":\"ReservationListActivity\",\"division_id\":\"01\"}")).setup().get();
        waitFor(() -> ((GridView) schedules.findViewById(R.id.reservation_schedule_calendarGridView)).getAdapter() != null);
        // Two doctors on one shift: the first is in the division's doctor list and the second is
        // not.
        SchedulesModel day = new SchedulesModel(new JSONObject("{\"shifts\":[{\"dr_shift\":[{\"dr_name\":\"陳志明\",\"status\":\"1\"},"
                + "{\"dr_name\":\"代診醫師\",\"status\":\"1\"}]}]}"));
        DoctorModel listed = new DoctorModel();
        listed.dr_name = "陳志明";
        listed.dr_division = "一般內科";
        ArrayList<DoctorModel> doctors = new ArrayList<>();
        doctors.add(listed);
        DutyDoctorAdapter adapter = new DutyDoctorAdapter(schedules, day.shiftsAll.get(0).drShiftList, doctors);
        // Drawing row 0 first matches the listed doctor; the unlisted doctor drawn after it must
        // not carry that division into its booking.
        row(adapter, 0);
        row(adapter, 1).findViewById(R.id.item_clinic_duty_doctor_reservation).performClick();
        JSONObject booking = new JSONObject(shadowOf(schedules).getNextStartedActivity().getStringExtra("json"));
        assertEquals("代診醫師", booking.getString("dr_name"));
        // A doctor with no match in the list books with an empty division.
        assertEquals("", booking.getString("division"));
    }

    /** Clicks the first open doctor of the first bookable shift after today on the first page. */
    private static void pickOpenShift(ReservationSchedulesActivity schedules) {
        Adapter calendar = ((GridView) schedules.findViewById(R.id.reservation_schedule_calendarGridView)).getAdapter();
        ListView doctors = schedules.findViewById(R.id.reservation_schedule_dutyDoctorList);
        // Day 0 is today and is skipped, which matches the after-today rule of bookOnServer.
        for (int day = 1; day < calendar.getCount(); day++) {
            View row = row(calendar, day);
            for (int shift : SHIFT_BUTTONS) {
                // A disabled shift button has nothing bookable; clicking an enabled one refills
                // the duty doctor list.
                if (row.findViewById(shift).isEnabled()) {
                    row.findViewById(shift).performClick();
                    // The doctor list is refilled by each shift click, so its adapter is read
                    // again for every shift.
                    for (int i = 0; i < doctors.getAdapter().getCount(); i++) {
                        View book = row(doctors.getAdapter(), i).findViewById(R.id.item_clinic_duty_doctor_reservation);
                        if (book.isEnabled()) {
                            book.performClick();
                            return;
                        }
                    }
                }
            }
        }
        // Reached only when no shift on the first page has an open doctor.
        throw new AssertionError("no open shift");
    }

    private static void fillForm(ReservationActivity form, String userNo, String phone, String year, String month, String day) {
        ((EditText) form.findViewById(R.id.reservation_input_userNo)).setText(userNo);
        ((EditText) form.findViewById(R.id.reservation_input_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.reservation_birthDay_input_year)).setText(year);
        ((EditText) form.findViewById(R.id.reservation_birthDay_input_month)).setText(month);
        ((EditText) form.findViewById(R.id.reservation_birthDay_input_day)).setText(day);
    }

    private static LocalDate firstDate(Adapter calendar) {
        // The first cell holds the page's first date as yyyy/MM/dd, which is how the tests tell
        // which page is showing.
        return LocalDate.parse(((SchedulesModel) calendar.getItem(0)).date, DateTimeFormatter.ofPattern("yyyy/MM/dd"));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
