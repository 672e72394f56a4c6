/*
 * Singleton for category requests, either one level selected by catelevel or all categories; both
 * post through LoadDataUtil to the given HandlerDao.
 */
package com.melnenex.model.dao;

import com.loopj.android.http.RequestParams;
import com.melnenex.handler.HandlerDao;
import com.melnenex.util.LoadDataUtil;

public class TypeDao {

    private TypeDao() {
    }

    private static class TypeDaoHolder {
        private static final TypeDao typeDao = new TypeDao();
    }

    public static TypeDao getInstance() {
        return TypeDaoHolder.typeDao;
    }

    /**
     * 获取分类
     */
    public void getLevelType(Integer catelevel, HandlerDao handler) {
        RequestParams params = new RequestParams();
        params.put("catelevel", catelevel);
        LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/category/getLevel", params, handler);
    }

    /**
     * 获取所有分类
     */
    public void getAllType(HandlerDao handler) {
        // Uses the same endpoint as CourseDao.getCate, but with null parameters instead of an
        // empty set.
        LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/category/getAll", null, handler);
    }
}
