/*
 * Shows a company's certificate images in a two-column grid, lets the user add images and commits
 * the full list to the server. The list arrives as a JSON string array in the "level" extra and is
 * held in certificateList, the one piece of state that the grid, the upload and the commit all
 * share. Adding an image goes pick from the gallery, then copy and compress to a local file, then
 * multipart upload, then append the returned path and rebuild the grid. Committing posts the list
 * as one comma-joined value and, on success, finishes with the list re-encoded as JSON in the
 * result intent.
 */
package com.android.zjbuyer.page.info;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.zjbuyer.R;
import com.android.zjbuyer.business.BusinessController;
import com.android.zjbuyer.model.ProductDetailedInfoModel;
import com.android.zjbuyer.model.UploadImageModel;
import com.android.zjbuyer.page.account.UserAcountInfo;
import com.android.zjbuyer.utils.CheckDoubleClick;
import com.android.zjbuyer.utils.DeviceUtil;
import com.android.zjbuyer.utils.FileUtil;
import com.android.zjbuyer.utils.JsonParserUtil;
import com.android.zjbuyer.utils.WindowWrapper;
import com.android.zjbuyer.widget.FeedImagePopupWindow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * One click handler serves the back button, the commit button and the add-picture button; grid
 * cells use their own anonymous listeners.
 */
public class CommpanyCertificateActivity extends Activity implements
		OnClickListener {
	private ImageView top_bar_left_btn;
	private ImageView top_bar_right_btn;
	private TextView top_bar_tv;

	private LinearLayout certificate_list;
	private View add_pic_btn;

	private BitmapUtils bitmapUtils;
	private LayoutInflater inflater;
	private View empty_list;

	/**
	 * Relative image paths in display order; the grid is always rebuilt from this list and the
	 * commit sends it, and new paths are only ever appended.
	 */
	private ArrayList<String> certificateList;

	/**
	 * Raw JSON array text from the "level" extra, kept only as the source that initData parses.
	 */
	private String level;

	/**
	 * Request code for the gallery pick whose result onActivityResult handles.
	 */
	private static final int REQ_CODE_CROP_CODE = 12;
	private static final String IMAGE_UNSPECIFIED = "image/*";

	private static final int MSG_UPLOAD_P_IMAGE = 1;

	private static final int REQUEST_ADD_PRODUCT_INFO_CODE = 13;
	private ImageView mSelectedImage;
	private boolean isModifyCertificate_im_1;
	private boolean isModifyCertificate_im_2;
	private boolean isModifyCertificate_im_3;
	private boolean isModifyCertificate_im_4;

	ProductDetailedInfoModel productDetailedInfoModel;
	UploadImageModel uploadImageModel;

	/** WaitView **/
	private View requestingView = null;
	private TextView requestingTips = null;
	/** WaitView **/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commpany_certificate_layout1);
		inflater = this.getLayoutInflater();
		bitmapUtils = new BitmapUtils(CommpanyCertificateActivity.this);
		// Bitmaps load as RGB_565 and are capped at the screen size scaled down by 4, which keeps
		// memory low for many thumbnails; both memory and disk caching are on.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(CommpanyCertificateActivity.this)
				.scaleDown(4));
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.configDiskCacheEnabled(true);
		// initData must run before initView, because initView reads certificateList and
		// isRecomment.
		initData();
		initView();
	}

	String product_id = "0";

	private void initData() {
		level = getIntent().getStringExtra("level");
		isRecomment = getIntent().getBooleanExtra("isRecomment", false);

		if (!TextUtils.isEmpty(level)) {
			try {
				Gson gson = new Gson();
				// A malformed "level" value throws inside this try and is ignored, which leaves
				// certificateList null; the null check below then turns it into an empty list, so
				// later code never sees null.
				certificateList = gson.fromJson(level,
						new TypeToken<ArrayList<String>>() {
						}.getType());
			} catch (Exception e) {
			}
		}
		if (certificateList == null) {
			certificateList = new ArrayList<String>();
		}
		
	}
	
	/**
	 * Read-only mode taken from the "isRecomment" extra: it hides the commit button, and if the
	 * list is empty it shows the empty placeholder instead of the grid and add button.
	 */
	private boolean isRecomment = false;
	private void initView() {
		top_bar_left_btn = (ImageView) findViewById(R.id.top_bar_left_btn);
		top_bar_left_btn.setOnClickListener(this);
		top_bar_left_btn.setVisibility(View.VISIBLE);

		top_bar_tv = (TextView) findViewById(R.id.top_bar_tv);
		top_bar_tv.setText("企业资质");

		top_bar_right_btn = (ImageView) findViewById(R.id.top_bar_right_btn);
		top_bar_right_btn.setOnClickListener(this);
		top_bar_right_btn.setImageResource(R.drawable.feed_commit_icon);
		if (isRecomment) {
			top_bar_right_btn.setVisibility(View.INVISIBLE);
		} else {
			top_bar_right_btn.setVisibility(View.VISIBLE);
		}

		requestingView = findViewById(R.id.requstingWaitView);
		requestingTips = (TextView) requestingView
				.findViewById(R.id.requstingWaitTips);

		empty_list = findViewById(R.id.empty_list);
		certificate_list = (LinearLayout) findViewById(R.id.certificate_list);

		empty_list.setVisibility(View.GONE);
		certificate_list.setVisibility(View.VISIBLE);

		add_pic_btn = findViewById(R.id.add_pic_btn);
		add_pic_btn.setOnClickListener(this);

		// Only an empty list in read-only mode gets the placeholder; an empty editable list still
		// shows the (empty) grid so the user can add images.
		if (certificateList.isEmpty() && isRecomment) {
			empty_list.setVisibility(View.VISIBLE);
			certificate_list.setVisibility(View.GONE);
			add_pic_btn.setVisibility(View.INVISIBLE);
			hideWaitMsg();
		}else{
			refreshCertificateList(null);
			product_id = "0";
			hideWaitMsg();
		}
		
	}

	/**
	 * Rebuilds the whole grid from certificateList, first appending uploadedUrl when it is
	 * non-empty; pass null to redraw without adding.
	 */
	private void refreshCertificateList(String uploadedUrl) {

		certificate_list.removeAllViews();

		if (!TextUtils.isEmpty(uploadedUrl)) {
			certificateList.add(uploadedUrl);
		}
		int itemCount = 0;
		// Row count is the ceiling of size/2; for example, 5 paths give 5/2 + 1 = 3 rows, and in
		// the last row index 5 is past the end, so its second cell is made invisible.
		if (certificateList.size() % 2 == 0) {
			itemCount = certificateList.size() / 2;
		} else {
			itemCount = certificateList.size() / 2 + 1;
		}
		LinearLayout rowContainer = new LinearLayout(this);
		rowContainer.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < itemCount; i++) {
			View itemView = inflater.inflate(
					R.layout.commpany_certificate_pic_item, null);
			for (int j = 0; j < 2; j++) {
				ImageView certificateView = (ImageView) itemView
						.findViewById(R.id.add_certificate_im_1 + j);
				final int index = i * 2 + j;
				if (index < certificateList.size()) {
					String pic_url = certificateList.get(index);
					if (certificateView != null) {
						// The list keeps relative paths, but the view shows, tags and opens the
						// full URL built by prefixing the image host.
						pic_url = "http://images.example/"
								+ pic_url;
						final String imageUrl = pic_url;
						bitmapUtils.display(certificateView, pic_url);
						certificateView.setVisibility(View.VISIBLE);
						certificateView.setTag(pic_url);
						certificateView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Guards against a fast double tap opening two popups over the
								// root view.
								if (!CheckDoubleClick.isFastDoubleClick()) {
									FeedImagePopupWindow feedImagePopupWindow = new FeedImagePopupWindow(
											CommpanyCertificateActivity.this,
											imageUrl);
									feedImagePopupWindow
											.showAtLocation(
													CommpanyCertificateActivity.this
															.findViewById(R.id.root_view),
													Gravity.CENTER, 0, 0);
								}

							}
						});
					}
				} else {
					if (certificateView != null) {
						certificateView.setVisibility(View.INVISIBLE);
					}
				}
			}

			rowContainer.addView(itemView);
		}

		certificate_list.addView(rowContainer);

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick, or one with no data, is ignored.
		if (data == null || resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQ_CODE_CROP_CODE:
			// Every pick overwrites the same local file; it is copied from the resolved gallery
			// path and then compressed in place before upload.
			String filePath = "mnt/sdcard/certi_pic.png";
			FileUtil.copyFile(
					Uri2FilePath(data.getData(), getContentResolver()),
					filePath);
			try {
				File f = new File(filePath);
				FileUtil.compressImageFile(
						FileUtil.safeDecodeBitmap(this, filePath), f);
			} catch (IOException e) {
				// If compression throws IOException, the copied file is still uploaded
				// uncompressed.
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(filePath)) {
				sendUpLoadImageService(filePath);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The tip text is set on every call, so a second call while the view is already shown just
	 * changes the message.
	 */
	private void showWaitMsg(int textid) {
		if (requestingView.getVisibility() != View.VISIBLE) {
			// 代表已经请求过一次了，不需要再无用的再设置了
			requestingView.setVisibility(View.VISIBLE);
		}
		requestingTips.setText(textid);
	}

	/**
	 * Clears the tip text only when hiding, so calling this while the view is already gone does
	 * nothing.
	 */
	private void hideWaitMsg() {
		if (requestingView.getVisibility() == View.VISIBLE) {
			requestingView.setVisibility(View.GONE);
			requestingTips.setText(null);
		}
	}

	public static String Uri2FilePath(Uri InputUri, ContentResolver mContentResolver) {
		String uri2Path = "";

		String InputUriString = InputUri.toString();
		if (InputUriString.startsWith("file://")) {
			uri2Path = InputUri.getPath();

		} else if (InputUriString.startsWith("content://")) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = mContentResolver.query(InputUri, filePathColumn,
					null, null, null);
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				if (cursor.moveToFirst() && columnIndex >= 0) {
					uri2Path = cursor.getString(columnIndex);
				}
				cursor.close();
			}
		}
		return uri2Path;
	}

	@Override
	public void onClick(View v) {
		// The shared double-click guard drops rapid repeat taps on all three buttons.
		if (!CheckDoubleClick.isFastDoubleClick()) {
			int id = v.getId();
			switch (id) {
			case R.id.top_bar_left_btn:
				finish();
				break;
			case R.id.top_bar_right_btn:
				sendEditCommpanyInfoService();
				break;
			case R.id.add_pic_btn:
				// Picks from external images only; the result comes back under REQ_CODE_CROP_CODE.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						IMAGE_UNSPECIFIED);
				startActivityForResult(intent, REQ_CODE_CROP_CODE);
				break;
			default:
				break;
			}

		}
	}

	private void checkProductInfo() {

	}

	/**
	 * Uploads the file as the multipart field "file", with a 10 second cache expiry for this
	 * HttpUtils instance. With no network it only shows a message and nothing is uploaded.
	 */
	private void sendUpLoadImageService(String filePath) {

		if (!DeviceUtil.isNetworkAvailable(this)) {
			WindowWrapper.getInstance().showText(this, R.string.no_network, Toast.LENGTH_LONG);
		} else {

			showWaitMsg(R.string.commit_doing);
			RequestParams params = new RequestParams();
			params.addBodyParameter("file", new File(filePath));

			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(1000 * 10);
			http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8000/api/image/upload",
					params, new RequestCallBack<String>() {

						@Override
						public void onStart() {

						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							LogUtils.d("response:" + responseInfo.result);
							String json = responseInfo.result;
							JSONObject jsonObject = JsonParserUtil
									.getJSONObject(json);
							// Success needs parseable JSON, status "0" and a non-empty "data"
							// object. Every branch hides the wait view, but only the full success
							// path changes the list.
							if (jsonObject == null) {
								Toast.makeText(
										CommpanyCertificateActivity.this,
										"上传图片失败", Toast.LENGTH_LONG).show();
								hideWaitMsg();
							} else {
								String status = jsonObject.optString("status");
								if (!"0".equals(status)) {
									Toast
											.makeText(
													CommpanyCertificateActivity.this,
													"上传图片失败",
													Toast.LENGTH_LONG).show();

									hideWaitMsg();
								} else {
									String data = jsonObject.optString("data");
									if (!TextUtils.isEmpty(data)) {
										Gson gson = new Gson();
										uploadImageModel = gson.fromJson(data,
												UploadImageModel.class);

										hideWaitMsg();

										Toast.makeText(
												CommpanyCertificateActivity.this,
												"上传图片成功", Toast.LENGTH_LONG)
												.show();
										// Appending the server-returned path here is the only way
										// new certificates enter certificateList.
										refreshCertificateList(uploadImageModel.path);
										
									} else {
										hideWaitMsg();

									}

								}
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(CommpanyCertificateActivity.this,
									"上传图片失败", Toast.LENGTH_LONG).show();
							hideWaitMsg();
						}
					});

		}
	}

	private String getWhichImage(boolean isUpdateImage) {
		String path = "";
		ImageView currentImage = null;
		if (isModifyCertificate_im_1) {
		} else if (isModifyCertificate_im_2) {
		} else if (isModifyCertificate_im_3) {
		} else if (isModifyCertificate_im_4) {
		} else {
			// 都为否

		}

		if (isUpdateImage && !TextUtils.isEmpty(path) && currentImage != null) {
			currentImage.setImageBitmap(BitmapFactory.decodeFile(path));
			sendUpLoadImageService(path);
		}

		return path;
	}

	/**
	 * Commits certificateList for the current account. Nothing is sent when there is no network (a
	 * message is shown), no account, or an empty list (a silent return).
	 */
	private void sendEditCommpanyInfoService() {

		if (!DeviceUtil.isNetworkAvailable(this)) {
			WindowWrapper.getInstance().showText(this, R.string.no_network, Toast.LENGTH_LONG);
		} else {
			final UserAcountInfo userAcountInfo = BusinessController
					.getUserAcountInfo();

			if (userAcountInfo != null) {
				final String uid = userAcountInfo.uid;

				final String modifyType = "pics";
				final String value;

				String picString = "";
				if (certificateList != null && !certificateList.isEmpty()) {

					// Joins the paths with a trailing comma that the substring below removes; for
					// example, ["a","b"] becomes "a,b," and then "a,b".
					Iterator<String> iter = certificateList.iterator();
					while (iter.hasNext()) {
						String pic = iter.next();
						picString = picString + pic + ",";
					}

					if (TextUtils.isEmpty(picString)) {
						hideWaitMsg();
						Toast.makeText(CommpanyCertificateActivity.this,
								"更新企业信息失败", Toast.LENGTH_LONG).show();
						return;
					}

					int len = picString.length();
					value = picString.substring(0, len - 1);
				} else {

					return;
				}

				// The wait view is shown only after validation, so the early returns above never
				// leave it visible.
				showWaitMsg(R.string.update_commpany_info_doing);

				RequestParams params = new RequestParams();
				params.addBodyParameter("uid", uid);
				// The joined paths go under the field name held in modifyType, next to uid.
				params.addBodyParameter(modifyType, value);

				HttpUtils http = new HttpUtils();
				http.configCurrentHttpCacheExpiry(1000 * 10);
				http.send(HttpRequest.HttpMethod.POST,
						"http://203.0.113.10:8000/api/company/doEdit", params,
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
								// The wait view is hidden before parsing, so it is gone on every
								// response outcome.
								hideWaitMsg();
								String json = responseInfo.result;
								JSONObject jsonObject = JsonParserUtil
										.getJSONObject(json);
								if (jsonObject == null) {
									Toast.makeText(
											CommpanyCertificateActivity.this,
											"更新企业信息失败", Toast.LENGTH_LONG).show();
								} else {
									String status = jsonObject
											.optString("status");

									// Any status other than "0", including a missing one, counts
									// as failure and keeps the activity open.
									if (!"0".equals(status)) {
										Toast.makeText(
												CommpanyCertificateActivity.this,
												"更新企业信息失败",
												Toast.LENGTH_LONG).show();

									} else {

										Toast.makeText(
												CommpanyCertificateActivity.this,
												"更新企业信息成功",
												Toast.LENGTH_LONG).show();
										Intent sendIntent = new Intent();

										if (modifyType.equals("pics")) {
											sendIntent
													.putExtra(
															"USER_INFO_ITEM_TYPE",
															"COMMPANY_INFO_ITEM_LEVEL");
											// The result carries the whole list as a JSON array,
											// the same form initData parses from "level", so the
											// caller can pass it straight back in.
											sendIntent
													.putExtra(
															"last_newInfo",
															getLevelJsonString(certificateList));
										}

										setResult(RESULT_OK, sendIntent);
										finish();
									}
								}

							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								hideWaitMsg();
								Toast.makeText(
										CommpanyCertificateActivity.this,
										"更新企业信息失败", Toast.LENGTH_LONG).show();
							}
						});

			}

		}

	}

	/**
	 * Serializes the path list to a JSON string array with Gson.
	 */
	private String getLevelJsonString(ArrayList<String> pics) {

		Gson gson = new Gson();
		String jsonstr = gson.toJson(pics);
		return jsonstr;
	}

}
