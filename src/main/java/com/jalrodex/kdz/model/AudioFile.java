/*
 * Plain holder for one audio file: its name, size in bytes, modification time, path and a numeric
 * id, with getters, setters and a text form for logging.
 */
package com.jalrodex.kdz.model;

/**
 * 音频文件
 */
public class AudioFile {

    /**
     * The four-argument constructor does not set this, so it stays 0 until setId is called.
     */
    int id;

    /** 音频文件名  **/
    String name;

    /** 音频文件大小  **/
    long size;

    /** 文件修改时间  **/
    long modifyTime;

    /** 音频路径  **/
    String tpPath;

    public AudioFile() {}

    public AudioFile(String name, long size, long modifyTime, String tpPath) {
        this.name = name;
        this.size = size;
        this.modifyTime = modifyTime;
        this.tpPath = tpPath;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setTpPath(String tpPath) {
        this.tpPath = tpPath;
    }

    public String getTpPath() {
        return tpPath;
    }

    @Override
    public String toString() {
        // Prints every field, including id, so an entry not yet given an id shows "id=0".
        return "AudioFile[" + "id=" + id + ", name=" + name + ", size="+ size + ", modifyTime=" + modifyTime + ", tpPath=" + tpPath + ']';
    }
}
