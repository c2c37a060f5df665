/*
 * Draws a grid as four regions, each painted into its own offscreen bitmap: a corner cell, a
 * header row, a side column and a body of rowNum × colNum cells, with the junction point giving
 * the corner's width and height. The data setters give every TableItem a Rect in its region's own
 * coordinates from the current junction, row height and column width, so setJunction, setRowHeight
 * and setColWidth must run before non-empty data is set. refresh() re-runs that layout, paints
 * each region through a shared canvas and paint, and invalidates. onDraw only copies the bitmaps,
 * placing the body at the junction and the header, side column and corner at the moveX/moveY
 * offsets. The bitmaps are recycled when the view is detached.
 */
package com.os.soft.lottery115.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TableView extends View
{

    // 默认第一种背景颜色
    public static final int DEFAULT_BG_COLOR1 = Color.WHITE;
    // 默认第二种背景颜色
    public static final int DEFAULT_GB_COLOR2 = Color.LTGRAY;

    static final String TAG = "com.os.soft.lottery115.components.TableView";

    // alternate bg color1 alternateColor1
    protected int alternateColor1 = DEFAULT_BG_COLOR1;
    // alternate bg color2
    protected int alternateColor2 = DEFAULT_GB_COLOR2;
    // 图形分割线的宽度
    protected int dividerWidth = 2;
    // 图形分割线的颜色
    protected int dividerColor = Color.GRAY;
    // 是否显示斜线
    protected boolean showLinkedLine = false;
    // 斜线颜色
    protected int linkedLineColor = Color.BLUE;
    // 斜线宽度
    protected int linkedLineWidth = 2;
    // 是否显示纵向分割线
    protected boolean enbleVerticalDivider = true;
    // 表格中一行的高度
    protected int rowHeight = 0;
    // 表格中一列的宽度
    protected int colWidth = 0;
    // 表格switchs连接点的位置
    protected Point junction = null;
    // 真实的表格展示部分数据
    protected List<List<TableItem>> bodyDataLists = new ArrayList<List<TableItem>>();
    // junction中表格左上角的数据项
    protected TableItem tagData = new TableItem();
    // junction中表格head的数据
    protected List<TableItem> titleDataList = new ArrayList<TableItem>();
    // junction中表格side的数据
    protected List<TableItem> indicatorDataList = new ArrayList<TableItem>();
    // Bitmap.Config
    protected Bitmap.Config config = Bitmap.Config.RGB_565;
    /**
     * Grid size comes from the body data in arrangeBodyData: rowNum is the number of row lists and
     * colNum the size of the first one. Later rows are padded or trimmed to colNum only when they
     * are added through addRowData.
     */
    protected int colNum = 0;
    protected int rowNum = 0;
    /**
     * Rects of the cells flagged as linked points, at most one per row, sorted top to bottom;
     * stays null until a flagged cell is seen and is cleared before each rebuild.
     */
    protected List<Rect> linkedLineList = null;
    /**
     * Offsets set by moveTableTo; onDraw draws the header at y = moveY and the side column at x =
     * moveX, with the corner at both.
     */
    protected int moveY = 0;
    protected int moveX = 0;

    // private attrs
    private Canvas canvas = null;
    /**
     * Offscreen renders of the four regions, rebuilt only by updateDraw and recycled and nulled on
     * detach; onDraw skips any that are null or recycled.
     */
    private Bitmap tagBitmap = null;
    private Bitmap titleBitmap = null;
    private Bitmap indicatorBitmap = null;
    private Bitmap bodyBitmap = null;
    /**
     * The canvas and paint are shared by all four region renders; prepareDraw gives each region a
     * fresh canvas and a reset paint.
     */
    private Paint paint = null;

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attr) {
        super(context, attr);
        dealCustromAttrs(attr);
    }

    private void dealCustromAttrs(AttributeSet attr) {

    }

    /**
     * Each setter lays out the given items at once with the current junction, row height and
     * column width. A null or empty argument is ignored and the previous data kept.
     */
    public void setTitleDataList(List<TableItem> titleDataList) {
        arrangeTitleData(titleDataList);
    }
    public void setTagData(TableItem tagData) {
        arrangeTagData(tagData);
    }
    public void setIndicatorDataList(List<TableItem> indicatorDataList) {
        arrangeIndicatorData(indicatorDataList);
    }
    public void setBodyDataLists(List<List<TableItem>> tableItems) {
        arrangeBodyData(tableItems);
    }

    /**
     * Re-lays out all four regions from the stored data and requests layout, because onMeasure
     * sizes the view from rowNum, colNum and the junction.
     */
    protected void arrangeData() {
        arrangeBodyData(bodyDataLists);
        arrangeIndicatorData(indicatorDataList);
        arrangeTitleData(titleDataList);
        arrangeTagData(tagData);
        requestLayout();
    }

    private void arrangeTitleData(List<TableItem> titleDataList) {

        if (titleDataList == null || titleDataList.size() == 0) {
            Log.i(TAG, "titleDataList == null || titleDataList.size() == 0");
            return;
        }

        // Header cells sit side by side in the title bitmap, one column width each and the full
        // junction height; e.g. colWidth 60 gives the third title (i = 2) left 120 and right 180.
        for (int i = 0; i < titleDataList.size(); i++) {
            Rect rect = new Rect();
            rect.top = 0;
            rect.bottom = getJunction().y;
            rect.left = colWidth * i;
            rect.right = colWidth * (i + 1);
            titleDataList.get(i).rect = rect;
        }

        this.titleDataList = titleDataList;
    }

    private void arrangeTagData(TableItem tagData) {

        if (tagData == null) {
            Log.i(TAG, "tagData == null");
            return;
        }

        // The corner cell fills the whole tag bitmap, from (0,0) to the junction point.
        Rect rect = new Rect();
        rect.top = 0;
        rect.left = 0;
        rect.right = getJunction().x;
        rect.bottom = getJunction().y;
        tagData.rect = rect;
        this.tagData = tagData;
    }

    private void arrangeBodyData(List<List<TableItem>> tableItems) {

        if (tableItems == null || tableItems.size() == 0) {
            return;
        }

        // colNum is taken from the first row only; cells of longer or shorter rows are still laid
        // out and drawn as they are, while the dividers follow colNum.
        bodyDataLists = tableItems;
        rowNum = tableItems.size();
        colNum = tableItems.get(0).size();
        // arrangeTableBody only appends to this list, and refresh and addRowData re-arrange rows
        // already laid out, so without this clear each linked point would be added again.
        if (linkedLineList != null) {
            linkedLineList.clear();
        }
        arrangeTableBody(bodyDataLists);
    }

    private void arrangeIndicatorData(List<TableItem> indicatorDataList) {

        if (indicatorDataList == null || indicatorDataList.size() == 0) {
            Log.i(TAG, "indicatorDataList == null || indicatorDataList.size() == 0");
            return;
        }

        // Side cells stack down the indicator bitmap at one row height each and span the junction
        // width; e.g. rowHeight 40 gives i = 3 top 120 and bottom 160.
        for (int i = 0; i < indicatorDataList.size(); i++) {
            Rect rect = new Rect();
            rect.top = rowHeight * i;
            rect.bottom = rowHeight * (i + 1);
            rect.left = 0;
            rect.right = getJunction().x;
            indicatorDataList.get(i).rect = rect;
        }

        this.indicatorDataList = indicatorDataList;
    }

    public void setJunction(Point junctionPoint) {
        // Zero coordinates are allowed: updateDraw then skips the side column when x is 0, the
        // header when y is 0, and the corner unless both are positive.
        checkAndThrow(junctionPoint == null, "junctionPoint == null");
        checkAndThrow(junctionPoint.x < 0 || junctionPoint.y < 0,
                "junctionPoint.x < 0 || junctionPoint.y < 0");
        this.junction = junctionPoint;
    }

    public Point getJunction() {
        return junction;
    }

    public void enbleVerticalDivider(boolean enble) {
        this.enbleVerticalDivider = enble;
    }

    public void setLinkedLineColor(int linkedLineColor) {
        this.linkedLineColor = linkedLineColor;
    }

    public void showLinkedLine(boolean show) {
        showLinkedLine = show;
    }

    // Row height cannot be zero
    public void setRowHeight(int rowHeight) {
        // Zero stays reserved for "unset", which checkValid treats as not ready. requestLayout is
        // needed because onMeasure derives the height from rowNum × rowHeight. Body cells that
        // already hold a rect keep it, while side cells are re-laid out on every arrange.
        checkAndThrow(rowHeight <= 0, " rowHeight <= 0 ");
        this.rowHeight = rowHeight;
        requestLayout();
    }

    // Col Width cannot be zoro
    public void setColWidth(int colWidth) {
        // Requests layout because the measured width is colNum × colWidth plus junction.x.
        checkAndThrow(colWidth <= 0, "colWidth <= 0");
        this.colWidth = colWidth;
        requestLayout();
    }

    public void setAlternateColor1(int bgColor1) {
        this.alternateColor1 = bgColor1;
    }

    public void setAlternateColor2(int bgColor2) {
        if (bgColor2 != alternateColor2) {
            this.alternateColor2 = bgColor2;
        }
    }

    public int getColNum() {
        return colNum;
    }

    public int getRowNum() {
        return rowNum;
    }

    public void setDividerWidth(int dividerWidth) {
        // Zero is accepted and turns every grid line off, since drawDivider returns at once for a
        // width of 0.
        checkAndThrow(dividerWidth < 0, "dividerWidth < 0");
        this.dividerWidth = dividerWidth;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public void setLinkedLineWidth(int linkLineWidth) {
        checkAndThrow(linkLineWidth <= 0, "linkLineWidth <= 0");
        this.linkedLineWidth = linkLineWidth;
    }

    /**
     * The body row is added and checked before the indicator, so a null indicator throws after the
     * row is already in bodyDataLists. invalidate only redraws the existing bitmaps; refresh() is
     * what renders the new row into them.
     */
    public void addRowData(List<TableItem> newBodyData, TableItem newIndicator) {
        addNewBodyDataList(newBodyData);
        addNewIndicator(newIndicator);
        invalidate();
    }

    public void refresh() {

        // The bitmaps are sized from the body, so refresh rejects an empty body outright instead
        // of the silent skip that checkValid would give.
        if (bodyDataLists == null || bodyDataLists.size() == 0) {
            throw new IllegalArgumentException("必须确保TableView body部分有数据.");
        }

        // rearrange
        arrangeData();
        // update draw
        updateDraw();
        // Layout has run before rendering, so every item has its rect when updateDraw draws it;
        // invalidate then makes onDraw copy the new bitmaps to the screen.
        invalidate();
    }

    public void moveTableTo(int x, int y) {
        moveX = x;
        moveY = y;
        // Only the vertical offset is clamped at 0; a negative x is kept. Nothing is re-rendered:
        // onDraw just places the existing bitmaps at the new offsets.
        moveY = moveY < 0 ? 0 : moveY;
        invalidate();
    }

    // 计算表格body部分的总高度
    protected int getTableBodyHeight() {
        // E.g. 10 rows of 40 px give 400; the body bitmap, the side-column bitmap and the measured
        // height all use this value.
        return rowNum * rowHeight;
    }

    // 计算表格body部分的总宽度
    protected int getTableBodyWidth() {
        // E.g. 5 columns of 60 px give 300, used for the body and header bitmaps and the measured
        // width.
        return colWidth * colNum;
    }

    // 处理表数据,其中矩形(Rect)数据的排布方式为
    // 表格中数据ddd
    // 占据矩形rrr
    // rrrrrrrrrrr
    // rrrdddrrrrr
    // rrrrrrrrrrr
    // rrrrrrrrrrr

    // 如图所示rrr表示坐标为dddd数据的矩形
    // 相应的其中，关于矩形部分的数据有top,bottom,left,right
    private void arrangeTableBody(List<List<TableItem>> tableItems) {

        // Walks every row and cell, assigning positions, filling null text and collecting linked
        // points, then sorts the collected points.
        for (int i = 0; i < tableItems.size(); i++) {

            // Only the first flagged cell of each row becomes a linked point, so the polyline has
            // at most one vertex per row.
            boolean hasAdded = false;

            for (int k = 0; k < tableItems.get(i).size(); k++) {

                TableItem item = tableItems.get(i).get(k);

                // Only cells without a rect get one, so a cell keeps a rect from an earlier pass.
                // E.g. rowHeight 40, colWidth 60, row i = 2 and column k = 3 give top 80, bottom
                // 120, left 180, right 240.
                if (item.rect == null) {
                    Rect rect = new Rect();
                    rect.top = rowHeight * i;
                    rect.bottom = rect.top + rowHeight;
                    rect.left = colWidth * k;
                    rect.right = rect.left + colWidth;
                    item.rect = rect;
                }

                // Null text is replaced because drawTableItem passes it straight to drawText;
                // header, side and corner items get no such replacement.
                if (item.data == null) {
                    item.data = "";
                }

                if (item.isLinkedLinePoint) {
                    if (linkedLineList == null) {
                        linkedLineList = new ArrayList<Rect>();
                    }
                    if (!hasAdded) {
                        linkedLineList.add(item.rect);
                        hasAdded = true;
                    }
                }
            }
        }

        if (linkedLineList != null) {
            // Sorting by top orders the vertices from the first row down, so drawLinkedLine joins
            // them row by row.
            Collections.sort(linkedLineList, new Comparator<Rect>() {
                @Override
                public int compare(Rect lhs, Rect rhs) {
                    return lhs.top - rhs.top;
                }
            });
        }
    }

    private void addNewIndicator(TableItem newIndicator) {
        // Appends to the stored list and re-lays out every side cell, not just the new one.
        checkAndThrow(newIndicator == null, "newIndicator == null");
        indicatorDataList.add(newIndicator);
        setIndicatorDataList(indicatorDataList);
    }

    private void addNewBodyDataList(List<TableItem> rowData) {

        checkAndThrow(rowData == null, "rowData == null");

        // Pads or trims the caller's list in place to colNum, removing from the end or appending
        // empty TableItems; e.g. colNum 5 and a row of 3 gains two empty cells. The list must
        // therefore be modifiable, and with colNum 0 every cell is removed.
        while (rowData.size() != colNum) {

            if (rowData.size() > colNum) {
                rowData.remove(rowData.size() - 1);
            }

            if (rowData.size() < colNum) {
                rowData.add(new TableItem());
            }
        }

        // setBodyDataLists then re-runs layout over all rows, updating rowNum and rebuilding
        // linkedLineList.
        bodyDataLists.add(rowData);
        setBodyDataLists(bodyDataLists);
    }

    private boolean checkValid() {

        boolean isValid = false;

        // The size setters reject values of 0 or less, so a zero here means the size was never
        // set.
        if (colWidth == 0 || rowHeight == 0) {
            Log.i(TAG, "colWidth == 0 || rowHeight == 0");
            return isValid;
        } else if (junction == null) {
            Log.i(TAG, "junctionPoint == null");
            return isValid;
        } else if (bodyDataLists == null || bodyDataLists.size() == 0) {
            Log.i(TAG, "tableBodyDataLists == null || tableBodyDataLists.size() == 0");
            return isValid;
        } else {
            isValid = true;
        }

        return isValid;
    }

    private void updateDraw() {

        // The body is always rendered first; each other region also needs its data and a positive
        // junction size on its side, because Bitmap.createBitmap rejects a zero width or height.
        if (!checkValid()) {
            Log.i(TAG, " not ready for draw.");
            return;
        } else {
            prepareDraw(BMType.BODY);
            drawBody(canvas, paint);
        }


        if (indicatorDataList != null && indicatorDataList.size() != 0
                && getJunction().x > 0) {
            prepareDraw(BMType.INDICATOR);
            drawIndicator(canvas, paint);
        }

        if (titleDataList != null && titleDataList.size() != 0
                && getJunction().y > 0) {
            prepareDraw(BMType.TITLE);
            drawTitle(canvas, paint);
        }

        // The corner needs no data check here: tagData starts as an empty TableItem and setTagData
        // ignores null.
        if ((getJunction().x > 0) && (getJunction().y > 0)) {
            prepareDraw(BMType.TAG);
            drawTag(canvas, paint);
        }
    }

    protected void drawBody(Canvas canvas, Paint paint) {

        if (!checkValid()) {
            return;
        }

        // Painted in layers: striped row backgrounds, then the polyline, then cell text over it,
        // then the grid lines on top.
        drawBackground(canvas, rowNum, 0, getTableBodyWidth(), rowHeight, paint);
        drawLinkedLine(canvas, linkedLineList, paint);
        drawTableLists(canvas, bodyDataLists, paint);
        // With vertical dividers off the step is the whole body width W, so the lines fall at 0,
        // W, 2W…; for W = 300 only x = 0 and the right edge at 300 touch the 300-pixel bitmap, and
        // no inner column lines appear.
        int i = enbleVerticalDivider ? colWidth : getTableBodyWidth();
        drawDivider(canvas, rowNum, colNum, paint, 0, getTableBodyWidth(),  rowHeight, 0,  getTableBodyHeight(), i);
    }

    protected void drawIndicator(Canvas canvas, Paint paint) {

        if(indicatorDataList == null || indicatorDataList.size() == 0) {
            return;
        }

        // Side stripes use the same row count, height and colour order as the body, so each side
        // cell's colour matches its row.
        drawBackground(canvas, rowNum, 0, getJunction().x, rowHeight, paint);
        drawTableList(canvas, indicatorDataList, paint);
        // One column with step junction.x gives vertical lines only at x = 0 and x = junction.x.
        drawDivider(canvas, rowNum, 1, paint, 0, getJunction().x,  rowHeight, 0, getTableBodyHeight(), getJunction().x);
    }

    protected void drawTitle(Canvas canvas, Paint paint) {

        if(titleDataList == null || titleDataList.size() == 0) {
            return;
        }

        // The header gets one solid alternateColor2 fill rather than stripes.
        drawBackground(canvas, alternateColor2, new Rect(0, 0, getTableBodyWidth(), getJunction().y), paint);
        drawTableList(canvas, titleDataList, paint);
        // One row of height junction.y: horizontal lines at 0 and junction.y, and colNum + 1
        // vertical lines every colWidth.
        drawDivider(canvas, 1, colNum, paint, 0, getTableBodyWidth(), getJunction().y, 0, getJunction().y, colWidth);
    }

    protected void drawTag(Canvas canvas, Paint paint) {

        if(tagData == null) {
            return;
        }

        drawBackground(canvas, alternateColor2, new Rect(0, 0, getJunction().x, getJunction().y), paint);
        drawTableItem(canvas, tagData, paint);
        // A single cell, bordered by lines at the edges of the tag bitmap.
        drawDivider(canvas, 1, 1, paint, 0, getJunction().x, getJunction().y, 0, getJunction().y, getJunction().x);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // onDraw paints nothing itself; it only copies the bitmaps rendered by updateDraw.
        if(!checkValid()) {
            return;
        }

        // The body is drawn first so the header and side column drawn after it cover it where the
        // offsets slide them over; e.g. moveY = 100 puts the header over y 100 to 100 +
        // junction.y. The corner comes last and covers the overlap of both.
        if (bodyBitmap != null && !bodyBitmap.isRecycled()) {
            int bodyTop = getJunction().y;
            int bodyLeft = getJunction().x;
            canvas.drawBitmap(bodyBitmap, bodyLeft, bodyTop, null);
        }

        if (titleBitmap != null && !titleBitmap.isRecycled()) {
            int titleLeft = getJunction().x;
            canvas.drawBitmap(titleBitmap, titleLeft, moveY, null);
        }

        if (indicatorBitmap != null && !indicatorBitmap.isRecycled()) {
            canvas.drawBitmap(indicatorBitmap, moveX, getJunction().y, null);
        }

        if (tagBitmap != null && !tagBitmap.isRecycled()) {
            int tagTop = moveY;
            int tagLeft = moveX;
            canvas.drawBitmap(tagBitmap, tagLeft, tagTop, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // A junction must be set before the first measure, since it is read here without a null
        // check. The wanted size is body plus junction, e.g. 300 + 80 wide, and resolveSize then
        // applies the parent's constraint.
        int talbeWidth = getTableBodyWidth() + getJunction().x;
        int tableHeight = getTableBodyHeight() + getJunction().y;

        int maxWidth = resolveSize(talbeWidth, widthMeasureSpec);
        int maxHeight = resolveSize(tableHeight, heightMeasureSpec);

        setMeasuredDimension(maxWidth, maxHeight);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With the fields null, onDraw draws nothing until refresh() renders new bitmaps.
        recyleAllBitmap();
        bodyBitmap = tagBitmap = titleBitmap = indicatorBitmap = null;
    }

    @Override
    public void scrollBy(int x, int y) {

        int scrollX = getScrollX() + x;
        int scrollY = getScrollY() + y;

        // A scroll that would leave the range is dropped whole, not clamped. The horizontal max is
        // junction.x + body width − view width, e.g. 80 + 300 − 200 = 180, and never below 0. The
        // vertical limit is the full table height without subtracting the view height.
        if(scrollX >= 0 && scrollX <= Math.max(0, getJunction().x + getTableBodyWidth() - getWidth())
                && scrollY >=0 && scrollY <= getJunction().y + getTableBodyHeight()) {
            super.scrollBy(x, y);
        }
    }

    private void recyleAndCreateBm(BMType type) {

        // Each region's old bitmap is recycled before its replacement is created, freeing its
        // pixels at once. Sizes: corner junction.x × junction.y, header body width × junction.y,
        // side column junction.x × body height, body width × body height; in RGB_565 at 2 bytes
        // per pixel a 300 × 400 body takes 240,000 bytes.
        switch (type) {
            case TAG:
                if (tagBitmap != null) {
                    tagBitmap.recycle();
                }
                tagBitmap = Bitmap.createBitmap(getJunction().x, getJunction().y, config);
                break;
            case TITLE:
                if (titleBitmap != null) {
                    titleBitmap.recycle();
                }
                titleBitmap = Bitmap.createBitmap(getTableBodyWidth(), getJunction().y, config);
                break;
            case INDICATOR:
                if (indicatorBitmap != null) {
                    indicatorBitmap.recycle();
                }
                indicatorBitmap = Bitmap.createBitmap(getJunction().x, getTableBodyHeight(), config);
                break;
            case BODY:
                if (bodyBitmap != null) {
                    bodyBitmap.recycle();
                }
                bodyBitmap = Bitmap.createBitmap(getTableBodyWidth(), getTableBodyHeight(), config);
                break;
            default:
                break;
        }
    }

    private void resetPaint() {
        if (paint == null) {
            // A reused paint is reset so colour, stroke width and text size set for one region do
            // not carry into the next; anti-aliasing is turned back on after the reset.
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        } else {
            paint.reset();
            paint.setAntiAlias(true);
        }
    }

    private void resetCanvas() {
        canvas = new Canvas();
    }

    private void prepareDraw(BMType type) {

        try {
            recyleAndCreateBm(type);
        } catch (Exception e) {
            Log.e(TAG, "注意应该始终保证body部分是有数据的", e);
        }

        resetPaint();
        resetCanvas();
        // The draw calls that follow write into this region's bitmap through the shared canvas
        // field.
        canvas.setBitmap(findBitmap(type));
    }

    private Bitmap findBitmap(BMType type) {

        // Returns null for a region that has not been rendered yet or after detach.
        Bitmap bm = null;
        switch (type) {
            case TAG:
                bm = tagBitmap;
                break;
            case TITLE:
                bm = titleBitmap;
                break;
            case INDICATOR:
                bm = indicatorBitmap;
                break;
            case BODY:
                bm = bodyBitmap;
                break;
            default:
                break;
        }

        return bm;
    }

    private void recyleAllBitmap() {

        // Only recycles; onDetachedFromWindow nulls the fields afterwards.
        for (BMType bmType : BMType.values()) {
            Bitmap bm = findBitmap(bmType);
            if(bm != null) {
                bm.recycle();
            }
        }
    }

    private void checkAndThrow(boolean throwIfWrong, String msg) {
        if (throwIfWrong) {
            throw new IllegalArgumentException(msg);
        }
    }

    private static enum BMType {
        TAG, TITLE, INDICATOR, BODY
    }

    void drawBackground(Canvas canvas, int rowNum, int leftEnd, int rightEnd, int step, Paint paint) {

        checkAndThrow(canvas == null || paint == null, "canvas == null || paint == null");

        Rect rect = new Rect();
        // Even rows get alternateColor1 and odd rows alternateColor2, so with the defaults row 0
        // is white and row 1 light gray. One Rect is reused for every row.
        for (int i = 0; i < rowNum; i++) {
            rect.top = i * step;
            rect.bottom = (i + 1) * step;
            rect.left = leftEnd;
            rect.right = rightEnd;
            int bgColor = alternateColor2;
            if (i % 2 == 0) {
                bgColor = alternateColor1;
            }
            drawBackground(canvas, bgColor, rect, paint);
        }
    }

    void drawBackground(Canvas canvas, int bgColor, Rect area, Paint paint) {
        // Stroke width 0 with FILL_AND_STROKE fills the rect without widening it by a stroke.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(0);
        paint.setColor(bgColor);
        canvas.drawRect(area, paint);
    }

    void drawTableLists(Canvas canvas, List<List<TableItem>> lists, Paint paint) {

        checkAndThrow(canvas == null || lists == null || paint == null,
                "canvas == null || lists == null || paint == null");

        // Every item must already carry a rect from arrangeTableBody, since drawTableItem reads it
        // directly.
        for (int i = 0; i < lists.size(); i++) {
            for (int k = 0; k < lists.get(i).size(); k++) {
                TableItem item = lists.get(i).get(k);
                drawTableItem(canvas, item, paint);
            }
        }
    }

    void drawTableItem(Canvas canvas, TableItem item, Paint paint) {

        // Draws the optional background, then the text centred in item.rect. Align.CENTER centres
        // it on centerX, and since drawText's y is the baseline, adding fontSize / 3 lowers it to
        // look vertically centred; e.g. a rect from 80 to 120 with font 24 puts the baseline at
        // 108. fontSize stays 0 unless setFontSize gets a positive value.
        checkAndThrow(canvas == null || item == null || paint == null,
                "canvas == null || item == null || paint == null");

        // The drawable is stretched to the cell's rect so it fills exactly that cell under the
        // text.
        if (item.backgroundDrawable != null) {
            item.backgroundDrawable.setBounds(item.rect);
            item.backgroundDrawable.draw(canvas);
        }

        // textColor
        paint.setColor(item.textColor);
        // Filled
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // stroke width
        paint.setStrokeWidth(0);
        // font size
        paint.setTextSize(item.fontSize);
        // text align
        paint.setTextAlign(Paint.Align.CENTER);
        // draw
        canvas.drawText(item.data, item.rect.centerX(),
                item.rect.centerY() + item.fontSize / 3, paint);
    }

    void drawTableList(Canvas canvas, List<TableItem> list, Paint paint) {

        checkAndThrow(list == null || canvas == null || paint == null,
                "list == null || canvas == null || paint == null");
        int size = list.size();
        for (int i = 0; i < size; i++) {
            drawTableItem(canvas, list.get(i), paint);
        }
    }

    void drawLinkedLine(Canvas canvas, List<Rect> linkedLineList, Paint paint) {

        checkAndThrow(
                canvas == null || paint == null,
                "canvas == null || paint == null ");

        // Nothing is drawn unless showLinkedLine is on and at least one flagged cell exists.
        if (!showLinkedLine || linkedLineList == null) {
            Log.i(TAG, "tableView.showLinkedLine == false || linkedLineList == null ");
            return;
        }

        if (linkedLineList == null || linkedLineList.size() == 0) {
            Log.i(TAG, "linkedLineList == null || linkedLineList.size() == 0");
            return;
        }

        paint.setColor(linkedLineColor);
        paint.setStrokeWidth(linkedLineWidth);

        // Joins the centres of consecutive vertices, so n points give n − 1 segments and a single
        // point draws none.
        for (int i = 0; i < linkedLineList.size() - 1; i++) {
            Rect startRect = linkedLineList.get(i);
            Rect endRect = linkedLineList.get(i + 1);

            // 画点的时候用斜线连接起来
            canvas.drawLine(startRect.centerX(), startRect.centerY(),
                    endRect.centerX(), endRect.centerY(), paint);
        }

        // 画最后趋势点的时候
        int posit = linkedLineList.size() - 2;
        if(posit > 0) {
            canvas.drawLine(linkedLineList.get(posit).centerX(), linkedLineList.get(posit).centerY(),
                    linkedLineList.get(posit + 1).centerX(), linkedLineList.get(posit + 1).centerY(), paint);
        }
    }

    void drawDivider(Canvas canvas, int rowNum, int colNum, Paint paint, int rowStart, int rowEnd,
                     int rowStep, int colStart, int colEnd, int colStep) {

        // A width of 0 skips the grid lines in every region.
        if (dividerWidth <= 0) {
            return;
        }

        paint.setColor(dividerColor);
        paint.setStrokeWidth(dividerWidth);

        // Row divider.
        for (int i = 0; i <= rowNum; i++) {
            // rowStart and rowEnd are the x extent of the horizontal lines; rowNum + 1 lines give
            // both the top and bottom edges, e.g. 3 rows of 40 give y = 0, 40, 80, 120.
            canvas.drawLine(rowStart, i * rowStep, rowEnd, i * rowStep, paint);
        }

        // Side divider.
        for (int i = 0; i <= colNum; i++) {
            // colStart and colEnd are the y extent of the vertical lines, placed every colStep
            // from x = 0.
            canvas.drawLine(i * colStep, colStart, i * colStep, colEnd, paint);
        }
    }

    /**
     * Holds one cell's text, style, optional background and linked-point flag. Its private rect
     * and flag are read and written by TableView's arrange methods, which Java allows because the
     * class is nested in TableView.
     */
    public static class TableItem {

        protected String data = "";
        protected int fontSize = 0;
        protected int textColor = Color.YELLOW;
        protected Drawable backgroundDrawable = null;
        private boolean isLinkedLinePoint = false;
        /**
         * Position in the region bitmap's coordinates, null until laid out; a body cell keeps its
         * rect once it is set.
         */
        private Rect rect = null;

        public TableItem(String data, Drawable backgroundDrawable) {
            // Unlike setData, this stores null text as given.
            this.data = data;
            this.backgroundDrawable = backgroundDrawable;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public String getData() {
            return data;
        }

        public int getFontSize() {
            return fontSize;
        }

        public void setData(String data) {
            // Null is ignored and the current text kept.
            if (data != null) {
                this.data = data;
            }
        }

        public void setFontSize(int fontSize) {
            // Sizes of 0 or less are ignored.
            if (fontSize > 0) {
                this.fontSize = fontSize;
            }
        }

        public Drawable getBackgroundDrawable() {
            return backgroundDrawable;
        }

        public void setBackgroundDrawable(Drawable backgroundDrawable) {
            this.backgroundDrawable = backgroundDrawable;
        }

        public boolean isLinkedLinePoint() {
            return isLinkedLinePoint;
        }

        public void setLinkedLinePoint(boolean isLinkedLinePoint) {
            // Takes effect at the next body layout, when arrangeTableBody collects the flagged
            // cells.
            this.isLinkedLinePoint = isLinkedLinePoint;
        }

        public TableItem(){
            this("", null);
        }
    }
}
