/*
 * Builds a horizontal row of up to three toggle buttons for pool, spa and spillover modes, and
 * keeps one of them selected. The owner sets the display flags and the smallest width, then calls
 * buildView. That asks getButtonConfigFor for each shown mode and adds buttons only when two or
 * more are shown, then selects the first shown one. A tap, or a call to
 * selectButtonWithPoolSpaSpilloverMode, clears every button, selects one and reports the new and
 * previous modes to the hosting ConsoleActivity. Buttons are found by their integer tags, and
 * modes are mapped to and from those tags.
 */
package com.briveno.aquaconnect.activities.console;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.briveno.aquaconnect.activities.misc.PoolSpaSpilloverButtonConfig;
import com.briveno.aquaconnect.services.global.BrivenoTypes;

import java.util.ArrayList;
import java.util.List;

public class PoolSpaSpilloverButtonsView extends LinearLayout {
	/**
	 * These flags are read at build time by configButtons, getButtonConfigFor,
	 * determineNumOfButtons and defaultButtonOn, so they must be set before buildView; changing
	 * them afterwards does not add or remove buttons.
	 */
	private boolean displayPoolButton;
	private boolean displaySpaButton;
	private boolean displaySpilloverButton;
	
	/**
	 * setTag boxes these to Integer and findViewWithTag compares with equals, so each value
	 * identifies one button; they also map to modes in both directions.
	 */
	private static int POOL_BUTTON_TAG = 1001;
	private static int SPA_BUTTON_TAG = 1002;
	private static int SPILLOVER_BUTTON_TAG = 1003;
	
	private static String POOL_BUTTON_TYPE = "pool";
	private static String SPA_BUTTON_TYPE = "spa";
	private static String SPILLOVER_BUTTON_TYPE = "spillover";
	
	/**
	 * The constructor casts the context to ConsoleActivity, so creating this view with any other
	 * context throws ClassCastException.
	 */
	private ConsoleActivity delegate;
	private Context context;
	/**
	 * Compared against 600 to choose 22sp or 18sp text; it stays zero until set, which gives 18sp.
	 */
	private float deviceSmallestWidth;
	
	/**
	 * Holds the last previous mode recorded by selectButtonWithPoolSpaSpilloverMode; buttonClicked
	 * uses its own local of the same name instead.
	 */
	private BrivenoTypes.PoolSpaSpilloverModeEnum previousPoolSpaSpilloverMode = BrivenoTypes.PoolSpaSpilloverModeEnum.NONE;
	
	public PoolSpaSpilloverButtonsView(Context context) {
		super(context);
		this.context = context;
		delegate = (ConsoleActivity)context;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
	}
	
	public float getDeviceSmallestWidth() {
		return deviceSmallestWidth;
	}

	public boolean isDisplayPoolButton() {
		return displayPoolButton;
	}
	
	public boolean isDisplaySpaButton() {
		return displaySpaButton;
	}
	
	public boolean isDisplaySpilloverButton() {
		return displaySpilloverButton;
	}

	public void setDeviceSmallestWidth(float deviceSmallestWidth) {
		this.deviceSmallestWidth = deviceSmallestWidth;
	}
	
	public void setDisplayPoolButton(boolean displayPoolButton) {
		this.displayPoolButton = displayPoolButton;
	}
	
	public void setDisplaySpaButton(boolean displaySpaButton) {
		this.displaySpaButton = displaySpaButton;
	}
	
	public void setDisplaySpilloverButton(boolean displaySpilloverButton) {
		this.displaySpilloverButton = displaySpilloverButton;
	}
	
	public void buildView() {
		configButtons();
	}
	
	@SuppressLint("NewApi") 
	public void configButtons() {
		List<PoolSpaSpilloverButtonConfig> configList = new ArrayList<PoolSpaSpilloverButtonConfig>();
		// Configs are collected in pool, spa, spillover order, which is also the left-to-right
		// order of the added buttons; a hidden mode gives null and is skipped.
		PoolSpaSpilloverButtonConfig poolBic = getButtonConfigFor(POOL_BUTTON_TYPE,POOL_BUTTON_TAG);
		if (poolBic != null) {
			configList.add(poolBic);
		}
		PoolSpaSpilloverButtonConfig spaBic = getButtonConfigFor(SPA_BUTTON_TYPE,SPA_BUTTON_TAG);
		if (spaBic != null) {
			configList.add(spaBic);
		}
		PoolSpaSpilloverButtonConfig spillOverBic = getButtonConfigFor(SPILLOVER_BUTTON_TYPE,SPILLOVER_BUTTON_TAG);
		if (spillOverBic != null) {
			configList.add(spillOverBic);
		}
		// When only one mode is shown, no button is added and no default is selected; with pool
		// and spa shown, two buttons are added.
		if (configList.size() > 1) {
			for (final PoolSpaSpilloverButtonConfig bic : configList) {
				StateListDrawable states = new StateListDrawable();
				// The selected state goes first because a StateListDrawable uses the first
				// matching entry, and the empty state set matches every state, so it must come
				// last as the fallback.
				states.addState(new int[] {android.R.attr.state_selected}, getResources().getDrawable(bic.getImageOn()));
				states.addState(new int[] { }, getResources().getDrawable(bic.getImageOff()));
				final Button button = new Button(context);
				// Every button gets the same weight, so the row's spare width is split evenly
				// among them.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
		        button.setLayoutParams(params);
				button.setTag(bic.getTag());
				button.setText(bic.getText());
				button.setTextColor(Color.parseColor("#ffffff"));
				if (deviceSmallestWidth > 600) {
					button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				}
				else {
					button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				} 
				// setBackground exists only from API 16, so older devices use
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT < 16) {
					button.setBackgroundDrawable(states);
				}
				else {
					button.setBackground(states);
				}
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						buttonClicked(button);
					}
				});
				addView(button);
			}
			// This runs after all buttons are added because it finds them by tag; it selects a
			// button without notifying the delegate.
			defaultButtonOn();
		}
	}
	
	/**
	 * Returns null for a hidden mode. The image pair depends on how many modes are shown in total,
	 * not on this mode: with spa and spillover shown, numButtons is 2, so both get IMAGE_2_ON and
	 * IMAGE_2_OFF, and buttonType picks the text.
	 */
	public PoolSpaSpilloverButtonConfig getButtonConfigFor(String buttonType, int buttonTag) {
		PoolSpaSpilloverButtonConfig config = null;
		if (buttonTag == POOL_BUTTON_TAG && !displayPoolButton) {
			return null;
		}
		else if (buttonTag == SPA_BUTTON_TAG && !displaySpaButton) {
			return null;
		}
		else if (buttonTag == SPILLOVER_BUTTON_TAG && !displaySpilloverButton) {
			return null;
		}
		config = new PoolSpaSpilloverButtonConfig();
		config.setTag(buttonTag);
		int numButtons = determineNumOfButtons();
		// This case arises only when one mode is shown, and configButtons then builds no button
		// from the config.
		if (numButtons == 1) {
			config.setImageOn(PoolSpaSpilloverButtonConfig.IMAGE_1_ON);
			if (POOL_BUTTON_TYPE.equals(buttonType)) {
				config.setText(PoolSpaSpilloverButtonConfig.TEXT_POOL);
			}
			else if (SPA_BUTTON_TYPE.equals(buttonType)) {
				config.setText(PoolSpaSpilloverButtonConfig.TEXT_SPA);
			}
		}
		else if (numButtons == 2) {
			config.setImageOn(PoolSpaSpilloverButtonConfig.IMAGE_2_ON);
			config.setImageOff(PoolSpaSpilloverButtonConfig.IMAGE_2_OFF);
			if (POOL_BUTTON_TYPE.equals(buttonType)) {
				config.setText(PoolSpaSpilloverButtonConfig.TEXT_POOL);
			}
			else if (SPA_BUTTON_TYPE.equals(buttonType)) {
				config.setText(PoolSpaSpilloverButtonConfig.TEXT_SPA);
			}
			else if (SPILLOVER_BUTTON_TYPE.equals(buttonType)) {
				config.setText(PoolSpaSpilloverButtonConfig.TEXT_SPILLOVER);
			}
		}
		else if (numButtons == 3) {
			config.setImageOn(PoolSpaSpilloverButtonConfig.IMAGE_3_ON);
			config.setImageOff(PoolSpaSpilloverButtonConfig.IMAGE_3_OFF);
			if (POOL_BUTTON_TYPE.equals(buttonType)) {
				config.setText(PoolSpaSpilloverButtonConfig.TEXT_POOL);
			}
			else if (SPA_BUTTON_TYPE.equals(buttonType)) {
				config.setText(PoolSpaSpilloverButtonConfig.TEXT_SPA);
			}
			else if (SPILLOVER_BUTTON_TYPE.equals(buttonType)) {
				config.setText(PoolSpaSpilloverButtonConfig.TEXT_SPILLOVER);
			}
		}
		else {
			config = null;
		}
		return config;
	}
	
	/**
	 * Counts the display flags that are true, giving a value from 0 to 3.
	 */
	public int determineNumOfButtons() {
		int numButtons = 0;
		if (displayPoolButton) {
			numButtons++;
		}
		if (displaySpaButton) {
			numButtons++;
		}
		if (displaySpilloverButton) {
			numButtons++;
		}
		return numButtons;
	}
	
	/**
	 * Selects the first shown mode in pool, spa, spillover order.
	 */
	public void defaultButtonOn() {
		if (displayPoolButton) {
			getButtonForTag(POOL_BUTTON_TAG).setSelected(true);
		}
		else if (displaySpaButton) {
			getButtonForTag(SPA_BUTTON_TAG).setSelected(true);
		}	
		else if (displaySpilloverButton) {
			getButtonForTag(SPILLOVER_BUTTON_TAG).setSelected(true);
		}
	}
	
	public Button getButtonForTag(int tag) {
		return (Button)findViewWithTag(tag);
	}
	
	/**
	 * Returns false when no spa button exists, for example when only one mode is shown.
	 */
	public boolean isSpaSelected() {
		Button button = getButtonForTag(SPA_BUTTON_TAG);
		if (button != null) {
			if (button.isSelected()) {
				return true;
			}
		}
		return false;
	}
	
	/* selects the button for the given mode; notifies the delegate only when the selection changes and sendToApi is set */
	public void selectButtonWithPoolSpaSpilloverMode(BrivenoTypes.PoolSpaSpilloverModeEnum poolSpaSpilloverMode, boolean sendToApi) {
		// A button that is already selected is left alone, so repeating the current mode sends
		// nothing; a mode with no button, such as NONE, is ignored.
		Button button = getButtonForPoolSpaSpilloverMode(poolSpaSpilloverMode);
		if (button != null) {
			if (!button.isSelected()) {
				// The previous mode must be read before deselectAllButtons, which would otherwise
				// make it NONE.
				previousPoolSpaSpilloverMode = getPoolSpaSpilloverModeOfSelectedButton();
				deselectAllButtons();
				button.setSelected(true);
				if (sendToApi) {
					// buttonClicked passes true in this argument.
					delegate.poolSpaSpilloverModeSelected(poolSpaSpilloverMode, false, previousPoolSpaSpilloverMode);
				}
			}
		}
	}
	
	public Button getButtonForPoolSpaSpilloverMode(BrivenoTypes.PoolSpaSpilloverModeEnum poolSpaSpillover) {
		int tag = convertPoolSpaSpilloverModeToTag(poolSpaSpillover);
		if (tag < 0) {
			return null;
		}
		return getButtonForTag(tag);
	}
	
	/**
	 * Returns -1 for NONE or any other mode, so callers can tell there is no matching button.
	 */
	public int convertPoolSpaSpilloverModeToTag(final BrivenoTypes.PoolSpaSpilloverModeEnum poolSpaSpillover) {
		if (poolSpaSpillover == BrivenoTypes.PoolSpaSpilloverModeEnum.POOL) {
			return POOL_BUTTON_TAG;
		}
		if (poolSpaSpillover == BrivenoTypes.PoolSpaSpilloverModeEnum.SPA) {
			return SPA_BUTTON_TAG;
		}
		if (poolSpaSpillover == BrivenoTypes.PoolSpaSpilloverModeEnum.SPILLOVER) {
			return SPILLOVER_BUTTON_TAG;
		}
		return -1;
	}	
	
	public void deselectAllButtons() {
		Button poolButton = getButtonForTag(POOL_BUTTON_TAG);
		if (poolButton != null) {
			poolButton.setSelected(false);
		}
		Button spaButton = getButtonForTag(SPA_BUTTON_TAG);
		if (spaButton != null) {
			spaButton.setSelected(false);
		}
		Button spillOverButton = getButtonForTag(SPILLOVER_BUTTON_TAG);
		if (spillOverButton != null) {
			spillOverButton.setSelected(false);
		}
	}
	
	public void buttonClicked(View button) {
		// Read before deselecting; for example, with pool selected and the spa button tapped,
		// previous is POOL and new is SPA. Tapping the selected button again still notifies, with
		// both modes equal.
		BrivenoTypes.PoolSpaSpilloverModeEnum previousPoolSpaSpilloverMode = getPoolSpaSpilloverModeOfSelectedButton();	
		BrivenoTypes.PoolSpaSpilloverModeEnum newPoolSpaSpilloverMode = convertTagToPoolSpaSpilloverMode((Integer)button.getTag());
		deselectAllButtons();
		button.setSelected(true);
		delegate.poolSpaSpilloverModeSelected(newPoolSpaSpilloverMode, true, previousPoolSpaSpilloverMode);
	}
	
	public BrivenoTypes.PoolSpaSpilloverModeEnum getPoolSpaSpilloverModeOfSelectedButton() {
		Button button = getSelectedButton();
		if (button == null) {
			return BrivenoTypes.PoolSpaSpilloverModeEnum.NONE;
		}
		return convertTagToPoolSpaSpilloverMode((Integer)button.getTag());
	}
	
	/**
	 * Checks pool, then spa, then spillover, and returns the first selected button, or null when
	 * none is selected or none was built.
	 */
	private Button getSelectedButton() {
		Button result = null;
		Button poolButton = getButtonForTag(POOL_BUTTON_TAG);
		if (poolButton != null ) {
			if (poolButton.isSelected()) {
				result = poolButton;
			}
		}
		if (result == null) {
			Button spaButton = getButtonForTag(SPA_BUTTON_TAG);
			if (spaButton != null ) {
				if (spaButton.isSelected()) {
					result = spaButton;
				}
			}
			if (result == null) {
				Button spillOverButton = getButtonForTag(SPILLOVER_BUTTON_TAG);
				if (spillOverButton != null ) {
					if (spillOverButton.isSelected()) {
						result = spillOverButton;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Unknown tags map to NONE, mirroring the -1 returned by convertPoolSpaSpilloverModeToTag.
	 */
	private BrivenoTypes.PoolSpaSpilloverModeEnum convertTagToPoolSpaSpilloverMode(final int tag) {
		if (tag == POOL_BUTTON_TAG) {
			return BrivenoTypes.PoolSpaSpilloverModeEnum.POOL;
		}
		if (tag == SPA_BUTTON_TAG) {
			return BrivenoTypes.PoolSpaSpilloverModeEnum.SPA;
		}
		if (tag == SPILLOVER_BUTTON_TAG) {
			return BrivenoTypes.PoolSpaSpilloverModeEnum.SPILLOVER;
		}
		return BrivenoTypes.PoolSpaSpilloverModeEnum.NONE;
	}	
		
}
