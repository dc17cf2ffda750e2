/*
 * Keeps long-lived page data in one process-wide instance. Callers get it through getInstance and
 * store the home page model under a fixed key; the getter returns null until something has been
 * stored.
 */
package com.android.zjbuyer.pagemodel;

import java.util.HashMap;

/**
 * 应用程序中生命周期较长的页面
 * 
 * */
public class PageSessionCache {
	private static PageSessionCache _sInstance;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static PageSessionCache getInstance() {
		if(_sInstance == null) {
			_sInstance = new PageSessionCache();
		}
		return _sInstance;
	};
	
	
	public static final String GLOBLE_MAIN_PAGE_MODEL_KEY="GLOBLE_MAIN_PAGE_MODEL_KEY";
	
	
	/** session cache 数据 */
	HashMap<String, Object> pageSessionCache = new HashMap<String, Object>();
	
	public GlobleMainPageModel getGlobleMainPageModelSessionCache() {
		GlobleMainPageModel globleMainPageModel = (GlobleMainPageModel) pageSessionCache.get(GLOBLE_MAIN_PAGE_MODEL_KEY);
		
		return globleMainPageModel;
	}
	
	public void putGlobleMainPageModelSessionCache(GlobleMainPageModel globleMainPageModel) {
		// A null argument is ignored, so a model already cached is never replaced by null.
		if(globleMainPageModel != null) {
			pageSessionCache.put(GLOBLE_MAIN_PAGE_MODEL_KEY, globleMainPageModel);
		}
	}
	


}
