package com.zenmerix.wedraw.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Loads images in the background. Use {@link #load(String, String, ImageCallback)} to
 * request loading an image by its URL. Images are returned to the caller via the
 * {@link ImageCallback} interface. Callbacks originate from a background
 * thread. Callers are responsible for calling the main UI thread if required.
 * 
 * 
 */
public class BackgroundImageLoader extends Thread {

    public interface ImageCallback {
        void onLoad(Bitmap bitmap);

        void onError(Throwable exception);
    }

    private static final int BUFFER_SIZE = 512;

    /**
     * The constructor starts the thread, so the single shared loader runs as soon as the class
     * loads.
     */
    public static final BackgroundImageLoader INSTANCE = new BackgroundImageLoader();

    /**
     * Plain HashMap touched only from the loader thread in doLoad; it lives in memory, so the
     * cached files are found again only within this process.
     */
    private Map<String, File> cacheFiles = new HashMap<String, File>();

    /**
     * Holds at most 100 requests; offer() drops a request silently when full, and its callback is
     * never called.
     */
    private LinkedBlockingQueue<ImageRequest> queue = new LinkedBlockingQueue<ImageRequest>(100);

    private volatile boolean running;

    /**
     * The thread running the loop: this one at first, a new one when load follows a cancel.
     */
    private Thread worker = this;

    private BackgroundImageLoader() {
        // Daemon, so the loader never keeps the process alive.
        setDaemon(true);
        start();
    }

    public void cancel() {
        running = false;
        // Interrupt wakes a poll that is waiting so the loop sees running == false.
        worker.interrupt();
    }

    /**
     * Efficiently copy an input stream to an output stream.
     */
    public static int copyStream(InputStream in, OutputStream out) throws IOException {
        int total = 0;
        int actual = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        // read() returns -1 at end of stream; a 0-byte read loops again.
        while (actual >= 0) {
            actual = in.read(buffer, 0, BUFFER_SIZE);
            if (actual > 0) {
                out.write(buffer, 0, actual);
                total += actual;
            }
        }
        out.flush();
        // Closes the output stream too; callers must not write to it afterwards.
        out.close();
        return total;
    }

    /**
     * Request to load a bitmap from an image URL. The loaded bitmap is returned
     * to the {@code callback} on a background thread
     * 
     * @param imageUrl
     * @param packageName
     * @param callback
     */
    public Pending load(String imageUrl, String packageName, ImageCallback callback) {
        ImageRequest req = new ImageRequest(imageUrl, packageName, callback);
        queue.offer(req);

        // A thread can only be started once, so once cancel() has ended the loop a new thread
        // runs it.
        if (!worker.isAlive()) {
            worker = new Thread(this);
            worker.setDaemon(true);
            worker.start();
        }

        return new Pending(req);
    }

    @Override
    public void run() {
        // running is set here, so a cancel() made before the thread starts is undone.
        this.running = true;
        while (this.running) {

            try {
                // The 30-second timeout lets the loop recheck running even without an interrupt.
                ImageRequest request = queue.poll(30, TimeUnit.SECONDS);
                if (request != null) {
                    try {
                        Bitmap bitmap = doLoad(request);
                        // The bitmap may be null when the bytes cannot be decoded; onError covers
                        // only IOException.
                        request.callback.onLoad(bitmap);
                    } catch (IOException ioex) {
                        request.callback.onError(ioex);
                    }
                }
            } catch (InterruptedException e) {
                Log.e("WeDraw", "BackgroundImageLoader error", e);
            }
        }
    }

    /*
     * Reads the image from the cache file if present, otherwise downloads it
     * and caches it on external storage when writable.
     */
    private Bitmap doLoad(ImageRequest request) throws IOException {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            File cacheFile = cacheFiles.get(request.url);
            if (cacheFile != null && cacheFile.exists()) {
                in = new BufferedInputStream(new FileInputStream(cacheFile), BUFFER_SIZE);
            } else {
                URL aURL = new URL(request.url);
                URLConnection conn = aURL.openConnection();
                conn.setDoInput(true);
                // Connect waits at most 3 s and each read at most 5 s, surfacing as IOException to
                // onError.
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(5000);
                in = new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE);
            }
            ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            OutputStream out = new BufferedOutputStream(dataStream, BUFFER_SIZE);
            copyStream(in, out);
            // Caches only freshly downloaded data, and only when external storage is writable.
            if ((cacheFile == null || !cacheFile.exists()) && FileUtil.isExternalStorageWritable()) {
                File dir = FileUtil.getExternalCacheDirAllApiLevels(request.packageName);
                // createTempFile creates an empty file, so the delete below always removes it and
                // the FileOutputStream recreates it.
                File file = File.createTempFile("tmp-" + request.url.hashCode(), "img", dir);
                if (file.exists()) {
                    file.delete();
                }
                ByteArrayInputStream bais = new ByteArrayInputStream(dataStream.toByteArray());
                try (FileOutputStream fileOut = new FileOutputStream(file)) {
                    copyStream(bais, fileOut);
                    cacheFiles.put(request.url, file);
                } catch (IOException e) {
                    Log.e("WeDraw", "BackgroundImageLoader error", e);
                }
            }
            byte[] rawData = dataStream.toByteArray();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            bitmap = BitmapFactory.decodeByteArray(rawData, 0, rawData.length, options);
        } catch (IOException ioex) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // ioex is never null here, so a close failure is dropped and the first error
                    // is rethrown.
                    if (ioex == null) {
                        ioex = ignored;
                    }
                }
            }

            throw ioex;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }

        return bitmap;
    }

    /*
     * Private holder of image request data.
     */
    private class ImageRequest {
        final String url;

        final String packageName;

        final ImageCallback callback;

        public ImageRequest(String imageUrl, String packageName, ImageCallback callback) {
            url = imageUrl;
            this.packageName = packageName;
            this.callback = callback;
        }
    }

    /**
     * Represents a pending load request.
     * 
     */
    public class Pending {
        private ImageRequest req;

        Pending(ImageRequest req) {
            this.req = req;
        }

        /**
         * True only while the request is still queued; once the loader takes it this returns false
         * even if loading is not finished.
         */
        public boolean isPending() {
            return queue.contains(req);
        }

        /**
         * Can only cancel a request that is still queued; an in-flight load still calls back.
         */
        public boolean cancel() {
            return queue.remove(req);
        }
    }

}
