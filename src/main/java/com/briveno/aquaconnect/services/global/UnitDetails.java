/*
 * Holds one control unit's state: its buttons, temperature and display strings, button command
 * IDs, two setup strings, a shared-heaters flag and three heater records. The setup strings drive
 * the has*Button queries. determinePoolSpaSpilloverMode builds on those queries and on each
 * button's on state. The dual-equipment heater checks combine the setup string, sharedHeaters and
 * each heater's enabled flag. Every field is set through an unvalidated setter, and every query
 * reads the current values on each call, so until the setup strings are set, every button query
 * returns false.
 */
package com.briveno.aquaconnect.services.global;

import com.briveno.aquaconnect.services.global.BrivenoTypes.HeaterTypeEnum;
import com.briveno.aquaconnect.services.global.BrivenoTypes.PoolSpaSpilloverModeEnum;

import java.util.ArrayList;
import java.util.List;

public class UnitDetails {
    /**
     * Starts as an empty ArrayList so getButtonList is non-null until setButtonList replaces it;
     * the list is handed out and stored by reference.
     */
    private List<UnitButton> buttonList = new ArrayList<UnitButton>();

    /**
     * These single-button references are set separately from buttonList, and no code in this class
     * keeps the two in step.
     */
    private UnitButton poolButton;
    private UnitButton spaButton;
    private UnitButton spilloverButton;
    private UnitButton filterButton;
    private UnitButton aux1Button;
    private UnitButton menuButton;
    private UnitButton plusButton;
    private UnitButton minusButton;
    private UnitButton leftArrowButton;
    private UnitButton rightArrowButton;

    private UnitButton console20x20Button;

    /**
     * Temperatures and display text are kept as raw strings and are never parsed here.
     */
    private String poolTemp;
    private String spaTemp;
    /**
     * isCelsius matches exactly "C", so null, "c" or any other value reads as not Celsius.
     */
    private String unitsOfMeasure;
    private String display1;
    private String display2;

    /**
     * Command IDs default to 0 until their setters are called.
     */
    private int poolButtonCommandID;
    private int spaButtonCommandID;
    private int spilloverButtonCommandID;

    /**
     * Compared against exact, case-sensitive literals; null or an unrecognised value makes
     * hasPoolButton, hasSpaButton and isPoolSpaSetup_PoolAndSpaDE all false.
     */
    private String poolSpaSetup;
    private String spaSpilloverSetup;


    /**
     * Defaults to false and only matters to the dual-equipment heater checks when poolSpaSetup is
     * "Pool and Spa DE".
     */
    private boolean sharedHeaters;

    private HeaterDetails heater1;
    private HeaterDetails heater2;
    private HeaterDetails heaterSolar;

    /**
     * Creates all three heater records up front with their types, so the heater queries have
     * objects to ask until a setter replaces one.
     */
    public UnitDetails() {
        this.heater1 = new HeaterDetails(HeaterTypeEnum.HEATER_1);
        this.heater2 = new HeaterDetails(HeaterTypeEnum.HEATER_2);
        this.heaterSolar = new HeaterDetails(HeaterTypeEnum.SOLAR);
    }


    //region -- Units Setup --
    public boolean hasPoolButton() {
        // "Pool and Spa DE" yields a pool button but no spa button (see hasSpaButton), while "Pool
        // and Spa Std" yields both.
        return "Pool Only".equals(this.poolSpaSetup) || "Pool and Spa DE".equals(this.poolSpaSetup) || "Pool and Spa Std".equals(this.poolSpaSetup);
    }

    public boolean hasSpaButton() {
        return "Spa Only".equals(this.poolSpaSetup) || "Pool and Spa Std".equals(this.poolSpaSetup);
    }

    public boolean isPoolSpaSetup_PoolAndSpaDE() {
        return "Pool and Spa DE".equals(this.poolSpaSetup);
    }

    /**
     * Only the exact string "1" enables spillover; null, "0" or anything else disables it.
     */
    public boolean hasSpilloverButton() {
        return "1".equals(this.spaSpilloverSetup);
    }

    /**
     * True when exactly one of the three buttons is available: "Spa Only" with spillover "0" gives
     * true, "Pool and Spa Std" gives false (two), and an unset setup with spillover off gives
     * false (none).
     */
    public boolean hasSinglePoolSpaSpilloverButton() {
        return (this.hasPoolButton() && !this.hasSpaButton() && !this.hasSpilloverButton()) ||
                (!this.hasPoolButton() && this.hasSpaButton() && !this.hasSpilloverButton()) ||
                (!this.hasPoolButton() && !this.hasSpaButton() && this.hasSpilloverButton());
    }

    /**
     * Each mode needs both the setup to allow the button and the button object to be set. Example:
     * "Pool and Spa Std" with the pool button off and the spa button on gives SPA; with both off
     * it gives POOL.
     */
    public PoolSpaSpilloverModeEnum determinePoolSpaSpilloverMode() {
        //a button that is on wins; otherwise fall back to the first available pool or spa button

        if ( this.hasPoolButton() && this.poolButton != null && this.poolButton.isButtonStatusOn()) {
            return PoolSpaSpilloverModeEnum.POOL;
        } else if ( this.hasSpaButton() && this.spaButton != null && this.spaButton.isButtonStatusOn()) {
            return PoolSpaSpilloverModeEnum.SPA;
        } else if ( this.hasSpilloverButton() && this.spilloverButton != null && this.spilloverButton.isButtonStatusOn()) {
            return PoolSpaSpilloverModeEnum.SPILLOVER;
        } else if (this.hasPoolButton() && this.poolButton != null) {
            return PoolSpaSpilloverModeEnum.POOL;
        } else if (this.hasSpaButton() && this.spaButton != null) {
            return PoolSpaSpilloverModeEnum.SPA;
        } else {
            return PoolSpaSpilloverModeEnum.NONE;
        }
    }

    //endregion

    //region -- Heater Setup --
    public boolean hasHeater1() {
        // The null check is needed because setHeater1 can store null.
        return this.heater1 != null && this.heater1.isHeaterEnabled();
    }

    public boolean hasHeater2() {
        return this.heater2 != null && this.heater2.isHeaterEnabled();
    }

    public boolean hasHeaterSolar() {
        return this.heaterSolar != null && this.heaterSolar.isHeaterEnabled();
    }

    /**
     * True if any one of the three heaters exists and is enabled; setup and sharedHeaters play no
     * part here.
     */
    public boolean hasHeater() {
        return this.hasHeater1() || this.hasHeater2() || this.hasHeaterSolar();
    }

    /**
     * Always false unless the setup is "Pool and Spa DE". With shared heaters any enabled heater
     * counts; otherwise heater 1 is left out and only heater 2 or solar count. Example: DE, not
     * shared, only heater 1 enabled gives false here but true for the spa check.
     */
    public boolean supportsDualEquipment_PoolHeater() {
        boolean result = false;

        if ( this.isPoolSpaSetup_PoolAndSpaDE() ) {
            //pool and spa share the heaters
            if ( this.sharedHeaters ) {
                result = (this.hasHeater1() || this.hasHeater2() || this.hasHeaterSolar());
            }
            //pool and spa have their own heaters
            else {
                result = (this.hasHeater2() || this.hasHeaterSolar());
            }
        }

        return result;
    }

    /**
     * Solar never counts for the spa side. Shared heaters accept heater 1 or heater 2; otherwise
     * only heater 1 counts.
     */
    public boolean supportsDualEquipment_SpaHeater() {
        boolean result = false;

        if ( this.isPoolSpaSetup_PoolAndSpaDE() ) {
            //pool and spa share the heaters
            if ( this.sharedHeaters ) {
                result = (this.hasHeater1() || this.hasHeater2());
            }
            //pool and spa have their own heaters
            else {
                result = (this.hasHeater1());
            }
        }

        return result;
    }

    /**
     * Example: DE, not shared, heater 1 and solar enabled gives true; heater 1 alone gives false
     * because the pool side then has nothing.
     */
    public boolean supportsDualEquipment_PoolAndSpaHeater() {
        return this.supportsDualEquipment_PoolHeater() && this.supportsDualEquipment_SpaHeater();
    }
    //endregion

    public boolean isCelsius() {
        return "C".equals(this.unitsOfMeasure);
    }

    /**
     * Returns null for a null or any other enum value, and also when the matching field was set to
     * null.
     */
    public HeaterDetails getHeaterDetailsForHeaterType(HeaterTypeEnum heaterType) {
        HeaterDetails result = null;

        if (heaterType == HeaterTypeEnum.HEATER_1) {
            result = this.heater1;
        } else if (heaterType == HeaterTypeEnum.HEATER_2) {
            result = this.heater2;
        } else if (heaterType == HeaterTypeEnum.SOLAR) {
            result = this.heaterSolar;
        }

        return result;
    }

    //region -- Getters --
    public List<UnitButton> getButtonList() {
        // Returns the stored list itself, so a caller's changes to it show up here.
        return buttonList;
    }

    public UnitButton getPoolButton() {
        return poolButton;
    }

    public UnitButton getSpaButton() {
        return spaButton;
    }

    public UnitButton getSpilloverButton() {
        return spilloverButton;
    }

    public UnitButton getFilterButton() {
        return filterButton;
    }

    public UnitButton getAux1Button() {
        return aux1Button;
    }

    public UnitButton getMenuButton() {
        return menuButton;
    }

    public UnitButton getPlusButton() {
        return plusButton;
    }

    public UnitButton getMinusButton() {
        return minusButton;
    }

    public UnitButton getLeftArrowButton() {
        return leftArrowButton;
    }

    public UnitButton getRightArrowButton() {
        return rightArrowButton;
    }

    public UnitButton getConsole20x20Button() {
        return console20x20Button;
    }

    public String getPoolTemp() {
        return poolTemp;
    }

    public String getSpaTemp() {
        return spaTemp;
    }

    public String getUnitsOfMeasure() {
        return unitsOfMeasure;
    }

    public String getDisplay1() {
        return display1;
    }

    public String getDisplay2() {
        return display2;
    }

    public int getPoolButtonCommandID() {
        return poolButtonCommandID;
    }

    public int getSpaButtonCommandID() {
        return spaButtonCommandID;
    }

    public int getSpilloverButtonCommandID() {
        return spilloverButtonCommandID;
    }

    public boolean isSharedHeaters() {
        return sharedHeaters;
    }

    public HeaterDetails getHeater1() {
        return heater1;
    }

    public HeaterDetails getHeater2() {
        return heater2;
    }

    public HeaterDetails getHeaterSolar() {
        return heaterSolar;
    }

    public String getPoolSpaSetup() {
        return poolSpaSetup;
    }

    public String getSpaSpilloverSetup() {
        return spaSpilloverSetup;
    }
    //endregion

    //region -- Setters --
    public void setButtonList(List<UnitButton> buttonList) {
        // Stored as given; passing null makes getButtonList return null.
        this.buttonList = buttonList;
    }

    public void setPoolButton(UnitButton poolButton) {
        this.poolButton = poolButton;
    }

    public void setSpaButton(UnitButton spaButton) {
        this.spaButton = spaButton;
    }

    public void setSpilloverButton(UnitButton spilloverButton) {
        this.spilloverButton = spilloverButton;
    }

    public void setFilterButton(UnitButton filterButton) {
        this.filterButton = filterButton;
    }

    public void setAux1Button(UnitButton aux1Button) {
        this.aux1Button = aux1Button;
    }

    public void setMenuButton(UnitButton menuButton) {
        this.menuButton = menuButton;
    }

    public void setPlusButton(UnitButton plusButton) {
        this.plusButton = plusButton;
    }

    public void setMinusButton(UnitButton minusButton) {
        this.minusButton = minusButton;
    }

    public void setLeftArrowButton(UnitButton leftArrowButton) {
        this.leftArrowButton = leftArrowButton;
    }

    public void setRightArrowButton(UnitButton rightArrowButton) {
        this.rightArrowButton = rightArrowButton;
    }

    public void setConsole20x20Button(UnitButton console20x20Button) {
        this.console20x20Button = console20x20Button;
    }

    public void setPoolTemp(String poolTemp) {
        this.poolTemp = poolTemp;
    }

    public void setSpaTemp(String spaTemp) {
        this.spaTemp = spaTemp;
    }

    public void setUnitsOfMeasure(String unitsOfMeasure) {
        this.unitsOfMeasure = unitsOfMeasure;
    }

    public void setDisplay1(String display1) {
        this.display1 = display1;
    }

    public void setDisplay2(String display2) {
        this.display2 = display2;
    }

    public void setPoolButtonCommandID(int poolButtonCommandID) {
        this.poolButtonCommandID = poolButtonCommandID;
    }

    public void setSpaButtonCommandID(int spaButtonCommandID) {
        this.spaButtonCommandID = spaButtonCommandID;
    }

    public void setSpilloverButtonCommandID(int spilloverButtonCommandID) {
        this.spilloverButtonCommandID = spilloverButtonCommandID;
    }

    public void setSharedHeaters(boolean sharedHeaters) {
        this.sharedHeaters = sharedHeaters;
    }

    /**
     * Passing null makes hasHeater1 and the dual-equipment checks treat heater 1 as absent and
     * getHeaterDetailsForHeaterType return null for HEATER_1.
     */
    public void setHeater1(HeaterDetails heater1) {
        this.heater1 = heater1;
    }

    public void setHeater2(HeaterDetails heater2) {
        this.heater2 = heater2;
    }

    public void setHeaterSolar(HeaterDetails heaterSolar) {
        this.heaterSolar = heaterSolar;
    }

    /**
     * The button queries read this value on every call, so a new setup string takes effect at
     * once.
     */
    public void setPoolSpaSetup(String poolSpaSetup) { this.poolSpaSetup = poolSpaSetup; }

    public void setSpaSpilloverSetup(String spaSpilloverSetup) { this.spaSpilloverSetup = spaSpilloverSetup; }
    //endregion

}
