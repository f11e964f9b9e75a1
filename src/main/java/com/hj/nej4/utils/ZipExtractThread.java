/*
 * Worker thread that unpacks a downloaded lesson zip into AppConfig.resDir and reports to the
 * BookLoader's handler. It sends what=1 after each written chunk with total bytes / 10000 in arg1.
 * On success it sends what=2 with the zip's base name, and on failure what=3 with the same name.
 * Entries whose canonical path falls outside resDir are skipped, and .mp3 names are stored as
 * .hjmp3. The zip is deleted only after success.
 */
package com.hj.nej4.utils;

import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zip文件解压用工作线程
 * 
 */
final class ZipExtractThread extends Thread {
	final BookLoader activity;
	final File file;// zip文件

	/**
	 * 构造
	 * 
	 * @param activity
	 * @param file
	 */
	ZipExtractThread(BookLoader activity, File file) {
		super();
		this.activity = activity;
		this.file = file;
	}

	@Override
	public final void run() {
		ZipInputStream zipInputStream = null;
		BufferedOutputStream bos = null;
		try {
			final int BUFFER = 8192;
			// Base name without extension, for example "NEJ_1_1_3.hj" gives "NEJ_1_1_3".
			String lessonName = file.getName().substring(0,
					file.getName().lastIndexOf("."));
			// arg1 counts uncompressed bytes written / 10000, while this maximum is the compressed
			// length / activity.scale / 10000; a 5,000,000-byte zip with scale 1 gives 500.
			activity.progressBar.setMax((int) (file.length() /activity.scale/ 10000f));// 按文件大小设置进度条的最大值
			
			String filePath = file.getPath();

			String resDirPath = AppConfig.resDir;
			
			zipInputStream = new ZipInputStream(new FileInputStream(filePath));
			ZipEntry zipEntry = null;

			String szName = "";

			long count = 0;
			// 循环解压
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {

				// Backslashes are turned into "/" so entries named with Windows separators still
				// map to subfolders.
				szName = zipEntry.getName().replace("\\", "/");

				if (zipEntry.isDirectory()) {

					// Directory entry names end with a separator, which is dropped here.
					szName = szName.substring(0, szName.length() - 1);
					File folder = new File(resDirPath + File.separator + szName);
					if (!isInsideDir(new File(resDirPath), folder))
						continue;
					folder.mkdirs();

				} else {

					// Every ".mp3" in the path is replaced, which gives the .hjmp3 names
					// LessonLoader looks for first.
					szName = szName.replace(".mp3", ".hjmp3");

					File file = new File(resDirPath + "/" + szName);
					if (!isInsideDir(new File(resDirPath), file))
						continue;
					
					// An existing file is deleted and recreated, and its parent folder is created
					// when missing.
					if (file.exists()) // 有同名文件，删除掉
					file.delete();

					if (!file.exists()) {
						String str2 = file.getParentFile().getAbsolutePath();

						File dir = new File(str2);
						if (!dir.exists()) {
							dir.mkdirs();
							try {
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						else{
							try {
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					
					bos = new BufferedOutputStream(new FileOutputStream(file), BUFFER);
					
					int len = 0;
					byte[] readin = new byte[BUFFER];
					// read returns -1 at the end of the current entry, while count keeps growing
					// across all entries.
					while ((len = zipInputStream.read(readin)) != -1) {
						bos.write(readin, 0, len);
						bos.flush();
						count += len;

						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = (int) (count / 10000);
						ZipExtractThread.this.activity.handler.sendMessage(msg);
					}
					
					bos.close();
				}
			}

			zipInputStream.close();

			// what=2 carries the zip name without extension and is sent only after all entries.
			// Any exception sends what=3 instead and keeps the zip.
			Message msg = new Message();
			msg.obj = lessonName;
			msg.what = 2;
			ZipExtractThread.this.activity.handler.sendMessage(msg);
			
			file.delete();// 解压完毕，删除提取的zip文件
		} catch (Exception e) {
			e.printStackTrace();
			// Both streams are closed quietly before the failure message is sent.
			try {
				if (bos != null)
					bos.close();
				if (zipInputStream != null)
					zipInputStream.close();
			} catch (IOException closeError) {
			}
			// 解压失败：通知界面
			Message msg = new Message();
			msg.obj = file.getName().substring(0, file.getName().lastIndexOf("."));
			msg.what = 3;
			activity.handler.sendMessage(msg);
		}
	}

	/**
	 * 判断目标是否位于基础目录之内
	 * 
	 * @param base
	 * @param target
	 * @return
	 * @throws IOException
	 */
	private static boolean isInsideDir(File base, File target) throws IOException {
		// Canonical paths resolve ".." and links before comparing. The separator is appended so a
		// sibling such as "res2" does not pass as inside "res", and the base folder itself also
		// passes.
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath)
				|| targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

}
