/*
 * A swipe-to-dismiss behavior that accepts only start-to-end swipes and finishes the host screen
 * once the view is dismissed. The listener's finish call runs only when the context given to the
 * constructor is an Activity; drag state changes are ignored.
 */
package org.peltevia.yicihuiyou.utils;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.SwipeDismissBehavior;
import android.util.AttributeSet;
import android.view.View;

import org.peltevia.yicihuiyou.App;

public class MySwipeDismissBehavior extends SwipeDismissBehavior {

    public MySwipeDismissBehavior(final Context context, AttributeSet attrs) {
        setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END);
        setStartAlphaSwipeDistance(App.screenWidth);
        setDragDismissDistance(App.screenWidth/3f);
        setSensitivity(0.25f);
        setListener(new SwipeDismissBehavior.OnDismissListener() {

            @Override
            public void onDismiss(View view) {

                // Any context that is not an Activity is left alone, and dismissal then finishes
                // nothing.
                if (context instanceof Activity){
                    ((Activity) context).finish();
                }
            }

            @Override
            public void onDragStateChanged(int state) {

            }
        });
    }


}
