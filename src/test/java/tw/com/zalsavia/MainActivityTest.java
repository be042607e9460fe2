package tw.com.zalsavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void eachMenuButtonOpensItsScreen() {
        MainActivity main = main();
        int[] buttons = {R.id.main_reservation, R.id.main_process, R.id.main_knowledge, R.id.main_progress,
                R.id.main_hospital_about, R.id.main_doctors, R.id.main_contact_phone, R.id.main_setting};
        Class<?>[] screens = {ReservationListActivity.class, DivisionProcessListActivity.class, WebActivity.class,
                SearchReservationActivity.class, HospitalInfoActivity.class, DoctorTeamListActivity.class,
                ContactPhoneActivity.class, SettingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            assertFalse(screen.isFinishing());
        }
    }
}
