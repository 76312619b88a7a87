/*
 * Stand-in for the native GIF decoder of android-gif-drawable (pl.droidsonroids.gif.GifInfoHandle loads
 * libpl_droidsonroids_gif.so, which the Robolectric phone cannot load). Used by tests with
 * @Config(shadows = ShadowGifInfoHandle.class, instrumentedPackages = "pl.droidsonroids.gif"):
 * every GIF opens as a 1x1 image with one frame that is never redrawn; the other native calls
 * answer Robolectric's defaults (0 / null / false).
 */
package wepi.stub;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

	/** No native library to load. */
	@Implementation
	protected static void __staticInitializer__() {
	}

	/** Opens nothing (closing the descriptor needs JDK internals the test JVM does not open). */
	@Implementation
	protected void __constructor__(AssetFileDescriptor afd, boolean justDecodeMetaData) {
	}

	@Implementation
	protected boolean isRecycled() {
		// Always false, even after recycle(). android-gif-drawable's handle reports true once it
		// is recycled.
		return false;
	}

	@Implementation
	protected int getWidth() {
		return 1;
	}

	@Implementation
	protected int getHeight() {
		return 1;
	}

	@Implementation
	protected int getNumberOfFrames() {
		return 1;
	}

	/** Negative: no next frame is scheduled. */
	@Implementation
	protected long renderFrame(Bitmap frameBuffer) {
		return -1;
	}
}
