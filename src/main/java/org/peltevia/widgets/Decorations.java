/*
 * Static factories, each returning a new, empty builder for one of the two divider decorations,
 * bound to the given context.
 */
package org.peltevia.widgets;

import android.content.Context;

public class Decorations {

    public static LegacyDivider.LegacyBuilder createBuilder(Context context) {
        return new LegacyDivider.LegacyBuilder(context);
    }


    public static DividerDecoration.Builder createDividerBuilder(Context context){
        return new DividerDecoration.Builder(context);
    }
}
