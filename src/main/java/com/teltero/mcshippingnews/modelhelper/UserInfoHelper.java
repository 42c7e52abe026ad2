/*
 * Wraps the app server's user endpoints and some third-party profile lookups as static blocking
 * HTTP calls, built on the inherited execute and mapper. Each public method builds a GET URL (a
 * multipart POST for the profile image), sends it, and maps the JSON reply to a UserInfo, a string
 * map, a flag string or a URL. When the status is not successful it falls back to null, an empty
 * map or an empty list instead. The authAndLogin methods first fetch a nickname and avatar from
 * Weibo, WeChat or QQ, then pass them to the matching loginBy call. Relative avatar paths in
 * returned users get the site root prepended by one shared rule.
 */
package com.teltero.mcshippingnews.modelhelper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.teltero.mcshippingnews.model.UserInfo;
import com.teltero.mcshippingnews.network.OKHttpAPIClient;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * Has only static members; execute and mapper come from OKHttpAPIClient.
 */
public class UserInfoHelper extends OKHttpAPIClient {
	
	//查找作者
	public static List<UserInfo> findAuthorInfoList(int first, int max) throws IOException{
		// first and max go into the query as plain integers, and the reply is read as a JSON array
		// by getInternalList.
		String url = "http://www.shippingnews.example/app/findAuthorList?first="+first+"&max="+max;
		return getInternalList(url);
	}
	
	//查找个人信息
	public static UserInfo findUserInfo(int id) throws IOException {
		// Stays null when the status is not successful.
		UserInfo model = null;
		
		StringBuffer urlBf = new StringBuffer("http://www.shippingnews.example/app/");
		urlBf.append("findUserInfo")
		.append("?id=").append(id);
		Request request = new Request.Builder()
	      .url(urlBf.toString())
	      .build();
	    Response response = execute(request);
	    if(response.isSuccessful()){
	    	// findValue searches the whole tree for the first field named userInfo, so the user
	    	// may sit inside a wrapper object; that node is re-serialized and then bound to
	    	// UserInfo.
	    	JsonNode modelNode = mapper.readTree(response.body().string()).findValue("userInfo");
	    	model = mapper.readValue(modelNode.toString(), UserInfo.class);
	    	//为头像加上根url
	    	if(!StringUtils.trimToEmpty(model.profileUrl).equals("") && !StringUtils.contains(model.profileUrl, "http")){
	    		model.profileUrl = "http://www.shippingnews.example/"+model.profileUrl;
	    	}
	    }
	    // Closed on both branches so the connection is released even when the status is not
	    // successful.
	    response.body().close();

		return model;
	}
	
	//编辑基本信息
	public static String editUserInfoBase(int id, String nickname, String description) throws IOException {
		// Returned unchanged when the request is not successful.
		String flag = "-1";
		
		StringBuffer urlBf = new StringBuffer("http://www.shippingnews.example/app/");
		// nickname must be non-null because URLEncoder.encode rejects null, while a null
		// description is sent as an empty value through defaultString.
		urlBf.append("editUserInfoBase")
		.append("?id=").append(id)
		.append("&nickname=").append(URLEncoder.encode(nickname, "UTF-8"))
		.append("&description=").append(URLEncoder.encode(StringUtils.defaultString(description), "UTF-8"));
		Request request = new Request.Builder()
	      .url(urlBf.toString())
	      .build();
	    Response response = execute(request);
	    Map<String, String> map = new HashMap<String, String>();
	    if(response.isSuccessful()){
	    	// The result comes from the top-level flag field of the reply.
	    	map = mapper.readValue(response.body().string(), Map.class);
	    	flag = map.get("flag");
	    }
	    response.body().close();

		return flag;
	}
	
	//获得验证码
	public static Map<String, String> getValidateCode(String mobile) throws IOException {
		
		StringBuffer urlBf = new StringBuffer("http://www.shippingnews.example/app/");
		urlBf.append("getValidateCode")
		.append("?mobile=").append(mobile);
		Request request = new Request.Builder()
	      .url(urlBf.toString())
	      .build();
	    Response response = execute(request);
	    // An empty map is returned if the status is not successful; otherwise the whole top-level
	    // JSON object becomes the map.
	    Map<String, String> map = new HashMap<String, String>();
	    if(response.isSuccessful()){
	    	map = mapper.readValue(response.body().string(), Map.class);
	    }
	    response.body().close();

		return map;
	}
	
	//获得验证码,重设密码
	public static Map<String, String> getValidateCodeForReset(String mobile) throws IOException {
		
		StringBuffer urlBf = new StringBuffer("http://www.shippingnews.example/app/");
		// Same request and reply handling as getValidateCode, only against the reset endpoint.
		urlBf.append("getValidateCodeForReset")
		.append("?mobile=").append(mobile);
		Request request = new Request.Builder()
	      .url(urlBf.toString())
	      .build();
	    Response response = execute(request);
	    Map<String, String> map = new HashMap<String, String>();
	    if(response.isSuccessful()){
	    	map = mapper.readValue(response.body().string(), Map.class);
	    }
	    response.body().close();

		return map;
	}
	
	//注册
	public static UserInfo regByMobile(String mobile, String password, String nickname) throws IOException {
		
		StringBuffer urlBf = new StringBuffer("http://www.shippingnews.example/app/");
		// password and nickname are URL-encoded, and getInternalModel binds the whole reply body
		// to UserInfo or returns null on a non-success status.
		urlBf.append("regByMobile")
		.append("?mobile=").append(mobile)
		.append("&password=").append(URLEncoder.encode(password, "UTF-8"))
		.append("&nickname=").append(URLEncoder.encode(nickname, "UTF-8"));

		return getInternalModel(urlBf.toString());
	}
	
	//登录
	public static UserInfo loginByMobile(String mobile, String password) throws IOException {
		
		StringBuffer urlBf = new StringBuffer("http://www.shippingnews.example/app/");
		// Same flow as regByMobile, without the nickname.
		urlBf.append("loginByMobile")
		.append("?mobile=").append(mobile)
		.append("&password=").append(URLEncoder.encode(password, "UTF-8"));

		return getInternalModel(urlBf.toString());
	}
	
	//微博登录
	public static UserInfo authAndLoginByWeibo(String uid, String access_token) throws Exception {
		UserInfo userInfo = null;
		
		// Fetches the Weibo profile with the caller's token before any call to the app server.
		String url ="https://api.weibo.com/2/users/show.json?access_token="+access_token+"&uid="+uid;
		Request request = new Request.Builder()
	      .url(url)
	      .build();
	    Response response = execute(request);
	    Map<String, String> map = new HashMap<String, String>();
	    if(response.isSuccessful()){
	    	map = mapper.readValue(response.body().string(), Map.class);
	    	String nickname = map.get("name");
	    	String profileUrl = map.get("profile_image_url");
	    	// Gender is fixed at 0, and name and profile_image_url become the nickname and avatar.
	    	// If the Weibo call fails, null is returned and the app server is never contacted.
	    	userInfo = loginByWeibo(uid, profileUrl, 0, nickname);
	    }
	    response.body().close();
	    
	    return userInfo;
	}
	
	//微博登录
	public static UserInfo loginByWeibo(String weiboId, String profileUrl, int gender, String nickname) throws IOException {
		
		StringBuffer urlBf = new StringBuffer("http://www.shippingnews.example/app/");
		// A null avatar or nickname is sent as an empty value through defaultString; weiboId is
		// appended as given.
		urlBf.append("loginByWeibo")
		.append("?weiboId=").append(weiboId)
		.append("&profileUrl=").append(URLEncoder.encode(StringUtils.defaultString(profileUrl), "UTF-8"))
		.append("&gender=").append(gender)
		.append("&nickname=").append(URLEncoder.encode(StringUtils.defaultString(nickname), "UTF-8"));
		
		return getInternalModel(urlBf.toString());
	}
	
	//微信登录
	public static UserInfo authAndLoginByWexin(String openid, String access_token) throws Exception {
		UserInfo userInfo = null;
		
		String url ="https://api.weixin.qq.com/sns/userinfo?access_token="+access_token+"&openid="+openid;
		Request request = new Request.Builder()
	      .url(url)
	      .build();
	    Response response = execute(request);
	    Map<String, String> map = new HashMap<String, String>();
	    if(response.isSuccessful()){
	    	map = mapper.readValue(response.body().string(), Map.class);
	    	// unionid comes from the WeChat reply, while the openid passed in is forwarded
	    	// alongside it.
	    	String unionid = map.get("unionid");
	    	String nickname = map.get("nickname");
	    	String profileUrl = map.get("headimgurl");
	    	userInfo = loginByWeixin(unionid, openid, profileUrl, 0, nickname);
	    }
	    response.body().close();
	    
	    return userInfo;
	}

	//微信登录
	public static UserInfo loginByWeixin(String unionid, String wexinOpenid, String profileUrl, int gender, String nickname) throws IOException {
		
		StringBuffer urlBf = new StringBuffer("http://www.shippingnews.example/app/");
		// The server lookup is keyed by unionid, and the openid travels as wexinOpenid.
		urlBf.append("loginByWeixinUnionid")
		.append("?unionid=").append(unionid)
		.append("&wexinOpenid=").append(wexinOpenid)
		.append("&profileUrl=").append(URLEncoder.encode(StringUtils.defaultString(profileUrl), "UTF-8"))
		.append("&gender=").append(gender)
		.append("&nickname=").append(URLEncoder.encode(StringUtils.defaultString(nickname), "UTF-8"));
		
		return getInternalModel(urlBf.toString());
	}
	
	//QQ登录
	public static UserInfo authAndLoginByQQ(String openid, String access_token) throws Exception {
		UserInfo userInfo = null;
		
		String url = "https://graph.qq.com/user/get_user_info?oauth_consumer_key=YOUR_QQ_APP_ID&access_token="+access_token+"&openid="+openid+"&format=json";
		Request request = new Request.Builder()
	      .url(url)
	      .build();
	    Response response = execute(request);
	    Map<String, String> map = new HashMap<String, String>();
	    if(response.isSuccessful()){
	    	map = mapper.readValue(response.body().string(), Map.class);
	    	String nickname = map.get("nickname");
	    	// figureurl from the QQ reply is used as the avatar; gender is again fixed at 0.
	    	String profileUrl = map.get("figureurl");
	    	userInfo = loginByQQ(openid, profileUrl, 0, nickname);
	    }
	    response.body().close();
	    
	    return userInfo;
	}
	
	//QQ登录
	public static UserInfo loginByQQ(String qqOpenid, String profileUrl, int gender, String nickname) throws IOException {
		
		StringBuffer urlBf = new StringBuffer("http://www.shippingnews.example/app/");
		// Same parameter handling as loginByWeibo, with the QQ openid as the key.
		urlBf.append("loginByQQ")
		.append("?qqOpenid=").append(qqOpenid)
		.append("&profileUrl=").append(URLEncoder.encode(StringUtils.defaultString(profileUrl), "UTF-8"))
		.append("&gender=").append(gender)
		.append("&nickname=").append(URLEncoder.encode(StringUtils.defaultString(nickname), "UTF-8"));
		
		return getInternalModel(urlBf.toString());
	}
	
	//更新密码
	public static void updatePasswordById(int id, String password) throws IOException {

		StringBuffer urlBf = new StringBuffer("http://www.shippingnews.example/app/");
		urlBf.append("updatePasswordById")
		.append("?id=").append(id)
		.append("&password=").append(URLEncoder.encode(password, "UTF-8"));
		Request request = new Request.Builder()
	      .url(urlBf.toString())
	      .build();
	    // The response is closed without being read, and nothing is returned to the caller.
	    execute(request).close();
	}
	
	//上传头像
	public static String uploadProfileImg(int id, String filePath) throws IOException {
		String profileUrl = null;
		 // The file is sent as a single form part named file, labelled profile.png with type
		 // image/png whatever the file actually holds.
		 RequestBody requestBody = new MultipartBody.Builder()
	        .setType(MultipartBody.FORM)
	        .addFormDataPart("file", "profile.png", RequestBody.create(MediaType.parse("image/png"), new File(filePath)))
	        .build();
		 
		StringBuffer urlBf = new StringBuffer("http://www.shippingnews.example/app/");
		urlBf.append("uploadProfileImg")
		.append("?id=").append(id);
		Request request = new Request.Builder()
		.url(urlBf.toString())
		.post(requestBody)
		.build();
	    Response response = execute(request);
	    Map<String, String> map = new HashMap<String, String>();
	    if(response.isSuccessful()){
	    	map = mapper.readValue(response.body().string(), Map.class);
	    	String result = map.get("result");
	    	// Only a result of "1" yields a URL; any other value, or a failed status, leaves null.
	    	// The returned URL is not passed through the root-prefix rule.
	    	if("1".equals(result)){
	    		profileUrl = map.get("profileUrl");
	    	}
	    }
	    response.body().close();

		return profileUrl;
	}
	
	//工具方法，转化，检查加上根url等
	private static UserInfo getInternalModel(String url) throws IOException {
		UserInfo model = null;
		
		Request request = new Request.Builder()
	      .url(url)
	      .build();
	    Response response = execute(request);
	    if(response.isSuccessful()){
	    	// Unlike findUserInfo, the whole body is bound to UserInfo rather than a nested
	    	// userInfo field.
	    	model = mapper.readValue(response.body().string(), UserInfo.class);
	    	//为头像加上根url
	    	if(!StringUtils.trimToEmpty(model.profileUrl).equals("") && !StringUtils.contains(model.profileUrl, "http")){
	    		model.profileUrl = "http://www.shippingnews.example/"+model.profileUrl;
	    	}
	    }
	    response.body().close();

		return model;
	}
	
	//工具方法，转化，检查加上根url等
	private static List<UserInfo> getInternalList(String url) throws IOException {
		List<UserInfo> responseList;
		
		Request request = new Request.Builder()
	      .url(url)
	      .build();
	    Response response = execute(request);
	    if(response.isSuccessful()){
	    	// The TypeReference keeps the element type so Jackson builds UserInfo objects;
	    	// relative avatars then get the root prefix.
	    	responseList = mapper.readValue(response.body().string(), new TypeReference<List<UserInfo>>(){});
	    	responseList = handleModelUrl(responseList);
	    } else {
	    	// A failed status yields an empty list rather than null.
	    	responseList = new ArrayList<UserInfo>();
	    }
	    response.body().close();
	    
	    return responseList;
	}
	
	//检查图片地址，加上根url等
	public static List<UserInfo> handleModelUrl(List<UserInfo> list){
		// Each element is edited in place and the same list is returned, so callers may ignore the
		// return value.
		for (UserInfo model : list) {
			//为头像加上根url
			if(!StringUtils.trimToEmpty(model.profileUrl).equals("") && !StringUtils.contains(model.profileUrl, "http")){
				model.profileUrl = "http://www.shippingnews.example/"+model.profileUrl;
			}
		}
    	return list;
    }
	
	public static void main(String[] args) throws Exception {
		// Manual run of one upload for user 13 that prints the URL or null.
		String result = uploadProfileImg(13, "/Users/demo/andorid_developer/ere_dimen.png");
		System.out.println(result);
	}
}
