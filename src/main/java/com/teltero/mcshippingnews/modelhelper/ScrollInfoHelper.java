/*
 * Holds one helper that mutates each ScrollInfo in place. A non-blank img that lacks "http" gets
 * the numeric host prepended directly.
 */
package com.teltero.mcshippingnews.modelhelper;

import com.teltero.mcshippingnews.model.ScrollInfo;
import com.teltero.mcshippingnews.network.OKHttpAPIClient;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ScrollInfoHelper extends OKHttpAPIClient {
    /**
     * 给相对路径的图片加上文件服务器地址
     */
    public static List<ScrollInfo> handleModelUrl(List<ScrollInfo> list) {
        for (ScrollInfo model : list) {
            // Null or blank values, and any value containing "http" (https included), are left as
            // they are.
            if (!StringUtils.trimToEmpty(model.img).equals("") && !StringUtils.contains(model.img, "http")) {
                model.img = "http://203.0.113.10" + model.img;
            }
        }
        return list;
    }
}
