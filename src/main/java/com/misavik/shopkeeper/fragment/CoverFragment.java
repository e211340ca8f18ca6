/*
 * Lets the shop owner change the store cover through a two-page pager. Page 0 shows the current or
 * default cover with a welcome text, and page 1 stands for "no custom cover". Confirm posts the
 * chosen path, or an empty string on page 1. A status 1 reply stores the page index under
 * "sp_button_confirm_background", updates the cached shop info and saves it locally, and that
 * stored index decides whether confirm is enabled as the pager moves. The top-right icon opens a
 * bottom dialog; gallery and camera images are cropped into cropUri, then a preview activity
 * starts and this screen finishes.
 */
package com.misavik.shopkeeper.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.activity.ChooseBgActivity;
import com.misavik.shopkeeper.activity.ShopBgPreShowActivity;
import com.misavik.shopkeeper.utils.BitmapHelper;
import com.misavik.shopkeeper.utils.SharedPreferencesUtils;
import com.misavik.shopkeeper.utils.ToastUtils;
import com.misavik.shopkeeper.vo.Result;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment---更改封面背景
 */
public class CoverFragment extends BaseCoverFragment {

    /**
     * Tag sent with the upload request and matched in onSuccess to route the reply to
     * parseCoverResult.
     */
    private static final String COVER_FRAGMENT_UPLOAD_COVER = "cover_fragment_upload_cover";

    /**
     * Target file for the camera's full photo, later used as the crop input for camera shots.
     */
    private Uri fileUri;
    /**
     * Output file of the crop step for both gallery and camera images; its Uri is handed to the
     * preview activity.
     */
    private Uri cropUri;

    /**
     * Server-relative cover path from the "imageId" argument; stays null without arguments, and an
     * empty string means no custom cover.
     */
    private String coverUrl;
    /**
     * When true, initConfirmSelected enables confirm even if the stored page is 0.
     */
    private boolean fromSelect = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them coverUrl stays null and fromSelect false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            coverUrl = bundle.getString("imageId");
            fromSelect = bundle.getBoolean("fromSelect");
        }
    }

    @Override
    protected View getFragmentView() {
        return null;
    }

    @Override
    public void initList() {
        // Page order matters: index 0 is the cover page and index 1 means "no cover" in confirm
        // and parseCoverResult.
        View view1 = View.inflate(getActivity(), R.layout.viewpager_item1, null);
        TextView tv_welcome1 = (TextView) view1.findViewById(R.id.tv_welcome1);
        initFonts(tv_welcome1, "Welcome");


        View view2 = View.inflate(getActivity(), R.layout.imageview_item, null);

        // Clearing first keeps the pager at exactly two pages if initList runs again.
        list.clear();
        list.add(view1);
        list.add(view2);
    }

    /**
     * 配置字体库
     */
    protected void initFonts(TextView tv, String text) {
        String fontPath = "fonts/KALINGA.TTF";
        // The typeface is loaded from the app assets on each call, so the fragment must be
        // attached to an activity.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
                fontPath);
        tv.setTypeface(tf);
        tv.setText(text);
    }

    @Override
    public void jumpTo() {
        alertDialog();
    }

    @Override
    protected void initNetAndData() {
    }

    @Override
    public void initUI() {
        // Both Uris are built here, before the dialog can start the camera or crop intents that
        // write to them.
        fileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/cover.png"));
        cropUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "crop_cover.png"));
        //设置右上角跳转的图片
        iv_bg.setImageResource(R.drawable.change_bg);

        // A relative path is appended to the uploads base; a null or empty path displays the
        // default cover instead.
        if (coverUrl != null && !"".equals(coverUrl)) {
            BitmapHelper.getBitmapUtils().display(cover_bg, "https://api.storefront.example/Uploads" + coverUrl);
        } else {
            BitmapHelper.getBitmapUtils().display(cover_bg, "https://api.storefront.example/Uploads/storebg/20071279448431_2.jpg");
        }
    }

    @Override
    public void onViewPagerPageChanged(int currentPage) {
        // The change icon is hidden on the last page (index 1 of 2), so a new picture can only be
        // picked from page 0.
        if (currentPage == list.size() - 1) {
            iv_bg.setVisibility(View.GONE);
        } else {
            iv_bg.setVisibility(View.VISIBLE);
        }

        // The default -1 matches no page, so with nothing stored every page leaves confirm
        // enabled.
        int position = SharedPreferencesUtils.getInt(
                getActivity(), "sp_button_confirm_background", -1);

        // The page that was last saved shows the normal drawable and cannot be clicked; any other
        // page enables confirm.
        if (currentPage == position) {
            tv_confirm.setBackgroundResource(R.drawable.bt_normal_cover);
            tv_confirm.setClickable(false);
        } else {
            tv_confirm.setBackgroundResource(R.drawable.bt_select_cover);
            tv_confirm.setClickable(true);
        }
    }

    @Override
    protected void initTitle() {
    }

    @Override
    public void confirm() {
        // Page 1 sends an empty path to clear the cover; page 0 sends coverUrl, substituting the
        // default path when it is empty.
        if (viewPager.getCurrentItem() == 1) {
            upLoadCoverUrl("");
        } else {
            if ("".equals(coverUrl)) {
                coverUrl = "/storebg/20071279448431_2.jpg";
            }
            upLoadCoverUrl(coverUrl);
        }
    }

    @Override
    public void initConfirmSelected() {
        // Seeds the stored page from the incoming cover, e.g. coverUrl "" stores 1, and any other
        // value, null included, stores 0.
        if ("".equals(coverUrl)) {
            SharedPreferencesUtils.putInt(getActivity(), "sp_button_confirm_background", 1);
        } else {
            SharedPreferencesUtils.putInt(getActivity(), "sp_button_confirm_background", 0);
        }
        // Confirm starts disabled and is re-enabled only when the stored page is not 0 or
        // fromSelect is set; an existing custom cover with fromSelect false stays disabled.
        tv_confirm.setBackgroundResource(R.drawable.bt_normal_cover);
        tv_confirm.setClickable(false);

        int position = SharedPreferencesUtils.getInt(getActivity(), "sp_button_confirm_background", 0);
        if (position != 0 || fromSelect) {
            tv_confirm.setBackgroundResource(R.drawable.bt_select_cover);
            tv_confirm.setClickable(true);
        }
    }

    /**
     * 上传封面背景
     */
    public void upLoadCoverUrl(String url) {
        // The dialog is dismissed again in onSuccess, onFailed or onError.
        progressDialog.show();
        // The url goes onto the shared requestShopInfo object, which is the posted body.
        requestShopInfo.setBg_logo_url(url);
        request.post_new(COVER_FRAGMENT_UPLOAD_COVER, "https://api.storefront.example/FInterface/Store/saveBgLogo", requestShopInfo);
    }

    @Override
    public void onSuccess(Result result) {
        // Only the upload tag is parsed, but the progress dialog is dismissed for any tag.
        switch (result.tag) {
            case COVER_FRAGMENT_UPLOAD_COVER:
                parseCoverResult(result.result);
                break;
        }
        progressDialog.dismiss();
    }

    private void parseCoverResult(String result) {
        try {
            JSONObject object = new JSONObject(result);
            int status = object.getInt("status");
            // On status 1 the current page becomes the stored page, so onViewPagerPageChanged
            // keeps confirm disabled there until another page is shown.
            if (status == 1) {
                int currentPosition = viewPager.getCurrentItem();
                SharedPreferencesUtils.putInt(getActivity(), "sp_button_confirm_background", currentPosition);
                tv_confirm.setBackgroundResource(R.drawable.bt_normal_cover);
                tv_confirm.setClickable(false);
                // 没有本地缓存的店铺信息时只有服务器上的封面需要更新
                if (shopFirstInfo != null) {
                    if (viewPager.getCurrentItem() == 1) {
                        shopFirstInfo.getData().getStore().setBg_logo("");
                    } else {
                        shopFirstInfo.getData().getStore().setBg_logo(coverUrl);
                    }
                }
                saveToLocal();
            } else {
                // Any status other than 1 reports the cover as unchanged and disables confirm.
                ToastUtils.showToast("封面未发生改变");
                tv_confirm.setBackgroundResource(R.drawable.bt_normal_cover);
                tv_confirm.setClickable(false);
            }
        } catch (JSONException e) {
            // An unparseable body shows the network toast; onSuccess still dismisses the dialog
            // after this returns.
            e.printStackTrace();
            ToastUtils.showToast("失败,请检查网络");
        }
    }

    @Override
    public void onFailed() {
        progressDialog.dismiss();
        ToastUtils.showToast("失败,请检查网络");
    }

    @Override
    public void onError() {
        progressDialog.dismiss();
        ToastUtils.showToast("失败,请检查网络");
    }


    /**
     * ALertDialog
     */
    private void alertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final AlertDialog alertDialog = builder.create();
        View inflate = View.inflate(getActivity(), R.layout.alertdialog_shopfind, null);
        // The dialog is shown before its window is adjusted and its content set; gravity BOTTOM
        // places the custom view at the screen bottom.
        alertDialog.show();
        initDialogView(inflate, alertDialog);
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        alertDialog.getWindow().setAttributes(params);

        alertDialog.getWindow().setWindowAnimations(R.style.dialog_animation_shopfind);
        alertDialog.setContentView(inflate);
    }

    /**
     * 初始化dialogView
     */
    private void initDialogView(View dialogView, final AlertDialog alertDialog) {
        // Each option starts its action and then dismisses the dialog.
        dialogView.findViewById(R.id.tv_localpic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPic();
                alertDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.tv_netpic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hosting activity finishes after starting the remote background list, so this
                // screen is left rather than waiting for a result.
                startActivity(new Intent(getActivity(), ChooseBgActivity.class));
                getActivity().finish();
                alertDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.tv_camerapic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCamera();
                alertDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 选择本地相册图片做为背景
     */
    private void showPic() {
        // 开启系统图片应用
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // 封装图片类型
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // 3.在onActivityResult方法中接收图片
        startActivityForResult(intent, 1);
    }

    /**
     * 开启相机拍摄图片
     */
    private void showCamera() {
        // The camera writes to fileUri instead of returning image data, which is why the camera
        // result crops fileUri and ignores the returned intent.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // 指定调用相机拍照后照片的储存路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // 3.在onActivityResult方法中接收图片
        startActivityForResult(intent, 2);

    }

    /**
     * 裁剪图片方法实现
     */
    private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
        // Called with 600x900, which matches the 1:1.5 aspect set here; with return-data false and
        // EXTRA_OUTPUT set, the crop lands in cropUri.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);//输出图片的时候，大小是多少，缩放比
        intent.putExtra("aspectY", 1.5);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scale", true);
        // 不想要回调 把这个设置为false
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);// 把图片输出到我们的路径中
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request codes: 1 gallery pick, 2 camera capture, 3 gallery crop, 4 camera crop.
        switch (requestCode) {
            case 1://相册回调
                // A gallery result without data has no Uri to crop, so it is skipped.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    cropImageUri(uri, 600, 900, 3);//裁剪相册的图片
                }
                break;
            case 2://相机回调
                if (resultCode == Activity.RESULT_OK) {
                    cropImageUri(fileUri, 600, 900, 4);//裁剪相机的图片
                }
                break;
            case 3://裁剪相册图片回调
            // Both crop results share one path: the preview reads the image from cropUri, and the
            // hosting activity finishes.
            case 4:
                if (resultCode != Activity.RESULT_OK) {//取消了裁剪
                    break;
                }
                //打开预览界面
                Intent intent = new Intent(getActivity(), ShopBgPreShowActivity.class);
                intent.putExtra("cropUri", cropUri);
                startActivity(intent);

                getActivity().finish();
                break;
        }
        // The superclass is called after the local handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
