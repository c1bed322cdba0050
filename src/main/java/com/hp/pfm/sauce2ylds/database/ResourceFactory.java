/*
 * Serves data objects and images to callers from a local database cache, from the network, or from
 * both, and reports each outcome as a map whose "db_action_result" entry holds a status constant
 * and whose "db_data_result" entry holds the data. Every method shares the one DataBaseFactory
 * made in the constructor. NetworkUtils decides whether HttpFactory is called or only cached rows
 * are read. Downloaded images are written under the storage root in app_name/cache/image, and
 * their local paths are kept in the database. The async variants run the same lookups on a new
 * thread and pass the map to DataAction.execAction.
 */
package com.hp.pfm.sauce2ylds.database;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.hp.pfm.sauce2ylds.activitys.R;
import com.hp.pfm.sauce2ylds.network.HttpFactory;
import com.hp.pfm.sauce2ylds.utils.BmpUtility;
import com.hp.pfm.sauce2ylds.utils.Const;
import com.hp.pfm.sauce2ylds.utils.NetworkUtils;
import com.hp.pfm.sauce2ylds.utils.PreferenceManage;
import com.hp.pfm.sauce2ylds.vo.BaseVo;
import com.hp.pfm.sauce2ylds.vo.ColumnVo;
import com.hp.pfm.sauce2ylds.vo.Image;

import dalvik.system.DexFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceFactory {

	/**
	 * Shared by every method and the two worker classes; close() closes its database, so this
	 * factory should not be used after that.
	 */
	DataBaseFactory dbFactory = null;

	Context context = null;

	public ResourceFactory(Context context) {
		this.context = context;
		dbFactory = new DataBaseFactory(context);
	}

	public void close() {
		dbFactory.closeDatabase();
	}

	/**
	 * Looks only at the cache. It succeeds only when the first matching row points at an existing
	 * regular file, which is then decoded into that row object. The returned map carries only the
	 * status; the decoded row is not put into it.
	 */
	public Map<String, Object> getCacheImageMap(Image temp) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<BaseVo> vos = new ArrayList<BaseVo>();
		// 从sqlite获取数据
		vos = dbFactory.select(temp);
		if (vos != null && vos.size() > 0) {
			temp = (Image) vos.get(0);
			File file = new File(temp.getLocalUrl());
			// 判断file文件是否存在
			if (!file.isFile()) {
				resultMap.put("db_action_result",
						Const.RESULT_STATE_DB_FAILED);
			} else {
				temp.setBitemap(BitmapFactory.decodeFile(temp.getLocalUrl()));
				resultMap.put("db_action_result",
						Const.RESULT_STATE_SUCCESS);
			}
		} else {
			resultMap.put("db_action_result",
					Const.RESULT_STATE_DB_FAILED);
		}
		return resultMap;
	}

	/**
	 * Online: no row or a missing file triggers getImage to download, and an existing file is
	 * decoded. Offline: a cached row is decoded without checking the file, and the status is
	 * NETWODR_OFF whether or not a row exists.
	 */
	public Map<String, Object> getImageMap(Image temp) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<BaseVo> vos = new ArrayList<BaseVo>();
		// 从sqlite获取数据
		vos = dbFactory.select(temp);
		// 判断联网状态
		if (NetworkUtils.isNetworkAvailable(context)) {
			if (vos == null || vos.size() == 0) {
				resultMap = getImage(temp);
			} else {
				temp = (Image) vos.get(0);
				File file = new File(temp.getLocalUrl());
				// 判断file文件是否存在
				if (!file.isFile()) {
					resultMap = getImage(temp);
				} else {
					temp.setBitemap(BitmapFactory.decodeFile(temp
							.getLocalUrl()));
					resultMap.put("db_action_result",
							Const.RESULT_STATE_SUCCESS);
				}
			}
		} else if (vos != null && vos.size() > 0) {
			temp = (Image) vos.get(0);
			// BitmapFactory.decodeFile yields null if the file is gone, so offline callers can
			// receive an Image with a null bitmap.
			temp.setBitemap(BitmapFactory.decodeFile(temp.getLocalUrl()));
			resultMap = new HashMap<String, Object>();
			resultMap.put("db_action_result",
					Const.RESULT_STATE_NETWODR_OFF);
		} else {
			resultMap.put("db_action_result",
					Const.RESULT_STATE_NETWODR_OFF);
		}
		// When a cached row exists, temp was reassigned to it, so the caller gets the row with its
		// bitmap rather than its own query object; on the download path it gets its own object,
		// filled in by getImage.
		resultMap.put("db_data_result", temp);
		return resultMap;
	}

	/***
	 * 异步资源获取，回调DataAction处理
	 * 
	 * @param temp
	 * @param dataAction
	 */
	public void asynResourceAction(BaseVo temp, DataAction dataAction) {
		// execAction runs on this new background thread, not the UI thread, so any view work in
		// the callback has to be posted to the main thread.
		new Thread(new ResourceThread(temp, dataAction)).start();
	}

	/***
	 * 异步资源获取，回调DataAction处理
	 * 
	 * @param temp
	 * @param dataAction
	 */
	public void asynImageAction(Image temp, DataAction dataAction) {
		new Thread(new ImageThread(temp, dataAction)).start();
	}

	/***
	 * 不判读联网状态获取数据情况下，访问本地缓存
	 * 
	 * @param temp
	 */
	public Map<String, Object> getCacheResourceMap(BaseVo temp) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<BaseVo> vos = new ArrayList<BaseVo>();
		// 是张图片
		if (temp.getClass() == Image.class) {
			// Images still go through getImageMap, which checks the network and may download.
			resultMap = getImageMap((Image) temp);
		} else {
			// 从sqlite获取数据
			vos = dbFactory.select(temp);
			if (vos == null || vos.size() == 0) {
				resultMap.put("db_action_result",
						Const.RESULT_STATE_DB_FAILED);
			} else {
				resultMap.put("db_data_result", vos);
				resultMap.put("db_action_result",
						Const.RESULT_STATE_SUCCESS);
			}
		}
		return resultMap;
	}

	/***
	 * 保存数据
	 * 
	 * @param temp
	 */
	public boolean saveResourceToCache(BaseVo temp) {
		return dbFactory.insertVO(temp);
	}

	/***
	 * 获取资源
	 * 
	 * @param temp
	 */
	public Map<String, Object> getResourceMap(BaseVo temp) {
		// Offline, the map holds NETWODR_OFF plus whatever the database returns, which may be null
		// or empty. Online, the HttpFactory map is returned unchanged. Rows are cached only on a
		// success status with a non-empty list, and there is no database fallback when the
		// download fails.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<BaseVo> vos = new ArrayList<BaseVo>();
		// 是张图片
		if (temp.getClass() == Image.class) {
			resultMap = getImageMap((Image) temp);
		}
		// 正常资源文件
		else {
			// 判断联网状态
			if (!NetworkUtils.isNetworkAvailable(context)) {
				resultMap.put("db_action_result",
						Const.RESULT_STATE_NETWODR_OFF);
				// 从sqlite获取数据
				vos = dbFactory.select(temp);
				resultMap.put("db_data_result", vos);
			} else {
				// 从网络获取数据
				resultMap = HttpFactory.downLoadVo(temp);
				// 从结果中获取数据
				if (Const.RESULT_STATE_SUCCESS.equals(resultMap
						.get("db_action_result"))) {
					vos = (List<BaseVo>) resultMap.get("db_data_result");
				}
				if (vos != null && vos.size() > 0) {
					// 执行存储
					dbFactory.insertList(vos);
				}
			}
		}
		return resultMap;
	}

	/**
	 * Clears every cached table and the image folder. It enumerates the classes in the dex file
	 * whose path is stored under the preference "path". Each class name with the vo package as a
	 * prefix (indexOf == 0) is instantiated through its no-arg constructor and passed to delete.
	 * Any failed delete, failed directory cleanup or IOException makes the result false.
	 * Reflection exceptions are only printed and leave the result unchanged.
	 */
	public boolean removeCache() {
		DexFile df;
		boolean result = true;
		try {
			df = new DexFile(PreferenceManage.getString("path",
					""));
			for (Enumeration<?> iter = df.entries(); iter.hasMoreElements();) {
				String classname = (String) iter.nextElement();
				if (classname.indexOf("com.hp.pfm.sauce2ylds.vo") == 0) {
					boolean deleteResult = dbFactory
							.delete((BaseVo) Class.forName(classname).newInstance());
					if (!deleteResult) {
						result = false;
					}
				}
			}
			df.close();
			// 判断是否删除成功
			boolean delDir = deleteDir(getSDPath() + "/" + 
					context.getString(R.string.app_name) +  "/cache/image");
			if (!delDir) {
				result = false;
			}
		} catch (IOException e) {
			result = false;
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Replaces all column rows: existing ColumnVo rows are deleted before the new list is
	 * inserted. Any exception from either step returns false.
	 */
	public boolean saveColumn(List<BaseVo> vos) {
		boolean result = true;
		try {
			dbFactory.delete(new ColumnVo());
			dbFactory.insertList(vos);
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * Accepts either the success constant or the status "1" as usable data. The first item is
	 * looked up in the database with page 1 and size 1 before the list is inserted. If the lookup
	 * were done after the insert, the row would always be found and setExit(true) would mark every
	 * notice. Returns the first downloaded item, or null when nothing came back.
	 */
	public BaseVo getNoticeData(BaseVo temp) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<BaseVo> vos = new ArrayList<BaseVo>();
		// 从网络获取数据
		resultMap = HttpFactory.downLoadVo(temp);
		// 从结果中获取数据
		if (Const.RESULT_STATE_SUCCESS.equals(resultMap
				.get("db_action_result"))) {
			vos = (List<BaseVo>) resultMap.get("db_data_result");
		} else if("1".equals(resultMap.get("db_action_result"))){
			vos =  (List<BaseVo>) resultMap.get("db_data_result");
		}
		
		if (vos != null && vos.size() > 0) {
			// 是否已经提示过
			BaseVo dbtemp = vos.get(0);
			dbtemp.setPageNum("1");
			dbtemp.setPageSize("1");
			List<BaseVo> dbvos = dbFactory.select(dbtemp);
			dbFactory.insertList(vos);
			if (dbvos != null && dbvos.size() > 0) {
				vos.get(0).setExit(true);
			}
			return vos.get(0);
		} else {
			return null;
		}
	}

	public void updateDatabase(BaseVo vo) {
		List<BaseVo> vos = new ArrayList<BaseVo>();
		vos.add(vo);
		// Wraps the single object so the list insert path is reused.
		dbFactory.insertList(vos);
	}

	/**
	 * Same flow as getResourceMap for non-image data, except that a successful download first
	 * deletes the rows matching temp. The cached column list is therefore replaced, not appended
	 * to.
	 */
	public Map<String, Object> getColumnMap(ColumnVo temp) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<BaseVo> vos = new ArrayList<BaseVo>();

		// 判断联网状态
		if (!NetworkUtils.isNetworkAvailable(context)) {
			resultMap.put("db_action_result",
					Const.RESULT_STATE_NETWODR_OFF);
			// 从sqlite获取数据
			vos = dbFactory.select(temp);
			resultMap.put("db_data_result", vos);
		} else {
			// 从网络获取数据
			resultMap = HttpFactory.downLoadVo(temp);
			// 从结果中获取数据
			if (Const.RESULT_STATE_SUCCESS.equals(resultMap
					.get("db_action_result"))) {
				vos = (List<BaseVo>) resultMap.get("db_data_result");
			}
			if (vos != null && vos.size() > 0) {
				dbFactory.delete(temp);
				dbFactory.insertList(vos);
			}
		}
		return resultMap;
	}

	// 获取存储卡的路径
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		}
		return (sdDir != null)?sdDir.toString():null;
	}
	
	/**
	 * A folder that does not exist counts as success. Only plain files directly inside it are
	 * deleted; subfolders are left alone, and the method stops at the first file that cannot be
	 * deleted.
	 */
	private boolean deleteDir(String dir) {
		File cacheDir = new File(dir);
		if(!cacheDir.exists()){
			return true;
		}
		File[] files = cacheDir.listFiles();
		for (File file : files) {
			if(file.isFile()){
				if(!file.delete()){
					return false;
				}
			}
		}
		return true;
	}
	
	
	/**
	 * Creates the cache folder when needed and writes the bytes to it. A file with the same name
	 * is overwritten. Returns the full path, or null if opening or writing fails.
	 */
	private String saveFile(String fileName, byte[] buffer) {
		String localUrl = null;
		try {
			File fileDir = new File(getSDPath() + "/"
					+ context.getString(R.string.app_name) + "/cache/image/");
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			localUrl = getSDPath() + "/"
					+ context.getString(R.string.app_name) + "/cache/image/"
					+ fileName;
			FileOutputStream outStream = new FileOutputStream(getSDPath()
					+ "/" + context.getString(R.string.app_name)
					+ "/cache/image/" + fileName);
			outStream.write(buffer);
			outStream.close();
		} catch (FileNotFoundException e) {
			localUrl = null;
			e.printStackTrace();
		} catch (IOException e) {
			localUrl = null;
			e.printStackTrace();
		}
		return localUrl;
	}

	/**
	 * The status starts as DB_FAILED and becomes success only after a non-empty download is saved,
	 * decoded, stamped with the current time and inserted. The file name is the text after the
	 * last '/', e.g. "a/b/pic.png" gives "pic.png", so two URLs ending in the same name share one
	 * cache file.
	 */
	private Map<String, Object> getImage(Image image) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("db_action_result", Const.RESULT_STATE_DB_FAILED);
		byte[] buffer = BmpUtility.getHttpBitmapBuffer(image.getImageUrl());
		if (buffer != null && buffer.length > 0) {
			int index = image.getImageUrl().lastIndexOf("/");
			String fileName = image.getImageUrl().substring(index + 1);
			image.setLocalUrl(saveFile(fileName, buffer));
			if (image.getLocalUrl() != null) {
				image.setBitemap(BitmapFactory.decodeFile(image.getLocalUrl()));
				image.setCreateTime(new Date());
				dbFactory.insertVO(image);
				resultMap.put("db_action_result",
						Const.RESULT_STATE_SUCCESS);
			}
		}
		return resultMap;
	}

	/**
	 * An inner, non-static class, so it uses the enclosing factory's dbFactory and context while
	 * the thread runs.
	 */
	class ResourceThread implements Runnable {
		private BaseVo vo; // 获取数据

		private DataAction action; // 处理数据

		ResourceThread(BaseVo vo, DataAction action) {
			this.vo = vo;
			this.action = action;
		}

		@Override
		public void run() {
			action.execAction(getResourceMap(vo));
		}
	}

	/**
	 * Image counterpart of ResourceThread; it calls getImageMap instead of getResourceMap.
	 */
	class ImageThread implements Runnable {
		private Image image; // 获取数据

		private DataAction action; // 处理数据

		ImageThread(Image image, DataAction action) {
			this.image = image;
			this.action = action;
		}

		@Override
		public void run() {
			action.execAction(getImageMap(image));
		}
	}

}
