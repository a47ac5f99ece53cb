package in.syrevex.dcemojifree;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * File helpers on string paths, as PackListActivity uses them for the pack download.
 */
public class FileUtil {
	
	/**
	 * The app's own folder on external storage.
	 */
	public static String getPackageDataDir(Context _context) {
		return _context.getExternalFilesDir(null).getAbsolutePath();
	}
	
	public static String getPublicDir(String _type) {
		return Environment.getExternalStoragePublicDirectory(_type).getAbsolutePath();
	}
	
	public static void makeDir(String _path) {
		if (!isExistFile(_path)) {
			new File(_path).mkdirs();
		}
	}
	
	/**
	 * Replaces the contents of _list with the absolute paths of the entries of the folder
	 * _path: the folder's path without a trailing separator, a separator, then the entry's name.
	 */
	public static void listDir(String _path, ArrayList<String> _list) {
		File[] _files = new File(_path).listFiles();
		if (_files == null) return;
		_list.clear();
		for (File _file : _files) {
			_list.add(_file.getAbsolutePath());
		}
	}
	
	public static boolean isFile(String _path) {
		return new File(_path).isFile();
	}
	
	public static boolean isExistFile(String _path) {
		return new File(_path).exists();
	}
	
	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void deleteFile(String _path) {
		File _file = new File(_path);
		File[] _children = _file.listFiles();
		if (_children != null) {
			for (File _child : _children) {
				deleteFile(_child.getAbsolutePath());
			}
		}
		_file.delete();
	}
}
