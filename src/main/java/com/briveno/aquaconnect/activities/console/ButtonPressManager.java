/*
 * Tracks which buttons have a button-press request in flight or still locked, so the console can
 * refuse repeated presses. Each press becomes a ButtonPressAction with a random UUID, stored in a
 * two-level map from button ID to a bucket keyed by action ID. An action is added before its
 * request is sent and removes itself through removeFromQueue when its response arrives or its lock
 * timer ends. canButtonBeUpdated reports true only while no bucket exists for the button.
 */
package com.briveno.aquaconnect.activities.console;

import android.content.Context;

import com.briveno.aquaconnect.services.button_press.ButtonPressServiceRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ButtonPressManager
{
    private Context context;

    /**
     * A bucket exists only while it holds at least one action, because removeFromQueue drops it as
     * soon as it empties.
     */
    public Map<String, Map<String, ButtonPressAction>> buttonIDToButtonPressActionBucketMap = new HashMap<>();
    public ButtonPressManager(Context context) {
        this.context = context;
    }


    public void addButtonPressActionWith(String token,String accountID, String unitID,String buttonID, String commandRuleID) {

        // A null button ID creates no action and sends nothing.
        if  (buttonID != null) {
            ButtonPressServiceRequest bpRequest = new ButtonPressServiceRequest();
            bpRequest.setToken(token);
            bpRequest.setAccountID(accountID);
            bpRequest.setUnitID(unitID);
            bpRequest.setButtonID(buttonID);
            bpRequest.setCommandRuleID(commandRuleID);
            ButtonPressAction bpAction = new ButtonPressAction(this.context);
            bpAction.setButtonPressManager(this);
            bpAction.setActionID(UUID.randomUUID().toString());
            bpAction.setButtonPressServiceRequest(bpRequest);
            // Filed before the call, so the button reads as busy for the whole request and the
            // response finds the action to remove.
            addButtonPressActionToButtonBucket(bpAction);
            bpAction.callButtonPressService(bpRequest);

        }
    }
    public void addButtonPressActionToButtonBucket(ButtonPressAction buttonPressAction){
        Map<String, ButtonPressAction> bucketMap = getButtonPressActionBucketForButtonID(buttonPressAction.getButtonPressServiceRequest().getButtonID());

        // The first press on this button ID creates its bucket.
        if(bucketMap== null)
        {
            bucketMap = new HashMap<>();
            buttonIDToButtonPressActionBucketMap.put(buttonPressAction.getButtonPressServiceRequest().getButtonID(), bucketMap);
        }

        bucketMap.put(buttonPressAction.getActionID(), buttonPressAction);

    }

    Map<String, ButtonPressAction> getButtonPressActionBucketForButtonID(String buttonID)
    {
    return buttonIDToButtonPressActionBucketMap.get(buttonID);
    }
    public void removeFromQueue(ButtonPressAction buttonPressAction) {
        Map<String, ButtonPressAction> bucketMap = getButtonPressActionBucketForButtonID(buttonPressAction.getButtonPressServiceRequest().getButtonID());

        if (bucketMap != null) {
            bucketMap.remove(buttonPressAction.getActionID());

            // Example: two presses on one button fill a bucket with two entries; removing the
            // first leaves one and the button stays locked, and removing the second deletes the
            // key.
            if (bucketMap.size() == 0) {
                buttonIDToButtonPressActionBucketMap.remove(buttonPressAction.getButtonPressServiceRequest().getButtonID());
            }

            buttonPressAction.cleanupButtonPressAction();
        }
    }
        public boolean canButtonBeUpdated(String buttonID) {
            Map<String, ButtonPressAction> bucketMap = getButtonPressActionBucketForButtonID(buttonID);
            // Tests for a missing bucket rather than an empty one, which is why empty buckets are
            // removed.
            return (bucketMap == null);
        }
    }
