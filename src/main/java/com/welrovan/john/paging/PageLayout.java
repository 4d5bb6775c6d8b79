package com.welrovan.john.paging;

import android.graphics.Point;

public abstract class PageLayout {
    public abstract int rows();

    public abstract int columns();

    public abstract void positionOf(int index, int count, Point out);

    /**
     * Returns a packed value, slot index in the low 16 bits and the part of the cell hit (0 left
     * edge, 1 middle, 2 right edge) in the high bits, or a negative value on a miss.
     */
    public abstract int findSlot(int x, int y);

    /**
     * Returns a packed value, index in the low 16 bits and part in the high bits, or a negative
     * value on a miss.
     */
    public abstract int pick(int x, int y, int mode);

    public abstract boolean hasOverflow();

    /**
     * Slots on one page, e.g. 4 rows by 5 columns gives 20.
     */
    public int pageCount() {
        return this.rows() * this.columns();
    }

    public static int pack(int low, int high) {
        // low must fit 0..65535 or it spills into the high part; pack(5, 1) = 65541.
        return high << 16 | low;
    }

    public static int lowIndex(int pos) {
        return pos & '\uffff';
    }

    public static int highIndex(int pos) {
        return pos >>> 16;
    }
}
