package com.dalredex.healtindex.database;

import com.dalredex.healtindex.base.MyApplication;

import java.util.List;

/**
 * Reads and writes irregular-wave records through the application's DaoSession, fetched on each
 * call so a new session is always the one used.
 */
public class UnNorWaveDataManager {

    private UnNorWaveDataModelDao dao() {
        return MyApplication.getDaoSession().getUnNorWaveDataModelDao();
    }

    /**
     * All records by ascending id, so the last one holds the highest id.
     */
    public List<UnNorWaveDataModel> getAll() {
        return dao().queryBuilder().orderAsc(UnNorWaveDataModelDao.Properties.Id).list();
    }

    /**
     * The record with this timestamp, or null.
     */
    public UnNorWaveDataModel getOneByTimestamp(long timestamp) {
        return dao().queryBuilder().where(UnNorWaveDataModelDao.Properties.Timestamp.eq(timestamp)).unique();
    }

    public void insertAll(UnNorWaveDataModel... models) {
        dao().insertInTx(models);
    }

    public void update(UnNorWaveDataModel model) {
        dao().update(model);
    }
}
