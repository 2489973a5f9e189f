// Stand-in for MPAndroidChart 2.x's XAxis (not served): where the x labels go and how much
// room (in characters) to keep between them.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private int mSpaceBetweenLabels = 4;

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setSpaceBetweenLabels(int characters) {
        mSpaceBetweenLabels = characters;
    }

    public int getSpaceBetweenLabels() {
        return mSpaceBetweenLabels;
    }
}
