/*
 * Uses the same scheme for menu resources passed to MenuInflater.inflate. The shared high bits
 * here are 0x7f0e, and the 12 entries run from index 0 to 0xb in name order.
 */
package com.fenverex.lockscreen;

public final class R$menu {
	
    public static final int bar = 0x7f0e0000;
    public static final int bubble = 0x7f0e0001;
    public static final int candle = 0x7f0e0002;
    public static final int combined = 0x7f0e0003;
    public static final int draw = 0x7f0e0004;
    public static final int dynamical = 0x7f0e0005;
    public static final int line = 0x7f0e0006;
    public static final int main = 0x7f0e0007;
    public static final int pie = 0x7f0e0008;
    public static final int radar = 0x7f0e0009;
    public static final int realtime = 0x7f0e000a;
    public static final int scatter = 0x7f0e000b;
}
