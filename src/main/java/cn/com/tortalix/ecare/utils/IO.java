/*
 * Helpers that read a whole InputStream or Reader into bytes, a string or a Bitmap. Each reader
 * closes its source when done and reports failure as null instead of throwing.
 */
package cn.com.tortalix.ecare.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public class IO {
    private IO() {
    }

    public static final Charset UTF_8 = Charset.forName("UTF-8");
    public static final byte[] EMPTY_BYTES = {};


    /**
     * Null is ignored and a failing close is swallowed, so this can sit in finally blocks without
     * hiding earlier errors.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Returns null for null input, or when a
     * read fails partway, discarding what was read. An empty stream gives a zero-length array, not
     * null.
     */
    public static byte[] readData(InputStream in) {
        byte[] rbuf = null;
        if (in != null) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            try {
                int lenth = 0;
                while ((lenth = in.read(buf)) != -1) {
                    os.write(buf, 0, lenth);
                }
                rbuf = os.toByteArray();
            } catch (IOException e) {
            } finally {
                close(in);
            }
        }
        return rbuf;
    }

    public static String readString(InputStream in) {
        // Always decodes as UTF-8, whatever charset the bytes were written in.
        return (in == null) ? null : readString(new InputStreamReader(in, UTF_8));
    }

    /**
     * Same contract as readData, for characters: null on null input or a read failure, an empty
     * string for an empty reader, and the reader is always closed.
     */
    public static String readString(Reader reader) {
        String ret = null;
        if (reader != null) {
            StringBuilder builder = new StringBuilder();
            char[] mbuf = new char[1024];
            try {
                int lenth = 0;
                while ((lenth = reader.read(mbuf)) != -1) {
                    builder.append(mbuf, 0, lenth);
                }
                ret = builder.toString();
            } catch (IOException e) {
            } finally {
                close(reader);
            }
        }
        return ret;
    }

    public static Bitmap readBitmap(InputStream in) {
        Bitmap bitmap = null;
        if (in != null) {
            try {
                // decodeStream returns null for data it cannot decode, and any exception it throws
                // is swallowed too.
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * A missing or unreadable asset makes open throw, which yields null.
     */
    public static Bitmap readBitmap(AssetManager am, String fileName) {
        Bitmap bitmap = null;
        try {
            bitmap = readBitmap(am.open(fileName));
        } catch (IOException e) {
        }
        return bitmap;
    }
}
