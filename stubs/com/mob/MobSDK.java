// Stand-in for MobSDK (init of the ShareSDK service): there is no service to register with here.
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void init(Context context, String appKey, String appSecret) {
    }
}
