// Stand-in for the private yst.vodjk.library fresco ImageLoader: loads a URL into a Fresco view.
package yst.vodjk.library.utils.fresco;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

public class ImageLoader {
    public static void loadImage(SimpleDraweeView view, String url) {
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(url == null ? null : Uri.parse(url))
                .setOldController(view.getController())
                .setTapToRetryEnabled(true)
                .build();
        view.setController(controller);
    }
}
