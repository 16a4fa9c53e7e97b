/*
 * Models one farm plot. parse sets its state, auto flags and Crop from a JSON array. isAvailable
 * checks the unlock conditions, which Farm supplies for the plot kind, against farm level, player
 * level and sibling plots. A planted or unlocked plot gets state 2 and a Crop, and a locked plot
 * gets state 1.
 */
package com.eldato.XianMo_OL;

import org.json.JSONArray;

public class LandPlot {
    private byte kind;
    public boolean unlocked;
    /**
     * Unlock conditions loaded once in the constructor. When they are null, any plot in state 0
     * counts as available.
     */
    private short[][] boundaries;
    public boolean autoHarvest;
    public boolean autoWeed;
    public boolean autoWater;
    public boolean autoSteal;
    public boolean autoPest;
    /** 已注灵 */
    public boolean flagF;
    byte state;
    public Crop task;
    /**
     * farmData is handed to every Crop this plot creates. owner supplies the farmLevel and the
     * plots array that isAvailable reads.
     */
    final Farm farmData;
    Farm owner;

    public LandPlot(Farm farmData, int kind, Farm owner) {
        this.farmData = farmData;
        this.kind = (byte)kind;
        this.owner = owner;
        this.boundaries = Farm.getFarmlandSteps(this.kind);
    }

    public int getKind() {
        return this.kind;
    }

    public void setState(int state) {
        this.state = (byte)state;
    }

    public void parse(JSONArray array) {
        // An array with more than two entries describes a planted plot: index 2 is the crop id,
        // and indexes 9 to 13 are auto flags that count as on only when equal to 1.
        if (array.length() > 2) {
            int cropId = array.optInt(2);
            this.state = 2;
            this.autoHarvest = array.optInt(9) == 1;
            this.autoWater = array.optInt(10) == 1;
            this.autoWeed = array.optInt(11) == 1;
            this.autoPest = array.optInt(12) == 1;
            this.autoSteal = array.optInt(13) == 1;
            this.task = new Crop(this.farmData, array, cropId, this);
        } else {
            // A short array carries only the unlock bit at index 1. An unlocked empty plot still
            // gets a placeholder Crop with harvestState 2.
            this.unlocked = array.optInt(1) != 0;
            if (this.unlocked) {
                this.state = 2;
                this.task = new Crop(this.farmData);
                this.task.harvestState = 2;
            } else {
                this.state = 1;
            }
        }

    }

    public short[][] getMatrix() {
        return this.boundaries;
    }

    public int getState() {
        return this.state;
    }

    public boolean isAvailable() {
        boolean available = false;
        // Only state 0 can pass, and parse never sets 0, so a caller must set it through setState
        // first.
        if (this.state == 0) {
            if (this.boundaries != null) {
                // Each condition is {type, value}; any unmet condition blocks the plot
                for(int i = 0; i < this.boundaries.length; i = (byte)(i + 1)) {
                    if (this.boundaries[i][0] == 1) {
                        if (this.owner.farmLevel < this.boundaries[i][1]) {
                            return available;
                        }
                    } else if (this.boundaries[i][0] == 2) {
                        // Type 2 blocks whatever its value is.
                        return available;
                    } else if (this.boundaries[i][0] == 3) {
                        if (GameData.getInstance().playerLevel < this.boundaries[i][1]) {
                            return available;
                        }
                    } else if (this.boundaries[i][0] == 4) {
                        // Type 4 refers to another plot by a 1-based index and blocks while that
                        // plot is in state 0; for example, value 3 checks plots[2].
                        if (this.owner.plots[this.boundaries[i][1] - 1].state == 0) {
                            return available;
                        }
                    }
                }

                return true;
            }

            available = true;
        }

        return available;
    }
}
