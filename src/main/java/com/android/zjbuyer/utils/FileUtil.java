/*
 * Stateless file and image helpers: byte copy, PNG save, existence check, downsampled decode and
 * JPEG re-encode under a size cap. safeDecodeBitmap asks getSampleSizeForDecode for a power-of-two
 * sample from the image bounds, then doubles it for files of 160 KB or more. compressImageFile
 * lowers JPEG quality in steps of 8 until the output is at most 256 KB or quality runs out.
 */
package com.android.zjbuyer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	/**
	 * A missing source file does nothing, and any exception is caught and printed, so the caller
	 * gets no failure result.
	 */
	public static void copyFile(String oldPath, String newPath) {
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				// read returns -1 at end of file, and only byteread bytes are written because the
				// last chunk may be partial.
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					System.out.println(bytesum);
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();

		}

	}

	/*
	 * 跟缓存图片没有关系，就是单纯的保存图片
	 */
	public static boolean saveImageToSdCard(Bitmap image, String filePath,
			String fileName) {
		boolean rs = false;
		try {
			File dirFile = new File(filePath);
			if (!dirFile.exists()) {
				// mkdir creates only the last path level; if a parent is missing, the stream below
				// throws and the method returns false.
				dirFile.mkdir();
			}
			/* Create a new file for the picture */
			File myCaptureFile = new File(filePath + fileName);
			// The target path is filePath and fileName concatenated directly, so filePath must end
			// with a separator.
			FileOutputStream out = new FileOutputStream(myCaptureFile);

			// PNG is lossless, so Android ignores the quality value 80 here.
			image.compress(Bitmap.CompressFormat.PNG, 80, out);
			out.flush();
			out.close();
			rs = true;
		} catch (Exception e) {

		}
		return rs;
	}

	public static boolean isFileExsit(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return false;
		}

		File file = new File(filePath);

		return file.exists();
	}

	/** 文件大小(KB)达到此值时加倍取样 **/
	private static final int DEFAULT_IMAGE_QUALITY_LIMIT = 160;
	/** decode的目标宽高 **/
	public static final int DEFAULT_IMAGE_WIDTH = 180;
	public static final int DEFAULT_IMAGE_HEIGHT = 180;

	/** 计算取样 **/
	public static Bitmap safeDecodeBitmap(Context context, String filePath)
			throws OutOfMemoryError {
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}
		long filesize = 0;
		Bitmap image = null;
		File f = new File(filePath);
		if (f != null && f.exists()) {
			if (f.isFile()) {
				// Size is in KB by integer division, so 163,839 bytes gives 159, below the limit;
				// for a non-file it stays 0.
				filesize = f.length() / 1024;
			}

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// 内存不足时允许系统回收像素数据
			opts.inPurgeable = true;
			// 支持资源复用
			opts.inInputShareable = true;
			// RGB_565 uses two bytes per pixel and has no alpha channel.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;

			int sampleSize = getSampleSizeForDecode(context, filePath);
			// 计算完蓄采样之后降低图片的质量
			if (sampleSize != -1) {
				// At 160 KB or more the sample doubles; for example, 4 becomes 8, reading one
				// eighth of the width and height.
				if (filesize >= DEFAULT_IMAGE_QUALITY_LIMIT) {
					opts.inSampleSize = sampleSize * 2;
				} else {
					opts.inSampleSize = sampleSize;
				}
				image = BitmapFactory.decodeFile(filePath, opts);
			} else {
				// Without a computed sample, small files decode at full size and large ones at
				// half size.
				if (filesize >= DEFAULT_IMAGE_QUALITY_LIMIT) {
					opts.inSampleSize = 2;
				}
				image = BitmapFactory.decodeFile(filePath, opts);
			}
		}
		return image;
	}

	/** 压缩后图片大小上限(KB) **/
	private static final int DEFAULT_IMAGE_QUALITY = 256;

	public static void compressImageFile(Bitmap image, File pictureFile)
			throws IOException {
		// 删除旧的图片文件
		if (pictureFile != null && pictureFile.exists()) {
			// The old file is deleted before the null checks, so a null image still removes an
			// existing file.
			pictureFile.delete();
		}
		if (image == null || pictureFile == null) {
			return;
		}

		FileOutputStream fos = new FileOutputStream(pictureFile);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// 第一次压缩
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// 结果超出规定，则用质量压缩
		try {
			int options = 100;
			while ((baos.toByteArray().length / 1024 > DEFAULT_IMAGE_QUALITY)) // 循环判断压缩后图片是否大于DEFAULT_IMAGE_QUALITY KB,大于继续压缩
			{
				// Quality goes 100, 92, … 4; after 4 it becomes -4, the loop stops, and the last
				// attempt is kept even if it is still over 256 KB.
				if (options < 0 || options > 100) {
					break;
				}
				baos.reset(); // 重置baos即清空baos
				image.compress(Bitmap.CompressFormat.JPEG, options, baos); // 这里压缩options%，把压缩后的数据存放到baos中
				options -= 8; // 每次都减少8
			}
			baos.writeTo(fos);
		} finally {
			if (baos != null) {
				baos.flush();
				baos.close();
			}
			if (fos != null) {
				fos.flush();
				fos.close();
			}
		}
	}

	/**
	 * 计算decode的取样
	 * */
	private static int getSampleSizeForDecode(Context context, String filePath) {
		// -1 means the path is empty or the image is no more than twice 180 px on both sides, so
		// no sample is needed.
		int decodeSampleSize = -1;
		if (!TextUtils.isEmpty(filePath)) {
			// 只读取图片尺寸，不加载像素
			BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
			sizeOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, sizeOptions);
			float imageScaleWidth = (float) sizeOptions.outWidth
					/ (float) DEFAULT_IMAGE_WIDTH;
			float imageScaleHeight = (float) sizeOptions.outHeight
					/ (float) DEFAULT_IMAGE_HEIGHT;

			// 根据图片高宽，计算decode取样比例（取较小的比例）
			if (imageScaleWidth > 2 || imageScaleHeight > 2) {
				// The smaller ratio is used. A 1000×800 image gives 5.56 and 4.44, floor 4; the
				// loop then sets 2, then 4, and stops at 8.
				final float scale = imageScaleWidth > imageScaleHeight ? imageScaleHeight
						: imageScaleWidth;
				final int scaleInt = (int) Math.floor(scale);
				// 取样数保持为2的n次幂
				for (int i = 2; i <= scaleInt; i *= 2) {
					decodeSampleSize = i;
				}
			}
		}
		return decodeSampleSize;
	}
}
