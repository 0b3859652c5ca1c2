/*
 * Gathers file-system helpers that read, write, copy and move files, hash them, list directory
 * trees and pack them into zip archives. Most methods stand alone and signal failure by returning
 * false, null or an empty value after logging. The move, zip and listing helpers build on the
 * others: tryMoveFile copies through tryCopyFile and then has the media scanner refresh the source
 * path. createZip lists files with getSubFiles and names each entry with getAbsFileName.
 * getExistSubFiles reads the current user id from global.
 */
package com.calnotix.video.common;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.calnotix.video.utils.CommUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class fileUtil {
    /**
     * Returns "" when the path is missing or is a directory, and null if reading fails. Lines are
     * joined with their line terminators dropped, so "a\nb" comes back as "ab".
     */
    public static String readFileStr(String filePath)
    {
        String fileStr="";
        File f=new File(filePath);
        if(!f.exists())
        {
            return "";
        }
        if(f.isDirectory())
        {
            return "";
        }
        try {
            InputStream instream = new FileInputStream(filePath);
            // Uses the platform default charset, unlike writeStrToLocalFile, which always writes
            // UTF-8.
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line = "";


            while ((line = buffreader.readLine()) != null) {
                    fileStr += line;
            }
            buffreader.close();
            inputreader.close();
            instream.close();
        }
        catch (Exception e) {
            Log.d("ReadFileError", e.getMessage());
            return null;
        }

        return fileStr;
    }

    /**
     * Streams the file through MD5 in 1 KB chunks and returns the digest as lowercase hex.
     */
    private static String getFileMd5(String filepath) {
        int byteCount;
        int bufferSize = 1024;
        BigInteger bi = null;
        try {
            File file = new File(filepath);
            FileInputStream fileInputStream = new FileInputStream(file);
            byte[] buffer = new byte[bufferSize];
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            while ((byteCount = fileInputStream.read(buffer, 0, bufferSize)) != -1) {
                md5.update(buffer, 0, byteCount);
            }
            fileInputStream.close();
             // The signum 1 makes the 16-byte digest a non-negative number, so toString(16) never
             // yields a minus sign.
             bi = new BigInteger(1, md5.digest());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String md5 = bi.toString(16);
        // toString(16) drops leading zero digits; a digest starting with byte 0x0a gives 31 hex
        // characters, so one "0" is prepended to restore 32.
        int zeroNum = 32 - md5.length();
        for (int i = 0; i < zeroNum; i++) {
            md5 = "0" + md5;
        }
        return md5;
    }

    /**
     * An existing path, whether file or directory, returns true at once; otherwise mkdirs creates
     * the directory and any missing parents.
     */
    public static boolean tryCreateDir(String path)
    {
        File f=new File(path);
        if(f.exists())
        {
            return true;
        }
        else
        {
            if(!f.exists()) {
                f.mkdirs();
                return true;
            }
        }
        return false;

    }

    /**
     * Identical paths return true without touching the file. Otherwise the source is copied,
     * optionally deleted, and then its path is handed to the media scanner so the media store sees
     * the change.
     */
    public static boolean tryMoveFile(Context ctx, String srcPath, String tarPath, boolean isDeleteOldFile)
    {
        File srcFile=new File(srcPath);
        if(srcPath.equals(tarPath))
        {
            return true;
        }
        if(!tryCopyFile(srcPath,tarPath))
        {
            return false;
        }
        else
        {
            if(isDeleteOldFile)
            {
                srcFile.delete();
            }

            // Runs after the optional delete, so the scanner finds the source already gone when
            // isDeleteOldFile is true.
            updateFileFromDatabase(ctx, srcFile);
        }
        return true;

    }

    /**
     * From KitKat on, both the external storage root and the given file are queued for scanning,
     * with an empty completion callback. Older releases broadcast ACTION_MEDIA_MOUNTED for the
     * storage root instead.
     */
    public static void updateFileFromDatabase(Context ctx, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(ctx, new String[]{Environment.getExternalStorageDirectory().toString()}, null, null);
            MediaScannerConnection.scanFile(ctx, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } else {
            ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }

    }


    /**
     * Rejects directories and missing sources with false. Any existing target is overwritten,
     * because FileOutputStream truncates it.
     */
    public static boolean tryCopyFile(String fromFile, String toFile) {
        File f=new File(fromFile);
        if(f.isDirectory())
        {
            return false;
        }
        if(f.exists() == false)
        {
            return false;
        }
        try {
            FileInputStream fosfrom = new FileInputStream(fromFile);
            FileOutputStream fosto = new FileOutputStream(toFile);
            byte bt[] = new byte[1024];
            int c;
            while ((c = fosfrom.read(bt)) != -1) {
                fosto.write(bt, 0, c);
            }
            fosfrom.close();
            fosto.flush();
            fosto.close();
            return true;
        } catch(FileNotFoundException e)
        {
            e.printStackTrace();
        }
         catch(IOException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Truncates or creates filePath and writes the string as UTF-8; I/O failures are logged and
     * reported as false.
     */
    public static boolean writeStrToLocalFile(String fileStr, String filePath)
    {
        try {
            FileOutputStream out = new FileOutputStream(filePath);
            OutputStreamWriter osw = new OutputStreamWriter(out, "utf-8");
            BufferedWriter bw = new BufferedWriter(osw);

            bw.write(fileStr);
            bw.flush();
            bw.close();
            osw.close();
            out.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Any existing archive at zipFileStr is deleted before the source is checked, so a missing
     * source still removes the old zip.
     */
    public static boolean createZip(String path,String zipFileStr){
        File f=new File(zipFileStr);
        if (f.exists() ) {
            f.delete();
        }
        try {
            File tmpFile=new File(path);
            if(!tmpFile.exists())
            {
                return false;
            }
            // Only regular files are collected, so empty subdirectories produce no zip entry.
            List<File> fileList=getSubFiles(new File(path));
            ZipOutputStream zos=new ZipOutputStream(new FileOutputStream(zipFileStr));
            File item;
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            for(int i=0; i<fileList.size(); i++){
                item=fileList.get(i);
                System.out.println("Adding: "+item.getPath()+item.getName());
                // Entry names are relative to path: with path "/a/b", the file "/a/b/c/d.mp4" is
                // stored as "c/d.mp4".
                ZipEntry ze= new ZipEntry(getAbsFileName(path, item));
                ze.setSize(item.length());
                ze.setTime(item.lastModified());
                zos.putNextEntry(ze);
                InputStream in=new BufferedInputStream(new FileInputStream(item));

                int readLen = 0;
                while ((readLen = in.read(buffer, 0, 1024)) != -1) {
                    zos.write(buffer, 0, readLen);
                }

                in.close();
                System.out.println("done...");
            }
            zos.close();

        } catch(IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Walks the tree depth-first. Files are added in listing order, and each subdirectory's files
     * are appended where that directory appears; directories themselves are never added.
     */
    public static List<File> getSubFiles(File file){
        List<File> fileList=new ArrayList<File>();
        for(int i=0; i<file.listFiles().length; i++){
            if(file.listFiles()[i].isFile()){
                fileList.add(file.listFiles()[i]);
            }
            if(file.listFiles()[i].isDirectory()){//如果当前是文件夹，进入递归
                    fileList.addAll(getSubFiles(file.listFiles()[i]));
            }
        }

        return fileList;
    }

    /**
     * A missing root gives an empty list. Matching is a plain suffix test on the name, so ext
     * ".mp4" keeps "clip.mp4", but ext "mp4" would also keep "xmp4".
     */
    public static ArrayList<File> getSubFilesByExt(File file,String ext){
        ArrayList<File> fileList=new ArrayList<File>();
        if(!file.exists())
        {
            return fileList;
        }

        for(int i=0; i<file.listFiles().length; i++){
            if(file.listFiles()[i].isFile()){
                if(file.listFiles()[i].getName().endsWith(ext)) {
                    fileList.add(file.listFiles()[i]);
                }
            }
            if(file.listFiles()[i].isDirectory()){//如果当前是文件夹，进入递归
                ArrayList<File> tmpFileList=getSubFilesByExt(file.listFiles()[i],ext);
                if(tmpFileList.size()>0){
                    fileList.addAll(tmpFileList);
                }
            }
        }

        return fileList;
    }


    // 返回 realFile 相对于 baseDir 的路径，以 "/" 分隔
    public static String getAbsFileName(String baseDir, File realFile){
        // Prepends parent names until the parent equals baseDir or the root is passed. A file
        // outside baseDir gets its full path: "/x/y.txt" against "/a" yields "/x/y.txt", since the
        // root's empty name adds the leading "/".
        File r=new File(baseDir);
        File f=realFile;
        String s=f.getName();
        while(true){
            f=f.getParentFile();
            if(f==null||f.equals(r)){
                return s;
            }
            s=f.getName()+"/"+s;
        }
    }

    /**
     * Maps the name of each folder directly under the fixed allVideo directory to all files inside
     * that folder's subdirectory named global.uid. Folders without such a subdirectory are left
     * out, and LinkedHashMap keeps the listing order.
     */
    public static Map<String,List<File>> getExistSubFiles(){

        Map<String,List<File>> result = new LinkedHashMap<>();

        List<File> flieList = new ArrayList<>();
        File path = new File( "/sdcard/VideoCollector/allVideo/");
        File [] files = path.listFiles();
        for (int i =0; i < files.length; i ++)
        {
            if (files[i].isDirectory() == true) {
                flieList = new ArrayList<>();
                File [] data = files[i].listFiles();
                for (int j = 0; j < data.length; j ++) {
                    if (data[j].isDirectory() == true && data[j].getName().equals(global.uid)) {
                        flieList.addAll(getSubFiles(data[j]));
                        result.put(files[i].getName(),flieList);
                    }
                }
            }
        }

        return result;

    }

    /**
     * Null or empty input is false. isDirectory is already false for missing paths, so the exists
     * check adds no further case.
     */
    public static boolean dirIsExist(String dir)
    {
        if(stringIsNullOrEmpty(dir))
        {
            return false;
        }

        File file = new File(dir);
        if(!file.isDirectory())
        {
            return false;
        }
        else if(!file.exists()){
            return false;
        }

        return true;
    }

    /**
     * True only for an existing non-directory path; null or empty input is false.
     */
    public static boolean fileIsExist(String strFile)
    {
        if(stringIsNullOrEmpty(strFile))
        {
            return false;
        }

        File file = new File(strFile);
        if(file.isDirectory())
        {
            return false;
        }
        else if(!file.exists()){
            return false;
        }

        return true;
    }

    public static String getFileExt(String filePathName)
    {
        File f=new File(filePathName);
        String fileName=f.getName();
        // Takes the text after the last dot: "a.tar.gz" gives "gz". A name without a dot makes
        // lastIndexOf return -1, so the whole name is returned.
        String exName=fileName.substring(fileName.lastIndexOf(".") + 1);
        return exName;
    }

    public static String getFileNameWithNoExt(String filePathName)
    {
        File f=new File(filePathName);
        String fileName=f.getName();
        // Needs a dot in the name, since lastIndexOf -1 becomes a negative end index and substring
        // throws StringIndexOutOfBoundsException.
        String fileNameNoExt=fileName.substring(0,fileName.lastIndexOf("."));
        return fileNameNoExt;
    }

    /**
     * Hashes the file in 8 KB chunks with the algorithm named by CommUtil and left-pads the hex
     * digest with zeros to length characters. It returns null if the name is empty, the algorithm
     * is unknown, the file cannot be opened or reading fails.
     */
    public static String getFileEncryptStr(File file, CommUtil.EncryptType encryptType, int length) {
        String algorithm = CommUtil.getEncryptStr(encryptType);
        if (TextUtils.isEmpty(algorithm)) return null;

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

        InputStream is;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        byte[] buffer = new byte[8192];
        int readLen;
        try {
            while ((readLen = is.read(buffer)) > 0) {
                digest.update(buffer, 0, readLen);
            }
            byte[] hash = digest.digest();
            BigInteger bigInt = new BigInteger(1, hash);
            String output = bigInt.toString(16);
            // The width is a minimum: a 62-digit SHA-256 hex string with length 64 gains two
            // leading zeros, while a longer string stays unchanged.
            output = String.format("%" + length + "s", output).replace(' ', '0');
            return output;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Closing in finally releases the stream on the success path and on the
                // IOException path alike.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getStringMd5(String str)
    {
        try {
            // Encodes the text as UTF-8 and hashes it; any exception, including
            // NullPointerException for null input, is rethrown wrapped in RuntimeException.
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(40);
            for(byte b : bytes){
                // A byte whose high nibble is zero yields one hex digit, so "0" is prepended; byte
                // 0x0a becomes "0a", keeping the result at 32 characters.
                if((b & 0xff) >> 4 == 0){
                    sb.append("0").append(Integer.toHexString(b & 0xff));
                }else{
                    sb.append(Integer.toHexString(b & 0xff));
                }
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns "" for a missing file or an unsupported type. The SHA256 branch can also return null
     * when getFileEncryptStr fails.
     */
    public static String getFileEnctryStrExt(String filepath, CommUtil.EncryptType encryptType){
        String result = "";
        File f =new File(filepath);
        if(f.exists()){
            switch (encryptType){
                case MD5:{
                    result = getFileMd5(filepath);
                }
                break;

                case SHA256:{
                    result = getFileEncryptStr(f, CommUtil.EncryptType.SHA256,64);//注意它是64位的
                }
                break;
                default:{
                    result = "";
                }
            }
        }

        return result;
    }

    public static boolean stringIsNullOrEmpty(String content)
    {
        if(content==null||"".equals(content))
        {
            return true;
        }

        return false;
    }

    /**
     * True only if the directory lists at least one entry and the video file, its PNG thumbnail
     * and metadata.json all exist. For sign "clip.mp4" the thumbnail must be "thumb_clip.png";
     * only the text before the first dot is kept.
     */
    public static boolean isAllFileExits(String path, String sign) {
        File dirFile = new File(path);
        File fileVideo = new File(path + File.separator + sign);
        File filePngThumb = new File(path +File.separator+ "thumb_" + sign.split("\\.")[0]+".png");
        File fileJsonData = new File(path+"/metadata.json");
        File[] files = dirFile.listFiles();
        if(files==null||files.length==0){
            return false;
        }
        if(!fileVideo.exists()){
            return false;
        }
        if(!filePngThumb.exists()){
            return false;
        }
        if(!fileJsonData.exists()){
            return false;
        }
        return true;
    }

}
