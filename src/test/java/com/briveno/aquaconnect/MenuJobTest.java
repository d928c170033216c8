package com.briveno.aquaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.briveno.aquaconnect.activities.console.ConsoleActivity;
import com.briveno.aquaconnect.activities.menu.MenuActivity;
import com.briveno.aquaconnect.database.EncryptionHelper;
import com.briveno.aquaconnect.services.button_press.ButtonPressService;
import com.briveno.aquaconnect.services.button_press.ButtonPressServiceResponse;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The controller menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MenuJobTest extends AppFlow {

    private MenuActivity openMenu(ConsoleActivity console) {
        console.getListView().getChildAt(6).performClick(); // the Menu row
        return launch(MenuActivity.class);
    }

    private void touch(View arrow, int action) {
        // Builds a touch event at 0,0 with matching down and event times, enough for the arrow's
        // touch handler to see the action.
        arrow.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 0, 0, 0));
    }

    private String keyOnStandIn(String key) throws InterruptedException {
        // Waits until the reported second display line names this key, so each press is checked
        // before the next one is sent.
        return standInStatus(status -> status.getDisplay2().equals("Key pressed: " + key)).getDisplay2();
    }

    @Test
    public void menuKeysArrowsAndTheTwoArrowUnlockReachTheController() throws Exception {
        ConsoleActivity console = openConsole("single", -1);
        MenuActivity menu = openMenu(console);
        TextView line2 = menu.findViewById(R.id.textLine2);
        assertEquals("Pool Temp 78F", ((TextView) menu.findViewById(R.id.textLine1)).getText().toString());
        assertEquals("Air Temp 70F", line2.getText().toString());

        menu.findViewById(R.id.btnMenu).performClick();
        keyOnStandIn("Menu");
        poll(console); // the console's polls reach the menu screen too
        assertEquals("Key pressed: Menu", line2.getText().toString());
        menu.findViewById(R.id.btnPlus).performClick();
        keyOnStandIn("+");
        menu.findViewById(R.id.btnMinus).performClick();
        keyOnStandIn("-");

        View left = menu.findViewById(R.id.btnLeftArrow);
        View right = menu.findViewById(R.id.btnRightArrow);
        // A plain down and up on the left arrow sends "<".
        touch(left, MotionEvent.ACTION_DOWN);
        touch(left, MotionEvent.ACTION_UP);
        keyOnStandIn("<");

        // Both arrows held down for UNLOCK_MENU_TIMER send "2x20" and play the beep instead of
        // waiting for a release.
        touch(left, MotionEvent.ACTION_DOWN);
        touch(right, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MenuActivity.UNLOCK_MENU_TIMER));
        keyOnStandIn("2x20");
        SoundPool sounds = ReflectionHelpers.getField(menu, "soundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.beep));

        // After both arrows are released the display still reads "2x20", so the releases added no
        // "<" or ">" press.
        Thread.sleep(MenuActivity.UNLOCK_MENU_MIN_TIME); // held that long, the arrows send nothing of their own
        touch(left, MotionEvent.ACTION_UP);
        touch(right, MotionEvent.ACTION_UP);
        assertEquals("Key pressed: 2x20", standInStatus(status -> true).getDisplay2());

        menu.findViewById(R.id.btnBack).performClick();
        assertTrue(menu.isFinishing());
        // After back and destroy, the menu is no longer among the console's listeners.
        destroy(menu);
        assertFalse(listensToConsole(menu));
    }

    @Test
    public void logoutFromTheMenuClosesIt() throws Exception {
        MenuActivity menu = openMenu(openConsole("single", -1));
        menu.findViewById(R.id.btnLogout).performClick();
        // Logout closes the menu and clears the cached account.
        waitFor(menu::isFinishing);
        assertNull(new EncryptionHelper().getCachedAccount(global));
    }

    @Test
    public void replyErrorsAlertButAClosedSessionDoesNot() throws Exception {
        MenuActivity menu = openMenu(openConsole("single", -1));
        ButtonPressService service = new ButtonPressService();

        ButtonPressServiceResponse refused = new ButtonPressServiceResponse();
        refused.parseJsonValues("{\"d\":{\"IsSuccess\":false,\"ErrorCode\":20,\"Result\":\"Unknown button\"}}");
        menu.buttonPressServiceDidFinishLoading(service, refused);
        // A refused reply shows an alert with MenuErrorCode and the service's result text.
        assertTrue(alertMessage().contains("(MenuErrorCode=20)"));
        assertTrue(alertMessage().contains("Unknown button"));

        ButtonPressServiceResponse closed = new ButtonPressServiceResponse();
        closed.parseJsonValues("{\"d\":{\"IsSuccess\":false,\"ErrorCode\":9,\"Result\":\"Session\"}}");
        // The earlier dialog is dismissed first, so a null alertMessage proves the code 9 reply
        // showed none.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        menu.buttonPressServiceDidFinishLoading(service, closed);
        assertNull(alertMessage());

        // A failed call shows MenuErrorCode=50 but leaves the menu open.
        menu.buttonPressServiceFailed(service, new ButtonPressServiceResponse());
        assertTrue(alertMessage().contains("(MenuErrorCode=50)"));
        assertFalse(menu.isFinishing());
    }
}
