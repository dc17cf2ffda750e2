package com.android.zjbuyer.pagemodel;

import com.android.zjbuyer.model.BuyerInfo;
import com.android.zjbuyer.model.MapCommpanyInfo;
import com.android.zjbuyer.model.RecommCommpanyInfo;

import java.util.ArrayList;

/**
 * 首页相关的页面Model对象，存放在SessionCache中
 * */
public class GlobleMainPageModel {
	/** 我的采购商 */
	public ArrayList<BuyerInfo> ouerBuyer;

	/** 推荐企业 */
	public ArrayList<RecommCommpanyInfo> recommends;

	/** 附近企业信息 */
	public ArrayList<MapCommpanyInfo> companies;
	
}
