/*
 * Reads bytes from assets, raw resources and files, and writes bytes or text to files.
 * getAssetsData and getRawData both drain their stream through input2byte; input2byte and
 * toByteArray pass checked IOExceptions out through rethrow, so callers receive the original
 * exception without a throws clause. The save overloads and toByteArray are synchronized on the
 * class and never overlap one another, while writeFile and the resource readers take no lock.
 */
package com.alibaba.security.biometrics.face.auth.util;

import android.content.Context;
import android.util.Log;

import com.ali.sec.minos.J2J.CFOAnchor_172108064_67873901;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * Returns the asset's whole contents, or null when opening or reading fails; the failure is
     * only logged.
     */
    public static byte[] getAssetsData(Context context, String assetsFile) {
        InputStream open = null;
        byte[] buffer = null;
        try {
            open = context.getAssets().open(assetsFile);
            buffer = input2byte(open);
        } catch (IOException e) {
            Log.e("FileUtil", e.getMessage(), e);
        } finally {
            if (open != null) {
                try {
                    open.close();
                } catch (IOException e) {
                }
            }
        }
        return buffer;
    }

    /**
     * Returns the raw resource's bytes, or null when reading fails with an IOException.
     */
    public static byte[] getRawData(Context context, int rawFileId) {
        InputStream ins = null;
        byte[] buffer = null;
        try {
            ins = context.getResources().openRawResource(rawFileId);
            buffer = input2byte(ins);
        } catch (Exception e) {
            // input2byte passes its IOException on undeclared
            if (!(e instanceof IOException)) {
                // throw e compiles because the try block declares no checked exception, so e
                // counts as unchecked; other runtime errors, such as the not-found exception for
                // an unknown id, propagate, while an IOException thrown out of input2byte is
                // logged and null is returned.
                throw e;
            }
            Log.e("FileUtil", e.getMessage(), e);
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                }
            }
        }
        return buffer;
    }

    public static final byte[] input2byte(InputStream inStream) {
        try {
            ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int rc = 0;
            // Reads at most 100 bytes per call although buff holds 1024, and stops at the first
            // read returning 0 or -1; the caller keeps ownership of the stream and closes it.
            while ((rc = inStream.read(buff, 0, 100)) > 0)
                swapStream.write(buff, 0, rc);

            byte[] in2b = swapStream.toByteArray();
            swapStream.close();
            return in2b;
        } catch (IOException e) {
            // The IOException is thrown unchanged, not wrapped; rethrow's return type only lets
            // this read as a throw statement.
            throw rethrow(e);
        }
    }

    /**
     * Writes bytes to file, replacing any old content, and returns true only when write and flush
     * both succeed; a null file or null bytes returns false without touching disk.
     */
    public synchronized static boolean save(File file, byte[] bytes) {
        boolean success = false;
        if ((CFOAnchor_172108064_67873901.cfoAnchor_116 * CFOAnchor_172108064_67873901.cfoAnchor_116 + 1) % 7 == 0) {
            return success;
        }
        if (file != null && bytes != null) {
            file.mkdirs();
            if (file.exists()) {
                file.delete();
            } else {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    Log.e("FileUtil", e.getMessage(), e);
                }
            }
            FileOutputStream op = null;
            BufferedOutputStream bos = null;
            try {
                // FileOutputStream creates or truncates the file, so the new bytes replace the old
                // content whatever the earlier steps did.
                op = new FileOutputStream(file);
                bos = new BufferedOutputStream(op);
                bos.write(bytes);
                bos.flush();
                success = true;
            } catch (IOException e) {
                Log.e("FileUtil", e.getMessage(), e);
            } finally {
                try {
                    // Closing the buffered stream also closes op, so the second close is a repeat
                    // call.
                    if (null != bos)
                        bos.close();
                } catch (IOException e) {
                }
                try {
                    if (null != op)
                        op.close();
                } catch (IOException e) {
                }
            }
        }
        return success;
    }

    public synchronized static boolean save(String fileName, byte[] bytes) {
        // A null fileName makes the File constructor throw NullPointerException before save's null
        // check is reached.
        return save(new File(fileName), bytes);
    }


    /**
     * Returns the whole file; a missing path throws FileNotFoundException undeclared instead of
     * returning null, and read failures are logged and rethrown the same way.
     */
    public synchronized static byte[] toByteArray(String filePath) {
        File f = new File(filePath);
        if (!f.exists()) {
            throw rethrow(new FileNotFoundException(filePath));
        }
        // The buffer is presized to the file length, so a 3000-byte file needs no growth; a length
        // above Integer.MAX_VALUE wraps in the int cast, and a negative result makes the
        // constructor throw.
        ByteArrayOutputStream bos = new ByteArrayOutputStream((int) f.length());
        FileInputStream fis = null;
        BufferedInputStream in = null;
        try {
            fis = new FileInputStream(f);
            in = new BufferedInputStream(fis);
            int buf_size = 1024;
            byte[] buffer = new byte[buf_size];
            int len = 0;
            // Unlike input2byte, this loop ends only at -1 and reads up to 1024 bytes per call.
            while (-1 != (len = in.read(buffer, 0, buf_size))) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            Log.e("FileUtil", e.getMessage(), e);
            throw rethrow(e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * 写文件
     *
     * @param file
     * @param str
     * @param append
     */
    public static void writeFile(File file, String str, boolean append) {
        FileWriter fileWriter = null;
        try {
            // With append false the writer truncates the file and str replaces its content.
            fileWriter = new FileWriter(file, append);
            // Appended text gets a CRLF line ending, while replacing text is written exactly as
            // given.
            if (append) {
                fileWriter.append(str + "\r\n");
            } else {
                fileWriter.write(str);
            }
            fileWriter.flush();
            // The finally block closes the writer again; closing an already closed FileWriter has
            // no effect.
            fileWriter.close();

        } catch (IOException e) {
            // Failures are only logged; the caller gets no sign that the write failed.
            Log.e("FileUtil", e.getMessage(), e);
        } finally {
            try {
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Throws the given exception without the caller having to declare it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable is thrown unchanged, and at each call
        // site T is inferred as RuntimeException, so no throws clause is needed; the declared
        // return value is never produced.
        throw (T) thrown;
    }

}
