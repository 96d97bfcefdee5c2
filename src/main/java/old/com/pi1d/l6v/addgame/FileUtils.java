/*
 * Copies a file or an input stream to a path through a 1024-byte buffer, creating missing parent
 * directories first. Both methods report failure by returning false after printing the stack
 * trace.
 */
package old.com.pi1d.l6v.addgame;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtils {
    /**
     * 将输入流写入指定路径的文件
     */
    public static boolean writeStreamToFile(InputStream fileInStream, String strPath) {
        // A null stream or an empty path returns false without touching the file system.
        if (fileInStream == null || TextUtils.isEmpty(strPath)) {
            return false;
        }

        try {
            File file = new File(strPath);
            File parent = file.getParentFile();
            if (!parent.exists())
                parent.mkdirs();

            FileOutputStream fs = new FileOutputStream(strPath);
            byte[] buffer = new byte[1024];
            int byteread;
            // Copies until end of stream. On success the input stream is closed here as well, so
            // callers must not reuse it.
            while ((byteread = fileInStream.read(buffer)) > 0) {
                fs.write(buffer, 0, byteread);
            }
            fileInStream.close();
            fs.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //拷贝文件
    public static boolean copyFileToPath(String inFilePath, String outFilePath) {
        try {
            File inFile = new File(inFilePath);
            // Opens the source and hands it to writeStreamToFile. A missing source file throws
            // here and returns false.
            InputStream in = new FileInputStream(inFile);
            return writeStreamToFile(in, outFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
