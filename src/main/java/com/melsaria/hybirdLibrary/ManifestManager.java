package com.melsaria.hybirdLibrary;

import com.melsaria.hybirdLibrary.http.HttpHelper;
import com.melsaria.hybirdLibrary.http.util.FileUtil;
import com.melsaria.loan.utils.LogControler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工程产生的Mainifest.json文件，使用这个解析.<p>
 * 该类不关心文件间的任何比较
 */
public class ManifestManager {

	private static ManifestManager instance;
	public static final String TAG = "ManifestManager";

	private ManifestManager() {
	}

	public static ManifestManager getInstance() {
		if (instance == null) {
			instance = new ManifestManager();
		}
		return instance;
	}

	public void loadManifest() {

	}

	/**
	 * 获取模块的文件列表，使用模块的配置信息
	 */
	public List<HashMap<String, String>> getFileList(String manifestData, String version, String urlHost) {

		List<HashMap<String, String>> manifestFileList = null;

		if (manifestData == null) return manifestFileList;

		manifestFileList = new ArrayList<>();

		JSONObject json;
		try {
			json = new JSONObject(manifestData);
			String rootpath = json.optString("rootpath");
			String rootname;
			// rootname keeps the leading slash: "a/b/web" gives "/web", and a rootpath with no
			// slash is used whole.
			int index =rootpath.lastIndexOf("/");
			if(index==-1){
				rootname=rootpath;
			}else{
				rootname = rootpath.substring(index);
			}
			LogControler.d(TAG, "rootpath=" + rootpath + " rootname=" + rootname + " version=" + version);
			JSONArray wwwroot = json.getJSONArray("wwwroot");
			forEachFile(wwwroot,rootname,version, urlHost, manifestFileList);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return manifestFileList;
	}

	/**
	 * Walks the tree depth-first. Folders add no entry of their own; only files are added, each
	 * with a path built up from its parents.
	 */
	private void forEachFile(JSONArray jsonArray, String rootpath, String version, String urlHost, List<HashMap<String, String>> list)
			throws JSONException {
		int length = jsonArray.length();
		String isFolderStr;
		boolean isFolder;
		for (int i = 0; i < length; i++) {
			JSONObject json = jsonArray.getJSONObject(i);
			// 1表示为文件夹，0表示为文件
			isFolderStr = json.optString("folder", "0");
			if ("1".equals(isFolderStr)) {
				isFolder = true;
			} else {
				isFolder = false;
			}
			
			String name =json.optString("name", "");
			String lastModified =json.optString("lastModified", "");
			String path = FileUtil.splitJointPath(rootpath,name);
			String fileUrl = FileUtil.splitJointPath(urlHost,path);
				// A name starting with "/" is resolved against the host of urlHost, not under the
				// root path.
				if(name.startsWith("/")){
					fileUrl = FileUtil.splitJointPath(HttpHelper.getHostFromUrl(urlHost),name);
					LogControler.w(TAG, "相对host路径的文件："+fileUrl);
				}
			if (isFolder) {
				// 如果该文件为文件夹，递归遍历，并且加入当前的文件版本，为了容错性，仅以当前json为标准。
				JSONArray children = json.getJSONArray("children");
				// Children take the folder's path as their root and inherit the same version.
				forEachFile(children, path, version, urlHost, list);
			} else {
				// 如果该文件不是文件夹，则为该文件配置信息。
				HashMap<String, String> data = new HashMap<String, String>();
				data.put(Constant.Manifest.URL, fileUrl);
				data.put(Constant.Manifest.PATH, path);
				// Always "0" here, since only files reach this branch.
				data.put(Constant.Manifest.IS_FOLDER, isFolder ? "1" : "0");
				data.put(Constant.Manifest.LAST_MODIFIED, lastModified);
				data.put(Constant.Manifest.STATE, "0");
				data.put(Constant.Manifest.VERSION, version);
				data.put(Constant.Manifest.ACTION, "0");
				// 将配置信息加入List
				list.add(data);
			}
		}

	}
}
