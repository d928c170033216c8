/*
 * Runs one button-press request and decides, from the inherited service's callbacks, when its
 * button may be pressed again. The manager creates it, files it under its button ID and starts the
 * request. The result arrives at buttonPressServiceDidFinishLoading or buttonPressServiceFailed on
 * this same object. Errors and connection failures free the slot at once and show an alert, while
 * success keeps the slot held until a delayed Runnable posted on the Handler frees it.
 */
package com.briveno.aquaconnect.activities.console;

import android.content.Context;
import android.os.Handler;

import com.briveno.aquaconnect.activities.misc.AlertViewManager;
import com.briveno.aquaconnect.services.button_press.ButtonPressService;
import com.briveno.aquaconnect.services.button_press.ButtonPressServiceDelegate;
import com.briveno.aquaconnect.services.button_press.ButtonPressServiceRequest;
import com.briveno.aquaconnect.services.button_press.ButtonPressServiceResponse;
import com.briveno.aquaconnect.services.error.ErrorManager;
import com.briveno.aquaconnect.services.web_service.WebServiceHelper;

public class ButtonPressAction extends ButtonPressService implements ButtonPressServiceDelegate
{
    /**
     * Set by the manager before the request starts; releaseFromQueue dereferences it, so it must
     * not be null when a callback arrives.
     */
    private ButtonPressManager buttonPressManager;
    private String actionID;
    private ButtonPressServiceRequest buttonPressServiceRequest;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that created
     * this action.
     */
    private Handler timerHandler = new Handler();
    /**
     * Assigned only on success and kept so cleanup can cancel the delayed release.
     */
    private Runnable callForRemoveFromQueue;
    private Context context;
    public ButtonPressAction(Context context) {
        // Routes the inherited service's callbacks to this object's own methods below.
        this.delegate = this;
        this.context = context;
        }

    public String getActionID() {
        return actionID;
    }

    public ButtonPressManager getButtonPressManager() {
        return buttonPressManager;
    }

    public ButtonPressServiceRequest getButtonPressServiceRequest() {
        return buttonPressServiceRequest;
    }

    public void setActionID(String actionID) {
        this.actionID = actionID;
    }

    public void setButtonPressManager(ButtonPressManager buttonPressManager) {
        this.buttonPressManager = buttonPressManager;
    }

    public void setButtonPressServiceRequest(ButtonPressServiceRequest buttonPressServiceRequest) {
        this.buttonPressServiceRequest = buttonPressServiceRequest;
    }


    /**
     * The manager calls this after removing the action, so a pending timer cannot fire later for
     * an action that is already gone.
     */
    public void cleanupButtonPressAction()
    {
        if (timerHandler != null) {
            timerHandler.removeCallbacks(callForRemoveFromQueue);
        }
    }

    private void releaseFromQueue() {
        buttonPressManager.removeFromQueue(this);
    }
    @Override
    public void buttonPressServiceDidFinishLoading(ButtonPressService buttonPressService, ButtonPressServiceResponse buttonPressServiceResponse) {
        WebServiceHelper webServiceHelper = new WebServiceHelper();

        // Checked first, so an invalid-session code frees the slot with no alert even if isSuccess
        // is true.
        if (webServiceHelper.doesErrorCodeRepresentInvalidSession(buttonPressServiceResponse.getErrorCode())) {
            // invalid session -- release
            releaseFromQueue();
        }
        else if (buttonPressServiceResponse.isSuccess() && buttonPressServiceResponse.getErrorCode() == 0) {
            // On success the slot is held for a further TIMEOUT_UPDATE_LOCK ms, five seconds.
            // During that time canButtonBeUpdated returns false for this button.
            callForRemoveFromQueue = new Runnable() {
                @Override
                public void run() {
                    releaseFromQueue();
                }
            };

            // If cleanup runs before the delay ends, its removeCallbacks call cancels this post.
            timerHandler.postDelayed(callForRemoveFromQueue, WebServiceHelper.TIMEOUT_UPDATE_LOCK);
        }
        else {
            // Any other outcome, including isSuccess true with a nonzero code, frees the button
            // before the alert so it can be pressed again.
            releaseFromQueue();
            String defaultMessage = "An error has occurred while sending the command.\n(PushButtonErrorCode=20)";
            ErrorManager errorManager = new ErrorManager();
            // The fixed text is passed as the default beside the server's own message and code.
            String alertMessage = errorManager.formatErrorMessage(defaultMessage, buttonPressServiceResponse.getErrorMessage(), buttonPressServiceResponse.getErrorCode());
            AlertViewManager.displayAlertViewWithTitle(this.context, "Error", alertMessage);
        }
        }
    @Override
    public void buttonPressServiceFailed(ButtonPressService buttonPressService, ButtonPressServiceResponse buttonPressServiceResponse) {
        // On a connection failure the slot is freed at once, and the alert uses fixed text with no
        // code taken from the response.
        releaseFromQueue();
        String alertMessage = "A connection to the remote service could not be established to send the button-press.\nConfirm that you have internet access. If the problem persists try back at a later time.\n(ButtonPressErrorCode=50)";
        AlertViewManager.displayAlertViewWithTitle(this.context, "Error", alertMessage);
    }
}
