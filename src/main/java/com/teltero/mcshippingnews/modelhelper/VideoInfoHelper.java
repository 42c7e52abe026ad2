/*
 * Fetches video records and video types from the app server as blocking GET calls through the
 * inherited execute, binding JSON with a fresh ObjectMapper in each call. A single record has its
 * relative image path prefixed with a fixed host, while list results are returned exactly as
 * parsed. A failed status gives null for a single record and an empty list for lists.
 * updatePlayTimes only sends its request and closes the reply.
 */
package com.teltero.mcshippingnews.modelhelper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.teltero.mcshippingnews.model.VideoInfo;
import com.teltero.mcshippingnews.model.VideoType;
import com.teltero.mcshippingnews.network.OKHttpAPIClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class VideoInfoHelper extends OKHttpAPIClient {
	
	public static VideoInfo getModelById(int id) throws IOException {
		
	    ObjectMapper mapper = new ObjectMapper();
	    VideoInfo model = null;
	    
	    String url = "http://www.shippingnews.example/app/findVideoInfoById/"+id;
	    Request request = new Request.Builder()
	      .url(url)
	      .build();
	    Response response = execute(request);
	    if(response.isSuccessful()){
	    	model = mapper.readValue(response.body().string(), VideoInfo.class);
	    	// The record is wrapped in a singleton list so the shared rule can be reused; the
	    	// object itself is changed in place.
	    	handleModelUrl(Collections.singletonList(model));
	    }
	    response.body().close();
		
		return model;
	}
	
	public static List<VideoInfo> getLatestList(int videoType, String createdTime) throws IOException {
		// createdTime and videoType go into the query as given; getMoreList differs from this
		// method only in the endpoint name.
		String url = "http://www.shippingnews.example/app/" + "findVideoInfoListForLatest_2?createdTime="+createdTime+"&videoType="+videoType;
		
		return getInternalList(url);
	}
	
	public static List<VideoInfo> getMoreList(int videoType, String createdTime) throws IOException {
		String url = "http://www.shippingnews.example/app/" + "findVideoInfoListForMore_2?createdTime="+createdTime+"&videoType="+videoType;
		
		return getInternalList(url);
	}
	
	public static List<VideoInfo> getList(int videoType) throws IOException {
		String url = "http://www.shippingnews.example/app/" + "findVideoInfoList_2?videoType="+videoType;
		
		return getInternalList(url);
	}
	
	public static List<VideoInfo> handleModelUrl(List<VideoInfo> list){
		for (VideoInfo model : list) {
			if(!StringUtils.trimToEmpty(model.imgUrl).equals("") && !StringUtils.contains(model.imgUrl, "http")){
				model.imgUrl = "http://203.0.113.10" + model.imgUrl;
			}
		}
    	return list;
    }
	
	private static List<VideoInfo> getInternalList(String url) throws IOException {
		List<VideoInfo> responseList;
		ObjectMapper mapper = new ObjectMapper();
	    Request request = new Request.Builder()
	      .url(url)
	      .build();
	    Response response = execute(request);
	    if(response.isSuccessful()){
	    	// Image URLs in list results are not passed through handleModelUrl here.
	    	responseList = mapper.readValue(response.body().string(), new TypeReference<List<VideoInfo>>(){});
	    } else {
	    	responseList = new ArrayList<VideoInfo>();
	    }
	    response.body().close();
	    
	    return responseList;
	}
	
	public static void updatePlayTimes(int id) throws IOException {
		String url = "http://www.shippingnews.example/app/" + "updatePlayTimes/"+id;
		
		Request request = new Request.Builder().url(url).build();
		// Only the effect on the server matters here; the response is closed unread.
		execute(request).close();
	}
	
	//获得视频类型列表
	public static List<VideoType> findVideoTypeList() throws IOException {
		String url = "http://www.shippingnews.example/app/" + "findVideoTypeList";
	    ObjectMapper mapper = new ObjectMapper();
	    Request request = new Request.Builder().url(url).build();
	    
	    List<VideoType> responseList;
	    Response response = execute(request);
	    if(response.isSuccessful()){
	    	// Same empty-list fallback as getInternalList when the status is not successful.
	    	responseList = mapper.readValue(response.body().string(), new TypeReference<List<VideoType>>(){});
	    } else {
	    	responseList = new ArrayList<VideoType>();
	    }
	    response.body().close();
	    
	    return responseList;
	}
}
