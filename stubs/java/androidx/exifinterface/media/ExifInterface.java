// Stand-in for AndroidX ExifInterface (androidx.exifinterface.media), which Glide 4.12 needs and no registry
// here serves. Its one caller is Glide's ExifInterfaceImageHeaderParser (every image Glide decodes, e.g. the
// avatar in PersonActivity): new ExifInterface(InputStream), then getAttributeInt(tag, default) for the
// orientation. Both go to the platform's android.media.ExifInterface.
package androidx.exifinterface.media;

import java.io.IOException;
import java.io.InputStream;

public class ExifInterface {
    private final android.media.ExifInterface exif;

    public ExifInterface(InputStream in) throws IOException {
        exif = new android.media.ExifInterface(in);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
