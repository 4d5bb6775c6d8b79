/*
 * Plain mutable values for one animation level: delay, phase, length, alpha and scale, with no
 * behaviour.
 */
package com.welrovan.john;

/**
 * The state of one level of AnimationOnResume, which gives each field its meaning there.
 */
public class LayoutSlot {
    public int startDelay;
    public int phase;
    public long length;
    public float alpha;
    public float scale;
}
