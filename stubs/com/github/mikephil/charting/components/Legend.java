// Stand-in for MPAndroidChart 2.x's Legend (not served): where the chart's colour key goes,
// the shape of its markers and the spacing between entries.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendPosition {
        RIGHT_OF_CHART, RIGHT_OF_CHART_CENTER, LEFT_OF_CHART, LEFT_OF_CHART_CENTER,
        BELOW_CHART_LEFT, BELOW_CHART_RIGHT, BELOW_CHART_CENTER,
        ABOVE_CHART_LEFT, ABOVE_CHART_RIGHT, ABOVE_CHART_CENTER
    }

    public enum LegendForm {
        SQUARE, CIRCLE, LINE
    }

    private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
    private LegendForm mForm = LegendForm.SQUARE;
    private float mFormSize = 8f;
    private float mXEntrySpace = 6f;
    private float mYEntrySpace = 0f;

    public Legend() {
        setTextSize(9f);
    }

    public void setPosition(LegendPosition pos) {
        mPosition = pos;
    }

    public LegendPosition getPosition() {
        return mPosition;
    }

    public void setForm(LegendForm form) {
        mForm = form;
    }

    public LegendForm getForm() {
        return mForm;
    }

    public void setFormSize(float sizeDp) {
        mFormSize = sizeDp;
    }

    public float getFormSize() {
        return mFormSize;
    }

    public void setXEntrySpace(float dp) {
        mXEntrySpace = dp;
    }

    public float getXEntrySpace() {
        return mXEntrySpace;
    }

    public void setYEntrySpace(float dp) {
        mYEntrySpace = dp;
    }

    public float getYEntrySpace() {
        return mYEntrySpace;
    }

    /** True when the entries stack in a column beside the chart rather than in a row. */
    public boolean isVertical() {
        return mPosition.name().startsWith("RIGHT_OF") || mPosition.name().startsWith("LEFT_OF");
    }
}
