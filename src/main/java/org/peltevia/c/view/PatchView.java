/*
 * Lays a grid of writing cells over a pointer-writing view, with sizes and options read from the
 * private "settings" preferences. Each time the size, layout or an option changes, refreshLayout
 * calls buildGridRects, which turns the view size and the cell size in pixels into a row-by-row
 * array of cell rectangles, two diagonals per cell and the grid's border lines, then redraws.
 * buildGridLines builds a variant with only the inner separators and a faint guide line inside
 * each row. Both hand the rows of cells to the attached BgFrameLayout when one is set.
 */
package org.peltevia.c.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import org.peltevia.handwriting.layout.BgFrameLayout;
import org.peltevia.render.GestureRenderer;
import org.peltevia.utils.DensityUtils;

/**
 * 描述：可分屏书写控件
 */
public class PatchView extends PointerWritingView {

    /**
     * Kept from initPreferences so that later dp conversions and preference reads in setPatchSize
     * and setEnableWidth have a context.
     */
    private Context               context;
    private static final String TAG                    = PatchView.class.getSimpleName();
    /**
     * 偏好设置相关key
     */
    public static final String ADJUST_TIME_KEY    = "adjust_time";
    /**
     * Keys in the "settings" preferences. Only ENABLE_AVG_KEY and AVG_POS_KEY are read for the
     * averaged-split options; AVG_SCREEN_KEY is not read in this class.
     */
    public static final String AUTO_CLEAR_KEY     = "auto_clear";
    public static final String ENABLE_WIDTH_KEY   = "enable_width";
    public static final String AVG_SCREEN_KEY     = "avg_screen";
    public static final String AVG_POS_KEY        = "avg_pos";
    public static final String ENABLE_AVG_KEY     = "enable_avg";
    public static final String PATCH_WIDTH_KEY    = "patch_width";
    public static final String PATCH_HEIGHT_KEY   = "patch_height";
    public static final String PATCH_LINES_KEY    = "patch_lines";
    /**
     * 分隔区域尺寸
     */
    private float               patchWidth;
    /**
     * Both sizes are held in pixels. They change only when a grid build gets sizes of at least 1,
     * or when setEnableWidth rereads the stored width.
     */
    private float               patchHeight;
    /**
     * 是否平均分割
     */
    private boolean               avgEnabled;
    /**
     * 平均分割起始位置
     */
    private int                   avgPos         = 0;
    /**
     * 分隔控件
     */
    private BgFrameLayout         bgFrameLayout;
    /**
     * Last size from onSizeChanged. It stays 0 until the first layout, so a refresh before then
     * uses a 0×0 view.
     */
    private int                   viewWidth      = 0;
    private int                   viewHeight     = 0;
    /**
     * How far above each row's bottom the guide line in buildGridLines sits, as a fraction of the
     * row height.
     */
    private float                 overlapRatio   = 0.15f;

    /**
     * All three constructors call the parent constructor first and then load preferences, so the
     * inherited fields set there already exist.
     */
    public PatchView(Context context, Class<? extends GestureRenderer> gestureRendererClass) {
        super(context, gestureRendererClass);
        initPreferences(context);
    }

    public PatchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPreferences(context);
    }

    public PatchView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPreferences(context);
    }

    /**
     * 读取分割屏模式相关偏好设置
     *
     * @param context 应用上下文
     */
    private void initPreferences(Context context) {
        this.context = context;
        SharedPreferences preferences = context.getSharedPreferences(
              "settings", Context.MODE_PRIVATE);
        // getFloat/getInt/getBoolean throw ClassCastException when a key holds another type. The
        // catch then leaves that field and every later one at its earlier value, and setAutoSplit
        // is skipped.
        try {
            // The defaults go through DensityUtils.dpToPx, but a stored value is used as it is, so
            // stored sizes are expected in pixels.
            patchHeight = preferences.getFloat(PATCH_HEIGHT_KEY, DensityUtils.dpToPx(context, 100));
            patchWidth = preferences.getFloat(PATCH_WIDTH_KEY, DensityUtils.dpToPx(context, 200));
            patchLines = preferences.getInt(PATCH_LINES_KEY, 3);
            writeFinishTime = preferences.getInt(ADJUST_TIME_KEY, 500);
            autoClear = preferences.getBoolean(AUTO_CLEAR_KEY, true);
            widthEnabled = preferences.getBoolean(ENABLE_WIDTH_KEY, true);
            avgEnabled = preferences.getBoolean(ENABLE_AVG_KEY, false);
            avgPos = preferences.getInt(AVG_POS_KEY, 0);
            // Automatic splitting is turned on exactly when width splitting is off. setEnableWidth
            // keeps the same pairing.
            setAutoSplit(!widthEnabled);
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // The stored pixel sizes are rebuilt against the new view size. A rotation or resize
        // therefore changes the column and row counts but not the cell size.
        refreshLayout(this.patchWidth, this.patchHeight);
    }

    public float getPatchWidth() {
        return patchWidth;
    }

    public float getPatchHeight() {
        return patchHeight;
    }

    public int getPatchLines() {
        return patchLines;
    }

    /**
     * 辅助线、分割区域矩形
     */
    public void refreshLayout(float patchWidth, float patchHeight) {
        // Takes sizes in pixels, unlike setPatchSize. If either size is below 1, buildGridRects
        // returns early and the old grid is redrawn.
        buildGridRects(viewWidth, viewHeight, patchWidth, patchHeight, avgPos);
        invalidate();
    }

    private void updateRects(int viewWidth, int viewHeight, float patchWidth, float patchHeight) {
    }

    private void updateLines(int viewWidth, int viewHeight, float patchWidth, float patchHeight) {
    }

    /**
     * 分隔栏尺寸设置
     *
     * @param patchWidth  分隔栏宽度dp
     * @param patchHeight 分隔栏高度dp
     */
    public void setPatchSize(float patchWidth, float patchHeight) {
        // Converts dp to px before the grid build, which then stores the pixel values.
        refreshLayout(DensityUtils.dpToPx(context, patchWidth), DensityUtils.dpToPx(context, patchHeight));
    }

    /**
     * 计算生成辅助线矩形范围
     */
    private void buildGridRects(int viewWidth, int viewHeight, float patchWidth, float patchHeight, int avgPos) {

        // 分隔尺寸小于1时不创建分隔
        if (patchWidth < 1 || patchHeight < 1) {
            return;
        }

        // The sizes are stored only after the below-1 check passes, so getters keep the last
        // usable size.
        this.patchWidth = patchWidth;
        this.patchHeight = patchHeight;

        // viewWidth / patchWidth is a float division. For a 1080 px view and 400 px cells, the
        // plain mode gives floor(2.7) = 2 columns and the averaged mode gives ceil(2.7) = 3.
        int cols = Double.valueOf(avgEnabled ? Math.ceil(viewWidth / patchWidth) : Math.floor(
              viewWidth / patchWidth)).intValue();// 列数
        int rows = Double.valueOf(
              avgEnabled ? Math.ceil(viewHeight / patchHeight) : Math.floor(viewHeight / patchHeight)).intValue(); // 行数
        // 不允许0行或0列
        cols = (cols == 0 || !widthEnabled) ? 1 : cols;
        // A view smaller than one patch still gets one row. Above, cols is also forced to 1 when
        // width splitting (widthEnabled) is off, so each cell then spans the full width.
        rows = rows == 0 ? 1 : rows;

        // 分隔区域的宽和高
        int patchWidthInPx = avgEnabled && widthEnabled ? (int) patchWidth : viewWidth / cols;
        // In averaged mode the cells keep the requested size, so the last row or column can pass
        // the view edge. For example, 3 × 400 px covers 1200 px of a 1080 px width. Otherwise the
        // view is divided evenly, for example 1080 / 2 = 540 px per column. The integer division
        // drops any remainder.
        int patchHeightInPx = avgEnabled ? (int) patchHeight : viewHeight / rows;
        List<List<RectF>> gridRects = new ArrayList<>();
        int i = 0;
        // Filled in row-major order: cell index = row * cols + col.
        rects = new RectF[cols * rows];
        // 区块栏依次往下生成
        for (int row = 0; row < rows; row++) {
            List<RectF> rowRects = new ArrayList<>();
            // 每行的块横向生成
            for (int col = 0; col < cols; col++) {
                // 分隔块矩形
                //   1------
                //   |     |
                //   -------2
                switch (avgPos) {
                    case 1:
                        // avgPos 1 anchors columns to the right edge. With 400 px cells in a 1080
                        // px view, column 0 covers 680–1080 and column 2 covers -120–280.
                        rects[i] = new RectF(viewWidth - (col + 1) * patchWidthInPx,
                                             row * patchHeightInPx,
                                             viewWidth - col * patchWidthInPx,
                                             (row + 1) * patchHeightInPx);
                        break;
                    // avgPos 2 anchors rows to the bottom edge and columns to the left.
                    case 2:
                        rects[i] = new RectF(col * patchWidthInPx,
                                             viewHeight - (row + 1) * patchHeightInPx,
                                             (col + 1) * patchWidthInPx,
                                             viewHeight - row * patchHeightInPx);
                        break;
                    case 3:
                        // avgPos 3 anchors both the columns and the rows to the right and bottom
                        // edges.
                        rects[i] = new RectF(viewWidth - (col + 1) * patchWidthInPx,
                                             viewHeight - (row + 1) * patchHeightInPx,
                                             viewWidth - col * patchWidthInPx,
                                             viewHeight - row * patchHeightInPx);
                        break;
                    default:
                        // avgPos 0, and any value outside 1–3, anchors cells to the top-left
                        // corner.
                        rects[i] = new RectF(col * patchWidthInPx,
                                             row * patchHeightInPx,
                                             (col + 1) * patchWidthInPx,
                                             (row + 1) * patchHeightInPx);
                        break;
                }
                // 加入本行列表
                rowRects.add(rects[i]);
                i++;
            }
            // 加入分割矩形集合
            gridRects.add(rowRects);
        }

        // Each cell adds 8 floats, in line-list form: the diagonal from top-left to bottom-right,
        // then the one from top-right to bottom-left.
        ruleLines = new float[(rects.length + 1) * 8];
        for (int j = 0; j < rects.length; j++) {
            ruleLines[j * 8 + 0] = rects[j].left;
            ruleLines[j * 8 + 1] = rects[j].top;
            ruleLines[j * 8 + 2] = rects[j].right;
            ruleLines[j * 8 + 3] = rects[j].bottom;
            ruleLines[j * 8 + 4] = rects[j].right;
            ruleLines[j * 8 + 5] = rects[j].top;
            ruleLines[j * 8 + 6] = rects[j].left;
            ruleLines[j * 8 + 7] = rects[j].bottom;
        }

        /**
         * 生成 cols + 1 条竖线
         */
        int divIndex = -1;
        // Holds 4 floats (x0, y0, x1, y1) per line: first cols + 1 vertical lines, then rows + 1
        // horizontal lines.
        strokeLines = new float[(cols + 2 + rows + 2) * 4];
        for (int col = 0; col < cols + 1; col++) {
            float x;
            switch (avgPos) {
                case 1:
                case 3:
                    // For right-anchored layouts the verticals start at the right edge and step
                    // left, matching the cell positions above.
                    x = viewWidth - col * patchWidthInPx;
                    break;
                default:
                    x = col * patchWidthInPx;
                    break;
            }
            strokeLines[++divIndex] = x;
            strokeLines[++divIndex] = 0;
            strokeLines[++divIndex] = x;
            strokeLines[++divIndex] = viewHeight;
        }

        // 在下一个循环生成横线
        guideLines = new float[0];

        /**
         * 生成 rows + 1 条横线
         */
        for (int row = 0; row < rows + 1; row++) {
            // Horizontal lines follow the same anchoring as the rows: bottom-anchored for avgPos 2
            // and 3, top-anchored otherwise.
            float y;
            switch (avgPos) {
                case 2:
                case 3:
                    y = viewHeight - row * patchHeightInPx;
                    break;
                default:
                    y = row * patchHeightInPx;
                    break;
            }
            strokeLines[++divIndex] = 0;
            strokeLines[++divIndex] = y;
            strokeLines[++divIndex] = viewWidth;
            strokeLines[++divIndex] = y;
        }

        // With no BgFrameLayout attached, only the line and rectangle arrays are updated.
        if (bgFrameLayout != null) {
            bgFrameLayout.setBGRects(gridRects);
        }
    }

    /**
     * 计算生成辅助线矩形范围
     */
    private void buildGridLines(int viewWidth, int viewHeight, float patchWidth, float patchHeight, int avgPos) {

        // 分隔尺寸小于1时不创建分隔
        if (patchWidth < 1 || patchHeight < 1) {
            return;
        }

        // Computes counts and cell sizes exactly as buildGridRects does, but always places cells
        // from the top-left and ignores avgPos for placement.
        this.patchWidth = patchWidth;
        this.patchHeight = patchHeight;

        int cols = Double.valueOf(avgEnabled ? Math.ceil(viewWidth / patchWidth) : Math.floor(
              viewWidth / patchWidth)).intValue();// 列数
        int rows = Double.valueOf(
              avgEnabled ? Math.ceil(viewHeight / patchHeight) : Math.floor(viewHeight / patchHeight)).intValue(); // 行数
        // 不允许0行或0列
        cols = (cols == 0 || !widthEnabled) ? 1 : cols;
        rows = rows == 0 ? 1 : rows;

        // 分隔区域的宽和高
        int patchWidthInPx = avgEnabled && widthEnabled ? (int) patchWidth : viewWidth / cols;
        int patchHeightInPx = avgEnabled ? (int) patchHeight : viewHeight / rows;
        List<List<RectF>> gridRects = new ArrayList<>();
        int i = 0;
        rects = new RectF[cols * rows];
        // 区块栏依次往下生成
        for (int row = 0; row < rows; row++) {
            List<RectF> rowRects = new ArrayList<>();
            // 每行的块横向生成
            for (int col = 0; col < cols; col++) {
                // 分隔块矩形
                rects[i] = new RectF(col * patchWidthInPx,
                                     row * patchHeightInPx,
                                     (col + 1) * patchWidthInPx,
                                     (row + 1) * patchHeightInPx);
                // 加入本行列表
                rowRects.add(rects[i]);
                i++;
            }
            // 加入分割矩形集合
            gridRects.add(rowRects);
        }

        /**
         * 生成 cols - 1 条竖线
         */
        int divIndex = -1;
        // Only the inner verticals are drawn here, for columns 1 to cols - 1, so one column
        // produces no vertical line.
        strokeLines = new float[(cols + 1 + rows + 1) * 4];
        for (int col = 1; col < cols; col++) {
            strokeLines[++divIndex] = col * patchWidthInPx;
            strokeLines[++divIndex] = 0;
            strokeLines[++divIndex] = col * patchWidthInPx;
            strokeLines[++divIndex] = viewHeight;
        }

        // 在下一个循环生成横线
        guidePaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 1));
        // A translucent red, 1 dp wide, is set on the inherited guide paint before the guide lines
        // are filled.
        guidePaint.setColor(Color.parseColor("#33ff0000"));
        // One guide line is filled per row.
        guideLines = new float[(rows + 1) * 4];
        int dotDivIndex = -1;

        /**
         * 生成 rows 条横线及对应辅助线
         */
        for (int row = 1; row < rows + 1; row++) {
            // The horizontal lines sit at the bottom edge of each row. Row 0's top edge gets no
            // line.
            float y = row * patchHeightInPx;
            strokeLines[++divIndex] = 0;
            strokeLines[++divIndex] = y;
            strokeLines[++divIndex] = viewWidth;
            strokeLines[++divIndex] = y;

            guideLines[++dotDivIndex] = 0;
            // With 300 px rows and an overlapRatio of 0.15, row 1's guide lies at y = 255, which
            // is 45 px above its bottom line.
            guideLines[++dotDivIndex] = (row - overlapRatio) * patchHeightInPx;
            guideLines[++dotDivIndex] = viewWidth;
            guideLines[++dotDivIndex] = (row - overlapRatio) * patchHeightInPx;
        }

        if (bgFrameLayout != null) {
            bgFrameLayout.setBGRects(gridRects);
        }
    }

    /**
     * 设置分割背景控件
     */
    public void setBGFrameLayout(BgFrameLayout bGFrameLayout) {
        bgFrameLayout = bGFrameLayout;
    }

    /**
     * 设置分隔线数量，未启用多行时隐藏分隔线
     *
     * @param showLines 分隔线数量
     */
    public void setPatchLines(int showLines) {
        // The count is always stored. The background gets it only while multi-line mode is on;
        // otherwise it gets -1.
        patchLines = showLines;
        // Does nothing to the background when no BgFrameLayout is attached.
        if (splitEnabled && bgFrameLayout != null) {
            bgFrameLayout.setPatchLines(showLines);
        }
        else if (bgFrameLayout != null) {
            bgFrameLayout.setPatchLines(-1);
        }
    }

    /**
     * 是否每行显示多行
     *
     * @param enabled true-启用每行多行
     */
    public void setMultiLinesEnabled(boolean enabled) {
        // Sends the stored line count again so that the background shows or hides the lines under
        // the new mode.
        splitEnabled = enabled;
        setPatchLines(patchLines);
    }

    /**
     * 是否启用宽度分隔
     *
     * @param enabled true-按宽度分列
     */
    public void setEnableWidth(boolean enabled) {
        widthEnabled = enabled;
        this.setAutoSplit(!widthEnabled);
        // Rereads only the width from preferences, which drops any width set since through
        // setPatchSize or refreshLayout. The height keeps its current value.
        SharedPreferences preferences = context.getSharedPreferences("settings",
                                                                     Context.MODE_PRIVATE);
        patchWidth = preferences.getFloat(PATCH_WIDTH_KEY, DensityUtils.dpToPx(context, 200));
        refreshLayout(this.getPatchWidth(), this.getPatchHeight());
    }

    /**
     * 是否启用宽度分隔
     */
    public boolean isWidthEnabled() {
        return widthEnabled;
    }

    /**
     * 设置平均分割起始位置
     */
    public void setAVGPos(int id) {
        // Any int is accepted. Values other than 1–3 fall back to top-left placement in
        // buildGridRects.
        avgPos = id;
        refreshLayout(this.getPatchWidth(), this.getPatchHeight());
    }

    public int getAvgPos() {
        return avgPos;
    }

    public boolean isAvgEnabled() {
        return avgEnabled;
    }

    /**
     * 设置平均分割开关
     */
    public void setEnableAVG(boolean enabled) {
        // Switching modes changes rounding: ceil with fixed-size cells when on, floor with cells
        // stretched to fill the view when off.
        avgEnabled = enabled;
        refreshLayout(this.getPatchWidth(), this.getPatchHeight());
    }
}
