/*
 * Lets the user add a new product, or edit one passed in as a serialized extra, with an optional
 * picture picked from the gallery. A picked image is copied into a private file, recompressed and
 * previewed, and isModifyPic is set. On submit, mHandler routes the work. If the picture changed,
 * the image is uploaded first and its returned data is parsed into uploadImageModel, and only then
 * are the product fields posted. Otherwise the fields are posted directly. product_id,
 * isAddProduct, isModifyPic and uploadImageModel decide what the final request carries, and a
 * successful post returns RESULT_OK and closes the screen.
 */
package com.android.zjbuyer.page.productedit;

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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.android.zjbuyer.utils.MyInputMethodManager;
import com.android.zjbuyer.utils.WindowWrapper;
import com.google.gson.Gson;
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

import org.json.JSONObject;

/**
 * 产品管理（添加修改）
 * 
 */
public class ProdcutInfoAddActivity extends Activity implements View.OnClickListener {

    /**
     * MIME type for the gallery pick intent, matching any image subtype.
     */
    private static final String IMAGE_UNSPECIFIED = "image/*";
    
    /**
     * Handler message codes. A submit always starts at MSG_CHECK_P_INFO, which leads either to
     * MSG_UPLOAD_P_IMAGE and then MSG_UPLOAD_P_INFO, or straight to MSG_UPLOAD_P_INFO.
     */
    private static final int MSG_UPLOAD_P_IMAGE = 0x1;
    private static final int MSG_UPLOAD_P_INFO = 0x2;
    private static final int MSG_CHECK_P_INFO= 0x3;
    private ImageView top_bar_left_btn;

    private TextView top_bar_tv;

    private ImageView top_bar_right_btn;

    private ImageView add_p_img_im;

    private EditText add_p_model_et;

    private EditText add_p_price_et;

    private EditText add_p_material_et;

    private EditText add_p_standard_et;

    /**
     * Request code for the gallery pick; its result is handled in onActivityResult.
     */
    private static final int REQ_CODE_CROP_CODE = 0x0c;

    /**
     * Absolute path of the private copy of the picked image, set in onCreate. Every pick
     * overwrites the same file, and the upload reads it.
     */
    String uploadPicFile;// 待上传的图片

    private BitmapUtils bitmapUtils = null;

    /**
     * Non-null means edit mode: the form is prefilled from it, and its id and pic are reused when
     * submitting.
     */
    ProductDetailedInfoModel productDetailedInfoModel;// 产品信息

    /**
     * Set only after a successful image upload; its path becomes the pic parameter of the product
     * request.
     */
    UploadImageModel uploadImageModel; //上传图片信息
    
    private static final int REQUEST_ADD_PRODUCT_INFO_CODE = 0x0d;

    private View requestingView = null;

    private TextView requestingTips = null;
    
    /**
     * Sent as product_id. It stays "0" when adding and is replaced by the existing id in initView
     * when editing.
     */
    String product_id = "0";// 添加产品时产品ID为0
    
    private boolean isAddProduct = false;
    
    /**
     * Set once an image has been picked, so submission uploads the image before the product
     * fields.
     */
    private boolean isModifyPic = false;//是否修改图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.product_detailed_add_layout);
        bitmapUtils = new BitmapUtils(this);
        // RGB_565 decodes at 2 bytes per pixel instead of 4, and the max size caps decoded bitmaps
        // at the screen size scaled down by 4.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(4));
        bitmapUtils.configMemoryCacheEnabled(true);
        bitmapUtils.configDiskCacheEnabled(true);

        // Must be read before initView, because initView chooses add or edit mode from this model.
        if (getIntent() != null) {
            productDetailedInfoModel = (ProductDetailedInfoModel)getIntent().getSerializableExtra("PRODUCT_DETAILED_INFOMOEL_KEY");
        }

        initView();

        // Fixed target for picked images in the app's private files directory.
        uploadPicFile = getFilesDir().getAbsolutePath() + "/" + "upload_pic";

        MyInputMethodManager.showSoftInput(this, add_p_model_et);
    }

    private void initView() {
        top_bar_left_btn = (ImageView)findViewById(R.id.top_bar_left_btn);
        top_bar_left_btn.setOnClickListener(this);
        top_bar_left_btn.setVisibility(View.VISIBLE);
        top_bar_tv = (TextView)findViewById(R.id.top_bar_tv);
        top_bar_right_btn = (ImageView)findViewById(R.id.top_bar_right_btn);
        top_bar_right_btn.setImageResource(R.drawable.feed_commit_icon);
        top_bar_right_btn.setOnClickListener(this);

        add_p_img_im = (ImageView)findViewById(R.id.add_p_img_im);
        add_p_img_im.setOnClickListener(this);
        add_p_model_et = (EditText)findViewById(R.id.add_p_model_et);
        add_p_price_et = (EditText)findViewById(R.id.add_p_price_et);
        add_p_material_et = (EditText)findViewById(R.id.add_p_material_et);
        add_p_standard_et = (EditText)findViewById(R.id.add_p_standard_et);

        requestingView = findViewById(R.id.requstingWaitView);
        requestingTips = (TextView)requestingView.findViewById(R.id.requstingWaitTips);

        if (productDetailedInfoModel != null) {
            top_bar_tv.setText("修改产品");
            add_p_model_et.setText(productDetailedInfoModel.model);
            add_p_price_et.setText(productDetailedInfoModel.price);
            add_p_standard_et.setText(productDetailedInfoModel.standard);
            add_p_material_et.setText(productDetailedInfoModel.material);
            // The model's pic holds a relative path, so the full image URL is built by prefixing
            // the image host.
            String imageUrl = "http://images.example/" + productDetailedInfoModel.pic;
            bitmapUtils.display(add_p_img_im, imageUrl);
            // Editing must reuse the existing id so the server updates that product instead of
            // creating a new one.
            product_id = productDetailedInfoModel.id; //修改产品 需要使用旧的ID
            isAddProduct = false;
        } else {
            top_bar_tv.setText("添加产品");
            isAddProduct = true;
            product_id = "0";//添加产品   产品ID 为0
        }

        // Keeps the wait overlay hidden until a request shows it.
        hideWaitMsg();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick changes nothing; any earlier pick and isModifyPic stay as they
        // were.
        if ((data == null) || (resultCode != Activity.RESULT_OK)) {
            return;
        }
        switch (requestCode) {
            case REQ_CODE_CROP_CODE:
                // Resolves the picked URI to a file path; the result is "" when the URI cannot be
                // resolved.
                String cropFile = Uri2FilePath(data.getData(), getContentResolver());
                // Copies the image into the private upload file so later steps read a fixed path.
                FileUtil.copyFile(cropFile, uploadPicFile);
                try {
                    // Decodes the copy and recompresses it in place. An IOException is only
                    // printed, which leaves the uncompressed copy to be uploaded.
                    Bitmap compressBitmap = BitmapFactory.decodeFile(uploadPicFile);
                    FileUtil.compressImageFile(compressBitmap, new File(uploadPicFile));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                LogUtils.d("uploadPicFile:" + uploadPicFile);

                // The preview is decoded from the same file that will be uploaded.
                this.add_p_img_im.setImageBitmap(FileUtil.safeDecodeBitmap(this, uploadPicFile));

                isModifyPic = true;
                break;
        }
    }

    /**
     * Shows the overlay if hidden and always replaces its text, so consecutive steps can change
     * the message.
     */
    private void showWaitMsg(int textid) {
        if (requestingView.getVisibility() != View.VISIBLE) {
            requestingView.setVisibility(View.VISIBLE);
        }
        requestingTips.setText(textid);
    }

    /**
     * Hides the overlay and clears its text; calling it while already hidden does nothing.
     */
    private void hideWaitMsg() {
        if (requestingView.getVisibility() == View.VISIBLE) {
            requestingView.setVisibility(View.GONE);
            requestingTips.setText(null);
        }
    }

    public static String Uri2FilePath(Uri InputUri, ContentResolver resolver) {
        String filename = "";
        String InputUriStr = InputUri.toString();
        if (InputUriStr.startsWith("file://")) {
            filename = InputUri.getPath();
        } else if (InputUriStr.startsWith("content://")) {
            String[] filePathColumn = {
                MediaStore.Images.Media.DATA
            };
            Cursor cursor = resolver.query(InputUri, filePathColumn, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // getColumnIndex returns -1 when the provider lacks the column, so that case is
                // guarded before reading.
                if (cursor.moveToFirst() && columnIndex >= 0) {
                    filename = cursor.getString(columnIndex);
                }
                // The cursor is closed whether or not a row was read.
                cursor.close();
            }
        }

        return filename;
    }

    @Override
    public void onClick(View view) {
        // Taps that come too soon after the previous one are ignored, so one submit cannot be
        // queued twice.
        if (!CheckDoubleClick.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.top_bar_left_btn:
                    this.finish();
                    break;
                case R.id.top_bar_right_btn: // 提交添加产品信息
                    // Submission goes through the handler rather than running inline, keeping
                    // every step on the same message queue.
                    mHandler.sendEmptyMessage(MSG_CHECK_P_INFO);
                    break;

                case R.id.add_p_img_im:// 选择产品图片
                    // Opens the gallery picker over external image media; the result comes back
                    // with REQ_CODE_CROP_CODE.
                    Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                    intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            IMAGE_UNSPECIFIED);
                    startActivityForResult(intent1, REQ_CODE_CROP_CODE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created as an activity field, so it is bound to the looper of the thread that built the
     * activity and runs each step there, one at a time.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPLOAD_P_IMAGE:
                    sendUpLoadImageService();//先上传图片  上传成功后 再上传产品信息
                    break;
                case MSG_UPLOAD_P_INFO:
                    sendAddProductInfoService();//上传产品信息
                    break;
                case MSG_CHECK_P_INFO:  // 参数校验
                    checkProductInfo();
                    break;
                    
            }
        }
    };

    /**
     * Only chooses the route; the field checks happen later in sendAddProductInfoService.
     */
    private void checkProductInfo() {
        //图片已经修改  才需要先上传图片 
        if (isModifyPic) {
            mHandler.sendEmptyMessage(MSG_UPLOAD_P_IMAGE);
        } else {
            mHandler.sendEmptyMessage(MSG_UPLOAD_P_INFO);
        }
    }
    /**
     * 1.上传图片信息
     */
    private void sendUpLoadImageService() {
        // With no network, only a message is shown and no request is sent.
        if (!DeviceUtil.isNetworkAvailable(this)) {
            WindowWrapper.getInstance().showText(this, R.string.no_network,
                    Toast.LENGTH_LONG);
        } else {
            showWaitMsg(R.string.commit_doing);

            RequestParams params = new RequestParams();
            // Sends the private image copy as a multipart body field named "file".
            params.addBodyParameter("file", new File(uploadPicFile));

            HttpUtils http = new HttpUtils();
            // The expiry is given in milliseconds: 10 * 1000 = 10000 ms, that is 10 seconds.
            http.configCurrentHttpCacheExpiry(10 * 1000);

            http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8000/api/image/upload", params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading)
                        {

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            LogUtils.d("response:" + responseInfo.result);

                            String json = responseInfo.result;
                            // A null result means the response could not be parsed as a JSON
                            // object, and that is treated as a failed upload.
                            JSONObject jsonObject = JsonParserUtil.getJSONObject(json);
                            if (jsonObject == null) {
                                Toast.makeText(ProdcutInfoAddActivity.this, "上传图片失败",
                                        Toast.LENGTH_LONG).show();
                                hideWaitMsg();
                                return;
                            } else {
                                String status = jsonObject.optString("status");
                                // Only status "0" counts as success. optString returns "" for a
                                // missing key, so a response without a status also fails.
                                if (!"0".equals(status)) {
                                    Toast.makeText(ProdcutInfoAddActivity.this,
                                            "上传图片失败",
                                            Toast.LENGTH_LONG).show();
                                    hideWaitMsg();
                                    return;
                                } else {
                                    //上传图片成功，然后再上传产品信息
                                    String data = jsonObject.optString("data");
                                    // The data object is deserialized into uploadImageModel before
                                    // the product step is queued, because that step reads its
                                    // path. The overlay stays visible across both requests.
                                    if (!TextUtils.isEmpty(data)) {
                                    	Gson gson = new Gson();
                                        uploadImageModel = gson.fromJson(data, UploadImageModel.class);
                                        
                                        mHandler.sendEmptyMessage(MSG_UPLOAD_P_INFO);
                                    } else {
                                        Toast.makeText(ProdcutInfoAddActivity.this, "上传图片失败",
                                                Toast.LENGTH_LONG).show();
                                        hideWaitMsg();
                                        return;
                                    }

                                }

                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Transport errors hide the overlay so the user can retry.
                            Toast.makeText(ProdcutInfoAddActivity.this, "上传图片失败",
                                    Toast.LENGTH_LONG)
                                    .show();
                            hideWaitMsg();
                        }
                    });

        }
    }
    
    /**
     * 2.上传产品信息
     */
    private void sendAddProductInfoService() {
        // Same network check as the image step, made again because this step can be reached
        // directly.
        if (!DeviceUtil.isNetworkAvailable(this)) {
            WindowWrapper.getInstance().showText(this, R.string.no_network,
                    Toast.LENGTH_LONG);
        } else {
            UserAcountInfo userAcountInfo = BusinessController.getUserAcountInfo();
            // Without a logged-in account there is no uid to send, so the request is abandoned.
            if (userAcountInfo == null) {
                Toast.makeText(this,
                        "上传产品信息失败",
                        Toast.LENGTH_LONG)
                        .show();
                hideWaitMsg();
                return;
            }
            showWaitMsg(R.string.update_product_info_doing);

            final String uid = userAcountInfo.uid;
            // The raw text is used without trimming, so a field holding only spaces passes the
            // emptiness check below.
            final String p_model = add_p_model_et.getEditableText().toString();
            final String p_price = add_p_price_et.getEditableText().toString();
            final String p_material = add_p_material_et.getEditableText().toString();
            final String p_standard = add_p_standard_et.getEditableText().toString();
            
            // All five values are required; if any is empty, nothing is sent.
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(p_model) || TextUtils.isEmpty(p_price) || TextUtils.isEmpty(p_material) || TextUtils.isEmpty(p_standard)) {
                hideWaitMsg();
                Toast.makeText(this ,
                        "上传产品信息失败,请输入完整信息",
                        Toast.LENGTH_LONG)
                        .show();
                return;
            }

            RequestParams params = new RequestParams();
            
            params.addBodyParameter("uid", uid);
            params.addBodyParameter("product_id", product_id);
            params.addBodyParameter("model", p_model);
            params.addBodyParameter("price", p_price);
            params.addBodyParameter("material", p_material);
            params.addBodyParameter("standard", p_standard);
            
            // Picks the pic parameter. A newly uploaded path wins; otherwise edit mode resends the
            // old pic. When adding without picking an image (isModifyPic false, isAddProduct
            // true), no pic field is sent at all.
            if (isModifyPic && !TextUtils.isEmpty(uploadImageModel.path)) {// 修改了图片，使用新上传的图片
                 params.addBodyParameter("pic", uploadImageModel.path);
            }else if (!isAddProduct){// 修改产品信息，如果未上传新图片，则需要使用老的图片
                params.addBodyParameter("pic", productDetailedInfoModel.pic);
            }

            HttpUtils http = new HttpUtils();
            http.configCurrentHttpCacheExpiry(10 * 1000);

            http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8000/api/company/doEdit", params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading)
                        {

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            LogUtils.d("response:" + responseInfo.result);
                            // The overlay is hidden before parsing, so every outcome below leaves
                            // it hidden.
                            hideWaitMsg();

                            String json = responseInfo.result;
                            JSONObject jsonObject = JsonParserUtil.getJSONObject(json);
                            if (jsonObject == null) {
                                Toast.makeText(ProdcutInfoAddActivity.this, "上传产品信息失败",
                                        Toast.LENGTH_LONG).show();
                            } else {

                                String status = jsonObject.optString("status");
                                // Same success rule as the image upload: anything other than
                                // status "0" is a failure.
                                if (!"0".equals(status)) {
                                    Toast.makeText(ProdcutInfoAddActivity.this,
                                            "上传产品信息失败",
                                            Toast.LENGTH_LONG).show();

                                    return;
                                } else {
                                    hideWaitMsg();
                                    Toast.makeText(ProdcutInfoAddActivity.this, "上传产品信息成功",
                                            Toast.LENGTH_LONG).show();

                                    // 提交产品信息成功
                                    setResult(RESULT_OK, new Intent());
                                    // Returns RESULT_OK with an empty intent to the caller and
                                    // closes this screen.
                                    finish();
                                }

                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Network failure keeps the screen open with the entered values so the
                            // user can submit again.
                            hideWaitMsg();
                            Toast.makeText(ProdcutInfoAddActivity.this, "上传产品信息失败",
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    });

        }
    }
}
