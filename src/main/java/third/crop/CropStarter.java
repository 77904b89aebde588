/*
 * Opens the crop screen from a fragment for sourceUri, with the aspect ratio fixed at widthRate to
 * 1 and the output capped at the given size. The cropped image goes to destUri, and the result
 * comes back to the fragment's onActivityResult under request code 69.
 */
package third.crop;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.quaneto.tools.media.codec.Size2i;
import com.yalantis.ucrop.UCrop;

public class CropStarter {

    public static void startCrop(Fragment fragment, Uri sourceUri, float widthRate, Size2i size, Uri destUri) {
        UCrop uCrop = UCrop.of(sourceUri, destUri);
        UCrop.Options options = new UCrop.Options();
        options.withAspectRatio(widthRate, 1f);
        options.withMaxResultSize(size.width, size.height);
        options.a(true);

        uCrop.withOptions(options);
        Intent intent = uCrop.getIntent(fragment.getContext());
        fragment.startActivityForResult(intent, 69);
    }

}
