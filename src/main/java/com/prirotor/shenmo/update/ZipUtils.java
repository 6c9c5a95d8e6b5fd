/*
 * Packs a file or directory tree into a zip archive and extracts a zip archive under a destination
 * directory, reporting extraction progress by broadcast. zip and zipMult open the output stream
 * and hand each source to addToZip, which recurses through directories and names each entry by its
 * path relative to a base path. All three operations share the volatile zipTerminal flag. Each
 * public run clears it at the start, terminal() sets it from another thread, and addToZip also
 * sets it on any error. A set flag ends the copy loops early and makes the zip methods delete the
 * partial archive.
 */
package com.prirotor.shenmo.update;

import android.content.Context;
import android.content.Intent;

import com.prirotor.shenmo.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils
{
    /**
     * The copy loops read this between buffers, so a terminal() call from another thread takes
     * effect within one 1024-byte block; volatile makes that write visible to the running thread.
     */
    public volatile boolean zipTerminal = false;
	/**
	 * Used only by unZip to send its progress broadcasts.
	 */
	private Context context;
    
    public ZipUtils(Context _context)
    {
    	context = _context;
    }
    
    /**
     * 压缩中途停止
     */
    public void terminal(){
        zipTerminal = true;
    }
    
    /**
     * 是否停止
     * @return
     */
    public boolean isTerminal(){
        return zipTerminal;
    }
    
    /**
     * <pre>
     *   *  压缩文件到zip中去
     *   *  @param zippath  压缩文件路径
     *   *  @param zipPath  压缩完后的zip文件路径
     *   *  zippath:D:/test/
     *   *  zipPath:D:/test.zip
     * </pre>
     */
    public void zip(String zippath , String zipPath )
    {
        // Cleared first so a stop left over from an earlier run does not end this one at once.
        zipTerminal = false;
    	try
        {
            //创建ZIP
    		FileOutputStream fileOutputStream = new FileOutputStream(zipPath);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            ZipOutputStream zipOutputStream = new ZipOutputStream(bufferedOutputStream);
    
            //创建文件
            File file = new File(zippath);
            // For a directory the base is the directory itself, so entries are named below it
            // without its own name. For a single file the base is its parent, so the entry is just
            // the file name: D:/test/a.txt with base D:/test gives a.txt.
            String basePath = null;
            
            //获取父目录
            if (file.isDirectory())
            {
                basePath = file.getPath();
            }
            else
            {
                basePath = file.getParent();
            }
    
            //开始压缩
            addToZip(file, basePath, zipOutputStream);
            
    		// A stop requested during addToZip, or an error there, leaves an incomplete archive,
    		// which is removed here.
    		if (zipTerminal) {
				File zFile = new File(zipPath);
				if (zFile.exists()) {
					zFile.delete();
				}
			}
            //关闭流
            zipOutputStream.closeEntry();
            zipOutputStream.close();
            bufferedOutputStream.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * <pre>
     *   *  压缩多个文件到zip中去
     *   *  @param basePath  基准目录，条目名相对于此目录
     *   *  @param fileList  压缩文件路径列表
     *   *  @param zipPath  压缩完后的zip文件路径
     * </pre>
     */
    public void zipMult(String basePath , ArrayList<String> fileList , String zipPath )
    {
        zipTerminal = false;
    	try
        {
            //创建ZIP
    		FileOutputStream fileOutputStream = new FileOutputStream(zipPath);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            ZipOutputStream zipOutputStream = new ZipOutputStream(bufferedOutputStream);
    
            int len = fileList.size();
            for(int i=0;i<len;++i){
                //创建文件
                File file = new File(fileList.get(i));
            	// Each listed directory gets its own entry, named relative to basePath with a
            	// trailing slash, before addToZip adds its contents. Every listed path must
            	// therefore start with basePath plus one separator character.
            	if(file.isDirectory()){
                    String fileString = file.getPath().substring(basePath.length()+1)+"/";
                    zipOutputStream.putNextEntry(new ZipEntry(fileString));
            	}
                //开始压缩
                addToZip(file, basePath, zipOutputStream);
                // Stops before the next listed path once a stop or an error is flagged.
                if (zipTerminal)
                    break;
            }
            //关闭流
            zipOutputStream.closeEntry();
            zipOutputStream.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
		// Runs after the streams are closed, or after an exception, and removes the archive when
		// the run was stopped.
		if (zipTerminal) {
			File zFile = new File(zipPath);
			if (zFile.exists()) {
				zFile.delete();
			}
		}
    }
    
    /**
     * <pre>
     *   *  递归压缩方法
     *   *  @param sourceFile 源文件
     *   *  @param basePath 基准目录
     *   *  @param zipOutputSteam  zip压缩输出流 
     * </pre>
     */
    private void addToZip(File sourceFile , String basePath ,ZipOutputStream zipOutputSteam)
    {
        // A plain file is wrapped in a one-element array so files and directories go through the
        // same loop.
        File[] flist = null;
        //如果是一个目录
        if (sourceFile.isDirectory())
        {
            flist = sourceFile.listFiles();
        } else
        {
            //如果是一个文件
            flist = new File[1];
            flist[0] = sourceFile;
        }
        int len = -1;
        byte[] buffer = new byte[1024];
        InputStream inputSteam = null;
        
        //递归压缩每个文件
        try
        {
            String fileString = null;
            // listFiles() can return null for an unreadable directory; the loop then throws, and
            // any error stops the run as terminal() does, so no incomplete archive is kept.
            for (File file : flist)
            {
            	if (!file.isDirectory()) {
                    // The entry name is the path after basePath and its separator: basePath
                    // /sdcard/x and file /sdcard/x/a/b.txt give a/b.txt.
                    fileString = file.getPath().substring(basePath.length()+1);
                    
                    inputSteam = new FileInputStream(file);
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputSteam);
                    
                    zipOutputSteam.putNextEntry(new ZipEntry(fileString));
                    // Copies in 1024-byte blocks. A stop checked before each write leaves the
                    // entry truncated.
                    while ((len = bufferedInputStream.read(buffer)) > 0)
                    {
                        if (zipTerminal)
                            break;
                        zipOutputSteam.write(buffer, 0, len);
                    }
                    inputSteam.close();
            	} else {
					// Directories get a name ending in a slash, which the zip format reads as a
					// directory entry. They are then walked recursively with the same base path
					// and stream, so nested entries keep paths relative to one base.
					fileString = file.getPath().substring(basePath.length()+1)+"/";
					zipOutputSteam.putNextEntry(new ZipEntry(fileString));
					this.addToZip(file, basePath, zipOutputSteam);
				}
                // A flag set inside a recursive call also ends this level's loop, so a stop
                // unwinds the whole walk.
                if (zipTerminal)
                    break;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            // Marks the run as stopped so enclosing recursion levels break out and the calling zip
            // method drops the archive. Only the last opened input stream is closed here.
            zipTerminal = true;
            try {
                if (inputSteam != null)
                    inputSteam.close();
            } catch (IOException e1) {
            }
        }
    }
    
	/**
	 * 解压文件
	 * 
	 * @param zipfile
	 *            压缩文件
	 * @param _destdir
	 *            解压后的目录
	 * @return 0:成功 1:读取错误 2:文件不存在或为空 3:存储空间不足
	 */
	public byte unZip(String zipfile, String _destdir) {
		// A trailing slash is ensured so the plain string concatenation below forms a path.
		if (!_destdir.endsWith("/")) {
			_destdir += "/";
		}
		// Entries whose names start with sdcard are placed under this path built on
		// Api.SDCARD_PATH; all others go under _destdir as given.
		String destdir = Api.SDCARD_PATH + "/" + _destdir;
		byte[] buffer = new byte[1024];
		int readLen = 0;
		int ret = 0;
		zipTerminal = false;
		ZipFile zipFile = null;
		OutputStream os = null;
		try {
			File file = new File(zipfile);
			if (!file.exists() || file.length() == 0) {
				ret = 2;// file not exists or empty
				return (byte) ret;
			}
			zipFile = new ZipFile(file);
			ZipEntry zEntry = null;
			Enumeration<?> en = zipFile.entries();
			long totalBytes=0;
			long curBytes=0;
			// The first pass sums the uncompressed entry sizes for the storage check and the
			// progress percentage.
			while (en.hasMoreElements()) { // 判断是否有下一个文件解压入口
				zEntry = (ZipEntry) en.nextElement(); // 获取文件解压入口
				totalBytes += zEntry.getSize();
			}
			// Required space in megabytes is rounded down, plus one, with a floor of 2: 4.5 MB of
			// entries gives 4+1 = 5, and 300 KB gives 0+1 = 1, raised to 2.
			int checkSize = (int) (totalBytes/1024/1024)+1;
			if (checkSize <=2) {
				checkSize = 2;
			}
			//check storage enough or not
			if (!MemoryStatusUtil.isExternalMemorySizeEnough(checkSize)) {
				return 3;//外部存储空间不足
			}
			//unzip
			en = zipFile.entries();
			while (en.hasMoreElements()) { // 判断是否有下一个文件解压入口
				zEntry = (ZipEntry) en.nextElement(); // 获取文件解压入口
				String zipEntryName = zEntry.getName();
				String entryBase;
				if (zipEntryName.startsWith("sdcard")) {
					entryBase = destdir;
					// The leading sdcard text is dropped and the rest of the entry name is
					// appended to destdir.
					zipEntryName = destdir	+ zipEntryName.replaceFirst("sdcard", "");
				} else {
					entryBase = _destdir;
					zipEntryName = _destdir	+ zipEntryName;
				}
				file = new File(zipEntryName); // 构造带全路径的文件
				// Canonical paths are compared, so an entry name containing .. or resolving
				// through a link to somewhere outside its base is refused. The IOException ends
				// extraction and the method returns 1.
				if (!isInsideDir(new File(entryBase), file)) {
					throw new IOException("unzip entry outside destination: "
							+ zEntry.getName());
				}
				if (!zEntry.isDirectory()) {
					// mkdirs and createNewFile failures are only logged. If the file truly cannot
					// be made, opening the output stream then throws, which also returns 1.
					if (!file.getParentFile().exists()) {
						if (!file.getParentFile().mkdirs()) {
							LogUtil.LogDebug("unzip dir "
									+ zipEntryName + " fail");
						}
					}
					if (!file.exists()) {
						if (!file.createNewFile()) {
							LogUtil.LogDebug("unzip file "
									+ zipEntryName + " fail");
						}
					}
					// os is declared outside the try so the finally block closes it when a write
					// throws.
					os = new FileOutputStream(file); // 打开一个文件输出流
					InputStream is = zipFile.getInputStream(zEntry);
					// The stop flag is checked with each 1024-byte block. A stop leaves the
					// current file partly written and ends the entry loop below.
					while ((readLen = is.read(buffer)) > 0 && !zipTerminal) {// 读出解压缩入口的数据并写入创建的文件里
						os.write(buffer, 0, readLen);
					}
					os.flush();
					os.close();
					is.close();
				} else {
					if (!file.mkdirs())  {
						LogUtil.LogDebug("unzip dir "
								+ zipEntryName + " fail");
					}
				}
				// Progress counts whole entries, so the percentage jumps once per entry: 500 of
				// 2000 total bytes done gives 25.
				curBytes += zEntry.getSize();
				// Every entry of size 0 (only folders or empty files) counts as done.
				int index = totalBytes > 0 ? (int) (100 * curBytes / totalBytes) : 100;
				// Each entry sends exactly one broadcast, carrying a SoftwareInfo whose progress
				// size is that percentage.
				Intent intent = new Intent("shenmo.update.data.decompress.patch");
				SoftwareInfo software = new SoftwareInfo();
				software.setIndex("");
				software.setProgressSize(index);
				software.setInfo("filemember");
				intent.putExtra("software", software);
				context.sendBroadcast(intent);

				if (zipTerminal)
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = 1;//read error
		} finally {
			// Closes the last output stream even after an error, then the archive.
			try {
				if (os != null)
					os.close();
				if (zipFile != null)
					zipFile.close(); // also closes the entry streams
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return (byte) ret;
	}

	/**
	 * Returns true when target's canonical path equals baseDir's or lies below it. The separator
	 * is appended before the prefix test so that /data/out2 is not taken as inside /data/out.
	 */
	private static boolean isInsideDir(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (targetPath.equals(basePath)) {
			return true;
		}
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}
}
