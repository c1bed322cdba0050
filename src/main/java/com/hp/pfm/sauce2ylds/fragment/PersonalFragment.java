/*
 * Shows and edits the signed-in user's profile: phone, sex, name, email and a province/city/area
 * location. onCreateView binds the views, fills them from the locally cached user record, loads a
 * region tree from a raw JSON resource into provinceList, cityMap and areaMap, and then builds two
 * popups. The location popup walks that tree in up to three steps tracked by current, building a
 * slash-joined path that is copied into the city field when the popup closes; the sex popup writes
 * 男 or 女. Saving reads the fields on a worker thread, uploads them, caches them on success and
 * reports back through saveHandler, which closes the progress dialog.
 */
package com.hp.pfm.sauce2ylds.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.pfm.sauce2ylds.activitys.R;
import com.hp.pfm.sauce2ylds.database.ResourceFactory;
import com.hp.pfm.sauce2ylds.network.HttpFactory;
import com.hp.pfm.sauce2ylds.utils.Const;
import com.hp.pfm.sauce2ylds.utils.PreferenceManage;
import com.hp.pfm.sauce2ylds.vo.BaseVo;
import com.hp.pfm.sauce2ylds.vo.UserInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 个人中心 */
public class PersonalFragment extends Fragment implements OnClickListener {

	/**
	 * Bundle keys used by newInstance to store the two arguments and by onCreate to read them
	 * back.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private Context context;
	private String mParam1;
	private String mParam2;
	private ImageView backView;
	private Button changeBtn;// 保存按钮
	private LinearLayout sexLinearLayout, cityLinearLayout;
	private TextView mobileTV, cityTextView, sexTextView;
	private EditText nameEditText, emailEditText;

	private ProgressDialog myDialog; // 请等待

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment PersonalFragment.
	 */
	public static PersonalFragment newInstance(String param1, String param2) {
		PersonalFragment fragment = new PersonalFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		// The activity context is kept for the cache factory, adapter inflation and toasts used
		// later.
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The cast requires the root of fragment_personal to be a LinearLayout.
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_personal, container, false);

		backView = (ImageView) layout.findViewById(R.id.personal_back_imageView);
		changeBtn = (Button) layout.findViewById(R.id.personal_change_button);
		mobileTV = (TextView) layout.findViewById(R.id.personal_mobile_textView);
		sexTextView = (TextView) layout.findViewById(R.id.personal_sex_TextView);
		cityTextView = (TextView) layout.findViewById(R.id.personal_city_TextView);
		nameEditText = (EditText) layout.findViewById(R.id.personal_name_editText);
		emailEditText = (EditText) layout.findViewById(R.id.personal_email_editText);

		LinearLayout layout2 = (LinearLayout) layout.findViewById(R.id.personal_layout);
		// No case in onClick matches this id, so taps on this container go through the switch
		// without any action.
		layout2.setOnClickListener(this);

		backView.setOnClickListener(this);
		changeBtn.setOnClickListener(this);
		cityTextView.setOnClickListener(this);

		cityLinearLayout = (LinearLayout) layout.findViewById(R.id.personal_city_linearLayout);
		cityLinearLayout.setOnClickListener(this);
		sexLinearLayout = (LinearLayout) layout.findViewById(R.id.personal_sex_LinearLayout);
		sexLinearLayout.setOnClickListener(this);

		// initData must run before popupInit, because popupInit reads the sex text it sets to
		// preselect a radio button; getAreaJsonData fills the lists that the city click shows.
		initData();
		getAreaJsonData();
		popupInit();

		return layout;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/** 初始化数据 */
	private void initData() {
		// Looks up the cached record by stored user id; if the cache has no match, the blank
		// UserInfo holding only that id is shown, so the fields come out empty.
		ResourceFactory factory = new ResourceFactory(context);
		UserInfo userInfo = new UserInfo();
		userInfo.setUserId(PreferenceManage.getString("user_id", ""));
		Map<?, ?> map = factory.getCacheResourceMap(userInfo);
		List<BaseVo> list = (List<BaseVo>) map.get("db_data_result");
		if (list != null && list.size() > 0) {
			userInfo = (UserInfo) list.get(0);
		}

		// 手机号码即登录时保存的帐号
		mobileTV.setText(PreferenceManage.getString("username", ""));
		// The sex field stores "1" or "2"; any other value, including null, shows an empty label.
		if ("1".equals(userInfo.getSex())) {
			sexTextView.setText("男");
		} else if ("2".equals(userInfo.getSex())) {
			sexTextView.setText("女");
		} else {
			sexTextView.setText("");
		}

		String str = userInfo.getProvince();
		// The location is shown as "province/city/area" only when a non-blank province exists, for
		// example province A, city B and area C give "A/B/C"; otherwise the raw province value is
		// shown unchanged.
		if (str != null && !"".equals(str.trim())) {
			str = str + "/" + userInfo.getCity() + "/" + userInfo.getArea();
		}

		cityTextView.setText(str);
		nameEditText.setText(userInfo.getUserPrc());
		emailEditText.setText(userInfo.getEmail());
	}

	/** 保存数据 */
	private void saveData() {
		// 网络操作，提交数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserInfo userInfo = new UserInfo();
				// Each brace placeholder in this template names one of the fields set on userInfo
				// below.
				userInfo.setUpLoadUrl(
						"http://203.0.113.1/edibleOil.ui/services/UserInfoService/updateUserInfo/{userId}/{userPrc}/{sex}/{email}/{province}/{city}/{area}/");
				// Here the fallback id is a single space, unlike the empty-string default in
				// initData; empty fields below are also sent as a single space.
				userInfo.setUserId(PreferenceManage.getString("user_id", " "));

				if ("男".equals(sexTextView.getText().toString())) {
					userInfo.setSex("1");
				} else if ("女".equals(sexTextView.getText().toString())) {
					userInfo.setSex("2");
				} else {
					userInfo.setSex(" ");
				}
				// A blank location stops the save with code 10, so nothing is uploaded, and the
				// handler only closes the dialog and shows the warning.
				if (cityTextView.getText().toString().trim().length() <= 0) {
					saveHandler.sendEmptyMessage(10);
				} else {
					// Splits the path produced by the city popup, for example "A/B" gives province
					// A, city B and area " ", because a missing part becomes a single space.
					String[] str = cityTextView.getText().toString().split("/");
					if (str != null) {
						if (str.length > 0) {
							userInfo.setProvince(str[0]);
						} else {
							userInfo.setProvince(" ");
						}
						if (str.length > 1) {
							userInfo.setCity(str[1]);
						} else {
							userInfo.setCity(" ");
						}
						if (str.length > 2) {
							userInfo.setArea(str[2]);
						} else {
							userInfo.setArea(" ");
						}
					}

					if ("".equals(nameEditText.getText().toString())) {
						userInfo.setUserPrc(" ");
					} else {
						userInfo.setUserPrc(nameEditText.getText().toString());
					}

					if ("".equals(emailEditText.getText().toString())) {
						userInfo.setEmail(" ");
					} else {
						userInfo.setEmail(emailEditText.getText().toString());
					}

					// The result code is read from "db_action_result"; only the success constant
					// caches the sent values, so the next initData shows them, and every other
					// code, null included, reports failure.
					Map<?, ?> map = HttpFactory.uploadVo(userInfo); // 上传数据
					String code = (String) map.get("db_action_result");
					if (Const.RESULT_STATE_SUCCESS.equals(code)) {
						ResourceFactory factory = new ResourceFactory(context);
						factory.saveResourceToCache(userInfo);
						saveHandler.sendEmptyMessage(1);
					} else {
						saveHandler.sendEmptyMessage(0);
					}
				}
			}
		}).start();

		// 弹出请等待
		myDialog = new ProgressDialog(context, android.R.style.Theme_Panel);
		myDialog.setMessage("设置保存中...");
		myDialog.setCancelable(false);
		myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myDialog.show();
	}

	/**
	 * Created without a looper argument, so messages run on the looper of the thread that
	 * constructs the fragment. Code 10 means the city is empty, 1 means success, and any other
	 * code means failure.
	 */
	private Handler saveHandler = new Handler() {
		public void handleMessage(Message msg) {
			myDialog.dismiss();
			// Clearing the field means each save builds a fresh dialog.
			myDialog = null;
			if (msg.what == 10) {
				Toast.makeText(context, "所属城市不能为空！", Toast.LENGTH_LONG).show();
			} else if (msg.what == 1) {
				Toast.makeText(context, "修改成功", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, "修改失败", Toast.LENGTH_LONG).show();
			}
		};
	};

	@Override
	public void onClick(View v) {
		Fragment fragment = null;
		FragmentTransaction ft = null;
		switch (v.getId()) {
		case R.id.personal_back_imageView:
			// Removes the fragment registered under tag "personal" with slide animations; if no
			// fragment has that tag, nothing happens.
			fragment = getActivity().getSupportFragmentManager().findFragmentByTag("personal");
			if (fragment != null) {
				ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.move_in, R.anim.move_out);
				ft.remove(fragment);
				ft.commit();
			}
			break;
		case R.id.personal_change_button:
			saveData();
			break;
		case R.id.personal_sex_LinearLayout:
			sexWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		case R.id.personal_city_linearLayout:
			// The location popup always restarts at the province list and starts from the
			// currently shown location text.
			areaAdapter.setList(provinceList);
			areaAdapter.notifyDataSetChanged();
			popupTextView.setText(cityTextView.getText());
			spinnerWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		}
	}

	private TextView popupTextView;
	private GridView popupGridView;
	private PopupWindow spinnerWindow, sexWindow;
	private PopupListAdapter areaAdapter;

	private void popupInit() {
		// 初始化省市区的选择框
		View contentView = getActivity().getLayoutInflater().inflate(R.layout.area, null, true);
		// The popups are full-screen and focusable; the background drawable together with outside
		// touch lets taps outside dismiss them.
		spinnerWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		spinnerWindow.setBackgroundDrawable(new BitmapDrawable());
		spinnerWindow.setOutsideTouchable(true);
		LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.area_layout);

		popupTextView = (TextView) contentView.findViewById(R.id.area_textView);
		popupGridView = (GridView) contentView.findViewById(R.id.area_gridView);
		ImageButton backView = (ImageButton) contentView.findViewById(R.id.area_imageView);

		areaAdapter = new PopupListAdapter();
		popupGridView.setAdapter(areaAdapter);
		popupGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// current is 0 while provinces are listed, 1 for cities and 2 for areas. For
				// example, tapping province P with cities [X] sets the text to "P", lists X and
				// moves to 1. A province with no cities closes the popup with just "P".
				if (current == 0) {
					// 显示市、区
					List<String> list = cityMap.get(provinceList.get(position));
					popupTextView.setText(provinceList.get(position));
					if (list.size() > 0) {
						areaAdapter.setList(list);
						areaAdapter.notifyDataSetChanged();
						current = 1;
					} else {
						spinnerWindow.dismiss();
						current = 0;
					}
				} else if (current == 1) {
					// 显示区
					List<String> ll = areaMap.get(popupTextView.getText() + "/" + areaAdapter.getItem(position));
					popupTextView.setText(popupTextView.getText().toString() + "/" + areaAdapter.getItem(position));
					if (ll.size() > 0) {
						areaAdapter.setList(ll);
						areaAdapter.notifyDataSetChanged();
						current = 2;
					} else {
						spinnerWindow.dismiss();
						current = 0;
					}
				} else if (current == 2) {
					// Last level: the text becomes "P/X/Y" and the popup closes, which copies it
					// into the city field.
					popupTextView.setText(popupTextView.getText().toString() + "/" + areaAdapter.getItem(position));
					spinnerWindow.dismiss();
					current = 0;
				}
			}
		});

		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button steps up one level. At level 0 it closes the popup; at level 1
				// it clears the path and lists provinces again.
				if (current == 0) {
					spinnerWindow.dismiss();
				} else if (current == 1) {
					popupTextView.setText("");
					areaAdapter.setList(provinceList);
					areaAdapter.notifyDataSetChanged();
					current = 0;
				} else if (current == 2) {
					// From the area level only the first segment is kept, and that province's
					// cities are listed again.
					String[] s = popupTextView.getText().toString().split("/");
					popupTextView.setText(s[0]);
					areaAdapter.setList(cityMap.get(s[0]));
					areaAdapter.notifyDataSetChanged();
					current = 1;
				}
			}
		});

		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the popup's root layout closes it, just like touching outside it.
				spinnerWindow.dismiss();
			}
		});

		spinnerWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Every way of closing the popup ends here, so a partial path such as "P" or "P/X"
				// is also written into the city field, and the state returns to 0.
				cityTextView.setText(popupTextView.getText());
				spinnerWindow.dismiss();
				current = 0;
			}
		});

		// 初始化性别选择框
		View c = getActivity().getLayoutInflater().inflate(R.layout.sex, null, true);
		sexWindow = new PopupWindow(c, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		sexWindow.setBackgroundDrawable(new BitmapDrawable());
		sexWindow.setOutsideTouchable(true);

		LinearLayout layout1 = (LinearLayout) c.findViewById(R.id.sex_layout);
		RadioGroup radioGroup = (RadioGroup) c.findViewById(R.id.sex_radioGroup);
		RadioButton radioButton1 = (RadioButton) c.findViewById(R.id.sex_radio1);
		// This is checked only once, when the popup is built, so it reflects the sex shown by
		// initData at that moment.
		if ("女".equals(sexTextView.getText())) {
			radioButton1.setChecked(true);
		}

		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// radio0 sets 男 and any other checked id sets 女; the popup closes right after the
				// choice.
				if (checkedId == R.id.sex_radio0) {
					sexTextView.setText("男");
				} else {
					sexTextView.setText("女");
				}
				sexWindow.dismiss();
			}
		});

		layout1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sexWindow.dismiss();
			}
		});
	}

	/** GridView 的适配器 */
	private class PopupListAdapter extends BaseAdapter {
		/**
		 * setList swaps in the caller's list by reference, so callers must follow it with
		 * notifyDataSetChanged, as every caller here does.
		 */
		private List<String> list;

		public PopupListAdapter() {
			list = new ArrayList<String>();
		}

		public void setList(List<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Recycled rows reuse the holder stored in their tag, so the title view is looked up
			// only once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.personal_popup_list_item, null);
				holder.item_title = (TextView) convertView.findViewById(R.id.porsonal_popup_list_item_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.item_title.setText(list.get(position));
			return convertView;

		}
	}

	private class ViewHolder {
		TextView item_title; // 区域信息
	}

	/**
	 * These three structures are filled only by getAreaJsonData: province names, each province's
	 * city names, and area names keyed by "province/city".
	 */
	private List<String> provinceList = new ArrayList<String>();
	private Map<String, List<String>> cityMap = new HashMap<String, List<String>>();
	private Map<String, List<String>> areaMap = new HashMap<String, List<String>>();
	/**
	 * This is the popup level (0 province, 1 city, 2 area) that the grid and back-button handlers
	 * read and update.
	 */
	private int current = 0; // 当前显示的状态

	/** 从本地加载省市区的信息 */
	private void getAreaJsonData() {
		try {
			InputStream is = getResources().openRawResource(R.raw.area);
			// Reads the whole resource in one call, into a buffer sized by available().
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			String json = new String(buffer, "utf-8");
			is.close();
			JSONObject obj = new JSONObject(json);
			// The JSON is expected to look like {province: {city: [area, ...]}}; provinces are
			// listed in the order names() returns them.
			JSONArray jsonArray = obj.names();
			for (int i = 0; i < jsonArray.length(); i++) {
				// 获得省名
				String name = (String) jsonArray.get(i);
				provinceList.add(name);
				JSONObject city = obj.getJSONObject(name);
				JSONArray cityArray = city.names();
				List<String> cityList = new ArrayList<String>();
				for (int j = 0; j < cityArray.length(); j++) {
					// 获得城市名
					String name2 = (String) cityArray.get(j);
					cityList.add(name2);
					JSONArray area = city.getJSONArray(name2);
					ArrayList<String> areaList = new ArrayList<String>();
					for (int k = 0; k < area.length(); k++) {
						// 获得地区名
						String name3 = (String) area.get(k);
						areaList.add(name3);
					}
					// For example, province P with city X and areas [Y, Z] stores "P/X" mapped to
					// [Y, Z].
					areaMap.put(name + "/" + name2, areaList);
				}
				cityMap.put(name, cityList);
			}
		} catch (Exception e) {
			// Any failure is only printed, and the lists keep whatever was added before it, which
			// may be nothing.
			System.out.println(e.getStackTrace());
		}
	}
}
