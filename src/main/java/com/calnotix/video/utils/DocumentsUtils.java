/*
 * Writes to a removable card through the Storage Access Framework. The tree Uri the user granted
 * is kept in private preferences keyed by the card's root path, and getRootDocument turns it back
 * into a DocumentFile root that writeDir and doCopyFile build on. Without a card path or a saved
 * grant, writeDir does nothing and doCopyFile returns null.
 */
package com.calnotix.video.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.calnotix.video.common.errorlog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 通过 Storage Access Framework 读写外置SD卡
 */
public class DocumentsUtils {
    private static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("DocumentsUtils", Context.MODE_PRIVATE);
    }

    /**
     * 保存用户授权的SD卡目录树
     */
    public static void saveTreeUri(Context context, String rootPath, Uri uri) {
        getPreferences(context).edit().putString(rootPath, uri.toString()).apply();
    }

    /**
     * 获取保存的SD卡目录树，没有时返回空字符串
     */
    public static String getTreeUri(Context context, String rootPath) {
        // An empty string means no grant was saved for that path.
        return getPreferences(context).getString(rootPath, "");
    }

    /**
     * SD卡路径转换为根目录的 documents Uri
     */
    public static String changeToUri(String path) {
        // The last path segment is taken as the volume id: /storage/1234-5678 gives the root
        // document 1234-5678:.
        String volumeId = new File(path).getName();
        return DocumentsContract.buildDocumentUri(EXTERNAL_STORAGE_AUTHORITY, volumeId + ":").toString();
    }

    private static DocumentFile getRootDocument(Context context) {
        String sdPath = StorageUtils.getSDCardDir(context);
        if (sdPath == null) {
            return null;
        }
        String treeUri = getTreeUri(context, sdPath);
        if (TextUtils.isEmpty(treeUri)) {
            return null;
        }
        return DocumentFile.fromTreeUri(context, Uri.parse(treeUri));
    }

    /**
     * 在SD卡上创建 VideoCollector 目录
     */
    public static void writeDir(Context context) {
        DocumentFile root = getRootDocument(context);
        // Creates the folder only when it is absent, so repeated calls leave a single directory.
        if (root != null && root.findFile("VideoCollector") == null) {
            root.createDirectory("VideoCollector");
        }
    }

    /**
     * 复制文件到SD卡
     * @param targetPath SD卡上的相对路径，为 null 时与 /sdcard 下的路径相同
     * @param srcPath 源文件
     * @return SD卡上的文件，失败时返回 null
     */
    public static DocumentFile doCopyFile(Context context, String targetPath, String srcPath) {
        DocumentFile dir = getRootDocument(context);
        if (dir == null) {
            return null;
        }
        if (targetPath == null) {
            // A null target mirrors the source below /sdcard: /sdcard/VideoCollector/a/b.mp4
            // becomes VideoCollector/a/b.mp4, with folders VideoCollector and a and the file
            // b.mp4.
            targetPath = srcPath.replaceFirst("^/sdcard/", "");
        }
        String[] names = targetPath.split("/");
        try {
            // Walks every segment but the last, creating each missing folder under the one before
            // it.
            for (int i = 0; i < names.length - 1; i++) {
                DocumentFile child = dir.findFile(names[i]);
                if (child == null) {
                    child = dir.createDirectory(names[i]);
                }
                dir = child;
            }
            String name = names[names.length - 1];
            // An existing file of that name is reused and opened for writing rather than a second
            // file being created.
            DocumentFile target = dir.findFile(name);
            if (target == null) {
                target = dir.createFile("application/octet-stream", name);
            }
            // Both streams close whether the copy ends or fails; data moves in 8 KB chunks.
            try (InputStream in = new FileInputStream(srcPath);
                 OutputStream out = context.getContentResolver().openOutputStream(target.getUri())) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return target;
        } catch (Exception e) {
            // Any failure, including a missing source file, is logged and gives null; folders
            // already created stay.
            errorlog.writelog("DocumentsUtils-----doCopyFile()-----" + e.toString());
            return null;
        }
    }
}
