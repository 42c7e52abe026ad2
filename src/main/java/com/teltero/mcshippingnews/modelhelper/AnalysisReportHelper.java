/*
 * Loads weekly analysis reports from the app endpoints, by id, as full or paged lists, and as
 * lists of image links. Every method builds a GET request, runs it through the inherited execute
 * and maps the body with the inherited mapper. A failed status gives null for a single report and
 * an empty list otherwise. Unlike the other helpers here, image paths are returned exactly as the
 * server sent them.
 */
package com.teltero.mcshippingnews.modelhelper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.teltero.mcshippingnews.model.AnalysisReport;
import com.teltero.mcshippingnews.network.OKHttpAPIClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class AnalysisReportHelper extends OKHttpAPIClient {
    /**
     * Returns null when the status is not successful, so callers must check before use.
     */
    public static AnalysisReport getModelById(int id) throws IOException {
        AnalysisReport model = null;
        String url = "http://www.shipnews.example/app/findReportById/" + id;
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = execute(request);
        if (response.isSuccessful()) {
            model = mapper.readValue(response.body().string(), AnalysisReport.class);
        }
        response.body().close();
        return model;
    }

    /**
     * @param issueDate 在数据库中存储的 issue_date,而非正常格式
     */
    public static List<AnalysisReport> getLatestList(String issueDate) throws IOException {
        // issueDate is appended to the query as given, with no encoding, so it must already be in
        // the stored form the server compares against.
        String url = "http://www.shipnews.example/app/findReportListForLatest?issueDate=" + issueDate;
        return getInternalList(url);
    }

    /**
     * @param issueDate 在数据库中存储的 issue_date,而非正常格式
     */
    public static List<AnalysisReport> getMoreList(String issueDate) throws IOException{
        // Same query form as getLatestList; only the endpoint path differs.
        String url = "http://www.shipnews.example/app/findReportListForMore?issueDate=" + issueDate;
        return getInternalList(url);
    }

    /**
     * 获取 html 中的报告图片链接
     */
    public static List<String> getImgList(String id) throws IOException {
        String url = "http://www.shipnews.example/app/findReportImgList?id=" + id;
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = execute(request);
        List<String> responseList;
        if (response.isSuccessful()) {
            // The body is expected to be a JSON array of strings.
            responseList = mapper.readValue(response.body().string(), new TypeReference<List<String>>() {});
        } else {
            responseList = new ArrayList<>();
        }
        response.body().close();
        return responseList;
    }

    public static List<AnalysisReport> getList() throws IOException {
        return getInternalList("http://www.shipnews.example/app/findReportList");
    }

    private static List<AnalysisReport> getInternalList(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = execute(request);
        List<AnalysisReport> responseList;
        if (response.isSuccessful()) {
            responseList = mapper.readValue(response.body().string(), new TypeReference<List<AnalysisReport>> () {});
        } else {
            responseList = new ArrayList<>();
        }
        // Closed on both paths so an unsuccessful response also releases its connection.
        response.body().close();
        return responseList;
    }

    /**
     * Prints the id, issue date and title of each report in the full list.
     */
    public static void main(String[] args) throws Exception {
        List<AnalysisReport> list = getList();
        for (AnalysisReport model : list) {
            System.out.println(model.id + ", " + model.issueDate + ", " + model.title);
        }
    }
}
