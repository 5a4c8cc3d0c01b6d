/*
 * Mutable holder for two TimedPoint references; set replaces both and returns this, so one
 * instance can be refilled and chained.
 */
package org.peltevia.utils;

public class ControlPointPair {
    public TimedPoint first;
    public TimedPoint second;

    public ControlPointPair() {

    }

    public ControlPointPair(TimedPoint first, TimedPoint second) {
        this.first = first;
        this.second = second;
    }

    public ControlPointPair set(TimedPoint first, TimedPoint second) {
        this.first = first;
        this.second = second;
        return this;
    }
}
