/*
 * Restores the app's database by unzipping an archive, either the bundled asset ZIPNAME or a zip
 * file the caller passes, into DB_PATH. copyDBFileFromAssert decides whether to copy. A passed
 * file is always unpacked. The asset archive is unpacked only when the database file is missing or
 * the current versionName has no flag in SharedPreferencesUtil. copyDataBase does the unpacking
 * and reports success through the shared static Utilities.isCopyFinish, which the caller reads
 * right afterwards to decide whether to record the version flag.
 */
package com.fenmebex.ykhealthhouse.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 数据库的备份copy的管理器
 */
public class DBCopyManager {

    private static final String TAG = DBCopyManager.class.getSimpleName();
    // the path to save new copy Database
    public static String DB_PATH = "/data/data/com.fenmebex.ykhealthhouse/databases/";
    /**
     * Only used to test whether the database is already present; the names actually written come
     * from the zip entries.
     */
    public static final String DBNAME = "_YKHealthHouse.db";
    /**
     * Asset opened when no external file is passed; when a file is passed this name is handed on
     * but not used.
     */
    public static final String ZIPNAME = "_YKHealthHouse.zip";
    /**
     * 数据库由版本的号 决定是否要copy数据库的key
     */
    public static final String DB_COPY_ON_VERSION_KEY = "db_copy_on_version_";

    /**
     * @param mContext
     * @param sdcardDBFileName 传入要copy的DB文件的路径， 如果要从 ASSERT_FOLDER 路径中copy数据库的，传入null
     */
    public static void copyDBFileFromAssert(Context mContext, File sdcardDBFileName) {
        // 将准备好的数据库copy 到系统默认位置

        //如果有新copy DBCopyManager.DB_PATH +DBName
        File dbFile = new File(DBCopyManager.DB_PATH + DBNAME);
        // A missing file from assets goes through the version check below, so that its version is recorded too.
        if (!dbFile.exists() && sdcardDBFileName != null) {
            // 需要copy数据库
            Log.d(TAG, "dbFile not exists, copyDBFileFromAssert");
            copyDataBase(mContext, ZIPNAME, DBCopyManager.DB_PATH, sdcardDBFileName);
        } else {
            /**
             * 当前版本号第一次启动时（SharedPreferencesUtil 中没有 key=>db_copy_on_version_x.x），
             * 数据库要强制Copy并覆盖原数据库，之后记录该版本号，不再copy。
             */
            try {
                // 需要copy数据库校验
                if (sdcardDBFileName == null) {
                    // The version name comes from the installed package; if it is null or empty
                    // nothing is copied, even when the database file is missing.
                    PackageManager manager = mContext.getPackageManager();
                    PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
                    String strVersionName = info.versionName;

                    if (StringUtil.isNotEmpty(strVersionName)) {
                        String strVertionNameFlag = SharedPreferencesUtil.getInstance(mContext).getString(DB_COPY_ON_VERSION_KEY + strVersionName, "");

                        // Copies when this version has no flag yet, or when the database file is
                        // gone although the flag exists, so a deleted database is restored on a
                        // later call.
                        if (StringUtil.isEmpty(strVertionNameFlag) || !dbFile.exists()) {
                            Log.d(TAG, "cp  dbFile on version :" + strVertionNameFlag);
                            copyDataBase(mContext, ZIPNAME, DBCopyManager.DB_PATH, sdcardDBFileName);

                            // copyDataBase swallows its own errors, so this static flag is the
                            // only sign of success; recording the version only when it is true
                            // means a failed copy is tried again next time.
                            if (Utilities.isCopyFinish) {
                                SharedPreferencesUtil.getInstance(mContext).addOrModify(DB_COPY_ON_VERSION_KEY + strVersionName, strVersionName);
                            }
                        }
                    }
                } else {
                    // The database exists and an external archive was supplied: it is unpacked
                    // over the current files with no version check and no flag.
                    copyDataBase(mContext, ZIPNAME, DBCopyManager.DB_PATH, sdcardDBFileName);
                }
            } catch (Exception e) {
                // Catches PackageManager.NameNotFoundException from getPackageInfo and any
                // preference error; the failure is only logged and the method returns normally.
                Log.d(TAG, "copyDBFileFromAssert by version num error", e);
            }
        }
    }


    private void copyBigDataBase() throws IOException {
    }

    /**
     * Unzips every entry of the chosen archive into outputDirectory; a null sdcardDBFileName means
     * read the asset named ZiPNAME. Utilities.isCopyFinish is set false first and true only after
     * the last entry, so any exception leaves it false.
     */
    private static void copyDataBase(Context myContext, String ZiPNAME, String outputDirectory, File sdcardDBFileName) {
        InputStream myInput = null;
        Log.w(TAG, "copyData Base start");
        Utilities.getInstance();
        Utilities.isCopyFinish = false;
        try {
            if (sdcardDBFileName == null) {
                myInput = myContext.getAssets().open(ZiPNAME);
            } else {
                myInput = new FileInputStream(sdcardDBFileName);
            }
            ZipInputStream zipInputStream = new ZipInputStream(myInput);
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            // One 1 MB buffer is reused for all entries; each read fills at most its length.
            byte[] buffer = new byte[1024 * 1024];
            int count = 0;
            while (zipEntry != null) {
                if (!zipEntry.isDirectory()) {
                    File fileDir = new File(outputDirectory + File.separator);
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }
                    // 先写入临时文件，完成后再替换原文件
                    File file = new File(outputDirectory + File.separator + zipEntry.getName() + "_tmp");
                    // Canonical paths resolve any .. in the entry name; an entry that would land
                    // outside outputDirectory aborts the whole copy with an IOException, which the
                    // outer catch logs.
                    if (!file.getCanonicalPath().startsWith(fileDir.getCanonicalPath() + File.separator)) {
                        throw new IOException("Invalid zip entry: " + zipEntry.getName());
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        // ZipInputStream.read stops at the end of the current entry, so this loop
                        // copies exactly one entry.
                        while ((count = zipInputStream.read(buffer)) > 0) {
                            fileOutputStream.write(buffer, 0, count);
                        }
                    } finally {
                        fileOutputStream.close();
                    }
                    File dbFile = new File(outputDirectory + File.separator + zipEntry.getName());
                    // The old file is removed only after the temp file is fully written, and the
                    // rename then gives the new file the entry's real name.
                    if (dbFile.exists()) {
                        dbFile.delete();
                    }
                    file.renameTo(new File(outputDirectory + File.separator + zipEntry.getName()));
                } else {
                    // Directory entries use mkdir, which creates only the last level, so the
                    // parent must already exist.
                    File file = new File(outputDirectory + File.separator + zipEntry.getName());
                    file.mkdir();
                }
                zipEntry = zipInputStream.getNextEntry();
            }
            zipInputStream.close();
            Log.w(TAG, "copyDataBase finish");
            Utilities.getInstance();
            Utilities.isCopyFinish = true;

        } catch (Exception ex) {
            Log.w(TAG, "copyDataBase error", ex);
            Log.w(TAG, ex.getClass().getSimpleName() + "-" + ex.getMessage());
        } finally {
            try {
                myInput.close();
            } catch (Exception e) {
                Log.w(TAG, "copyDataBase close error", e);
            }
        }
    }
}
