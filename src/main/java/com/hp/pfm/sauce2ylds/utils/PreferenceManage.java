/*
 * Wraps one private SharedPreferences file named "sauce" behind static typed put and get methods.
 * The file is held in a static field that either init or the constructor (via getInstance) must
 * set before any other call, otherwise every method throws NullPointerException. put writes any
 * String, Integer, Float, Long or Boolean and commits synchronously. A GroupSetting object is kept
 * as Java-serialized bytes encoded in Base64 under one fixed key, and reading it back falls back
 * to an empty GroupSetting.
 */
package com.hp.pfm.sauce2ylds.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.hp.pfm.sauce2ylds.im.model.GroupSetting;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

import org.jivesoftware.smack.util.Base64;

/**
 * <br> 功能描述： SharePreference 的使用 工具类
 */
public class PreferenceManage {

	//用来记住用户名
	public static final String USER_NAME = "username";
	//用来记住密码
	public static final String PASSWORD = "password";
	//用来记录记住密码吗
	public static final String IS_REMBER_PASSWORD = "is_rember_password";

    //是否自动登录
    public static final String IS_AUTO_LOGIN = "is_auto_login";
    
    public static final String COMPANYID = "company_id";

    public static final String PATH = "path";

    //用户类型
    public static final String User_Type = "user_type";
    //用户ID
    public static final String USERID = "user_id";
    //用户ID标示
    public static final String USER_NEWID = "user_newid";
    //用户频道
    public static final String User_Nodes = "user_nodes";
    //用户头像
    public static final String User_Logo = "user_logo";
    //用户状态
    public static final String User_Statue = "user_statue";
    //用户推荐
    public static final String User_Recommend = "user_recommend";
    //用户Jid
    public static final String User_Jid = "user_jid";
    //用户nickName
    public static final String USER_nickName = "user_prc";

    //当前来自推送的式样类型
    public static final String NOTIFY_FLAG = "notify_flag";
   /**
     * 互动次数
     */
    public static final String INTERACTIVE_FLAG = "interactive_time";
    /**
     * 更新接口次数
     */
    public static final String UPDATE_FLAG = "update_time";

	/**
	 * Shared by all callers and set by both init and the constructor; the last call wins.
	 */
	private static SharedPreferences preferences;

	/**
	 * Lazily created by getInstance and never reset.
	 */
	private static PreferenceManage preferenceManage;

	public PreferenceManage(Context ctx) {
		preferences = ctx.getSharedPreferences("sauce", Context.MODE_PRIVATE);
	}

    //第一次运行程序的标记
    public static final String OPENFIRE_LOGIN_FIRST = "openfire_login_first";
   
    //当前用户是否开启了消息的推送
    public static final String NOTICE_ON = "notice_on";

   
    
	/**
	 * 初始化
	 *  将上下文环境作为参数传递进去
	 * @param ctx
	 */
	public static void init(Context ctx){
		preferences = ctx.getSharedPreferences("sauce", Context.MODE_PRIVATE);
	}
	public static PreferenceManage getInstance(Context context){
		// The check is not synchronized, so two threads calling this at the same time may each
		// build an instance. Both still load the same "sauce" file.
		if(preferenceManage == null){
			preferenceManage = new PreferenceManage(context);
		}
		return preferenceManage;
	}
	/**
	 * 将字符给控制到指定的key的里面区域
	 * @param key
	 * @param value
	 */
	public static synchronized void put(String key, Object value) {

		// A null value is dropped silently, so put cannot be used to delete a key.
		if (value != null) {

			SharedPreferences.Editor editor = preferences.edit();
			// The exact runtime class picks the typed setter. Any other type, such as Double,
			// matches no branch, so commit runs with nothing written.
			if (value.getClass() == String.class) {

				editor.putString(key, (String) value);

			} else if (value.getClass() == Integer.class) {

				editor.putInt(key, (Integer) value);

			} else if (value.getClass() == Float.class) {

				editor.putFloat(key, (Float) value);

			} else if (value.getClass() == Long.class) {

				editor.putLong(key, (Long) value);

			} else if (value.getClass() == Boolean.class) {

				editor.putBoolean(key, (Boolean) value);

			}
			// commit writes to disk synchronously on the calling thread.
			editor.commit();
		}
	}

	/**
	 * 根据当前的key获取制定的value数据
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static synchronized String getString(String key, String defaultValue) {
		// Like the other getters, this returns defaultValue when the key is absent. A stored value
		// of another type makes SharedPreferences throw ClassCastException.
		return preferences.getString(key, defaultValue);

	}


	public static synchronized int getInt(String key, int defaultValue) {

		return preferences.getInt(key, defaultValue);

	}


	public static synchronized float getFloat(String key, float defaultValue) {

		return preferences.getFloat(key, defaultValue);

	}


	public static synchronized long getLong(String key, long defaultValue) {

		return preferences.getLong(key, defaultValue);

	}


	public static synchronized boolean getBoolean(String key, boolean defaultValue) {

		return preferences.getBoolean(key, defaultValue);

	}
	
	   /**
     * Serializes the group setting and stores it as Base64.
     */
    public static void saveGroupSetInfo(GroupSetting entity) {
        // Stays empty if serialization fails. The empty string is then stored, and
        // getGroupsSetting treats it as "not saved".
        String settingBase64="";
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    ObjectOutputStream oos = new ObjectOutputStream(baos);
		    oos.writeObject(entity);
		   // GroupSetting must be Serializable, or writeObject throws an IOException and nothing
		   // is saved.
		   settingBase64 = new String(Base64.encodeBytes(baos.toByteArray()));
		} catch (IOException e) {
			e.printStackTrace();
		}
        // Overwrites any earlier setting under the fixed key.
        put("singleGroupSetting", settingBase64);
    }

    /**
     * Reads the stored group setting.
     * 
     * @return the stored group setting, or a new one if none is stored or it
     *         cannot be read.
     */
    public static GroupSetting getGroupsSetting() {
    	try {
			// This reads the file directly, without the synchronized getters.
			String settingBase64 = preferences.getString("singleGroupSetting", "");
			// Empty means never saved or a failed save, so defaults are returned without decoding.
			if (settingBase64.equals(""))
				return new GroupSetting();
			byte[] base64Bytes = Base64.decode(settingBase64);
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
			ObjectInputStream ois = new ObjectInputStream(bais);
			// A class change that breaks deserialization lands in one of the catches below, and
			// the caller receives defaults.
			return (GroupSetting) ois.readObject();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after a caught exception.
		return new GroupSetting();
    }
}
