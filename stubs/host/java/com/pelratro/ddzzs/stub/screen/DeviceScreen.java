/*
 * Static state ties the three shadows together: show replaces the picture and bumps frameVersion,
 * and createVirtualDisplay lists its target Surface in mirroredSurfaces. A Reader hands out a
 * frame only while its own Surface is listed and the version it last gave out lags frameVersion.
 * reset clears all of it between tests.
 */
package com.pelratro.ddzzs.stub.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.camera2.MultiResolutionImageReader;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.Surface;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * STAND-IN FOR THE DEVICE'S SCREEN CAPTURE. There is no phone and no emulator here, and Robolectric
 * has no media projection and no working ImageReader surface. These shadows stand where Android's
 * screen capture hands frames to an app:
 * <ul>
 * <li>{@link ProjectionManager}: MediaProjectionManager.getMediaProjection gives a projection for a
 * granted consent (RESULT_OK with its data), null otherwise, as on a phone;</li>
 * <li>{@link Projection}: a MediaProjection whose createVirtualDisplay creates a virtual display
 * through Robolectric's DisplayManager and mirrors the screen into the Surface it is given; stop()
 * calls the registered callbacks' onStop;</li>
 * <li>{@link Reader}: an ImageReader whose acquireLatestImage hands out the screen's newest frame,
 * once, as an RGBA_8888 Image (rows padded as a GPU does), and null until the screen changes -
 * but only when a virtual display mirrors into this reader's Surface.</li>
 * </ul>
 * A run names the screen's content with {@link #show(File)} (a PNG) or {@link #show(Bitmap)}; it is
 * stretched to the virtual display's size like a full-screen game. Register the three shadows with
 * {@code @Config(shadows = {DeviceScreen.ProjectionManager.class, DeviceScreen.Projection.class,
 * DeviceScreen.Reader.class})}.
 */
public final class DeviceScreen {

    private static Bitmap frame;
    private static long frameVersion;
    /** Surfaces a virtual display currently mirrors the screen into. */
    private static final List<Surface> mirroredSurfaces = new ArrayList<>();

    private DeviceScreen() {
    }

    /** The screen now shows this PNG. */
    public static void show(File png) {
        show(BitmapFactory.decodeFile(png.getAbsolutePath()));
    }

    /** The screen now shows this picture. */
    public static synchronized void show(Bitmap picture) {
        frame = picture;
        frameVersion++;
    }

    @Resetter
    public static synchronized void reset() {
        frame = null;
        frameVersion = 0;
        mirroredSurfaces.clear();
    }

    private static synchronized void mirrorInto(Surface surface) {
        mirroredSurfaces.add(surface);
    }

    private static synchronized void stopMirroring(Surface surface) {
        mirroredSurfaces.remove(surface);
    }

    @Implements(MediaProjectionManager.class)
    public static class ProjectionManager {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
            if (resultCode != Activity.RESULT_OK || resultData == null) {
                return null;
            }
            return new MediaProjection(RuntimeEnvironment.getApplication(), null);
        }
    }

    @Implements(MediaProjection.class)
    public static class Projection {
        private Context context;
        private final Map<MediaProjection.Callback, Handler> callbacks = new LinkedHashMap<>();
        private final List<Surface> surfaces = new ArrayList<>();

        @Implementation
        protected void __constructor__(Context context, IMediaProjection impl) {
            this.context = context;
        }

        @Implementation
        protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displayManager) {
            this.context = context;
        }

        @Implementation
        protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
            callbacks.put(callback, handler);
        }

        @Implementation
        protected void unregisterCallback(MediaProjection.Callback callback) {
            callbacks.remove(callback);
        }

        /**
         * Accepts any number of calls and never checks that a callback was registered first,
         * whereas Android 14 and later refuse a virtual display without a registered callback, and
         * a second display from the same projection.
         */
        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                      Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            VirtualDisplay display = context.getSystemService(DisplayManager.class)
                    .createVirtualDisplay(name, width, height, dpi, surface, flags, callback, handler);
            surfaces.add(surface);
            mirrorInto(surface);
            return display;
        }

        @Implementation
        protected void stop() {
            for (Surface surface : surfaces) {
                stopMirroring(surface);
            }
            surfaces.clear();
            for (Map.Entry<MediaProjection.Callback, Handler> entry : callbacks.entrySet()) {
                MediaProjection.Callback callback = entry.getKey();
                if (entry.getValue() != null) {
                    entry.getValue().post(callback::onStop);
                } else {
                    callback.onStop();
                }
            }
        }
    }

    @Implements(ImageReader.class)
    public static class Reader {
        private int width;
        private int height;
        private int format;
        private int maxImages;
        private final Surface surface = new Surface();
        private long acquiredVersion;

        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected void __constructor__(int width, int height, int format, int maxImages, long usage,
                                       MultiResolutionImageReader parent) {
            this.width = width;
            this.height = height;
            this.format = format;
            this.maxImages = maxImages;
        }

        @Implementation
        protected int getWidth() {
            return width;
        }

        @Implementation
        protected int getHeight() {
            return height;
        }

        @Implementation
        protected int getImageFormat() {
            return format;
        }

        @Implementation
        protected int getMaxImages() {
            return maxImages;
        }

        @Implementation
        protected Surface getSurface() {
            return surface;
        }

        /**
         * Never limits how many images are open at once, unlike ImageReader, which throws once
         * maxImages images are acquired and not closed.
         */
        @Implementation
        protected Image acquireLatestImage() {
            synchronized (DeviceScreen.class) {
                if (!mirroredSurfaces.contains(surface) || frame == null || acquiredVersion == frameVersion) {
                    return null;
                }
                acquiredVersion = frameVersion;
                return new FrameImage(frame, width, height);
            }
        }

        /**
         * Returns the newest frame rather than the oldest queued one, which is what
         * acquireNextImage gives on Android.
         */
        @Implementation
        protected Image acquireNextImage() {
            return acquireLatestImage();
        }

        @Implementation
        protected void close() {
            synchronized (DeviceScreen.class) {
                mirroredSurfaces.remove(surface);
            }
        }
    }

    /**
     * One RGBA_8888 frame: the picture stretched to the display, rows padded to 64 pixels.
     */
    private static class FrameImage extends Image {
        private final int width;
        private final int height;
        private final long timestamp = System.nanoTime();
        private final Plane plane;

        /**
         * Always RGBA_8888, whatever format the reader was built with, whereas a real reader's
         * images have that reader's format.
         */
        FrameImage(Bitmap picture, int width, int height) {
            this.width = width;
            this.height = height;
            int stridePixels = (width + 63) / 64 * 64;
            Bitmap padded = Bitmap.createBitmap(stridePixels, height, Bitmap.Config.ARGB_8888);
            new Canvas(padded).drawBitmap(picture, null, new Rect(0, 0, width, height), null);
            ByteBuffer buffer = ByteBuffer.allocateDirect(stridePixels * height * 4);
            padded.copyPixelsToBuffer(buffer);
            buffer.rewind();
            this.plane = new Plane() {
                @Override
                public int getRowStride() {
                    return stridePixels * 4;
                }

                @Override
                public int getPixelStride() {
                    return 4;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            };
        }

        @Override
        public int getFormat() {
            return android.graphics.PixelFormat.RGBA_8888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return new Plane[]{plane};
        }

        /**
         * Does nothing, so the plane and its buffer stay readable after close, whereas a real
         * Image throws IllegalStateException when used after close.
         */
        @Override
        public void close() {
        }
    }
}
