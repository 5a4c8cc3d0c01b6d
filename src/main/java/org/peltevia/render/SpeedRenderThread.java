/*
 * Generic counterpart of GestureRenderer's wiring: render forwards each target with the stored
 * width and height to renderStrokes. The speed is kept here, set first by the RenderThread
 * constructor through setSpeed.
 */
package org.peltevia.render;

import org.peltevia.document.element.Element;

import java.util.List;

public abstract class SpeedRenderThread<Target> extends RenderThread<Target>{

    protected RenderThread.RenderSpeed speed;

    @Override
    protected List<Element> render(Target target) {
        return renderStrokes(target,width, height);
    }

    @Override
    public void setSpeed(RenderThread.RenderSpeed speed) {
        this.speed = speed;
    }

    protected abstract List<Element> renderStrokes(Target target, float marginWidth, float lineHeight);
}
