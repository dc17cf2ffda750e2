/*
 * Holds hard-coded sample data in public static lists for map companies, recommended companies,
 * hot searches and search results. Each init method empties its list, or recreates it if it was
 * set to null, and then refills it with fixed entries. Repeated calls therefore leave the same
 * contents instead of appending duplicates. The two list-returning methods hand back the shared
 * static list itself, so a later init call clears and refills the very object a caller may still
 * hold.
 */
package com.android.zjbuyer.utils;

import com.android.zjbuyer.model.MapCommpanyInfo;
import com.android.zjbuyer.model.ProductDetailedInfoModel;
import com.android.zjbuyer.model.ProductInfoSearchModel;
import com.android.zjbuyer.model.RecommCommpanyInfo;

import java.util.ArrayList;

public class BetaDataUtils {

	// 地图上的公司
	public static ArrayList<MapCommpanyInfo> commpanyInfoModels = new ArrayList<MapCommpanyInfo>();

	// 推荐企业
	public static ArrayList<RecommCommpanyInfo> recommCommpanyInfos = new ArrayList<RecommCommpanyInfo>();

	// 热门搜索
	public static ArrayList<ProductInfoSearchModel> ProductInfoModels = new ArrayList<ProductInfoSearchModel>();
	// 搜索结果
	public static ArrayList<ProductInfoSearchModel> mProductSearchResultList = new ArrayList<ProductInfoSearchModel>();
	// 商品详情
	public static ProductDetailedInfoModel mProductDetailedInfoModel = new ProductDetailedInfoModel();

	/**
	 * Fills commpanyInfoModels with six points. Coordinates are decimal-degree strings: longitude
	 * runs from 118.104497 to 118.117504 and latitude from 24.472821 to 24.485219, so all points
	 * lie within about 0.013 degrees of each other.
	 */
	public static void initcommpanyInfoModelsDatas() {

		// The field is public and non-final, so other code may have set it to null; reallocate in
		// that case, otherwise clear so entries do not pile up across calls.
		if (commpanyInfoModels == null)
			commpanyInfoModels = new ArrayList<MapCommpanyInfo>();
		else
			commpanyInfoModels.clear();

		// Only name, longitude and latitude are set on each new entry; every other field keeps
		// whatever MapCommpanyInfo gives it by default.
		MapCommpanyInfo cominfo = new MapCommpanyInfo();
		cominfo.name = "厦门中山医院";
		cominfo.longitude = "118.104497";
		cominfo.latitude = "24.477195";
		commpanyInfoModels.add(cominfo);

		MapCommpanyInfo cominfo2 = new MapCommpanyInfo();
		cominfo2.name = "凯宾斯基酒店";
		cominfo2.longitude = "118.106868";
		cominfo2.latitude = "24.478971";
		commpanyInfoModels.add(cominfo2);

		MapCommpanyInfo cominfo3 = new MapCommpanyInfo();
		cominfo3.name = "金榜大厦";
		cominfo3.longitude = "118.114486";
		cominfo3.latitude = "24.472821";
		commpanyInfoModels.add(cominfo3);

		MapCommpanyInfo cominfo4 = new MapCommpanyInfo();
		cominfo4.name = "金岭广场";
		cominfo4.longitude = "118.117504";
		cominfo4.latitude = "24.481569";
		commpanyInfoModels.add(cominfo4);

		MapCommpanyInfo cominfo5 = new MapCommpanyInfo();
		cominfo5.name = "黄达大厦";
		cominfo5.longitude = "118.112007";
		cominfo5.latitude = "24.477885";
		commpanyInfoModels.add(cominfo5);

		MapCommpanyInfo cominfo6 = new MapCommpanyInfo();
		cominfo6.name = "南湖公园";
		cominfo6.longitude = "118.112977";
		cominfo6.latitude = "24.485219";
		commpanyInfoModels.add(cominfo6);

	}

	/**
	 * Gives the same six names and coordinates in the same order as initcommpanyInfoModelsDatas,
	 * but as separate RecommCommpanyInfo objects in their own list, so editing an entry in one
	 * list does not change the other.
	 */
	public static void initrecommCommpanyInfosDatas() {

		if (recommCommpanyInfos == null)
			recommCommpanyInfos = new ArrayList<RecommCommpanyInfo>();
		else
			recommCommpanyInfos.clear();

		RecommCommpanyInfo recommcominfo = new RecommCommpanyInfo();
		recommcominfo.name = "厦门中山医院";
		recommcominfo.longitude = "118.104497";
		recommcominfo.latitude = "24.477195";
		recommCommpanyInfos.add(recommcominfo);

		RecommCommpanyInfo recommcominfo2 = new RecommCommpanyInfo();
		recommcominfo2.name = "凯宾斯基酒店";
		recommcominfo2.longitude = "118.106868";
		recommcominfo2.latitude = "24.478971";
		recommCommpanyInfos.add(recommcominfo2);

		RecommCommpanyInfo recommcominfo3 = new RecommCommpanyInfo();
		recommcominfo3.name = "金榜大厦";
		recommcominfo3.longitude = "118.114486";
		recommcominfo3.latitude = "24.472821";
		recommCommpanyInfos.add(recommcominfo3);

		RecommCommpanyInfo recommcominfo4 = new RecommCommpanyInfo();
		recommcominfo4.name = "金岭广场";
		recommcominfo4.longitude = "118.117504";
		recommcominfo4.latitude = "24.481569";
		recommCommpanyInfos.add(recommcominfo4);

		RecommCommpanyInfo recommcominfo5 = new RecommCommpanyInfo();
		recommcominfo5.name = "黄达大厦";
		recommcominfo5.longitude = "118.112007";
		recommcominfo5.latitude = "24.477885";
		recommCommpanyInfos.add(recommcominfo5);

		RecommCommpanyInfo recommcominfo6 = new RecommCommpanyInfo();
		recommcominfo6.name = "南湖公园";
		recommcominfo6.longitude = "118.112977";
		recommcominfo6.latitude = "24.485219";
		recommCommpanyInfos.add(recommcominfo6);

	}

	/**
	 * Only the name is set on each of the nine entries.
	 */
	public static ArrayList<ProductInfoSearchModel> initHotProductInfoModelsDatas() {

		if (ProductInfoModels == null)
			ProductInfoModels = new ArrayList<ProductInfoSearchModel>();
		else
			ProductInfoModels.clear();

		ProductInfoSearchModel productInfoSearchModel = new ProductInfoSearchModel();
		productInfoSearchModel.name = "水龙头";
		ProductInfoModels.add(productInfoSearchModel);

		ProductInfoSearchModel productInfoSearchModel2 = new ProductInfoSearchModel();
		productInfoSearchModel2.name = "花洒";
		ProductInfoModels.add(productInfoSearchModel2);

		ProductInfoSearchModel productInfoSearchModel3 = new ProductInfoSearchModel();
		productInfoSearchModel3.name = "马桶";
		ProductInfoModels.add(productInfoSearchModel3);

		ProductInfoSearchModel productInfoSearchModel4 = new ProductInfoSearchModel();
		productInfoSearchModel4.name = "淋浴房";
		ProductInfoModels.add(productInfoSearchModel4);

		ProductInfoSearchModel productInfoSearchModel5 = new ProductInfoSearchModel();
		productInfoSearchModel5.name = "起泡器";
		ProductInfoModels.add(productInfoSearchModel5);

		ProductInfoSearchModel productInfoSearchModel6 = new ProductInfoSearchModel();
		productInfoSearchModel6.name = "角阀";
		ProductInfoModels.add(productInfoSearchModel6);

		ProductInfoSearchModel productInfoSearchModel7 = new ProductInfoSearchModel();
		productInfoSearchModel7.name = "软管";
		ProductInfoModels.add(productInfoSearchModel7);

		ProductInfoSearchModel productInfoSearchModel8 = new ProductInfoSearchModel();
		productInfoSearchModel8.name = "把手";
		ProductInfoModels.add(productInfoSearchModel8);

		ProductInfoSearchModel productInfoSearchModel9 = new ProductInfoSearchModel();
		productInfoSearchModel9.name = "阀芯";
		ProductInfoModels.add(productInfoSearchModel9);

		// The caller receives the static list itself, not a copy, so changes made through the
		// returned reference show in ProductInfoModels.
		return ProductInfoModels;
	}

	/**
	 * Builds nine entries. The first three names match the first three hot-search names, and the
	 * last six all share one name, so code that keys on name will see duplicates here.
	 */
	public static ArrayList<ProductInfoSearchModel> initProductSearchResultList() {

		if (mProductSearchResultList == null)
			mProductSearchResultList = new ArrayList<ProductInfoSearchModel>();
		else
			mProductSearchResultList.clear();

		ProductInfoSearchModel productSearchResult = new ProductInfoSearchModel();
		productSearchResult.name = "水龙头";
		mProductSearchResultList.add(productSearchResult);

		ProductInfoSearchModel productSearchResult2 = new ProductInfoSearchModel();
		productSearchResult2.name = "花洒";
		mProductSearchResultList.add(productSearchResult2);

		ProductInfoSearchModel productSearchResult3 = new ProductInfoSearchModel();
		productSearchResult3.name = "马桶";
		mProductSearchResultList.add(productSearchResult3);

		ProductInfoSearchModel productSearchResult4 = new ProductInfoSearchModel();
		productSearchResult4.name = "卫浴";
		mProductSearchResultList.add(productSearchResult4);

		ProductInfoSearchModel productSearchResult5 = new ProductInfoSearchModel();
		productSearchResult5.name = "卫浴";
		mProductSearchResultList.add(productSearchResult5);

		ProductInfoSearchModel productSearchResult6 = new ProductInfoSearchModel();
		productSearchResult6.name = "卫浴";
		mProductSearchResultList.add(productSearchResult6);

		ProductInfoSearchModel productSearchResult7 = new ProductInfoSearchModel();
		productSearchResult7.name = "卫浴";
		mProductSearchResultList.add(productSearchResult7);

		ProductInfoSearchModel productSearchResult8 = new ProductInfoSearchModel();
		productSearchResult8.name = "卫浴";
		mProductSearchResultList.add(productSearchResult8);

		ProductInfoSearchModel productSearchResult9 = new ProductInfoSearchModel();
		productSearchResult9.name = "卫浴";
		mProductSearchResultList.add(productSearchResult9);

		// As with the hot list, this is the shared static field, which the next call to this
		// method clears in place.
		return mProductSearchResultList;
	}

}
