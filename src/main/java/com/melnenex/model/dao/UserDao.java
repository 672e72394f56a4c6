/*
 * Sends the app's user-account requests to one remote server: login, registration, profile edits,
 * password reset and change, and the friend list. Each method builds a fresh RequestParams, fills
 * in form fields and passes it with a fixed URL to the shared LoadDataUtil post. Nothing is
 * returned, so every result comes back only through the HandlerDao the caller supplies. The
 * profile and friend calls read from App.getCurrentUser(), so a user must be stored there first;
 * login and registration do not need one.
 */
package com.melnenex.model.dao;

import com.loopj.android.http.RequestParams;
import com.melnenex.config.App;
import com.melnenex.handler.HandlerDao;
import com.melnenex.util.LoadDataUtil;

public class UserDao {


    private UserDao(){}
    /**
     * Returns the single shared instance. It is created the first time this method touches
     * UserDaoHolder, and JVM class initialisation makes that happen once, even across threads.
     */
    public static UserDao getInstance(){
        return UserDaoHolder.userDao;
    }

    /**
     *登录
     * @param phone
     * @param uname
     * @param pwd
     * @param handler
     */
    public void login(String phone,String uname,String pwd,HandlerDao handler){
        RequestParams params = new RequestParams();
        // Phone and name logins share one endpoint and are told apart by type: 0 for phone, 1 for
        // name. If both are non-null, the second put replaces type with 1 while uphone is still
        // sent. If both are null, no type field is sent.
        if(phone!=null){
            params.put("uphone",phone);
            params.put("type",0);
        }
        if(uname!=null){
            params.put("uname",uname);
            params.put("type",1);
        }
        params.put("password",pwd);
        LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/user/login",params,handler);
    }

    /**
     * 使用第三方接口登录
     * @param id
     * @param handler
     */
    public void loginByid(String id,HandlerDao handler){
        RequestParams params = new RequestParams();
        params.put("oauthid",id);
        // Type 2 marks a login by external id on the same endpoint that login() uses.
        params.put("type",2);
        LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/user/login",params,handler);
    }

    /**
     * 判断号码是否已被注册
     * @param phone
     * @param handler
     */
    public void hasRegist(String phone,HandlerDao handler){
        RequestParams params = new RequestParams();
        // Only the phone is sent; whether it is already taken comes back through handler.
        params.put("uphone",phone);
        LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/user/hasReg", params, handler);
    }

    /**
     * 普通注册
     * @param phone
     * @param uname
     * @param pwd
     * @param handler
     */
    public void regist(String phone, String uname, String pwd, HandlerDao handler) {
        RequestParams params = new RequestParams();
        params.put("uphone", phone);
        params.put("uname", uname);
        params.put("password", pwd);
        LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/user/reg", params, handler);
    }
    /**
     * Posts to the same endpoint as the three-field overload, adding oauthid and oauthtype to tie
     * the new account to an external login.
     */
    public void regist(String phone, String uname, String pwd,String oauthid,String oauthtype, HandlerDao handler) {
        RequestParams params = new RequestParams();
        params.put("uphone", phone);
        params.put("uname", uname);
        params.put("password", pwd);
        params.put("oauthid",oauthid);
        params.put("oauthtype",oauthtype);
        // Prints the request as a query string to standard output with the password shown as
        // asterisks. The post below still carries the real pwd.
        System.out.println("http://203.0.113.10:8080/tmb/user/reg?uphone="+phone+"&uname="+uname+"&password="+"***"+"&oauthid="+oauthid+"&oauthtype="+oauthtype);
        LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/user/reg", params, handler);
    }

    /**
     * 获取好友信息
     * @param frdkey
     * @param handler
     */
    public void getUserInfo(String frdkey,HandlerDao handler){
        RequestParams params = new RequestParams();
        // userkey identifies the caller. When frdkey is null it is left out and only the caller's
        // own key is sent.
        params.put("userkey",App.getCurrentUser().getUserkey());
        if(frdkey!=null){
            params.put("frdkey",frdkey);
        }
        LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/user/get", params, handler);
    }

    /**
     * 设置单位职位
     * @param company
     * @param post
     * @param handler
     */
    public void setUserInfo(String company,String post,HandlerDao handler){
        RequestParams params = new RequestParams();
        params.put("userkey",App.getCurrentUser().getUserkey());
        // All four profile setters post to /user/set with the current user's userkey and stored
        // password; only the field being changed differs, here company and position.
        params.put("password",App.getCurrentUser().getPassword());
        params.put("company",company);
        params.put("position",post);
        LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/user/set", params, handler);
    }

    /**
     * 设置用户名
     * @param uname
     * @param handler
     */
    public void setName(String uname,HandlerDao handler){
        RequestParams params = new RequestParams();
        params.put("userkey",App.getCurrentUser().getUserkey());
        params.put("password",App.getCurrentUser().getPassword());
        params.put("uname",uname);
        LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/user/set", params, handler);
    }

    /**
     * 上传头像
     * @param handler
     */
    public void setHeadIcon(HandlerDao handler){
        RequestParams params = new RequestParams();
        params.put("userkey",App.getCurrentUser().getUserkey());
        params.put("password",App.getCurrentUser().getPassword());
        // The icon comes from the current user, not from a parameter, so the caller must call
        // setHeadicon on that User first.
        params.put("headicon",App.getCurrentUser().getHeadicon());
        LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/user/set", params, handler);
    }

    /**
     * 个性签名
     * @param sign
     * @param handler
     */
    public void setSign(String sign,HandlerDao handler){
        RequestParams params = new RequestParams();
        params.put("userkey",App.getCurrentUser().getUserkey());
        params.put("password",App.getCurrentUser().getPassword());
        params.put("details",sign);
        LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/user/set", params, handler);
    }

    /**
     * 忘记密码
     * @param uphone
     * @param pwd
     * @param handler
     */
    public void forgetPwd(String uphone,String pwd,HandlerDao handler){
        RequestParams params = new RequestParams();
        params.put("uphone",uphone);
        params.put("password",pwd);
        LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/user/resetPwd", params, handler);
    }

    /**
     * 修改密码
     * @param uphone
     * @param oldpwd
     * @param newpwd
     * @param handler
     */
    public void changePwd(String uphone,String oldpwd,String newpwd,HandlerDao handler){
        RequestParams params = new RequestParams();
        params.put("uphone",uphone);
        // The old password is sent as password and the new one as newpassword. The account is
        // identified by phone, not by userkey.
        params.put("password",oldpwd);
        params.put("newpassword",newpwd);
        LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/user/changePwd", params, handler);
    }

    /**
     * 获得好友列表
     * @param handler
     */
    public void getFriends(HandlerDao handler){
        RequestParams params = new RequestParams();
        // Posts to the friend endpoint rather than a user one, keyed only by the current user's
        // userkey.
        params.put("userkey",App.getCurrentUser().getUserkey());
        LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/friend/get", params, handler);
    }


    /**
     * Holder for lazy singleton creation; its static field is initialised only when getInstance
     * first reads it.
     */
    private static class UserDaoHolder{
        private static UserDao userDao = new UserDao();
    }
}
