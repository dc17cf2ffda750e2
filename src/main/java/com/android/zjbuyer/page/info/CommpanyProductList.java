/*
 * Fetches a company's detail from the server and shows its products in a list. The products field
 * is the single list the adapter reads; each good load replaces its contents and notifies the
 * adapter. In modify mode, the add button and item taps open ProdcutInfoAddActivity for a result.
 * Any OK result triggers a full reload, so the list shown always comes from the server rather than
 * from the editor's reply.
 */
package com.android.zjbuyer.page.info;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.zjbuyer.R;
import com.android.zjbuyer.bean.RecommCompanyDetailedPageBean;
import com.android.zjbuyer.model.CommpanyDetailedModel;
import com.android.zjbuyer.model.ProductDetailedInfoModel;
import com.android.zjbuyer.page.productedit.ProdcutInfoAddActivity;
import com.android.zjbuyer.utils.CheckDoubleClick;
import com.android.zjbuyer.utils.DeviceUtil;
import com.android.zjbuyer.utils.WindowWrapper;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

/**
 * The products of the company "COMPANY_UID"; with "IS_CAN_MODIFY" they are added and edited in
 * ProdcutInfoAddActivity.
 */
public class CommpanyProductList extends Activity implements View.OnClickListener {

	/**
	 * One request code serves both adding and editing.
	 */
	private static final int REQUEST_EDIT_PRODUCT_CODE = 15;

	private String commanyUid;
	private boolean isCanModify;
	/**
	 * Final and shared with ProductAdapter, so it is refilled in place rather than replaced.
	 */
	private final ArrayList<ProductDetailedInfoModel> products = new ArrayList<ProductDetailedInfoModel>();
	private BaseAdapter adapter;
	private BitmapUtils bitmapUtils;
	private View requestingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commpany_info_plist_layout);
		commanyUid = getIntent().getStringExtra("COMPANY_UID");
		isCanModify = getIntent().getBooleanExtra("IS_CAN_MODIFY", false);
		// Created once per screen and shared by every row for image loading.
		bitmapUtils = new BitmapUtils(this);

		ImageView top_bar_left_btn = (ImageView) findViewById(R.id.top_bar_left_btn);
		top_bar_left_btn.setVisibility(View.VISIBLE);
		top_bar_left_btn.setOnClickListener(this);
		((TextView) findViewById(R.id.top_bar_tv)).setText("产品列表");
		ImageView top_bar_right_btn = (ImageView) findViewById(R.id.top_bar_right_btn);
		top_bar_right_btn.setImageResource(R.drawable.add_product_icon);
		// The click listener is set either way, but an invisible button takes no taps.
		top_bar_right_btn.setVisibility(isCanModify ? View.VISIBLE : View.INVISIBLE);
		top_bar_right_btn.setOnClickListener(this);
		requestingView = findViewById(R.id.requstingWaitView);

		ListView listView = (ListView) findViewById(R.id.product_detailed_list_lv);
		adapter = new ProductAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Without IS_CAN_MODIFY, a tap does nothing.
				if (isCanModify) {
					Intent intent = new Intent(CommpanyProductList.this, ProdcutInfoAddActivity.class);
					intent.putExtra("PRODUCT_DETAILED_INFOMOEL_KEY", products.get(position));
					startActivityForResult(intent, REQUEST_EDIT_PRODUCT_CODE);
				}
			}
		});
		sendGetProductListService();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so an OK from either the add or the edit flow reloads
		// the list.
		if (resultCode == RESULT_OK) {
			sendGetProductListService();
		}
	}

	@Override
	public void onClick(View view) {
		if (CheckDoubleClick.isFastDoubleClick()) {
			return;
		}
		switch (view.getId()) {
		case R.id.top_bar_left_btn:
			finish();
			break;
		case R.id.top_bar_right_btn:
			// No product extra is passed, so the editor starts empty.
			startActivityForResult(new Intent(this, ProdcutInfoAddActivity.class), REQUEST_EDIT_PRODUCT_CODE);
			break;
		}
	}

	private void sendGetProductListService() {
		// Without a network, the current list stays and no request is made.
		if (!DeviceUtil.isNetworkAvailable(this)) {
			WindowWrapper.getInstance().showText(this, R.string.no_network, Toast.LENGTH_LONG);
			return;
		}
		// The overlay is hidden again in both callbacks.
		requestingView.setVisibility(View.VISIBLE);
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10 * 1000);
		// The uid is percent-encoded into the path.
		http.send(HttpRequest.HttpMethod.GET,
				"http://203.0.113.10:8000/api/company/getDetail/uid/" + Uri.encode(commanyUid),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						requestingView.setVisibility(View.GONE);
						RecommCompanyDetailedPageBean bean = RecommCompanyDetailedPageBean
								.getCommpanyDetailedPageBean(responseInfo.result);
						// info stays null when the body is not JSON, the status is not "0", or the
						// data fails to parse; all three end in the same failure message with the
						// list unchanged.
						CommpanyDetailedModel info = null;
						try {
							if (bean != null && "0".equals(bean.status)) {
								info = new Gson().fromJson(bean.data, CommpanyDetailedModel.class);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (info == null) {
							Toast.makeText(CommpanyProductList.this, "获取产品列表失败", Toast.LENGTH_LONG).show();
							return;
						}
						// The old products are dropped only after a reply has parsed into a
						// detail.
						products.clear();
						products.addAll(info.products);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						requestingView.setVisibility(View.GONE);
						// On failure, the previous list stays shown.
						Toast.makeText(CommpanyProductList.this, "获取产品列表失败", Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Reads products directly; an item's id is its position.
	 */
	private class ProductAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return products.size();
		}

		@Override
		public Object getItem(int position) {
			return products.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and its child views are looked up again on each call.
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.commpany_info_detailed_plist_item, parent, false);
			ProductDetailedInfoModel product = products.get(position);
			((TextView) view.findViewById(R.id.p_model_tv)).setText(product.model);
			((TextView) view.findViewById(R.id.p_standard_tv)).setText(product.standard);
			((TextView) view.findViewById(R.id.p_material_tv)).setText(product.material);
			((TextView) view.findViewById(R.id.p_price_tv)).setText(product.price);
			// The image URL is a fixed prefix plus product.pic; BitmapUtils loads it in the
			// background into the row's ImageView.
			bitmapUtils.display((ImageView) view.findViewById(R.id.p_img_im), "http://images.example/" + product.pic);
			return view;
		}
	}
}
