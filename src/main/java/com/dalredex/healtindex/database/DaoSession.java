/*
 * Gives callers one UnNorWaveDataModelDao tied to this session. The constructor copies the config
 * registered by DaoMaster, gives the copy an identity scope of the requested type, and registers
 * the DAO for the entity class.
 */
package com.dalredex.healtindex.database;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the DAO of every entity for one session.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig unNorWaveDataModelDaoConfig;

    private final UnNorWaveDataModelDao unNorWaveDataModelDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so this session's identity cache is not shared through the master's
        // map with other sessions.
        unNorWaveDataModelDaoConfig = daoConfigMap.get(UnNorWaveDataModelDao.class).clone();
        unNorWaveDataModelDaoConfig.initIdentityScope(type);

        unNorWaveDataModelDao = new UnNorWaveDataModelDao(unNorWaveDataModelDaoConfig, this);

        registerDao(UnNorWaveDataModel.class, unNorWaveDataModelDao);
    }

    public UnNorWaveDataModelDao getUnNorWaveDataModelDao() {
        return unNorWaveDataModelDao;
    }
}
