/*
 * Keeps the signed-in user in a lazily created singleton and mirrors it to shared preferences as
 * JSON, plus a separate per-user boolean login flag. User data arrives as JSON through
 * getUserByLogindata or updateUserDTOByJson and is stored with setLoginUser. getLoginUser falls
 * back to disk when memory is empty but does not cache the result. isLogin and setLogin read only
 * the in-memory user, so isLogin stays false until setLoginUser has run in this process.
 */
package com.melsaria.loan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.melsaria.hybirdLibrary.AppGlobal;
import com.melsaria.hybirdLibrary.QiHooLoanLib;
import com.melsaria.hybirdLibrary.utils.SharedPreferencesUtil;
import com.melsaria.loan.dto.UserDTO;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
   public static final String LAST_USER_INFO = "last_user_info";
   public static final String LAST_LOGIN_PHONE = "last_login_phone";

   private static LoginManager instance;
   private UserDTO userDTO;

   private LoginManager() {
   }

   public static LoginManager getInstance() {
      // The null check sits inside the lock, so concurrent first calls still create only one
      // instance.
      synchronized (LoginManager.class) {
         if (instance == null) {
            instance = new LoginManager();
         }
      }
      return instance;
   }

   public UserDTO getLoginUser(){
      // Never returns null; with no in-memory user it returns a fresh copy from disk on each call.
      return userDTO == null ? getUserDTOByDisk() : userDTO;
   }

   public void setLoginUser(UserDTO userDTO) {
      this.userDTO = userDTO;
      setUserDtoDisk(userDTO);
   }

   /**
    * 清空登录信息
    */
   public void clearLoginData() {
      userDTO = null;
      // parseUserDTO2Json(null) gives "", so the next disk read returns an empty UserDTO.
      setUserDtoDisk(userDTO);
   }

   /**
    * optString returns "" for missing keys, so every field ends up non-null; the birth date is
    * read from "birthday".
    */
   public static UserDTO getUserByLogindata(JSONObject data) {
      UserDTO userDTO = new UserDTO();
      userDTO.setUserNo(data.optString("userNo"));
      userDTO.setToken(data.optString("token"));
      userDTO.setUserName(data.optString("userName"));
      userDTO.setMobileNo(data.optString("mobileNo"));
      userDTO.setChannelSource(data.optString("channelSource"));
      userDTO.setPartnerId(data.optString("partnerId"));
      userDTO.setRegisterTime(data.optString("registerTime"));
      userDTO.setCustNo(data.optString("custNo"));
      userDTO.setCustName(data.optString("custName"));
      userDTO.setIdType(data.optString("idType"));
      userDTO.setIdNo(data.optString("idNo"));
      userDTO.setSex(data.optString("sex"));
      userDTO.setBirthDay(data.optString("birthday"));
      return userDTO;
   }

   /**
    * Returns "" for a null user or on a JSON error; org.json leaves out any field whose value is
    * null.
    */
   public static String parseUserDTO2Json(UserDTO user) {
      String json = "";
      if (user != null) {
         JSONObject jObj = new JSONObject();
         try {
            jObj.put("custName", user.getCustName());
            jObj.put("token", user.getToken());
            jObj.put("userNo", user.getUserNo());
            jObj.put("mobileNo", user.getMobileNo());
            jObj.put("userName", user.getUserName());
            jObj.put("channelSource", user.getChannelSource());
            jObj.put("partnerId", user.getPartnerId());
            jObj.put("registerTime", user.getRegisterTime());
            jObj.put("custNo", user.getCustNo());
            jObj.put("idType", user.getIdType());
            jObj.put("idNo", user.getIdNo());
            jObj.put("sex", user.getSex());
            jObj.put("birthday", user.getBirthDay());
            json = jObj.toString();
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }
      return json;
   }

   /**
    * Writes a false login flag for the current user before dropping the singleton; the next
    * getInstance builds a fresh one.
    */
   public static void clear() {
      if (instance != null) {
         instance.setLogin(false);
         instance.userDTO = null;
      }
      instance = null;
   }

   /**
    * 更新登录状态
    */
   public void setLogin(boolean isLogin) {
      if (userDTO != null) {
         saveLoginStatus(AppGlobal.getInstance().getApplicationContext(),isLogin,userDTO);
      }
   }


   /**
    * 是否登录
    */
   public boolean isLogin() {
      return userDTO !=null ? getLoginStatus(AppGlobal.getInstance().getApplicationContext(),userDTO) : false;
   }

   /**
    * 读取登录标记
    */
   private boolean getLoginStatus(Context context,UserDTO userDto) {
      boolean loggedIn = false;
      // An empty userNo returns false without reading preferences.
      if (userDto!=null && !TextUtils.isEmpty(userDto.getUserNo())){
         SharedPreferences sp = context.getSharedPreferences(
                 "HOME_LOGIN_STATUS" , Context.MODE_PRIVATE);
         loggedIn = sp.getBoolean(userDto.getUserNo()+"isLogin",false);
      }
      return loggedIn;
   }

   /**
    * 保存登录标记
    */
   private void saveLoginStatus(Context context,boolean isLogin,UserDTO userDto){
      SharedPreferences sp = context.getSharedPreferences(
              "HOME_LOGIN_STATUS", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sp.edit();
      // The key is the user number plus "isLogin", e.g. "1001isLogin"; commit writes
      // synchronously.
      editor.putBoolean(userDto.getUserNo()+"isLogin", isLogin);
      editor.commit();
   }

   /**
    * The user argument is not read. Only six fields are copied, and missing keys stay unset. Empty
    * input or a parse error clears the login data and returns null.
    */
   public UserDTO updateUserDTOByJson(UserDTO user, String userInfo) {
      try {
         if (!TextUtils.isEmpty(userInfo)) {
            JSONObject jObj = new JSONObject(userInfo);
            UserDTO newUser = new UserDTO();
            if (jObj.has("custName")) {
               newUser.setCustName(jObj.getString("custName"));
            }
            if (jObj.has("token")) {
               newUser.setToken(jObj.getString("token"));
            }
            if (jObj.has("custNo")) {
               newUser.setCustNo(jObj.getString("custNo"));
            }
            if (jObj.has("sex")) {
               newUser.setSex(jObj.getString("sex"));
            }
            if (jObj.has("userNo")) {
               newUser.setUserNo(jObj.getString("userNo"));
            }
            if (jObj.has("mobileNo")) {
               newUser.setMobileNo(jObj.getString("mobileNo"));
            }
            getInstance().setLoginUser(newUser);
            return newUser;
         }else{
            getInstance().clearLoginData();
         }
      } catch (Exception e) {
         LogControler.i("LOGINMANAGER","设置用户信息失败");
         getInstance().clearLoginData();
      }
      return null;
   }

   public static void saveMobile(Activity activity,String mobile){
      SharedPreferences sp = activity.getSharedPreferences(
               LAST_USER_INFO, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sp.edit();
      // The number is stored Base64-encoded with DEFAULT flags, which adds a trailing newline.
      editor.putString(LAST_LOGIN_PHONE, Base64.encodeToString(mobile.getBytes(),Base64.DEFAULT));
      editor.commit();
   }
   /**
    *  设置用户信息到磁盘
    */
   public void setUserDtoDisk(UserDTO userDTO) {
      String data = parseUserDTO2Json(userDTO);
      // With no application context the write is skipped, so memory and disk can differ.
      if( QiHooLoanLib.getInstance().getApplicationContext() != null) {
         SharedPreferencesUtil.setValue(QiHooLoanLib.getInstance().getApplicationContext(), "360loan", "userInfo", data);
      }
   }

   /**
    *  从磁盘获取用户信息
    */
   public UserDTO getUserDTOByDisk(){
      String data = (String) SharedPreferencesUtil.getValue(QiHooLoanLib.getInstance().getApplicationContext(), "360loan", "userInfo", "");
      UserDTO dto;
      // Empty or unreadable data gives an empty UserDTO, never null.
      if(TextUtils.isEmpty(data)){
         dto = new UserDTO();
      }else{
         dto = new UserDTO();
         try {
            JSONObject jsonObject = new JSONObject(data);
            dto = getUserByLogindata(jsonObject);
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }
      return dto;
   }
}
