/*
 * Stores search history in FinalDb through a lazily created singleton, with the search type used
 * for reading and clearing.
 */
package com.garnovo.yqp.db;


import com.garnovo.yqp.app.App;
import com.garnovo.yqp.config.AppConfig;
import com.garnovo.yqp.model.SearchBean;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 搜索历史
 */
public class SearchDbManager {
    private static SearchDbManager instance;
    private FinalDb mFinalDb;

    private SearchDbManager() {
        mFinalDb = FinalDb.create(App.getAppContext(), AppConfig.DB_STORE_NAME);
    }

    public static synchronized SearchDbManager getInstance() {
        if (instance == null) {
            instance = new SearchDbManager();
        }
        return instance;
    }

    /**
     * 保存搜索词, 同样的词只留最新一条
     */
    public void addSearch(SearchBean search) {
        // The delete matches the word only, not its type, so saving a word removes it from every
        // type's history before the new row is added at the end.
        mFinalDb.deleteByWhere(SearchBean.class, "search_name = ?", search.getSearch_name());
        mFinalDb.save(search);
    }

    /**
     * 该类型的搜索历史, 按保存先后
     */
    public List<SearchBean> getSearch(int type) {
        // id ASC lists the oldest first; a repeated word appears last because addSearch inserts it
        // again.
        return new ArrayList<SearchBean>(mFinalDb.findAllByWhere(SearchBean.class, "search_type = ?", "id ASC", String.valueOf(type)));
    }

    public void deleteAllSearch(int type) {
        mFinalDb.deleteByWhere(SearchBean.class, "search_type = ?", String.valueOf(type));
    }
}
