/*
 * Holds one row of UN_NOR_WAVE_DATA_MODEL. greenDAO builds instances through the three-argument
 * constructor when reading and uses the getters when binding.
 */
package com.dalredex.healtindex.database;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One irregular-wave record: its timestamp and its values as text, each followed by a comma.
 */
@Entity
public class UnNorWaveDataModel {

    /**
     * A null id on insert lets SQLite choose the key, which the DAO then writes back into this
     * field.
     */
    @Id
    private Long id;
    private long timestamp;
    private String data;

    public UnNorWaveDataModel(Long id, long timestamp, String data) {
        this.id = id;
        this.timestamp = timestamp;
        this.data = data;
    }

    public UnNorWaveDataModel() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
