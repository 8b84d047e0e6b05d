/*
 * An unchangeable source and type plus changeable extras: an m3u8 flag stored as a content type,
 * an optional start position and a map of named parameters. toString dumps all of them for logs.
 */
package com.garlavo.media.control;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What to play: the source URL, whether it is VOD (1) or live (2), where to start, and any
 * parameters the trackers or a remote connection read under their keys.
 */
public class MediaRequest {

    private static final String CONTENT_TYPE_M3U8 = "application/x-mpegURL";

    private final String mDataSource;
    private final int mDataSourceType;
    private String mContentType;
    /**
     * Boxed so that null can mean no start position; it stays null until setSeekWhenPrepared is
     * called.
     */
    private Long mSeekWhenPrepared;
    /**
     * Insertion ordered, so toString lists keys in the order they were first put; putParam with a
     * known key replaces its value in place.
     */
    private final Map<String, Object> mParams = new LinkedHashMap<String, Object>();

    public MediaRequest(String dataSource) {
        this(dataSource, 0);
    }

    /**
     * dataSourceType 1 is VOD, 2 is live and 0 is not known.
     */
    public MediaRequest(String dataSource, int dataSourceType) {
        mDataSource = dataSource;
        mDataSourceType = dataSourceType;
    }

    public String getDataSource() {
        return mDataSource;
    }

    public int getDataSourceType() {
        return mDataSourceType;
    }

    /**
     * Null unless the source was marked as an m3u8 playlist; the decoder choice then skips
     * reading the URL.
     */
    public String getContentType() {
        return mContentType;
    }

    public void setM3u8DataSource(boolean m3u8) {
        mContentType = m3u8 ? CONTENT_TYPE_M3U8 : null;
    }

    public Long getSeekWhenPrepared() {
        return mSeekWhenPrepared;
    }

    public void setSeekWhenPrepared(long position) {
        mSeekWhenPrepared = position;
    }

    /**
     * Every request allows advertisements unless a subclass overrides this.
     */
    public boolean isAdvertisementEnabled() {
        return true;
    }

    public void putParam(String key, Object value) {
        mParams.put(key, value);
    }

    public Object getParam(String key) {
        return mParams.get(key);
    }

    /**
     * Appends one "name: 'value'" line per field, each starting with indent.
     */
    public StringBuffer toString(StringBuffer buffer, String indent) {
        // Unset fields print as null, for example "seek when prepared: 'null'". The params line
        // shows keys only and ends without a newline.
        buffer.append(indent).append("data source: '").append(mDataSource).append("'\n");
        buffer.append(indent).append("data source type: '").append(mDataSourceType).append("'\n");
        buffer.append(indent).append("content type: '").append(mContentType).append("'\n");
        buffer.append(indent).append("seek when prepared: '").append(mSeekWhenPrepared).append("'\n");
        buffer.append(indent).append("params: ").append(mParams.keySet());
        return buffer;
    }
}
