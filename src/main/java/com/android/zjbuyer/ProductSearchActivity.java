/*
 * Runs a product search screen where typed text triggers a delayed HTTP search, and the matching
 * products fill a list. When the list is empty, a grid of hot products is shown instead. Picking a
 * search result or a hot product returns it to the calling activity as the "product_model" extra
 * with RESULT_OK, then finishes. The text watcher, the delayed runnable, the network callback, the
 * main-thread handler and the adapter all share currentSearchStr, lastCount and
 * mProductSearchResultList. onCreate must load the hot list and create the adapter before the
 * views are found and bound.
 */
package com.android.zjbuyer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.zjbuyer.business.BusinessController;
import com.android.zjbuyer.model.CityModel;
import com.android.zjbuyer.model.ProductInfoSearchModel;
import com.android.zjbuyer.utils.BetaDataUtils;
import com.android.zjbuyer.utils.CheckDoubleClick;
import com.android.zjbuyer.utils.DeviceUtil;
import com.android.zjbuyer.utils.JsonParserUtil;
import com.android.zjbuyer.utils.MyInputMethodManager;
import com.android.zjbuyer.utils.WindowWrapper;
import com.android.zjbuyer.widget.ViewSettingItemSimple;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProductSearchActivity extends Activity implements
		View.OnClickListener {

	private LayoutInflater inflater;
	private ProductResultListAdapter resultAdapter;
	/**
	 * Replaced in onCreate by BetaDataUtils data and only read by getHotProductListView to build
	 * the hot-product grid.
	 */
	private ArrayList<ProductInfoSearchModel> mHotProductList = new ArrayList<ProductInfoSearchModel>();
	/**
	 * Cleared and refilled in place by the network callback and cleared on failure; the adapter
	 * reads this field directly, so every change needs a notifyDataSetChanged.
	 */
	private ArrayList<ProductInfoSearchModel> mProductSearchResultList = new ArrayList<ProductInfoSearchModel>();

	private EditText search_text;
	private ListView search_list;
	private View clean_text, search_progress;
	private View search_cancel;
	private LinearLayout product_search_empty_view;
	private LinearLayout hot_product_list_root_view;

	/**
	 * lastCount holds the length of the last non-empty search text and picks the 300 or 500 ms
	 * delay; clearing the field resets it to 0.
	 */
	private int lastCount, cityId;
	/**
	 * currentSearchStr is the trimmed text last scheduled for search; a response whose keyword
	 * differs from it is ignored.
	 */
	private String keyword, currentSearchStr;

	private ImageView top_bar_left_btn = null;
	private TextView top_bar_tv = null;

	private static final int MSG_GET_CDATA_LIST_SUCC = 1;
	private static final int MSG_GET_CDATA_LIST_FAILED = 2;
	private static final int MSG_TO_GET_CDATA_LIST = 3;

	/**
	 * Handler on the main looper; whatever the message, it ends by hiding the progress spinner,
	 * the clear button and the soft keyboard.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_CDATA_LIST_SUCC:
				resultAdapter.notifyDataSetChanged();
				break;
			case MSG_GET_CDATA_LIST_FAILED:
				// Emptying the list makes the ListView show its empty view again, so the
				// hot-product grid reappears after a failed search.
				mProductSearchResultList.clear();
				resultAdapter.notifyDataSetChanged();
				Toast.makeText(ProductSearchActivity.this, "搜索数据失败!!!",
						Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
			search_progress.setVisibility(View.GONE);
			clean_text.setVisibility(View.GONE);
			MyInputMethodManager.hideSoftInput(ProductSearchActivity.this,
					search_text);
		}
	};
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps that come too fast after the previous one are ignored.
			if (CheckDoubleClick.isFastDoubleClick()) {
				return;
			}

			if (v.getId() == R.id.schedule_search_cancel) {
				ProductSearchActivity.this.finish();
			} else if (v.getId() == R.id.schedule_clean_text) {
				search_text.setText("");
			}
		}

	};
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Without a network the tap only shows a toast and the screen stays open.
			if (!DeviceUtil.isNetworkAvailable(ProductSearchActivity.this)) {
				WindowWrapper.getInstance().showText(
						ProductSearchActivity.this, R.string.no_network,
						Toast.LENGTH_LONG);
			} else {
				Object object = resultAdapter.getItem(position);
				// getItem returns null while the result list is empty, so such a tap does nothing.
				if (object != null && object instanceof ProductInfoSearchModel) {
					Intent intent = new Intent();
					intent.putExtra("product_model",
							(ProductInfoSearchModel) object);
					setResult(Activity.RESULT_OK, intent);
					ProductSearchActivity.this.finish();
				}
			}
		}

	};
	private TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// When offline no search is scheduled and currentSearchStr is left unchanged, so the
			// same text can still trigger a search later.
			if (!DeviceUtil.isNetworkAvailable(ProductSearchActivity.this)) {
				WindowWrapper.getInstance().showText(
						ProductSearchActivity.this, R.string.no_network,
						Toast.LENGTH_LONG);
			} else {
				String searchStr = search_text.getText().toString().trim();
				if ("".equals(searchStr)) {// 搜索文字为空的时候
					search_progress.setVisibility(View.GONE);
					clean_text.setVisibility(View.GONE);
					// Text that was already empty needs no cancel or clearing.
					if (searchStr.equals(currentSearchStr)) {
						return;
					}
					currentSearchStr = "";
					lastCount = 0;
					// Cancelling the pending search stops a request for the old text; a response
					// still in flight is dropped because its keyword no longer equals the
					// now-empty currentSearchStr.
					mHandler.removeCallbacks(runnable);
					if (mProductSearchResultList != null) {
						mProductSearchResultList.clear();
					} else {
						mProductSearchResultList = new ArrayList<ProductInfoSearchModel>();
					}
					resultAdapter.notifyDataSetChanged();
				} else {
					keyword = searchStr;
					cityId = -1;
					search_progress.setVisibility(View.VISIBLE);
					clean_text.setVisibility(View.VISIBLE);
					// Edits that only add or remove surrounding spaces trim to the same string and
					// return here without scheduling a new request.
					if (searchStr.equals(currentSearchStr)) {
						return;
					}
					currentSearchStr = searchStr;
					// Each edit cancels the pending search, so only the last edit within the delay
					// reaches the server. For example, typing "abc" quickly sends one request, 300
					// ms after the "c". Deleting or replacing waits 500 ms instead.
					mHandler.removeCallbacks(runnable);
					// Growth is measured against the previous length: "ab" to "abc" is 3 > 2 and
					// waits 300 ms, while "abc" to "ab" or a same-length replacement waits 500 ms.
					if (currentSearchStr.length() > lastCount) {// 文字加多了，延迟发送请求
						mHandler.postDelayed(runnable, 300);
						lastCount = currentSearchStr.length();
					} else {// 文字减少或替换了，延迟发送请求
						mHandler.postDelayed(runnable, 500);
						lastCount = currentSearchStr.length();
					}
				}
			}
		}

	};
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Reads currentSearchStr when the runnable fires, not when it was posted, so the
			// request always uses the latest scheduled text.
			sendServer(currentSearchStr, 1);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before findView, which builds the hot-product grid from this list.
		mHotProductList = BetaDataUtils.initHotProductInfoModelsDatas();
		inflater = getLayoutInflater();
		// Created before bindView attaches it and before any text change can notify it.
		resultAdapter = new ProductResultListAdapter();
		setContentView(R.layout.product_search_layout);
		findView();
		bindListener();
		bindView();
		MyInputMethodManager.showSoftInput(this, search_text);
	}

	private void findView() {
		
		top_bar_left_btn = (ImageView) findViewById(R.id.top_bar_left_btn);
		top_bar_left_btn.setOnClickListener(this);
		top_bar_left_btn.setVisibility(View.VISIBLE);

		top_bar_tv = (TextView) findViewById(R.id.top_bar_tv);
		top_bar_tv.setText("产品搜索");
		
		search_text = (EditText) findViewById(R.id.schedule_search_text);
		clean_text = findViewById(R.id.schedule_clean_text);
		search_progress = findViewById(R.id.schedule_search_progress);
		search_list = (ListView) findViewById(R.id.product_search_list);
		search_cancel = findViewById(R.id.schedule_search_cancel);
		product_search_empty_view = (LinearLayout) findViewById(R.id.product_search_empty_view);
		// The hot-product grid sits inside the list's empty view, so it is visible only while
		// there are no search results.
		hot_product_list_root_view = (LinearLayout) product_search_empty_view
				.findViewById(R.id.hot_product_list_root_view);
		hot_product_list_root_view.addView(getHotProductListView());
		search_list.setEmptyView(product_search_empty_view);
	}

	private void bindListener() {
		search_text.addTextChangedListener(searchTextWatcher);
		clean_text.setOnClickListener(clickListener);
		search_cancel.setOnClickListener(clickListener);
		search_list.setOnItemClickListener(itemClickListener);
	}

	private void bindView() {
		search_list.setAdapter(resultAdapter);
		search_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Dragging or flinging the results hides the keyboard; idle scroll states leave it
				// alone.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
						|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					MyInputMethodManager.hideSoftInput(
							ProductSearchActivity.this, search_text);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});
	}

	private View getHotProductListView() {
		int itemCount = 0;
		// Rows are the ceiling of size / 3: with 7 products, 7 % 3 = 1 gives 2 + 1 = 3 rows, the
		// last row holding one name.
		if (mHotProductList.size() % 3 == 0) {
			itemCount = mHotProductList.size() / 3;
		} else {
			itemCount = mHotProductList.size() / 3 + 1;
		}
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < itemCount; i++) {
			View itemView = inflater.inflate(
					R.layout.city_select_item_special_layout, null);
			// Each row gets 10 dp on the left and top and 40 dp on the right, with 10 dp at the
			// bottom only on the last row.
			itemView.setPadding(DeviceUtil.getPixelFromDip(10, this),
					DeviceUtil.getPixelFromDip(10, this),
					DeviceUtil.getPixelFromDip(40, this),
					i == (itemCount - 1) ? DeviceUtil.getPixelFromDip(10, this)
							: 0);
			for (int j = 0; j < 3; ++j) {
				final TextView hotProductTv = (TextView) itemView
						.findViewById(R.id.city_info1 + j);
				// Maps row i and column j to a list position, for example row 1, column 2 gives 1
				// * 3 + 2 = 5.
				final int index = i * 3 + j;
				if (index < mHotProductList.size()) {
					final ProductInfoSearchModel model = mHotProductList
							.get(index);
					String productName = model.name;
					if (hotProductTv != null) {
						hotProductTv.setText(productName);
						hotProductTv.setTag(model);
						hotProductTv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								// Each hot product returns its own model to the caller, just like
								// a search result tap.
								if (CheckDoubleClick.isFastDoubleClick()) {
									return;
								}
								if (!DeviceUtil
										.isNetworkAvailable(ProductSearchActivity.this)) {
									WindowWrapper
											.getInstance()
											.showText(
													ProductSearchActivity.this,
													R.string.no_network,
													Toast.LENGTH_LONG);
								} else {
									Intent intent = new Intent();
									intent.putExtra("product_model", model);
									setResult(Activity.RESULT_OK, intent);
									ProductSearchActivity.this.finish();
								}
							}
						});
					}
				} else {
					if (hotProductTv != null)
						hotProductTv.setVisibility(View.INVISIBLE);
				}
			}
			ll.addView(itemView);
		}
		return ll;
	}

	/**
	 * Every outcome for the current text reaches the handler 500 ms later as a success or failure
	 * message; the adapter hears of new results at once.
	 */
	private void sendServer(final String keyword, int cityId) {
		if (!DeviceUtil.isNetworkAvailable(ProductSearchActivity.this)) {
			// Offline failure is posted at once rather than after the 500 ms delay used by the
			// callback paths.
			mHandler.sendEmptyMessage(MSG_GET_CDATA_LIST_FAILED);
		} else {
			// The city id comes from the current city model, not from the cityId argument; both
			// URL parts are percent-encoded with Uri.encode.
			CityModel cityModel = BusinessController.getCurrentCityModel();

			final HttpUtils http = new HttpUtils();
			// Gives cached responses to this client's GET requests a 10 * 1000 ms (10-second)
			// expiry.
			http.configCurrentHttpCacheExpiry(10 * 1000);
			String url = "http://203.0.113.10:8000/api/index/searching/cityid/"
					+ Uri.encode(String.valueOf(cityModel.cityId)) + "/key/"
					+ Uri.encode(keyword);
			http.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							LogUtils.d("response:" + responseInfo.result);
							// A response for text that has since changed is dropped.
							if (!keyword.equals(currentSearchStr)) {
								return;
							}
							String json = responseInfo.result;
							JSONObject jsonObject = JsonParserUtil
									.getJSONObject(json);
							if (jsonObject == null) {
								mHandler.sendEmptyMessageDelayed(
										MSG_GET_CDATA_LIST_FAILED, 500);
								return;
							}
							// Expects {"status":"0","data":{"keywords":[...]}}: data is read back
							// as a string and parsed again, and any missing or empty level reports
							// a failure.
							String status = jsonObject.optString("status");
							if (!"0".equals(status)) {
								mHandler.sendEmptyMessageDelayed(
										MSG_GET_CDATA_LIST_FAILED, 500);
								return;
							}
							String dataJson = jsonObject.optString("data");
							if (TextUtils.isEmpty(dataJson)) {
								mHandler.sendEmptyMessageDelayed(
										MSG_GET_CDATA_LIST_FAILED, 500);
								return;
							}
							jsonObject = JsonParserUtil
									.getJSONObject(dataJson);
							if (jsonObject == null) {
								mHandler.sendEmptyMessageDelayed(
										MSG_GET_CDATA_LIST_FAILED, 500);
								return;
							}
							dataJson = jsonObject.optString("keywords");
							if (TextUtils.isEmpty(dataJson)) {
								mHandler.sendEmptyMessageDelayed(
										MSG_GET_CDATA_LIST_FAILED, 500);
								return;
							}
							ArrayList<ProductInfoSearchModel> productModels = null;
							// A parse error leaves productModels null, which the next check reports
							// as a failure.
							try {
								Gson gson = new Gson();
								productModels = gson
										.fromJson(
												dataJson,
												new TypeToken<ArrayList<ProductInfoSearchModel>>() {
												}.getType());
							} catch (Exception e) {
							}
							if (productModels == null || productModels.isEmpty()) {
								mHandler.sendEmptyMessageDelayed(
										MSG_GET_CDATA_LIST_FAILED, 500);
								return;
							}
							// The list is refilled and the adapter notified immediately; the
							// success message 500 ms later notifies again and hides the progress
							// spinner and keyboard.
							mProductSearchResultList.clear();
							mProductSearchResultList.addAll(productModels);
							resultAdapter.notifyDataSetChanged();
							mHandler.sendEmptyMessageDelayed(
									MSG_GET_CDATA_LIST_SUCC, 500);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Transport errors take the same delayed failure path as bad
							// responses, which clears the current results.
							LogUtils.d("onFailure:" + msg);
							mHandler.sendEmptyMessageDelayed(
									MSG_GET_CDATA_LIST_FAILED, 500);
						}
					});
		}
	}

	@Override
	public void onClick(View view) {
		// The top-bar back button finishes without setResult, so the caller gets the default
		// RESULT_CANCELED.
		if (CheckDoubleClick.isFastDoubleClick()) {
			return;
		}
		switch (view.getId()) {
		case R.id.top_bar_left_btn:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Serves mProductSearchResultList to the result ListView; getItem gives null when the list is
	 * empty.
	 */
	class ProductResultListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mProductSearchResultList != null ? mProductSearchResultList
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mProductSearchResultList != null
					&& !mProductSearchResultList.isEmpty() ? mProductSearchResultList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, and the title is set only when the product
			// name is non-empty.
			View view = inflater
					.inflate(R.layout.product_search_result_item, null);
			ViewSettingItemSimple productTv = (ViewSettingItemSimple) view
					.findViewById(R.id.product_info_item);
			ProductInfoSearchModel productModel = (ProductInfoSearchModel) getItem(position);
			if (!TextUtils.isEmpty(productModel.name)) {
				productTv.setTitle(productModel.name);
			}
			return view;
		}

	}
}
