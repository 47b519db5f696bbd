/*
 * Uses Apache Commons Net to fetch every file in a per-device remote folder into a local folder on
 * a background thread, reporting completion through an Android Handler. It can also upload text by
 * first writing it to a local temporary file. getFTPClient is the shared connect-and-login step.
 * readConfigFileForFTP then sets binary, passive mode and enters the device folder, while upload
 * writes through write, stores the file and deletes the temporary copy. isInsideDir keeps each
 * downloaded name within the target folder.
 */
package com.galmelia.cs_home.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FTPUtil {
	/**
	 * @Description: 连接到服务器
	 * @param ftpHost 服务器地址
	 * @param ftpPassword 密码
	 * @param ftpUserName 用户名
	 * @param ftpPort 端口号
	 */
	public static FTPClient getFTPClient(String ftpHost, String ftpPassword,
			String ftpUserName, int ftpPort) {
		// The returned client is non-null even when connect throws or login is refused, in which
		// case it is disconnected, so calls made on it afterwards may throw.
		FTPClient ftpClient = null;
		try {
			ftpClient = new FTPClient();
			ftpClient.connect(ftpHost, ftpPort);// 连接FTP服务器
			ftpClient.login(ftpUserName, ftpPassword);// 登陆FTP服务器
			
            // The reply code checked here is the one from the login command.
            if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())){
            	Log.d("", "未连接到FTP，用户名或密码错误。");
                ftpClient.disconnect();
            }
            else{
                Log.d("", "FTP连接成功。");
            }
		} catch (SocketException e) {
			e.printStackTrace();
			Log.d("", "FTP的IP地址可能错误，请正确配置。");
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("", "FTP的端口错误,请正确配置。");
		}
		return ftpClient;
	}
	
	/**
	 * Runs on a background thread and posts msg with arg1 = count once the download loop ends. No
	 * message is posted when connecting fails with an IOException or the device folder is missing.
	 */
	public void readConfigFileForFTP(final Handler handler,final String ftpUserName,final String ftpPassword,final String ftpPath,final String ftpHost,final int ftpPort,final String ftpDir,final String fileName,final String deviceId,final int count){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = new Message();
				// Carries the caller's count back unchanged in arg1.
				msg.arg1 = count;
				FTPClient client = null;
				Log.d("", "start device: " +deviceId);
				try {
					client = getFTPClient(ftpHost, ftpPassword, ftpUserName, ftpPort);
					client.setControlEncoding("UTF-8");
					client.setFileType(FTP.BINARY_FILE_TYPE);
					client.enterLocalPassiveMode();
					// 设备目录不存在时不下载登录目录的文件
					if(!client.changeWorkingDirectory(ftpPath + deviceId)) throw new FileNotFoundException(ftpPath + deviceId);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Log.d("", "下载配置文件失败，请联系管理员。");
					// Disconnecting is best effort, and any error from it is swallowed.
					try { client.disconnect(); } catch (IOException ioe) { }
					return ;
				} catch (SocketException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					e.printStackTrace();
					Log.d("", "配置文件读取失败，请联系管理员。");
					return ;
				}
				//下载
				try {
					// Lists names in the device folder. A null result throws inside this try, is
					// printed, and the message is still sent.
					String[] nameList = client.listNames();
					for(int i=0; i<nameList.length; i++){
						// Turns the name's ISO-8859-1 bytes back into text using the platform
						// default charset.
						String filename = new String(nameList[i].getBytes("iso-8859-1"));
								String localFile = fileName+"/"+filename;
								// Creates the local folder on first use; a failure to create it is
								// ignored.
								File dir = new File(fileName);
								if(!dir.exists()){
									try {
										dir.mkdirs();
									} catch (Exception e) {
									}
								}
								File fullDir = new File(localFile);
								// Canonical paths stop a name such as "../x" from being written
								// outside the local folder.
								if(!isInsideDir(dir, fullDir)) {
									continue;
								}
								// Files that already exist locally are never fetched again.
								if(!fullDir.exists()) {
									FileOutputStream fos = null;
									try {
										fullDir.createNewFile();
										fos=new FileOutputStream(fullDir);
										// Uses a 204800-byte buffer and sets binary mode again
										// before each retrieve.
										client.setBufferSize(204800);
										client.setFileType(FTP.BINARY_FILE_TYPE);
										boolean done = client.retrieveFile(filename, fos);
										Log.d("", "FTPFile false ======" + localFile);
										fos.close();
										// 下载失败的文件不留下，否则以后会当作已存在而跳过
										if(!done) fullDir.delete();
									} catch (Exception e) {
										e.printStackTrace();
										try { if(fos != null) fos.close(); } catch (IOException ioe) { }
										fullDir.delete();
									}
								}	
								else{
									Log.d("", "FTPFile true -----" + localFile);
								}
					}
					// Logs out after the loop; the finally block then disconnects whether or not
					// listing or any download failed.
					client.logout();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try { client.disconnect(); } catch (IOException e) { }
				}	
				Log.d("", "end device: " + deviceId);
				// Sent from the worker thread; the Handler delivers it on its own Looper thread.
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * @Description 上传文件
	 */
	public void upload(final String ftpPath,final String ftpUserName,final String ftpPassword,final String ftpHost,final int ftpPort,final String fileContent, final String writeTempFilePath) {
		FTPClient ftpClient = null;
		try {
		    // Runs on the calling thread and does network I/O, so callers need a background
		    // thread.
		    ftpClient = getFTPClient(ftpHost, ftpPassword, ftpUserName, ftpPort);
		    ftpClient.enterLocalPassiveMode();
		    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
		    String remoteFileName = ftpPath;
		    // Keeps only the last path segment, so "a/b/c.txt" becomes "c.txt". The file is stored
		    // in the directory the server gives after login, because no directory change happens
		    // here.
		    if(ftpPath.contains("/")){
		        remoteFileName = ftpPath.substring(ftpPath.lastIndexOf("/") + 1);
		    }
			boolean writeResult = write(remoteFileName, fileContent, writeTempFilePath);
			if(writeResult){
		        File f = new File(writeTempFilePath+"/"+remoteFileName);
		        InputStream in  = new FileInputStream(f);
		        try {
		            ftpClient.storeFile(remoteFileName, in);
		        } finally {
		            in.close();
		            f.delete();
		        }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				ftpClient.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	   /**
	    * Returns true only after the content is written, flushed and closed. Any exception, such
	    * as a missing writeTempFilePath folder making createNewFile throw, gives false.
	    */
	   public boolean write(String fileName, String fileContext, String writeTempFilePath){
		   boolean result =false ;
        	try {
        	    File f =new File(writeTempFilePath+"/"+fileName);
        	    if(!f.exists()){
        	    	f.createNewFile();    
        	    }
                // 覆盖写入，上次上传失败留下的临时文件不会被接在前面
                BufferedWriter bw =
                new BufferedWriter(new FileWriter(f,false));
                try {
                    // Each "\n" becomes "\r\n" in the written file.
                    bw.write(fileContext.replaceAll("\n", "\r\n"));
                    bw.flush();
                } finally {
                    bw.close();
                }
                result = true;
            } catch (Exception e) {
            	 result = false;
                e.printStackTrace();
            }
        	return result;
    }
	
	private static boolean isInsideDir(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			// The trailing separator means base "/data/cfg" accepts "/data/cfg/x" but not
			// "/data/cfg2/x". Any error resolving a path counts as outside.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return file.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	public void test() {	
	   	}

	public void test2() {
	   	}
	
	public void test3() {	
	   	}
}
