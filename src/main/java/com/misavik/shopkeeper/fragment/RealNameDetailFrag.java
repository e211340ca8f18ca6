/*
 * Lets the user supply three identity photos (a hand-held one, then the back and front of an ID
 * card) and submits them for real-name verification. onCreateView runs init, which wires the
 * views, builds the PopUpGetImg picker and loads the first photo from MyApplication.uri through
 * setImage, which scales it, rotates it if needed and writes it under a fixed name in the app
 * cache directory. onClick sets isIdCard and isBack before showing the picker, so they must be set
 * before setImage runs. submit checks the form and mImgs, then a background thread posts each
 * cached file through uploadFile, collects the returned URLs in mUrls, and upLoad sends them as
 * JSON with the name, ID number and user id.
 */
package com.misavik.shopkeeper.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.misavik.shopkeeper.MainActivity;
import com.misavik.shopkeeper.MyApplication;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.activity.LoginActivity;
import com.misavik.shopkeeper.utils.IDCardUtil;
import com.misavik.shopkeeper.utils.Json_U;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.utils.ToastUtils;
import com.misavik.shopkeeper.widget.DialogUploadImgError;
import com.misavik.shopkeeper.widget.PopUpGetImg;
import com.misavik.shopkeeper.widget.ProgressDialog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RealNameDetailFrag extends BaseFragment implements View.OnClickListener {

	private String mUser_id;
	private View mMainView;
	private MainActivity mAct;
	public PopUpGetImg mPopWindow;
	private AlphaAnimation mAlphaAni1;
	private AlphaAnimation mAlphaAni2;
	public ImageView mRenzhengImg1;
	private View mAlphaLayer;
	private ProgressDialog progressDialog;
	private Bitmap mBitmap;
	/**
	 * Photo slots counted as filled; initRenzheng adds 1, and submit refuses to upload until three
	 * entries are present. Because it is a set, adding the same slot twice does not raise the
	 * count.
	 */
	public Set<Integer> mImgs = new TreeSet<Integer>();
	/**
	 * True while an ID-card side is being picked; setImage uses it to decide which orientation
	 * needs turning.
	 */
	public boolean isIdCard;
	/**
	 * Set by onClick: true for the back side, false for the front.
	 */
	public boolean isBack;
	public ImageView mIdCardBack;
	public ImageView mIdCardForward;
	private EditText mIdCardEditText;
	private EditText mNameEdiText;
	private View mUpload;
	/**
	 * Raw reply of each upload, in the order hand-held, back, front.
	 */
	private String[] mResults = new String[3];
	private DialogUploadImgError mErrorDialog;
	/**
	 * Uploaded image URLs under the keys upLoad reads: card_hand, card_contrary, card_front.
	 */
	private Map<String, String> mUrls = new HashMap<String, String>();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast only succeeds when the host is MainActivity; any other host throws
		// ClassCastException here.
		mAct = (MainActivity) getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.activity_real_name_renzheng_last,
				null);
		// init must run after inflation because assignViews looks up children of mMainView.
		init();
		return mMainView;
	}

	/**
	 * assignViews runs before initPopUp because the dismiss listener uses mAlphaLayer, and
	 * initRenzheng runs last because it draws into mRenzhengImg1.
	 */
	private void init() {
		assignViews();
		initTitleBar();
		progressDialog = new ProgressDialog(mAct);
		mErrorDialog = new DialogUploadImgError(mAct);
		mErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		initPopUp();
		initRenzheng();
	}

	private void initRenzheng() {
		// Slot 1 is marked filled before checking whether a photo URI exists at all.
		mImgs.add(1);
		String path = MyApplication.uri;

		// With no stored URI only a toast is shown, so nothing is cached under
		// renzheng_withidcard.jpg and mUser_id stays null.
		if (path == null) {
			Toast.makeText(mAct, "uri  null", Toast.LENGTH_SHORT).show();
		} else {
			mUser_id = SPUtils.getString(mAct, "user_id", "");
			Uri uri = Uri.parse(path);
			isIdCard = false;
			setImage(uri, mRenzhengImg1,"renzheng_withidcard.jpg");
		}
	}

	/**
	 * Decodes the image twice, bounds first and then subsampled by comp, turns it 90 degrees when
	 * its orientation is not the expected one, writes it as JPEG at quality 100 into the cache
	 * directory under imgName, shows it in image and deletes the camera temp file.
	 */
	public void setImage(Uri uri, ImageView image,String imgName) {
		try {
			ContentResolver cr = mAct.getContentResolver();
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this call returns null and only fills outWidth and
			// outHeight; the stream is consumed, so comp gets a newly opened one.
			mBitmap = BitmapFactory.decodeStream(cr.openInputStream(uri), null, newOpts);

			mBitmap = comp(mBitmap, newOpts, cr.openInputStream(uri));
			// After comp's decode, outWidth and outHeight hold the subsampled size, so
			// createBitmap below spans the whole bitmap. ID card sides are expected landscape: a
			// 300x500 card shot is turned into 500x300.
			if (newOpts.outHeight > newOpts.outWidth && isIdCard) {
				Matrix matrix = new Matrix();
				matrix.reset();
				matrix.setRotate(90); // 旋转90度
				mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, newOpts.outWidth,
						newOpts.outHeight, matrix, true);
				FileOutputStream fileOutputStream = new FileOutputStream(
						new File(mAct.getCacheDir(), imgName));
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
				image.setImageBitmap(mBitmap);
				removeImgCach(uri);
			} else if (newOpts.outHeight < newOpts.outWidth && !isIdCard) {
				Matrix matrix = new Matrix();
				matrix.reset();
				matrix.setRotate(90); // 旋转90度
				mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, newOpts.outWidth,
						newOpts.outHeight, matrix, true);
				FileOutputStream fileOutputStream = new FileOutputStream(
						new File(mAct.getCacheDir(), imgName));
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
				image.setImageBitmap(mBitmap);
				removeImgCach(uri);
			} else {
				FileOutputStream fileOutputStream = new FileOutputStream(
						new File(mAct.getCacheDir(), imgName));
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
				image.setImageBitmap(mBitmap);
				removeImgCach(uri);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes cam_cache_img.jpg in the external storage root if present, logging its size first.
	 */
	private void removeImgCach(Uri uri) {
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/cam_cache_img.jpg");
		if (file.exists()) {
			System.out.println("file_length ====    " + file.length());
			System.out.println(file.getAbsolutePath());
			file.delete();
		} else {
			System.out.println("no file    ");
		}
	}

	/**
	 * Picks inSampleSize from the longer side: landscape images aim at 240 px wide, portrait ones
	 * at 400 px high. Example: 1920x1080 gives (int)(1920/240) = 8, about 240x135; 1080x1920 gives
	 * (int)(1920/400) = 4, about 270x480. Square or smaller images keep 1.
	 */
	private Bitmap comp(Bitmap image, BitmapFactory.Options newOpts, InputStream inputStream) {
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 400f;
		float ww = 240f;
		int be = 1;
		if (w > h && w > ww) {
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0) {
			be = 1;
		}
		newOpts.inSampleSize = be;
		// Clearing the bounds-only flag makes this decode return pixels; the stream passed in must
		// be fresh.
		newOpts.inJustDecodeBounds = false;
		return (BitmapFactory.decodeStream(inputStream, null, newOpts));
	}

	/**
	 * The picker is created here but appears only when showPopUp positions it; dismissing it fades
	 * the dim layer out and hides it.
	 */
	private void initPopUp() {
		mPopWindow = new PopUpGetImg(mAct);
		mPopWindow.showWindow();
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mAlphaLayer.startAnimation(mAlphaAni1);
				mAlphaLayer.setVisibility(View.GONE);
			}
		});

		// The listener above runs only on dismissal, by which time these animations exist;
		// fill-after keeps the final alpha.
		mAlphaAni1 = new AlphaAnimation(0.5f, 0.0f);
		mAlphaAni1.setDuration(500);
		mAlphaAni1.setFillAfter(true);

		mAlphaAni2 = new AlphaAnimation(0.0f, 0.5f);
		mAlphaAni2.setDuration(500);
		mAlphaAni2.setFillAfter(true);
	}

	private void initTitleBar() {
		TextView title = (TextView) mMainView.findViewById(R.id.title_tv);
		title.setText("实名认证");
	}

	private void assignViews() {
		mRenzhengImg1 = (ImageView) mMainView.findViewById(R.id.renzheng_img1);
		mRenzhengImg1.setOnClickListener(this);
		mIdCardForward = (ImageView) mMainView.findViewById(R.id.idcard_forward);
		mIdCardForward.setOnClickListener(this);
		mIdCardBack = (ImageView) mMainView.findViewById(R.id.idcard_back);
		mIdCardBack.setOnClickListener(this);
		// The dim overlay belongs to the activity layout, not this fragment's view.
		mAlphaLayer = mAct.findViewById(R.id.alpha_layer);
		mUpload = mMainView.findViewById(R.id.upload);
		mUpload.setOnClickListener(this);
		mNameEdiText = (EditText) mMainView.findViewById(R.id.et_name);
		mIdCardEditText = (EditText) mMainView.findViewById(R.id.et_idcard);
	}

	@Override
	public String getFragmentName() {
		return null;
	}

	/**
	 * Each photo view sets the flags first, because the picked image is handled later by code that
	 * reads isIdCard.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.renzheng_img1:
			isIdCard = false;
			showPopUp();
			break;
		case R.id.idcard_back:
			isBack = true;
			isIdCard = true;
			showPopUp();
			break;
		case R.id.idcard_forward:
			isBack = false;
			isIdCard = true;
			showPopUp();
			break;
		case R.id.upload:
			try {
				submit();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The progress dialog is shown first and dismissed on every early return: empty name or ID
	 * number, a number failing IDCardUtil, or fewer than three photo slots.
	 */
	private void submit() throws FileNotFoundException {
		progressDialog.show();
		final String idcard  = mIdCardEditText.getText().toString();
		final String name = mNameEdiText.getText().toString();
		if (TextUtils.isEmpty(name)||TextUtils.isEmpty(idcard)) {
			Toast.makeText(mAct, "请填写姓名和身份证", Toast.LENGTH_LONG).show();
			progressDialog.dismiss();
			return;
		} else {
			boolean isCard = IDCardUtil.isIdCard(idcard);
			if(!isCard){
				ToastUtils.showToast("身份证格式错误");
				progressDialog.dismiss();
				return;
			}
		}

		if (mImgs.size() < 3) {
			Toast.makeText(mAct, "请上传完整照片信息", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
			return;
		}
		
		// File order fixes which key each URL gets below: file1 hand-held, file2 back, file3
		// front.
		final File file1 = new File(mAct.getCacheDir(), "renzheng_withidcard.jpg");
		final File file2 = new File(mAct.getCacheDir(), "idcard_back.jpg");
		final File file3 = new File(mAct.getCacheDir(), "idcard_forward.jpg");		
		// Network work runs off the UI thread. Uploads go one after another, and the first that
		// returns "error" stops the rest; uploadFile has already shown the error dialog by then.
		new Thread(){
			@Override
			public void run() {
				final String uploadUrl = "https://api.store.example/FInterface/Image/UploadImg";

				final String path1 = uploadFile(mAct, uploadUrl, file1, "jpg",
						"idcard");
				System.out.println(path1 + "   成功2");
				
				if (path1.equals("error")) {
					mAct.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
						}
					});
					return;
				}
				
				final String path2 = uploadFile(mAct, uploadUrl, file2, "jpg",
						"idcard");
				System.out.println(path2 + " 成功1 ");
			
				if (path2.equals("error")) {
					mAct.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
						}
					});
					return;
				}

				final String path3 = uploadFile(mAct, uploadUrl, file3, "jpg",
						"idcard");
				System.out.println(path3 + "  成功3 ");
			
				if (path3.equals("error")) {
					mAct.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
						}
					});
					return;
				}
				progressDialog.dismiss();
					mResults[0] = path1;
					mResults[1] = path2;
					mResults[2] = path3;
					
					// Each reply must parse as JSON with status 1, and its url is stored by
					// position. Any other status, or a reply that is not JSON, shows the error
					// dialog and skips the final submission.
					for (int i = 0; i < mResults.length; i++) {
						try {
							JSONObject jsonObject = new JSONObject(mResults[i]);
							int status = jsonObject.getInt("status");
							//判断是否上传成功
							if (status == 1) {
								//将结果存储到一个map集合中
								String url = jsonObject.getString("url");
								switch (i + 1) {
								case 1:
									mUrls.put("card_hand", url);
									break;
								case 2:
									mUrls.put("card_contrary", url);
									break;
								case 3:
									mUrls.put("card_front", url);
									break;
								default:
									break;
								}			
							} else {
								mAct.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mErrorDialog.show();
									}
								});
								return;
							}
						} catch (JSONException e) {
							mAct.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mErrorDialog.show();
								}
							});
							e.printStackTrace();
							return;
						}
					}
				
				// Reached only when all three URLs have been stored.
				upLoad(mUrls);		
			}
		}.start();
	}

	
	/**
	 * Runs on the upload thread. Builds a Bean from the stored URLs, the current field texts and
	 * mUser_id, turns it into JSON with Json_U, and POSTs it with xUtils HttpUtils.
	 */
	private void upLoad(Map<String, String> mUrls) {
		mAct.runOnUiThread(new Runnable() {
			public void run() {
				progressDialog.show();
			}
		});
		String card_hand = mUrls.get("card_hand");
		String card_contrary = mUrls.get("card_contrary");
		String card_front = mUrls.get("card_front");
		final String name = mNameEdiText.getText().toString();
		final String idcard = mIdCardEditText.getText().toString();
		HttpUtils httpUtils = new HttpUtils();
		String url = "https://api.store.example/FInterface/Login/addIDCard";
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		String json = null;
		// Argument order matches the Bean constructor: ID number, name, front, back, hand-held,
		// user id.
		Bean bean = new Bean(idcard, name, card_front, card_contrary,
				card_hand, mUser_id);
		json = Json_U.toJson(bean);
		params.addHeader("Content-Type", "application/json");
		try {
			params.setBodyEntity(new StringEntity(json, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		System.out.println("uploadIdcardsend =========   " + json);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out
								.println("uploadIdcardsBack ======   "+ responseInfo.result);
						mAct.runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
							}
						});
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							final int status = jsonObject.getInt("status");
							final String msg = jsonObject.getString("msg");
							// The server's msg is toasted whatever the status.
							mAct.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(mAct, msg, Toast.LENGTH_SHORT).show();
								}
							});
							// Status 1 resets regist_status to 0, opens LoginActivity with status
							// 1 and finishes the host activity.
							if (status == 1) {
								SPUtils.saveInt(MyApplication.getContext(),
										"regist_status", 0);
								Intent intent = new Intent(mAct,
										LoginActivity.class);
								intent.putExtra("status", 1);
								startActivity(intent);
								mAct.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							System.out.println("出错啦！！！   " + e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mAct.runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
							}
						});
						Toast.makeText(mAct, "连接失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Fades the overlay to half opacity, then shows the picker at the bottom centre of the main
	 * view.
	 */
	private void showPopUp() {
		mAlphaLayer.setVisibility(View.VISIBLE);
		mAlphaLayer.startAnimation(mAlphaAni2);
		mPopWindow.showAtLocation(mAct.findViewById(R.id.main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * android上传文件到服务器
	 * 
	 * @param file 要上传的文件
	 * @param RequestURL 请求的url
	 * @return 返回响应的内容
	 */
	private String uploadFile(final Context mx, String RequestURL,
			File file, String type, String crop) {
		// The body is the text type|crop| followed by the raw file bytes, sent with a multipart
		// content-type header. Any exception dismisses the progress dialog, shows the error dialog
		// and returns "error", so the result is never null.
		String result = null;
		try {
			System.out
					.println("\u5f00\u59cb\u4e0a\u4f20\u56fe\u7247\u3001\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
			URL url = new URL(RequestURL);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data");
			OutputStream out = con.getOutputStream();
			out.write((type + "|" + crop + "|").getBytes());
			out.flush();
			DataOutputStream ds = new DataOutputStream(out);
			FileInputStream fStream = new FileInputStream(file);
			// The file is copied in 8192-byte chunks.
			int bufferSize = 8192;
			byte[] buffer = new byte[bufferSize];
			int length = 0;
			while ((length = fStream.read(buffer)) != -1) {
				ds.write(buffer, 0, length);
			}
			fStream.close();
			ds.close();
			// Reading the response sends the request and waits; an HTTP error status throws here
			// and yields "error".
			InputStream is = con.getInputStream();
			int ch;
			StringBuffer b = new StringBuffer();

			// Each byte becomes one char of the reply.
			while ((ch = is.read()) != -1) {
				b.append((char) ch);
			}
			result = b.toString();
		} catch (Exception e) {
			progressDialog.dismiss();
			mAct.runOnUiThread(new Runnable() {
				public void run() {
					mErrorDialog.show();
				}
			});
			System.out.println("出错啦！！      " + e.toString());
			result = "error";
		}
		return result;
	}
	
	/**
	 * Payload that upLoad passes to Json_U.toJson.
	 */
	public class Bean {
		private String id_card;
		private String card_name;
		private String card_front;
		private String card_contrary;
		private String card_hand;
		private String user_id;
	
		public Bean(String id_card, String card_name, String card_front,
				String card_contrary, String card_hand, String mUser_id) {
			super();
			this.id_card = id_card;
			this.card_name = card_name;
			this.card_front = card_front;
			this.card_contrary = card_contrary;
			this.card_hand = card_hand;
			this.user_id = mUser_id;
		}
	}
}
