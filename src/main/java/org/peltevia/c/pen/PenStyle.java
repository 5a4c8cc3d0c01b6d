/*
 * Lists three pen styles as enum constants, with no fields or behaviour.
 */
package org.peltevia.c.pen;

public enum PenStyle {
	PENCIL,
	BRUSH,
	PENCIL_DASH
}
