/*
 * Singleton created lazily through the holder class; getBanners posts the banner position as "pos"
 * and hands the response to the given HandlerDao through LoadDataUtil.
 */
package com.melnenex.model.dao;

import com.loopj.android.http.RequestParams;
import com.melnenex.handler.HandlerDao;
import com.melnenex.util.LoadDataUtil;

/**
 * 获取Banner的操作类
 */
public class BannerDao {

    private BannerDao() {
    }

    private static class BannerDaoHolder {
        private static final BannerDao bannerDao = new BannerDao();
    }

    public static BannerDao getInstance() {
        return BannerDaoHolder.bannerDao;
    }

    public void getBanners(Integer position, HandlerDao handler) {
        RequestParams params = new RequestParams();
        params.put("pos", position);
        LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/banner/get", params, handler);
    }


}
