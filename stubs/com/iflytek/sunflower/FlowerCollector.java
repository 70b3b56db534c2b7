// Stand-in for iFlytek's FlowerCollector (usage statistics service): nothing is collected or sent here.
package com.iflytek.sunflower;

import android.content.Context;

public class FlowerCollector {
    public static void onEvent(Context context, String eventId) {
    }
}
