// Stand-in for the TextDrawable library's ColorGenerator (not served): picks a colour from a
// fixed palette by the key's hashCode, so the same key always gets the same colour.
package com.amulyakhare.textdrawable.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ColorGenerator {

    /** Material Design 300-shade colours. */
    public static final ColorGenerator MATERIAL = create(Arrays.asList(
            0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd, 0xff7986cb, 0xff64b5f6,
            0xff4fc3f7, 0xff4dd0e1, 0xff4db6ac, 0xff81c784, 0xffaed581, 0xffff8a65,
            0xffd4e157, 0xffffd54f, 0xffffb74d, 0xffa1887f, 0xff90a4ae));

    /** A smaller set of darker flat colours. */
    public static final ColorGenerator DEFAULT = create(Arrays.asList(
            0xffd35454, 0xffe0803c, 0xffd9a521, 0xff5aa55f, 0xff3f8fb5, 0xff5b6abf,
            0xff9c56a8, 0xff7a6a5e));

    private final List<Integer> mColors;
    private final Random mRandom = new Random();

    private ColorGenerator(List<Integer> colors) {
        mColors = new ArrayList<Integer>(colors);
    }

    public static ColorGenerator create(List<Integer> colors) {
        return new ColorGenerator(colors);
    }

    public int getColor(Object key) {
        return mColors.get(Math.floorMod(key == null ? 0 : key.hashCode(), mColors.size()));
    }

    public int getRandomColor() {
        return mColors.get(mRandom.nextInt(mColors.size()));
    }
}
