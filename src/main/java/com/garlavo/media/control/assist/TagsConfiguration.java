/*
 * Loads an XML resource that maps resource ids to tag strings and may set a view-tags label, with
 * optional per-resource caching. Parsing is a small state machine. The start of the document moves
 * idle to ready, and a tag element with an id enters tag state. Its item children append
 * "name=value;" to a builder, and the closing tag stores the result under that id. An include
 * element with an id parses another resource into the same object. XML and IO errors become
 * IllegalStateException, which load turns into a null result.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.SparseArray;

import java.io.IOException;
import java.lang.ref.SoftReference;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TagsConfiguration {

    /**
     * No cache entry is stored; every load parses again, though an existing cached entry is still
     * returned.
     */
    public static final int CACHE_MODE_NONE = 0;

    /**
     * Cached through a SoftReference only, so the garbage collector may drop it and a later load
     * reparses.
     */
    public static final int CACHE_MODE_SOFT = 1;

    /**
     * Also held strongly, so the entry stays until the process ends.
     */
    public static final int CACHE_MODE_HARD = 2;

    private static final int STATE_IDLE = 0;

    private static final int STATE_READY = 1;

    private static final int STATE_TAG = 2;

    /**
     * Static and shared by every load, keyed by resource id; entries whose soft reference was
     * cleared are removed lazily in load.
     */
    private static final SparseArray<ConfigurationCache> REFERENCES = new SparseArray<ConfigurationCache>();

    /**
     * Each value is a "name=value;name=value;" string in the format TagsParser.parse reads.
     */
    private final SparseArray<String> mTags = new SparseArray<String>();

    private String mViewTagsLabel;

    /**
     * Id of the tag element being built; -1 outside a tag.
     */
    private int mTempId = -1;

    private int mTempState = STATE_IDLE;

    /**
     * Used only while the constructor parses and nulled afterwards, so parse must not run again on
     * a built object.
     */
    private StringBuilder mTempBuilder = new StringBuilder();

    private TagsConfiguration(Context context, int resource) {
        try {
            parse(context, resource);
        } finally {
            mTempBuilder = null;
        }
    }

    public SparseArray<String> getTags() {
        return mTags;
    }

    public String getViewTagsLabel() {
        return mViewTagsLabel;
    }

    /**
     * A cache hit is returned whatever the requested mode, and a hit requested with
     * CACHE_MODE_HARD is promoted to a hard entry. A cleared soft entry is removed before the
     * resource is parsed again.
     */
    public static TagsConfiguration load(Context context, int resource, int cacheMode) {
        TagsConfiguration configuration;
        ConfigurationCache reference = REFERENCES.get(resource);
        if (reference != null) {
            configuration = reference.getConfiguration();
            if (configuration != null) {
                if (cacheMode == CACHE_MODE_HARD) {
                    reference.setHardCache(configuration);
                }
                return configuration;
            } else {
                REFERENCES.remove(resource);
            }
        }
        try {
            configuration = new TagsConfiguration(context, resource);
            switch (cacheMode) {
            case CACHE_MODE_SOFT:
            case CACHE_MODE_HARD:
                reference = new ConfigurationCache(configuration);
                if (cacheMode == CACHE_MODE_HARD) {
                    reference.setHardCache(configuration);
                }
                REFERENCES.put(resource, reference);
                break;
            }
            return configuration;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void parse(Context context, int resource) {
        final XmlResourceParser parser = context.getResources().getXml(resource);
        if (parser != null) {
            try {
                int eventType = parser.getEventType();
                // The parser starts on START_DOCUMENT, so that event also goes through the state
                // machine before the first next().
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    parse(context, parser, eventType);
                    eventType = parser.next();
                }
            } catch (XmlPullParserException e) {
                throw new IllegalStateException(e);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            } finally {
                parser.close();
            }
        }
    }

    private void parse(Context context, XmlResourceParser parser, int eventType) {
        switch (eventType) {
        case XmlPullParser.START_DOCUMENT:
            switch (mTempState) {
            case STATE_IDLE:
                // Only the outermost document moves idle to ready; included documents arrive
                // already in ready, so this has no effect for them.
                mTempState = STATE_READY;
                break;
            }
            break;
        case XmlPullParser.START_TAG:
            switch (mTempState) {
            case STATE_READY:
                final String tagName = parser.getName();
                if ("tag".equals(tagName)) {
                    // Reads the element's id attribute as a resource reference. A tag without one
                    // is skipped and the state stays ready, so its item children are ignored.
                    final int id = parser.getIdAttributeResourceValue(-1);
                    if (id != -1) {
                        mTempId = id;
                        mTempState = STATE_TAG;
                        mTempBuilder.setLength(0);
                    }
                } else if ("view-tags-label".equals(tagName)) {
                    final int count = parser.getAttributeCount();
                    for (int i = 0; i < count; i++) {
                        if ("value".equals(parser.getAttributeName(i))) {
                            final String value = parser.getAttributeValue(i);
                            if (value != null) {
                                final String trimedValue = value.trim();
                                if (trimedValue.length() != 0) {
                                    mViewTagsLabel = trimedValue;
                                }
                            }
                            break;
                        }
                    }
                } else if ("include".equals(tagName)) {
                    final int resource = parser.getIdAttributeResourceValue(-1);
                    if (resource != -1) {
                        // The recursion shares mTags, the state and the builder. Includes are only
                        // seen in the ready state, so an include inside a tag element is ignored.
                        parse(context, resource);
                    }
                }
                break;
            case STATE_TAG:
                final String valueName = parser.getName();
                // Inside a tag element, only item children contribute; other children are ignored.
                if ("item".equals(valueName)) {
                    parseItem(parser);
                }
                break;
            }
            break;
        case XmlPullParser.END_TAG:
            switch (mTempState) {
            case STATE_TAG:
                if ("tag".equals(parser.getName())) {
                    final StringBuilder builder = mTempBuilder;
                    // A tag whose items were all blank is not stored. A repeated id replaces the
                    // earlier string because SparseArray.put overwrites.
                    if (builder.length() > 0) {
                        mTags.put(mTempId, builder.toString());
                    }
                    cleanup();
                }
                break;
            }
            break;
        }
    }

    /**
     * When an attribute repeats, the last one wins. For example, name " volume " with value "on"
     * appends "volume=on;". Items with a missing or blank name or value add nothing.
     */
    private void parseItem(XmlResourceParser parser) {
        String name = null;
        String value = null;
        final int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            final String attributeName = parser.getAttributeName(i);
            if ("name".equals(attributeName)) {
                name = parser.getAttributeValue(i);
            } else if ("value".equals(attributeName)) {
                value = parser.getAttributeValue(i);
            }
        }
        if (name != null) {
            name = name.trim();
            if (name.length() != 0 && value != null) {
                value = value.trim();
                if (value.length() != 0) {
                    mTempBuilder.append(name).append('=').append(value).append(';');
                }
            }
        }
    }

    private void cleanup() {
        mTempId = -1;
        mTempState = STATE_READY;
        mTempBuilder.setLength(0);
    }

    /**
     * The referent is held softly, and setHardCache pins it with a strong field. Once pinned it
     * stays pinned, so getConfiguration keeps returning it.
     */
    private static class ConfigurationCache extends SoftReference<TagsConfiguration> {

        TagsConfiguration mConfiguration;

        public ConfigurationCache(TagsConfiguration referent) {
            super(referent);
        }

        TagsConfiguration getConfiguration() {
            return mConfiguration != null ? mConfiguration : get();
        }

        void setHardCache(TagsConfiguration configuration) {
            mConfiguration = configuration;
        }

    }

}
