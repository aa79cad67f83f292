/*
 * Appends timestamped log lines to a per-day text file in a Dump folder on external storage, and
 * also writes each line to logcat. The Exception overload adds the exception's message and
 * delegates to the String overload, which returns true only when the line was written.
 */
package com.obraro.networks.goldenbluevips188.common;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;

/**
 * @Function : 앱 로그정보를 파일로 저장할 경우
 */
public class CommonLog {
	/**
	 * mStrFileName : 로그파일 이름 
	 */
	private static String mStrFileName = "VIPS_188";

	/**
	 * 설명 : 에러메시지 파일로깅(Exception 객체)
	 * @param strLog : 로깅메시지
	 * @param objException : Exception 객체
	 * <br/>
	 */
	public static boolean SetFileLog(String strLog, Exception objException) {
		// A null exception, or one without a message, adds nothing but the separating space.
		String strException = "";

		if (objException != null && objException.getLocalizedMessage() != null) {
			strException = objException.getLocalizedMessage();
		}

		return SetFileLog(strLog + " " + strException);
	}

	/**
	 * 설명 : 에러메시지 파일로깅(단순 로그정보)
	 * @param strLog : 로깅메시지
	 * <br/>
	 */
	public static boolean SetFileLog(String strLog) {
		try {
			Log.d("VIPS", strLog);
			String				strTime 			= CommonData.GetStrDateTimeCurrent("HH:mm:ss");
			// One file per day, named yyyyMMdd_VIPS_188.txt, so all lines from the same day
			// collect in one file.
			String				strFileName 		= CommonData.GetStrDateTimeCurrent("yyyyMMdd") + "_" + mStrFileName + ".txt";
			String				strPath 			= Environment.getExternalStorageDirectory() + File.separator + "Dump";
			File				fileDirectory 		= new File(strPath);
			boolean 			bCreate 			= true;



			// 로그 폴더 생성
			if(!fileDirectory.exists()) {
				// If the folder cannot be created, nothing is written and false is returned.
				bCreate = fileDirectory.mkdirs();
			}

			// 로깅하는 메시지 파일 저장시  한글 깨짐 방지를 위해.
			String strFullLogEucKR = URLEncoder.encode(strTime + " " + strLog + "\r\n", "EUC-KR");
			if(bCreate) {
				File fileDump = new File(strPath, strFileName);

				if(!fileDump.exists()) {
					fileDump.createNewFile();
					FileOutputStream fileOutputStream = new FileOutputStream(fileDump);
					try {
						// The encoded text is pure ASCII, so the default charset of getBytes
						// yields the same bytes as any other.
						fileOutputStream.write(strFullLogEucKR.getBytes());
						fileOutputStream.flush();
					} finally {
						fileOutputStream.close();
					}
				} else {
					RandomAccessFile rf;
					rf = new RandomAccessFile(fileDump, "rw");
					try {
						// Seeks to the end so the line is appended. writeBytes keeps only the low
						// byte of each char, which loses nothing for this ASCII text.
						rf.seek(rf.length());
						rf.writeBytes(strFullLogEucKR);
					} finally {
						rf.close();
					}
				}
				return true;
			}
		} catch (Exception objException) {
			// Any failure goes to logcat only and is reported as false.
			if (objException != null && objException.getLocalizedMessage() != null) {
				Log.d("VIPS", objException.getLocalizedMessage());
			}
		}
		return false;
	}
}
