package com.welrovan.john.paging;

import android.graphics.Point;

import com.welrovan.john.DeviceProfile;

/**
 * Grid of DeviceProfile.cellCountX by cellCountY cells. Pixel positions come from the
 * DeviceProfile passed in.
 */
public class GridPageLayout extends PageLayout {

    private int iconX[], iconY[];
    private DeviceProfile layoutCalculator;

    public GridPageLayout(DeviceProfile profile) {
        super();
        layoutCalculator=profile;
        // Positions are cached here only, so later size changes in the profile are not picked up.
        computeCoordinates();
    }

    private void computeCoordinates() {
        // Compute (cell index) -> (pixel location associated with that cell)
        // Method: 1. Perform vertical traversal of grid with outer loop.
        //          2. Outer loop variable y represents row (i.e. vertical location).
        //         3. Inner loop variable x represents column (i.e. horizontal location).

        final int n=DeviceProfile.cellCountY*DeviceProfile.cellCountX;
        // Arrays are reallocated only when the cell count changes.
        if(iconX==null||iconX.length!=n)
            iconX=new int[n];
        if(iconY==null||iconY.length!=n)
            iconY=new int[n];

        // Cells are numbered row by row. Cell i sits at column i % cellCountX, row i / cellCountX.
        // Example: with cellCountX 4, cell 6 is column 2, row 1.
        int i = 0;
        for (int y = 0; y < DeviceProfile.cellCountY; y++) {
            for (int x = 0; x < DeviceProfile.cellCountX; x++) {
                //Start at left offset + horizontal gap.
                iconX[i] = layoutCalculator.gridLeft+layoutCalculator.horizontalGap+((layoutCalculator.cellWidth+layoutCalculator.horizontalGap) * x);
                //Start at top offset + vertical gap.
                iconY[i] = layoutCalculator.gridTop+layoutCalculator.verticalGap+((layoutCalculator.cellHeight+layoutCalculator.verticalGap) * y);
                i++;
            }
        }
    }

    @Override
    public void positionOf(int i, int count, Point out) {
        // i must be below cellCountX*cellCountY. count is not used.
        out.x = iconX[i];
        out.y = iconY[i];
    }

    @Override
    public int columns() {
        return DeviceProfile.cellCountY;
    }

    @Override
    public int rows() {
        return DeviceProfile.cellCountX;
    }

    @Override
    public int findSlot(int x, int y) {

        // Points above contentTop keep row 0 and skip the icon-height check.
        int row = 0;

        int width=layoutCalculator.cellWidth;
        int padding=layoutCalculator.horizontalGap;

        // Columns start half a gap left of the first icon, so each spans cellWidth plus one
        // horizontal gap.
        int contentLeft=layoutCalculator.gridLeft+(padding/2);

        int column;
        // Part of the cell that was hit: 0 = left edge, 1 = middle, 2 = right edge.
        int side;

        //Allow dropping in the gaps between icons.
        if (x < contentLeft) {
            // Points left of the grid map to the left edge of column 0.
            side=0;
            column=0;
        } else {
            column = Math.min((x - contentLeft) / (width + padding), DeviceProfile.cellCountX - 1);
            // Example: width 200, gap 40 gives a 240 px span. Offsets 0-69 are the left edge,
            // 70-169 the middle, 170-239 the right edge.
            final int clPadding = (padding / 2) + (width / 4);
            final int relRightEdge = (width + padding) - clPadding;
            if (((x - contentLeft) % (width + padding)) < clPadding)
                side=0;
            else if (((x - contentLeft) % (width + padding)) >= relRightEdge)
                side=2;
            else
                side=1;
        }

        final int verticalGap=layoutCalculator.verticalGap;
        final int contentTop=layoutCalculator.gridTop+verticalGap;

        int height=layoutCalculator.cellHeight;

        if (y >= contentTop) {
            row=(y-contentTop)/(height+verticalGap);

            // The row is not limited to cellCountY here. Points lower in a row than iconHeight
            // return -1.
            if((y-contentTop)%(height+verticalGap)>= layoutCalculator.iconHeight)
                return -1;
        }

        // Cell index is row*cellCountX + column.
        return pack(row*DeviceProfile.cellCountX+column,side);
    }

    /**
     * Returns -1 when no icon is hit, else pack of the cell index and a kind. mode 0
     * tests only the icon rectangle. Other values widen it by extraMargin plus highlightThickness.
     */
    @Override
    public int pick(int x, int y,int mode) {
        //Hit test against the icon area only.
        if(mode==0){
            //Bound by the internal content.
            int left=layoutCalculator.gridLeft+layoutCalculator.horizontalGap;
            int top=layoutCalculator.gridTop+layoutCalculator.verticalGap;

            // Points above or left of the first icon miss.
            if (x < left || y < top)
                return -1;

            //Offset, but include default margin.
            int relX=x-left;
            int relY=(y-top);

            int width=layoutCalculator.cellWidth+layoutCalculator.horizontalGap;
            int height=layoutCalculator.cellHeight+layoutCalculator.verticalGap;

            // Points in the gap right of an icon, or below iconHeight, miss.
            if(relX%width>=layoutCalculator.cellWidth||relY%height>=layoutCalculator.iconHeight)
                return -1;

            int column=relX/width;
            int row = relY / height;

            // Points past the last cell miss.
            if(column>=rows()||row>=columns())
                return -1;

            return pack(rows()*row+column,0);
        }else{//Hit test against the icon area expanded by the extra margins.

            // Example: extraMarginX 8 and highlightThickness 4 make hexp 12, so the hit area
            // starts 12 px left of the first icon.
            final int hexp=layoutCalculator.extraMarginX+layoutCalculator.highlightThickness;
            final int vexp=layoutCalculator.extraMarginY+layoutCalculator.highlightThickness;
            //Bound by the internal content.
            int left=layoutCalculator.gridLeft+layoutCalculator.horizontalGap-hexp;
            int top=layoutCalculator.gridTop+layoutCalculator.verticalGap-vexp;

            if (x < left || y < top)
                return -1;

            //Offset, including expanded default top and left margins.
            int relX=x-left;
            int relY=(y-top);

            int width=layoutCalculator.cellWidth+layoutCalculator.horizontalGap;
            int height=layoutCalculator.cellHeight+layoutCalculator.verticalGap;

            int modX=relX%width;
            int modY=relY%height;

            // The box is cellWidth+hexp wide from the shifted origin, so it only extends hexp
            // pixels left of the icon.
            if(modX>=layoutCalculator.cellWidth+hexp||modY>=layoutCalculator.iconHeight+vexp)
                return -1;

            int column=relX/width;
            int row = relY / height;

            if(column>=rows()||row>=columns())
                return -1;

            // Apart from the badge corner, points in the expanded margin still miss. The margin
            // only enlarges the badge hit area.
            int target=column+(row*rows());

            //The top-left corner of the expanded area yields kind 1, the icon itself kind 0.
            if(modX<(layoutCalculator.highlightThickness+layoutCalculator.badgeWidth)&&modY<(layoutCalculator.highlightThickness+layoutCalculator.badgeHeight))
                return pack(target,1);
            else if (modX < hexp || modY < vexp)
                return -1;
            else
                return pack(target,0);
        }
    }

    /**
     * A workspace page may hold icons past its last cell while a drag pushes them on to the next
     * page.
     */
    @Override
    public boolean hasOverflow() {
        return true;
    }
}
