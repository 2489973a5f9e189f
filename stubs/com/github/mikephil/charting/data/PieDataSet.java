// Stand-in for MPAndroidChart 2.x's PieDataSet (not served): slice values with the gap
// between slices and how far a highlighted slice is pushed out.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {

    private float mSliceSpace = 0f;
    private float mSelectionShift = 18f;

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    /** Gap between slices in degrees (clamped to 0..20). */
    public void setSliceSpace(float degrees) {
        mSliceSpace = Math.max(0f, Math.min(20f, degrees));
    }

    public float getSliceSpace() {
        return mSliceSpace;
    }

    /** Distance in dp a highlighted slice moves outwards. */
    public void setSelectionShift(float shiftDp) {
        mSelectionShift = shiftDp;
    }

    public float getSelectionShift() {
        return mSelectionShift;
    }
}
