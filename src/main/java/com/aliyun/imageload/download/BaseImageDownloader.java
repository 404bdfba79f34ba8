/*
 * Opens an InputStream for an image from a location string and an ImageScheme, with getStream
 * choosing the source. HTTP locations go through getStreamFromNetwork, which opens each hop with
 * createConnection and follows up to three redirects. Files get a buffered stream, content URIs
 * and asset names go to the application context, and a drawable id is re-encoded as PNG in memory.
 * The network path returns null on any failure, and the file path returns null when no file
 * exists.
 */
package com.aliyun.imageload.download;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.imageload.ImageLoadConfig;
import com.aliyun.imageload.entity.ImageScheme;
import com.aliyun.imageload.utils.LenBufferedInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BaseImageDownloader {

    public static final String TAG = "BaseImageDownloader";

    /**
     * Timeouts are in milliseconds: 5 * 1000 = 5 s to connect and 20 * 1000 = 20 s to read.
     */
    public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 5 * 1000;
    public static final int DEFAULT_HTTP_READ_TIMEOUT = 20 * 1000;

    /**
     * 32 * 1024 = 32768 bytes, used by both the network and the file streams.
     */
    public static final int BUFFER_SIZE = 32 * 1024;

    protected static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
    /**
     * After three redirects the loop stops, and a fourth 3xx reply then fails the 200 check, so
     * the call returns null.
     */
    protected static final int MAX_REDIRECT_COUNT = 3;
    /**
     * Always the application context, taken in both constructors, so no Activity passed in is
     * kept.
     */
    protected final Context context;
    protected final int connectTimeout;
    protected final int readTimeout;


    public BaseImageDownloader(Context context) {
        this.context = context.getApplicationContext();
        connectTimeout = DEFAULT_HTTP_CONNECT_TIMEOUT;
        readTimeout = DEFAULT_HTTP_READ_TIMEOUT;
    }

    /**
     * Both values apply to every connection made by createConnection; a negative value makes the
     * setter throw, createConnection returns null, and no HTTP image loads.
     */
    public BaseImageDownloader(Context context, int connectTimeout, int readTimeout) {
        this.context = context.getApplicationContext();
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * imageUrl is read per scheme: a URL, a file path, a content URI, an assets-relative path, or
     * a decimal resource id. A null scheme throws NullPointerException at the switch.
     */
    public InputStream getStream(String imageUrl, ImageScheme scheme) throws IOException {
        if(ImageLoadConfig.PRINT_LOG) Log.d("ImageCache", "BaseImageDownloader getStream(): scheme:" + scheme + ", imageUrl:" + imageUrl);
        InputStream imageStream;
        switch (scheme) {
            case HTTP:
                imageStream = getStreamFromNetwork(imageUrl);
                break;
            case FILE:
                imageStream = getStreamFromFile(imageUrl);
                break;
            case CONTENT:
                ContentResolver res = context.getContentResolver();
                Uri uri = Uri.parse(imageUrl);
                imageStream = res.openInputStream(uri);
                break;
            case ASSETS:
                imageStream = context.getAssets().open(imageUrl);
                break;
            case DRAWABLE:
                imageStream = getStreamFromDrawable(imageUrl);
                break;
            default:
                throw new IOException("BaseImageDownloader getStream() scheme error:" + scheme);
        }
        return imageStream;
    }

    /**
     * A non-numeric imageUri throws NumberFormatException, and a drawable that is not a
     * BitmapDrawable throws ClassCastException.
     */
    protected InputStream getStreamFromDrawable(String imageUri) {
        int drawableId = Integer.parseInt(imageUri);
        BitmapDrawable bitmapDrawable = ((BitmapDrawable)context.getResources().getDrawable(drawableId));
        Bitmap bitmap = bitmapDrawable.getBitmap();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // PNG is lossless, so quality 0 is ignored; the whole encoded image is held in memory.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, os);
        return new ByteArrayInputStream(os.toByteArray());
    }

    /**
     * 图片url重定向
     *
     * @param imageUri
     * @return
     * @throws IOException
     */
    protected InputStream getStreamFromNetwork(String imageUri) throws IOException {
        // Stays null unless a 200 response is reached.
        LenBufferedInputStream imageStream = null;
        try {
            HttpURLConnection conn = createConnection(imageUri);
            if (conn != null) {
                int redirectCount = 0;
                // getResponseCode() / 100 == 3 matches any 3xx, e.g. 302 / 100 = 3; each hop
                // closes the old connection and reuses the same timeouts.
                while (conn.getResponseCode() / 100 == 3 && redirectCount < MAX_REDIRECT_COUNT) {
                    String location = conn.getHeaderField("Location");
                    conn.disconnect();
                    conn = createConnection(location);
                    redirectCount++;

                    // A missing Location header gives createConnection an empty url, so it returns
                    // null.
                    if (conn == null) {
                        return null;
                    }
                }
                // Only exactly 200 passes; 204, 206 and a leftover redirect all return null.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.w("ImageCache", String.format("%s getStreamFromNetwork code not 200, imageUri:%s", TAG, imageUri));
                    conn.disconnect();
                    return null;
                }
                //存不存在gzip的情况
                imageStream = new LenBufferedInputStream(conn.getInputStream(), BUFFER_SIZE);
                // getContentLength is -1 when the server sends no Content-Length, and that value
                // is passed on unchanged.
                imageStream.setContentLength(conn.getContentLength());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return imageStream;
    }

    /**
     * Only configures the connection; no traffic happens until getResponseCode or getInputStream.
     * Returns null for a null or empty url, or when the URL cannot be opened.
     */
    protected HttpURLConnection createConnection(String url) {
        HttpURLConnection conn = null;
        if (TextUtils.isEmpty(url)) {
            Log.w("ImageCache", String.format("%s createConnection(): error, url is null", TAG));
            return null;
        }
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);

            conn.setRequestProperty("Connection", "Keep-Alive");
        } catch (MalformedURLException exx) {
            Log.w("ImageCache", "createConnection MalformedURLException, url:" + url);
            exx.printStackTrace();
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(connectTimeout);
                conn.setReadTimeout(readTimeout);

                conn.setRequestProperty("Connection", "Keep-Alive");
            } catch (Exception ee) {
                Log.w("ImageCache", "createConnection exception, url:" + url);
                ee.printStackTrace();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return conn;
    }

    /**
     * A file that exists but cannot be opened, such as a directory, still throws
     * FileNotFoundException.
     */
    protected InputStream getStreamFromFile(String filePath) throws IOException {
        File f = new File(filePath);
        InputStream is = null;

        if (f.exists()) {
            is = new BufferedInputStream(new FileInputStream(f), BUFFER_SIZE);
        }
        return is;
    }

}
