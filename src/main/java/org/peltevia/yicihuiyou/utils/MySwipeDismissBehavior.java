package org.peltevia.yicihuiyou.utils;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.SwipeDismissBehavior;
import android.util.AttributeSet;
import android.view.View;

import org.peltevia.yicihuiyou.App;

public class MySwipeDismissBehavior extends SwipeDismissBehavior {

    public MySwipeDismissBehavior(final Context context, AttributeSet attrs) {
        a(SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END);
        b(App.screenWidth);
        a(App.screenWidth/3f);
        d(0.25f);
        a(new SwipeDismissBehavior.a_2() {

            @Override
            public void a(View view) {

                if (context instanceof Activity){
                    ((Activity) context).finish();
                }
            }

            @Override
            public void a(int state) {

            }
        });
    }


}
