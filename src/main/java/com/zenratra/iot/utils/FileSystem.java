/*
 * Reads and writes files by name relative to the external storage directory, either as text or as
 * serialized Java objects, and can also check for or delete a file. Each method resolves the name
 * against that directory on every call and opens and closes its own streams, so no state is kept
 * between calls. Failures are reported through return values rather than exceptions: false for
 * writes, and an empty string or null for reads.
 */
package com.zenratra.iot.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class FileSystem {

	//write string content to the file
	public static boolean writeAsString(String filename, String content) {
        // The file goes directly into the storage root; appending the separator does not add a
        // subfolder, so mkdirs only matters if the root itself is missing.
        File filePath = Environment.getExternalStorageDirectory();
        File saveFilePath = new File(filePath.getAbsolutePath() + File.separator);
        if (!saveFilePath.exists()) {
            saveFilePath.mkdirs();
        }

        File wfile  = new File (saveFilePath, filename);
        IoTLog.d("<FileSystem>[writeAsString] file : " + wfile.getAbsolutePath());

		FileOutputStream fos;
		try {
			if (!wfile.exists()) {
                IoTLog.d("<FileSystem>[writeAsString] createNewFile: " + wfile.getAbsolutePath());
				wfile.createNewFile();
			}

			// FileOutputStream truncates an existing file, so the new content replaces the old
			// rather than being appended.
			fos = new FileOutputStream(wfile);
			try {
                IoTLog.d("<FileSystem>[writeAsString] content : " + content);
                // This write and the FileReader in readAsString both use the platform default
                // charset.
                fos.write(content.getBytes());
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			IoTLog.e("<FileSystem>[writeAsString] write file failed : " + e.getMessage());
			return false;
		}
				
		return true;
	}
	
	//read string content from the file
	public static String readAsString(String filename) {
		StringBuilder sb = new StringBuilder();

        File filePath = Environment.getExternalStorageDirectory();

        File rfile = new File(filePath, filename);
        IoTLog.d("<FileSystem>[readAsString] file : " + rfile.getAbsolutePath());

		// A missing file and a read error both yield "", so callers cannot tell them apart from an
		// empty file.
		if (!rfile.exists()) {
			return "";
		}
		try {
			FileReader reader = new FileReader(rfile);
			BufferedReader br = new BufferedReader(reader);
			try {
				String line = null;
				while ((line = br.readLine()) != null) {
					// readLine drops line terminators, so lines are joined with no separator:
					// "a\nb" reads back as "ab".
					sb.append(line);
				}
			} finally {
				br.close();
			}
			reader.close();
            IoTLog.d("<FileSystem>[readAsString] content : " + sb.toString());
        }catch(IOException e) {
            return "";
        }
		return sb.toString();
	}
	
	//judge file name is exist
	public static boolean exists (String filename) {
        File file_path = Environment.getExternalStorageDirectory(); 
		File rfile  = new File(file_path,filename);
		return rfile.exists();
	}
	
	//delete a file by giving it a file name
	public static void delete(String filename) {
        File file_path = Environment.getExternalStorageDirectory(); 
		File file  = new File(file_path,filename);
		// The boolean result of delete is discarded, and a missing file is silently ignored.
		file.delete();
	}

    //save java object to file
    public static boolean writeAsObject(String filename, Object obj) {

        // obj must be serializable; otherwise writeObject throws NotSerializableException, which
        // is an IOException, and the method returns false. The finally block still closes the
        // streams after the true return.
        File file_path = Environment.getExternalStorageDirectory();
        File file  = new File(file_path,filename);
        ObjectOutputStream ops = null;
        FileOutputStream  fos  = null;

        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            fos = new FileOutputStream(file);
            ops = new ObjectOutputStream(fos);

            ops.writeObject(obj);
            ops.flush();

            return true;

        } catch (IOException e) {

        } finally {
            try {
                if (ops != null) {
                    ops.close();
                }

                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {

            }
        }
        return false;
    }

    //read java objects from a file
    public static Object readAsObject(String filename) {
        // Returns the deserialized object, or null if the file is missing or reading fails,
        // including when the stored class cannot be found.
        Object instance = null;

        File file_path = Environment.getExternalStorageDirectory();
        File file  = new File(file_path,filename);

        if (!file.exists())
        {
            return null;
        }

        ObjectInputStream ois = null;
        FileInputStream fis = null;

        try {

            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            instance = ois.readObject();

        } catch (IOException e) {
            IoTLog.e("read object error : " + e);
        } catch (ClassNotFoundException e) {
            IoTLog.e("read object error : " + e);
        }
        finally {
            try {
                if (ois != null) {
                    ois.close();
                }

                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {

            }
        }

        return instance;
    }
}
