/*
 * Shows one chat user's profile and lets the viewer edit or moderate it. onCreate runs initView
 * and then initData, which picks the visible rows by comparing the "to" extra with the local JID.
 * It then fetches the user from the server, and onSuccess or onError fills the screen through
 * setValue, using the UserManager cache when the server gives nothing. A new avatar goes through
 * the picker dialog, gallery or camera, then crop. The crop result is written under IMGURL and
 * flagged by photoIsExit, and uploadData reads that file back. Each request code sent to
 * VolleyNetworkTools comes back to onSuccess/onError to tell the three server calls apart.
 */
package com.hp.pfm.sauce2ylds.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.pfm.sauce2ylds.im.IMConstant;
import com.hp.pfm.sauce2ylds.im.manager.UserManager;
import com.hp.pfm.sauce2ylds.im.model.User;
import com.hp.pfm.sauce2ylds.im.utils.LogUtils;
import com.hp.pfm.sauce2ylds.im.utils.StringUtil;
import com.hp.pfm.sauce2ylds.im.utils.UserUtil;
import com.hp.pfm.sauce2ylds.network.VolleyNetworkTools;
import com.hp.pfm.sauce2ylds.utils.BmpUtility;
import com.hp.pfm.sauce2ylds.utils.FileUtils;
import com.hp.pfm.sauce2ylds.utils.ImageLoaderTools;
import com.hp.pfm.sauce2ylds.utils.PreferenceManage;
import com.hp.pfm.sauce2ylds.vo.BaseVo;
import com.hp.pfm.sauce2ylds.widget.CustomAlertDialog;
import com.hp.pfm.sauce2ylds.widget.SwitchButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/* 个人信息*/
public class IMPersonalInformationActivity extends BaseActivity implements View.OnClickListener,
		VolleyNetworkTools.ResultListener {
	/**
	 * Activity request codes that onActivityResult switches on. They are a separate channel from
	 * the network request codes below.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	/**
	 * Full-size camera output goes to this temp file, which is deleted once the crop result
	 * arrives.
	 */
	private static final String IMAGE_FILE_NAME_TEMP = "temp_"
			+ IMAGE_FILE_NAME;
	/**
	 * Both avatar files live in this directory. openCamera and onActivityResult create it with
	 * mkdirs before writing.
	 */
	private static final String IMGURL = FileUtils.getSDPath()
			+ "/示例应用/";
	/**
	 * These are passed to VolleyNetworkTools and echoed back to onSuccess/onError to identify
	 * which server call answered.
	 */
	private static final int REQUEST_CODE_PERSONAL_UPDATE = 10;
	private static final int REQUEST_CODE_PERSONAL_GET = 20;
	private static final int REQUEST_CODE_PERSONAL_SPEAKING = 30;

	private ImageView logoView;
	private EditText imNumView;// im号
	private EditText nickNameView;// 昵称
	private EditText recommendView;// 推荐词
	private TextView editView;// 编辑框
	private Context context;
	/**
	 * Null until the fetch answers. It stays null if neither the server nor the UserManager cache
	 * has the user, which is why the send-message and ban handlers check it.
	 */
	protected User userInfo;// 用户信息
	/**
	 * Toggled by the edit button. It drives refreEdit and gates the avatar picker, and it is saved
	 * across recreation.
	 */
	private boolean isEdit = false;

	/**
	 * Read from the "to" intent extra. initData calls equalsIgnoreCase on it, so the extra must be
	 * present.
	 */
	private String to;// 本地传输过来的JID
	private String createId;// 创建人的UID
	private String userId;

	private Dialog dialog;
	private VolleyNetworkTools volleyTools;
	public DisplayImageOptions imgOptions;
	private String logoUrl;
	private SwitchButton slideSwitch;// 通知
	/**
	 * Set true only after the cropped bitmap is written to disk without an IOException, and
	 * cleared after a successful update. It decides whether uploadData adds userPic.
	 */
	private boolean photoIsExit = false;// 图片是否存在
	private TextView talkingView;// 禁言标识
	private LinearLayout layout_sendMsgView;// 发信息
	private LinearLayout layout_talkingView;// 禁言
	private String JId;// 本地jid
	private String nodes;// 节点信息

	/**
	 * True when userInfo's status is "1". setValue sets it, and it flips only after a successful
	 * ban or unban response.
	 */
	private boolean talkingFlag = false;// 禁言标识

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_personal);
		// initView must run first because initData reads and configures the views it looks up.
		initView();
		initData();
	}

	private void initView() {

		findViewById(R.id.iv_back).setOnClickListener(this);
		logoView = (ImageView) findViewById(R.id.iv_im_personal_logo);
		imNumView = (EditText) findViewById(R.id.et_im_personal_jid);
		nickNameView = (EditText) findViewById(R.id.et_im_personal_nickname);
		recommendView = (EditText) findViewById(R.id.et_im_personal_introduce);
		editView = (TextView) this.findViewById(R.id.tv_im_edit);
		slideSwitch = (SwitchButton) this
				.findViewById(R.id.slideSwitch_groupsetting);
		talkingView = (TextView) findViewById(R.id.tv_im_stopspeaking);
		layout_sendMsgView = (LinearLayout) findViewById(R.id.layout_im_sendmsg);
		layout_talkingView = (LinearLayout) findViewById(R.id.layout_im_stopspeaking);
		layout_talkingView.setOnClickListener(this);
		layout_sendMsgView.setOnClickListener(this);
		editView.setOnClickListener(this);
		logoView.setOnClickListener(this);
		nickNameView.setOnClickListener(this);
		recommendView.setOnClickListener(this);

	}

	private void initData() {
		context = this;
		volleyTools = VolleyNetworkTools.getInstance(this);
		imgOptions = ImageLoaderTools.setDafaultImage(context,
				R.drawable.im_personal_logo);
		// Called while isEdit is still false, so the name and intro fields stay disabled until the
		// user taps edit.
		refreEdit();
		to = getIntent().getStringExtra("to");
		createId = getIntent().getStringExtra("createId");
		userId = PreferenceManage.getString("user_newid", "");
		JId = PreferenceManage.getString("user_jid", "");
		nodes = PreferenceManage.getString("user_nodes", "");

		// Case-insensitive match means the user is viewing themself: the notification switch shows
		// and the moderation rows hide. For anyone else, the JID is shown and the switch hidden. A
		// viewer whose nodes are not "normal" gets the send-message and ban rows when createId is
		// absent or equals their own user id; for example, createId "42" with userId "7" leaves
		// both rows untouched.
		if (!to.equalsIgnoreCase(JId)) {
			imNumView.setText(StringUtil.removePtserver(to));
			findViewById(R.id.layout_notice_setting).setVisibility(View.GONE);
			if (!UserUtil.isNormalUser(nodes)) {
				if (createId != null) {
					if (createId.equals(userId)) {
						layout_sendMsgView.setVisibility(View.VISIBLE);
						layout_talkingView.setVisibility(View.VISIBLE);
					}
				} else {
					layout_sendMsgView.setVisibility(View.VISIBLE);
					layout_talkingView.setVisibility(View.VISIBLE);
				}
			} else {
				layout_sendMsgView.setVisibility(View.GONE);
				layout_talkingView.setVisibility(View.GONE);
			}

		} else {
			layout_sendMsgView.setVisibility(View.GONE);
			layout_talkingView.setVisibility(View.GONE);
			findViewById(R.id.layout_notice_setting).setVisibility(
					View.VISIBLE);
		}

		// The switch starts from the stored "notice_on" flag, defaulting to off.
		if (PreferenceManage.getBoolean("notice_on", false)) {
			slideSwitch.setChecked(true);
		} else {
			slideSwitch.setChecked(false);
		}

		slideSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {

							showToastMsg("关闭所有消息提醒");
						} else {
							showToastMsg("打开所有消息提醒");

						}
						// Stored under the same key that initData reads the next time this screen
						// opens.
						PreferenceManage.put("notice_on", isChecked);

					}
				});

		// Starts the profile fetch. Its answer arrives in onSuccess or onError under
		// REQUEST_CODE_PERSONAL_GET.
		getDataUrl();
	}

	// 请求联网数据
	private void getDataUrl() {
		showProgressDialog();
		// The user is selected by a jid query parameter on a GET request.
		String url = IMConstant.BASE_URL + "imms/imUser_select.do?jid=" + to;
		LogUtils.d(url);
		volleyTools.JsonGetRequest(REQUEST_CODE_PERSONAL_GET, new User(to,
				true), url, this);
	}

	// 上传用户个人信息
	private void uploadData() {
		showProgressDialog();
		Map<String, String> map = new HashMap<String, String>();
		String nickName = nickNameView.getText().toString();
		// The server identifies the user by userInfo's ID, so the profile must have loaded before
		// an upload.
		map.put("userId", userInfo.getID());
		map.put("name", nickName);
		map.put("mark", recommendView.getText().toString());
		// The avatar is sent only when a cropped image was saved. The PNG written in
		// onActivityResult is decoded and passed through BmpUtility.compressBitmapByZoom, and the
		// resulting string is sent as userPic with format ".png".
		if (photoIsExit) {
			File filepath = new File(IMGURL + IMAGE_FILE_NAME);
			Bitmap bitmap = BitmapFactory.decodeFile(filepath.toString());
			String groupPic = BmpUtility.compressBitmapByZoom(bitmap);
			String format = ".png";
			map.put("userPic", groupPic);
			map.put("format", format);
		}
		LogUtils.e("~~~upload_map~~~~" + map.toString());
		String url = IMConstant.BASE_URL + "imms/imUser_update.do";
		volleyTools.JsonPostRequest(REQUEST_CODE_PERSONAL_UPDATE, url, map,
				this);
		// The POST is queued first and then started explicitly.
		volleyTools.start();
	}

	// 编辑控制EditView
	private void refreEdit() {
		// Edit mode enables and focuses the nickname and puts the cursor at its end; a name "Tom"
		// gives selection 3. Passing 0 as the background resource removes the edit frame in view
		// mode.
		if (isEdit) {
			editView.setText("完成");
			nickNameView.setEnabled(true);
			recommendView.setEnabled(true);
			nickNameView.requestFocus();
			nickNameView.setSelection(nickNameView.getText().toString()
					.length());
			nickNameView.setBackgroundResource(R.drawable.text_edite_background);
			recommendView.setBackgroundResource(R.drawable.text_edite_background);
		} else {
			editView.setText("编辑");
			nickNameView.setEnabled(false);
			recommendView.setEnabled(false);
			nickNameView.setBackgroundResource(0);
			recommendView.setBackgroundResource(0);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		switch (v.getId()) {
		case R.id.iv_back:// 退出回主程序
			finish();
			break;
		case R.id.tv_im_edit:// 编辑模式
			// The first tap enters edit mode. The second starts the upload and leaves edit mode,
			// so refreEdit disables the fields while the request is still in flight; onSuccess
			// calls refreEdit again when it lands.
			if (!isEdit) {
				isEdit = true;
			} else {
				uploadData();
				isEdit = false;
			}
			refreEdit();
			break;
		case R.id.iv_im_personal_logo:// logo
			// The avatar picker opens only in edit mode.
			if (isEdit) {
				showDialog();
			}
			break;
		case R.id.layout_im_sendmsg:// 发信息
			// Opens the chat with this user's JID and "catory" "0", then closes the profile so
			// back does not return here.
			if (null != userInfo) {
				intent = new Intent(this, IMChatActivity.class);
				bundle = new Bundle();
				bundle.putString("to", userInfo.getJID());
				bundle.putString("catory", "0");
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.layout_im_stopspeaking:// 禁言
			if (null != userInfo) {
				String msgTitle;
				// The prompt depends on the current ban state, and confirming calls saveUserType.
				if (talkingFlag) {
					msgTitle = "是否取消该用户的禁言";
				} else {
					msgTitle = "是否对该用户进行禁言";
				}
				AlertDialog.Builder builder = new CustomAlertDialog.Builder(
						this);
				builder.setTitle("提示");
				builder.setMessage(msgTitle);
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								saveUserType();
							}
						});
				builder.setNegativeButton("取消", null);
				builder.show();
			}

			break;
		// These three IDs exist only in the picker dialog view; showDialog registers this activity
		// as their listener, so dialog is already set when they fire.
		case R.id.openPhones:
			openPhones();// 相册选择
			break;
		case R.id.openCamera:
			openCamera();// 相机选择
			break;
		case R.id.cancel:
			dialog.cancel();// 取消选择框
			break;
		default:
			break;
		}

	}

	// 保存用户禁言状态
	private void saveUserType() {
		showProgressDialog();
		String tempType;
		// The server is sent the opposite of the current state: a banned user (true) gets "0" to
		// lift the ban, otherwise "1". Local state changes only once the server answers "1".
		if (talkingFlag) {
			tempType = "0";
		} else {
			tempType = "1";
		}
		String url = IMConstant.BASE_URL + "imms/groupUser_ban.do?"
				+ "userStatus=" + tempType + "&userId=" + userInfo.getID()
				+ "&jid=" + userInfo.getJID();
		volleyTools.JsonGetRequest(REQUEST_CODE_PERSONAL_SPEAKING, null, url,
				this);
		volleyTools.start();
	}

	// logo拍照选择图片
	private void showDialog() {
		// A bottom sheet: y set to the screen height pushes the window to the bottom edge, and its
		// width spans the screen.
		View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog,
				null);
		view.findViewById(R.id.openCamera).setOnClickListener(this);
		view.findViewById(R.id.openPhones).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	// 相册
	private void openPhones() {
		Intent intentFromGallery = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		intentFromGallery.setType("image/*");
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
	}

	// 相机
	private void openCamera() {
		Intent intentFromCapture = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		intentFromCapture.addCategory(Intent.CATEGORY_DEFAULT);
		// 判断存储卡是否可以用，可用进行存储
		if (FileUtils.isExitSdcard()) {
			new File(IMGURL).mkdirs();
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(IMGURL + IMAGE_FILE_NAME_TEMP)));
		}
		startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
	}

	/**
	 * 调用系统Action来实现图片裁剪
	 * 
	 * @param uri
	 * 
	 */
	public void startPhotoZoom(Uri uri) {

		// Asks the system crop activity for a 1:1 square scaled to 200x200. return-data makes it
		// return the bitmap in the "data" extra, which is read under RESULT_REQUEST_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");

		// 裁剪框的比例，1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);

		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps typed text and edit mode across recreation. When the profile fetch finishes,
		// setValue writes the fields from userInfo again.
		outState.putString("name", nickNameView.getText().toString());
		outState.putString("recommend", recommendView.getText().toString());
		outState.putBoolean("isEdit", isEdit);
		super.onSaveInstanceState(outState);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		isEdit = savedInstanceState.getBoolean("isEdit");
		nickNameView.setText(savedInstanceState.getString("name", ""));
		recommendView.setText(savedInstanceState.getString("recommend", ""));
		// refreEdit reapplies the enabled state and backgrounds that match the restored edit mode.
		refreEdit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result of any kind is ignored, so the picker dialog stays open.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (FileUtils.isExitSdcard()) {
					File tempFile = new File(IMGURL + IMAGE_FILE_NAME_TEMP);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！",
							Toast.LENGTH_SHORT).show();
				}

				break;
			case RESULT_REQUEST_CODE:
				// The temp file is removed on a background thread for every crop result, including
				// gallery picks where no temp file was written.
				final File tempFile = new File(IMGURL + IMAGE_FILE_NAME_TEMP);
				// 删除临时照片
				if (tempFile.exists()) {
					new Thread() {
						@Override
						public void run() {
							tempFile.delete();
						}
					}.start();
				}
				if (data != null) {

					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap photo = extras.getParcelable("data");
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						// The cropped bitmap is previewed at once, before it is saved.
						logoView.setImageBitmap(photo);
						try {
							File f = new File(IMGURL + IMAGE_FILE_NAME);
							// 新装的应用还没有这个目录
							f.getParentFile().mkdirs();
							if (!f.exists()) {
								f.createNewFile();
							}
							FileOutputStream fOut = new FileOutputStream(f);
							// Written in PNG format, matching the ".png" format that uploadData
							// sends.
							photo.compress(Bitmap.CompressFormat.PNG, 100, fOut);
							fOut.flush();
							// photoIsExit is reached only if creating, writing and closing the
							// file throw no IOException.
							fOut.close();
							// 写成功后才算有头像要上传
							photoIsExit = true;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// The picker dialog closes once a crop result is handled.
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				}
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The image loader's memory cache is cleared before teardown.
		imgLoader.clearMemoryCache();
		super.onDestroy();
	}

	@Override
	public void onSuccess(int requestCode, String result, JSONObject json,
			List<BaseVo> datas) {
		switch (requestCode) {
		case REQUEST_CODE_PERSONAL_UPDATE:// 上传个人信息
			cancelProgressDialog();
			// Success is result "1". An optional data field carries the new avatar URL, which is
			// stored in UserManager under this JID. A reply without "result" only dismisses the
			// progress dialog.
			if (json.has("result")) {
				try {
					if (json.getString("result").equals("1")) {
						if (json.has("data")) {
							String logourl = json.getString("data");
							UserManager.getInstance(context).updateAvatorByJid(
									userInfo.getJID(), logourl);
						}
						showToastMsg("个人信息修改成功");
						photoIsExit = false;
						refreEdit();
					} else {
						showToastMsg("个人信息修改失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case REQUEST_CODE_PERSONAL_GET:// 获取个人信息
			cancelProgressDialog();
			// Result "1" with at least one item takes the first one. Result "1" with an empty list
			// keeps the current userInfo. Any other result falls back to the local cache for the
			// "to" JID.
			if (result.equals("1")) {
				if (datas.size() > 0) {
					userInfo = (User) datas.get(0);
				}
			} else {
				userInfo = UserManager.getInstance(this).getUser(to);
			}
			setValue();
			break;
		case REQUEST_CODE_PERSONAL_SPEAKING:// 禁言
			cancelProgressDialog();
			if (json.has("result")) {
				try {
					if (json.getString("result").equals("1")) {

						// The flag and status flip together, and the icon and cached user are
						// updated to match.
						if (talkingFlag) {
							talkingFlag = false;
							userInfo.setStatus("0");
							showToastMsg("取消禁言成功");
						} else {
							talkingFlag = true;
							userInfo.setStatus("1");
							showToastMsg("禁言成功");
						}
						setTalkingStatus(talkingFlag);
						// The cached copy is updated so a later cache fallback shows the new ban
						// status.
						UserManager.getInstance(this).saveAndUpdateUser(
								userInfo);
					} else {
						if (talkingFlag) {
							showToastMsg("取消禁言失败");
						} else {
							showToastMsg("禁言失败");
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	// 设置个人信息值
	private void setValue() {
		// Does nothing when no user was found, leaving the fields as initData set them.
		if (userInfo != null) {
			imNumView.setText(StringUtil.removePtserver(userInfo.getJID()));
			nickNameView.setText(userInfo.getName());
			recommendView.setText(StringUtil.doEmpty(userInfo.getMark()));
			logoUrl = userInfo.getLogoUrl();

			// The edit button appears for viewers whose nodes are not "normal", or when viewing
			// oneself. Leaders never see the ban row.
			if (!UserUtil.isNormalUser(nodes) || JId.equals(userInfo.getJID())) {
				editView.setVisibility(View.VISIBLE);
			}

			if (UserUtil.isLeaderUser(nodes)) {
				layout_talkingView.setVisibility(View.GONE);
			}

			// Status "1" means banned, and getStatus must not return null here.
			if (userInfo.getStatus().equals("1")) {
				talkingFlag = true;
			} else {
				talkingFlag = false;
			}
			setTalkingStatus(talkingFlag);
			// An empty or missing logo URL shows the bundled placeholder instead of calling the
			// image loader.
			if (logoUrl == null || logoUrl.equals("")) {
				logoView.setImageResource(R.drawable.im_ivater_logo);
			} else {
				imgLoader.displayImage(logoUrl, logoView, imgOptions);
			}
		}
	}

	@Override
	public void onError(int requestCode, String errmessage) {
		switch (requestCode) {
		case REQUEST_CODE_PERSONAL_UPDATE:
			cancelProgressDialog();
			showToastMsg(errmessage);
			break;
		case REQUEST_CODE_PERSONAL_GET:
			cancelProgressDialog();
			showToastMsg(errmessage);
			// A failed fetch still fills the screen from the local UserManager cache.
			userInfo = UserManager.getInstance(this).getUser(to);
			setValue();
			break;
		case REQUEST_CODE_PERSONAL_SPEAKING:
			cancelProgressDialog();
			showToastMsg(errmessage);
			break;
		}
	}

	/**
	 * Only the left icon changes: one drawable for banned and another for not banned.
	 */
	private void setTalkingStatus(boolean status) {
		Drawable drawableLeft = null;
		if (status) {
			drawableLeft = getResources().getDrawable(
					R.drawable.im_talking_fucus);
		} else {
			drawableLeft = getResources().getDrawable(
					R.drawable.im_talking_nomal);
		}
		talkingView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null,
				null, null);
	}
}
