/*
 * Robolectric tests of the home screen menu. One test presses each of eight buttons in turn. It
 * checks that the started Intent names the matching screen and that this screen sets up without
 * finishing. The other test removes the active network and checks that five buttons only show the
 * connect-to-network toast and start nothing, while hospital info still opens.
 */
package tw.com.zalsavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    @Test
    public void eachMenuButtonOpensItsScreen() {
        MainActivity main = main();
        int[] buttons = {R.id.main_reservation, R.id.main_process, R.id.main_knowledge, R.id.main_progress,
                R.id.main_hospital_about, R.id.main_doctors, R.id.main_contact_phone, R.id.main_setting};
        // Paired with buttons by index, so the two arrays must keep the same order and length.
        Class<?>[] screens = {ReservationListActivity.class, DivisionProcessListActivity.class, WebActivity.class,
                SearchReservationActivity.class, HospitalInfoActivity.class, DoctorTeamListActivity.class,
                ContactPhoneActivity.class, SettingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Setting up each screen runs its onCreate, so screens that fetch data at start send
            // their requests to the test server here.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void offlineTheNetworkScreensOnlyToast() {
        MainActivity main = main();
        // A null active network is what UtilsClass.isNetwork reports as offline.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int button : new int[] {R.id.main_reservation, R.id.main_process, R.id.main_knowledge, R.id.main_progress, R.id.main_doctors}) {
            // Reset on each pass so the assertion reads this button's toast and not one left over
            // from an earlier button.
            ShadowToast.reset();
            main.findViewById(button).performClick();
            assertNull(shadowOf(main).getNextStartedActivity());
            assertEquals("請連接網路", ShadowToast.getTextOfLatestToast());
        }
        // Hospital info is not gated on the network, so it still opens offline.
        main.findViewById(R.id.main_hospital_about).performClick();
        assertEquals(HospitalInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
