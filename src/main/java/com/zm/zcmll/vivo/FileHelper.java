/*
 * Deletes the file at a path if it exists; delete's boolean result is ignored.
 */
package com.zm.zcmll.vivo;

import java.io.File;

public class FileHelper {

    /**
     * 删除文件（不存在时什么也不做）
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
