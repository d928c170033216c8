/*
 * Checks the console's press rules without the server. The ButtonPressManager tests build
 * ButtonPressAction objects by hand and drive their reply callback directly. The mode test calls
 * ConsoleActivity's private press-count method by reflection for each pair of modes.
 */
package com.briveno.aquaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.briveno.aquaconnect.activities.console.ButtonPressAction;
import com.briveno.aquaconnect.activities.console.ButtonPressManager;
import com.briveno.aquaconnect.activities.console.ConsoleActivity;
import com.briveno.aquaconnect.services.button_press.ButtonPressServiceRequest;
import com.briveno.aquaconnect.services.button_press.ButtonPressServiceResponse;
import com.briveno.aquaconnect.services.global.BrivenoTypes.PoolSpaSpilloverModeEnum;
import com.briveno.aquaconnect.services.global.Unit;
import com.briveno.aquaconnect.services.global.UnitDetails;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules by which console presses are held, released and counted. */
@RunWith(RobolectricTestRunner.class)
public class ConsoleRulesTest extends AppFlow {

    /**
     * Only the button ID is set on the request. The action ID appends the number of buckets at
     * that moment; two presses of "10" in a row get "100", then "101", because the first press
     * added a bucket. The action is registered with the manager before it is returned.
     */
    static ButtonPressAction action(ButtonPressManager manager, Activity screen, String buttonID) {
        ButtonPressAction action = new ButtonPressAction(screen);
        ButtonPressServiceRequest request = new ButtonPressServiceRequest();
        request.setButtonID(buttonID);
        action.setButtonPressServiceRequest(request);
        action.setButtonPressManager(manager);
        action.setActionID(buttonID + manager.buttonIDToButtonPressActionBucketMap.size());
        manager.addButtonPressActionToButtonBucket(action);
        return action;
    }

    static ButtonPressServiceResponse reply(boolean success, int errorCode) {
        ButtonPressServiceResponse response = new ButtonPressServiceResponse();
        // The JSON from ServiceRulesTest.reply carries the given success flag and error code, with
        // "Refused" as its message.
        response.parseJsonValues(ServiceRulesTest.reply(success, errorCode, "Refused"));
        return response;
    }

    @Test
    public void aButtonIsBusyUntilItsLastPressIsReleased() {
        Activity screen = Robolectric.setupActivity(Activity.class);
        ButtonPressManager manager = new ButtonPressManager(screen);
        ButtonPressAction first = action(manager, screen, "10");
        ButtonPressAction second = action(manager, screen, "10");
        assertFalse(manager.canButtonBeUpdated("10"));
        // Buckets are kept per button ID, so a press on "10" does not block "11".
        assertTrue(manager.canButtonBeUpdated("11"));

        manager.removeFromQueue(first);
        // The button stays busy while any press in its bucket remains.
        assertFalse(manager.canButtonBeUpdated("10"));
        manager.removeFromQueue(second);
        assertTrue(manager.canButtonBeUpdated("10"));
        // Releasing the last press removes the bucket entirely rather than leaving it empty.
        assertNull(manager.buttonIDToButtonPressActionBucketMap.get("10"));
    }

    @Test
    public void refusedPressesAreReleasedAndOnlyRealErrorsAlert() {
        Activity screen = Robolectric.setupActivity(Activity.class);
        ButtonPressManager manager = new ButtonPressManager(screen);

        ButtonPressAction closed = action(manager, screen, "10");
        // The action passes itself as the sender. An unsuccessful reply with code 2 frees the
        // button and shows no alert.
        closed.buttonPressServiceDidFinishLoading(closed, reply(false, 2));
        assertTrue(manager.canButtonBeUpdated("10"));
        assertNull(alertMessage());

        ButtonPressAction refused = action(manager, screen, "11");
        // A reply flagged successful but carrying error code 20 also frees the button, and this
        // case does alert, with the code in the text.
        refused.buttonPressServiceDidFinishLoading(refused, reply(true, 20));
        assertTrue(manager.canButtonBeUpdated("11"));
        assertTrue(alertMessage().startsWith("An error has occurred while sending the command.\n(PushButtonErrorCode=20)"));

        ButtonPressAction accepted = action(manager, screen, "12");
        accepted.buttonPressServiceDidFinishLoading(accepted, reply(true, 0));
        assertFalse(manager.canButtonBeUpdated("12")); // held for a while after success
    }

    @Test
    public void pressesNeededToStepFromOneModeToAnother() throws Exception {
        // The global unit and details are set before the console is built. Pool-and-spa with
        // spillover gives the full three-mode cycle.
        UnitDetails details = new UnitDetails();
        details.setPoolSpaSetup("Pool and Spa Std");
        details.setSpaSpilloverSetup("1");
        global.setUnit(new Unit());
        global.setUnitDetails(details);
        ConsoleActivity console = Robolectric.buildActivity(ConsoleActivity.class).setup().get();
        // The method is private, so it is called by reflection. Its first argument is the target
        // mode and its second the current one.
        Method presses = ConsoleActivity.class.getDeclaredMethod("determineNumberOfPoolSpaSpilloverButtonPresses",
                PoolSpaSpilloverModeEnum.class, PoolSpaSpilloverModeEnum.class);
        presses.setAccessible(true);
        PoolSpaSpilloverModeEnum pool = PoolSpaSpilloverModeEnum.POOL;
        PoolSpaSpilloverModeEnum spa = PoolSpaSpilloverModeEnum.SPA;
        PoolSpaSpilloverModeEnum spillover = PoolSpaSpilloverModeEnum.SPILLOVER;

        // The presses follow the cycle pool → spa → spillover → pool, one step per press. For
        // example, (pool, spa) means spa to pool, which goes through spillover and takes two
        // presses.
        assertEquals(0, presses.invoke(console, spa, spa));
        assertEquals(1, presses.invoke(console, spa, pool));
        assertEquals(2, presses.invoke(console, spillover, pool));
        assertEquals(2, presses.invoke(console, pool, spa));
        assertEquals(1, presses.invoke(console, pool, spillover));
        assertEquals(2, presses.invoke(console, spa, spillover));

        details.setSpaSpilloverSetup("0"); // no spillover: spa -> pool in one press
        // Without spillover the cycle is pool ↔ spa, so each change takes one press.
        assertEquals(1, presses.invoke(console, pool, spa));
        details.setPoolSpaSetup("Pool Only");
        details.setSpaSpilloverSetup("1"); // no spa: pool -> spillover in one press
        // With no spa the cycle is pool ↔ spillover, so pool to spillover takes one press.
        assertEquals(1, presses.invoke(console, spillover, pool));
    }
}
