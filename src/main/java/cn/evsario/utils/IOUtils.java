/*
 * Stream and file helpers: quiet closing, stream copying, checking a file's size, and writing text
 * lines to a file.
 */
package cn.evsario.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.List;

public class IOUtils {
	/**
	 * 关闭输入流
	 */
	public static void closeQuietly(Reader reader) {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
	}

	public static void closeQuietly(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	public static void closeQuietly(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
			}
		}
	}

	public static void closeQuietly(Writer w) {
		if (w != null) {
			try {
				w.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 写输入流
	 */
	public static long copy(InputStream is, OutputStream os) throws IOException {
		// Neither stream is closed here; the return value is the total number of bytes written.
		long len = 0;
		byte[] buf = new byte[4096];
		int read = 0;
		// The loop ends when read returns -1 at end of stream.
		while ((read = is.read(buf)) > 0) {
			os.write(buf, 0, read);
			len += read;
		}
		return len;
	}

	/**
	 * 判断文件大小是否正确
	 * 
	 * @return true：文件大小正确或已删除该文件，false：删除失败
	 */
	public static boolean deleteSizeLostFile(long fileSize, File file) {
		// For example, with fileSize 100 and a file of 80 bytes, the file is deleted and the
		// result of delete is returned; a size match returns true without deleting.
		boolean isDelete = false;
		try {
			if (file.length() != fileSize) {
				isDelete = file.delete();
			} else {
				isDelete = true;
			}
		} catch (Exception e) {
			isDelete = false;
		}
		return isDelete;
	}

	/**
	 * 写文本文件
	 * 
	 * @return true写入成功反之失败
	 */
	public static boolean writeFileLines(File file, List<String> lines) {
		boolean isSuccess = false;

		// Missing parent directories are created first; if mkdirs fails, nothing is written and
		// false is returned.
		if (!file.getParentFile().exists()) {
			isSuccess = file.getParentFile().mkdirs();
		} else {
			isSuccess = true;
		}

		if (isSuccess) {
			FileOutputStream fos = null;
			BufferedWriter bw = null;
			try {
				// Overwrites any existing file; the writer uses the platform default charset and
				// ends every line, the last one included, with the line separator.
				fos = new FileOutputStream(file);
				bw = new BufferedWriter(new OutputStreamWriter(fos));
				for (String line : lines) {
					bw.write(line);
					bw.newLine();
				}
				bw.flush();
				fos.flush();
				isSuccess = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				isSuccess = false;
			} catch (IOException e) {
				e.printStackTrace();
				isSuccess = false;
			} finally {
				IOUtils.closeQuietly(bw);
				IOUtils.closeQuietly(fos);
			}
		}
		return isSuccess;
	}
}
