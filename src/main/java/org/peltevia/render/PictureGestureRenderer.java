/*
 * Turns a captured gesture into ink elements, one per line rect or, when enabled, one per
 * horizontal piece of ink within a line. Each piece is clipped from the gesture by point
 * containment and drawn into a Picture sized to its ink plus padding. The result is wrapped in an
 * InkWordElement that keeps the raw points and the matrix from gesture space to picture space. The
 * static paint and matrix are shared by every instance and reset before each use.
 */
package org.peltevia.render;

import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;
import android.text.SpannableString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.peltevia.TcApplication;
import org.peltevia.TextDirection;
import org.peltevia.document.element.Element;
import org.peltevia.document.element.InkWordElement;
import org.peltevia.gesture.GestureInfo;
import org.peltevia.gesture.graphics.PlaceholderFactory;
import org.peltevia.document.graphics.SpanFactory;
import org.peltevia.utils.PreferenceFlags;

public class PictureGestureRenderer extends GestureRenderer{
    private static final String TAG = PictureGestureRenderer.class.getSimpleName();
    /**
     * All three distances scale with unitScale; minLength is the total gesture length below which
     * a lone stroke yields no element.
     */
    private static float minLength =5* TcApplication.unitScale;
    private static float padding =5* TcApplication.unitScale;
    private static float gapDistance =10* TcApplication.unitScale;
    private static final Paint paint = new Paint();
    private static final Matrix matrix=new Matrix();
    private Bitmap placeholderBitmap;
    public PictureGestureRenderer() {

        placeholderBitmap = PlaceholderFactory.create(TcApplication.unitScale.intValue(), Color.WHITE);
    }

    @Override
    protected List<Element> renderStrokes(GestureInfo gestureInfo,float width, float height) {
        Gesture gesture = gestureInfo.getGesture();
        List<RectF> rects = gestureInfo.getBounds();
        // When splitting is off, patchLines is 1, so drawStroke uses the plain line height.
        int patchLines =gestureInfo.isEnabled()?gestureInfo.getPatchLines(): 1;//当前所在的页面
        float scale = gestureInfo.getScale();
        int strokeSize =gestureInfo.getStrokeSize();

        List<Element> results;
        // A null result makes the worker send nothing, so the callback never sees a single short
        // stroke.
        if(gesture.getStrokesCount()==1 && gesture.getLength()<minLength){//单笔画，大小低于最小尺寸
            results= null;
        } else {
            results= new ArrayList<Element>();
            for (RectF rect : rects) {
                Element element;
                // Only points inside this line's rect survive; a line the gesture never reaches
                // gives an empty gesture and is skipped.
                Gesture clipGestureOnLine = clipGesture(rect, gesture);
                if(clipGestureOnLine.getStrokesCount()==0)
                    continue;
                if(enabled){
                    int lineStart=results.size();
                    for (RectF rectF : splitByGaps(rect, clipGestureOnLine)) {
                        // Each piece is clipped from the whole gesture, not from the line clip;
                        // piece rects keep the line's top and bottom, so only this line's points
                        // land in the piece.
                        Gesture pieceGesture = clipGesture(rectF, gesture);
                        element=drawStroke(rectF,pieceGesture,patchLines,scale,strokeSize);
                        if(PreferenceFlags.getFlag(TcApplication.appContext, TextDirection.RTL)){
                            // Inserting at the line's first index reverses the order within the
                            // current line only.
                            results.add(lineStart,element);
                        }else{
                            results.add(element);
                        }
                    }
                }else{
                    element=drawStroke(rect,clipGestureOnLine,patchLines,scale,strokeSize);
                    results.add(element);
                }
            }

        }
        return results;

    }

    /**
     * Builds one InkWordElement: it fits the rect into a frame of the needed size, measures the
     * transformed ink, records it into a Picture, and stores the combined matrix. A strokeSize of
     * -1 uses defaultScale as the paint width.
     */
    private Element drawStroke(RectF rect,Gesture gesture,int patchLines,float scale, int strokeSize) {

        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor(color));
        Paint.Style style = Paint.Style.STROKE;
        Paint.Cap cap = Paint.Cap.ROUND;
        Paint.Join join = Paint.Join.ROUND;
        // Example: strokeSize 3 with unitScale 2 gives a stroke width of 6.
        paint.setStrokeWidth(strokeSize == -1 ?TcApplication.defaultScale:strokeSize*TcApplication.unitScale);
        paint.setStyle(style);
        paint.setStrokeCap(cap);
        paint.setStrokeJoin(join);

        // width and height here are the renderer fields; the int locals with the same names
        // declared below shadow them from that point on. Example: size 300x50, patchLines 2 and
        // baseSize 40 give 80 high and 480 wide, keeping the 6:1 ratio.
        float neededHeight=patchLines>1?TcApplication.baseSize*patchLines:height;
        float neededWidth=width/height*neededHeight;

        RectF frame = SpanFactory.computeFitRect(rect.width(),rect.height(),neededWidth,neededHeight);

        //单独计算matrix
        matrix.reset();
        matrix.preTranslate(-rect.left, -rect.top);
        matrix.setRectToRect(rect,frame, Matrix.ScaleToFit.CENTER);
        // Scaling after the fit, then shifting down by frame.bottom*(1-scale), keeps the frame
        // bottom fixed: with bottom 80 and scale 0.5, y 80 goes to 40 and back to 80.
        matrix.postScale(scale,scale);
        matrix.postTranslate(0,frame.bottom*(1-scale));
        //步骤1：获取经过matrix后的path
        Path scaledPath = gesture.toPath();
        scaledPath.transform(matrix);
        RectF realRect=new RectF();
        // Bounds of the transformed ink decide the element width: ink 100 wide with padding 10
        // gives width 110.
        scaledPath.computeBounds(realRect,false);
        //根据matrix结果，计算出rect
        int width=Float.valueOf(realRect.width()+padding).intValue();
        // Height stays the frame height, so every piece of a line gets the same height whatever
        // its ink.
        int height=Float.valueOf(frame.height()).intValue();
        //步骤3：整个path平移到原点处,为了绘图准备
        matrix.reset();
        // Moves the ink's left edge to padding/2, leaving half the padding on each side; y is
        // untouched so the vertical placement in the frame is kept.
        matrix.setTranslate(-realRect.left+padding/2,0);
        scaledPath.transform(matrix);

        //步骤2：计算最终的matrix，并记录
        matrix.reset();
        // Repeats the same transform and appends the shift, so one matrix maps raw gesture points
        // straight into picture coordinates.
        matrix.preTranslate(-rect.left, -rect.top);
        matrix.setRectToRect(rect,frame, Matrix.ScaleToFit.CENTER);
        matrix.postScale(scale,scale);
        matrix.postTranslate(0,frame.bottom*(1-scale));
        matrix.postTranslate(-realRect.left+padding/2,0);

        float[] matrixValues=new float[9];
        matrix.getValues(matrixValues);

        //生成picture
        Picture picture = new Picture();
        Canvas tempCanvas = picture.beginRecording(width, height);
        tempCanvas.drawPath(scaledPath, paint);
        picture.endRecording();
        //生成element
        List<float[]> strokePoints = getStrokePoints(gesture,null);
        InkWordElement element = new InkWordElement();
        element.setPoints(strokePoints);
        element.setPicture(picture);
        element.setWidth(width);
        element.setHeight(height);
        element.setMatrix(matrixValues);
        element.setOriginalWidth(width);
        element.setOriginalHeight(height);
        element.setStrokeWidth(strokeSize);
        element.setColor(paint.getColor());
        if(speed.getValue()>=RenderSpeed.NORMAL.getValue()){//速度太快，label永远为空。
            PictureDrawable drawable = new PictureDrawable(picture);
            drawable.setBounds(0, 0, width, height);//setBounds()将设定闭原始picture大小
            SpannableString labelSpan = SpanFactory.createModeSpan(labelMode,drawable,null,getFontMetrics(),element);
            element.setText(labelSpan);
        }

        return element;
    }

    /**
     * Cuts a line rect into slices at wide gaps: when the next sorted range starts more than
     * gapDistance after the previous one ends, a cut goes gapDistance/2 past that end. With
     * gapDistance 10, ranges 10-40 and 70-90 give slices 0-45 and 45-rect.right; with no gaps
     * there is one slice.
     */
    private List<RectF> splitByGaps(RectF rect,Gesture gesture){
        List<XRange> xRanges=collectRanges(gesture);
        List<RectF> rectFs=new ArrayList<RectF>();
        XRange lastTrack=null;
        float left=0;
        for (XRange xRange : xRanges) {
            if(lastTrack!=null && xRange.min-lastTrack.max>gapDistance){
                float right=lastTrack.max+ gapDistance /2;
                rectFs.add(new RectF(left,rect.top,right,rect.bottom));
                left=right;
            }
            lastTrack=xRange;
        }

        rectFs.add(new RectF(left,rect.top,rect.right,rect.bottom));
        return rectFs;
    }
    /**
     * 收集各Strok在X坐标上的满足情况；
     */
    private List<XRange> collectRanges(Gesture gesture){
        // Each stroke's x-extent is merged into every existing range it overlaps, or added when it
        // overlaps none; existing ranges are not merged with each other. Sorting by min gives
        // splitByGaps its left-to-right order.
        ArrayList<GestureStroke> strokes = gesture.getStrokes();
        List<XRange> xRanges=new ArrayList<XRange>();
        for (GestureStroke stroke : strokes) {
            RectF boundingBox = stroke.boundingBox;
            XRange current=new XRange(boundingBox.left, boundingBox.right);
            boolean merged=false;
            for (XRange xRange : xRanges) {
                if(xRange.overlaps(current)){
                    merged=true;
                    xRange.merge(current);//合并
                }
            }
            if(!merged){//非相交集合
                xRanges.add(current);
            }
        }

        //按照min的大小排序
        Collections.sort(xRanges, new Comparator() {

            @Override
            public int compare(Object object, Object object1) {
                return compareRanges((XRange) object, (XRange) object1);
            }

            public int compareRanges(XRange xRange1, XRange xRange2) {
                if (xRange1.min < xRange2.min){
                    return -1;
                } else if (xRange1.min > xRange2.min) {
                    return 1;
                } else {
                    return 0;

                }
            }
        });
        return xRanges;
    }

    /**
     * Returns one x,y-interleaved array per stroke. With a null matrix the stroke's own arrays are
     * added, not copies; otherwise each is mapped into a new array.
     */
    private static List<float []> getStrokePoints(Gesture gesture,Matrix matrix){
        List<float[]> strokePoints=new ArrayList<float []>();


        ArrayList<GestureStroke> strokes = gesture.getStrokes();
        for (GestureStroke stroke : strokes) {
            float[] points=stroke.points;
            if(matrix!=null){
                points=new float[stroke.points.length];
                matrix.mapPoints(points,stroke.points);
            }
            strokePoints.add(points);
        }
        return strokePoints;
    }

    /**
     * Keeps each stroke's points that fall inside rect and drops strokes with none. Points on both
     * sides of an excursion outside rect are joined into one stroke.
     */
    private Gesture clipGesture(RectF rect, Gesture gesture){
        ArrayList<GestureStroke> strokes = gesture.getStrokes();
        Gesture newGesture=new Gesture();
        for (GestureStroke stroke : strokes) {
            ArrayList<GesturePoint> points = clipPoints(rect, stroke.points);
            if(points.size()!=0)
                newGesture.addStroke(new GestureStroke(points));
        }
        return newGesture;
    }

    /**
     * RectF.contains includes the left and top edges but not the right and bottom, so a point
     * exactly on a shared cut belongs to the right-hand slice.
     */
    private ArrayList<GesturePoint> clipPoints(RectF rect,float []points){
        ArrayList<GesturePoint> newPoints=new ArrayList<GesturePoint>();
        for (int i = 0; i < points.length; i+=2) {

            float x = points[i];
            float y = points[i+1];
            //没有处理桥梁点

            if(rect.contains(x,y))
                newPoints.add(new GesturePoint(x, y, System.nanoTime()));//TODO 时间是毫无意义
        }
        return newPoints;
    }

    private class XRange{
        private float min;
        private float max;

        public XRange(float min, float max) {
            this.min = Math.min(min, max);
            this.max=Math.max(min, max);
        }
        public boolean overlaps(XRange xRange){//相交
            // The endpoint tests are inclusive, so ranges that only touch, such as 0-10 and 10-20,
            // count as overlapping and get merged.
            return (xRange.min>=min && xRange.min<=max)
                    || (xRange.max>=min && xRange.max<=max)
                    || (min>=xRange.min && min<=xRange.max)
                    || (max>=xRange.min && max<=xRange.max);
        }
        public void merge(XRange xRange){
            // Widens this range to cover both.
            min=Math.min(min,xRange.min);
            max=Math.max(max,xRange.max);
        }
    }
}
