package com.welrovan.john;

/**
 * The state of one level of AnimationOnResume, which gives each field its meaning there.
 */
public class LayoutSlot {
    public int spanX;
    public int spanY;
    public long startTime;
    public float alpha;
    public float scale;
}
