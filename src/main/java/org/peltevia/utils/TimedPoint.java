/*
 * A 2D point stamped with the wall-clock millisecond time it was set, used to measure distance and
 * speed between samples.
 */
package org.peltevia.utils;

public class TimedPoint {
	public float x;
	public float y;
	public long time;

	public TimedPoint() {
	}

	public TimedPoint(float tx, float ty) {
		this.x = tx;
		this.y = ty;
		this.time = System.currentTimeMillis();
	}

	public TimedPoint set(float x, float y) {
		this.x = x;
		this.y = y;
		this.time = System.currentTimeMillis();
		return this;
	}

	public float speedFrom(TimedPoint start) {
		// Speed is distance per millisecond from start to this point; points 50 units apart with
		// times 10 ms apart give 5.
		float speed = distanceTo(start) / ((float) (this.time - start.time));
		// zero time gives NaN (zero distance) or Infinity; report it as no speed
		return (Float.isNaN(speed) || Float.isInfinite(speed)) ? 0f : speed;
	}

	public float distanceTo(TimedPoint point) {
		return (float) Math.sqrt(Math.pow(point.x - this.x, 2)
				+ Math.pow(point.y - this.y, 2));
	}
}
