package es.taltelor.ma.cumple;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * The host's part of MediaStore.Images.Media.getBitmap, which Robolectric answers with a blank
 * bitmap: it decodes the picture that the URI names, as a device does.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaImages {
	@Implementation
	protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
		// The stream is closed even when decoding fails; decodeStream answers null for data it
		// cannot decode.
		try (InputStream in = cr.openInputStream(url)) {
			return BitmapFactory.decodeStream(in);
		}
	}
}
