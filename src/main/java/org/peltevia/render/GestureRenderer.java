/*
 * Holds the drawing settings for gesture rendering on a RenderThread: stroke width, color, label
 * mode and speed. Each render call becomes renderStrokes with the thread's stored width and
 * height, and subclasses do the drawing.
 */
package org.peltevia.render;

import org.peltevia.document.element.Element;
import org.peltevia.gesture.GestureInfo;

import java.util.List;

public abstract class GestureRenderer extends RenderThread<GestureInfo> {
    protected int strokeWidth=2;//默认值
    protected String color  ="#666666";//默认值
    protected LabelMode labelMode = LabelMode.P;

    /**
     * Set by the RenderThread constructor through setSpeed, so it holds FATEST until changed.
     */
    protected RenderSpeed speed;

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setLabelMode(LabelMode labelMode) {
        this.labelMode = labelMode;
    }

    @Override
    public void setSpeed(RenderSpeed speed) {
        this.speed = speed;
    }

    @Override
    protected List<Element> render(GestureInfo target) {
        return renderStrokes(target,width, height);
    }

    protected abstract List<Element> renderStrokes(GestureInfo gesture, float marginWidth, float lineHeight);

    public static enum LabelMode{
        P,TIMESTAMP,XMLSTR;
    }
}
