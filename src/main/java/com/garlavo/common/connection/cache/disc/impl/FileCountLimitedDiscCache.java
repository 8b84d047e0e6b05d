/*
 * Disc cache that caps how many files its directory holds: put and get both touch the file's
 * modification time and then ask for a trim, which rescans at most once per check interval. A trim
 * lists the directory, links every entry into a singly linked list, and repeatedly removes the
 * entry with the oldest modification time until the count is back at the limit.
 */
package com.garlavo.common.connection.cache.disc.impl;

import com.garlavo.common.connection.cache.disc.BaseDiscCache;
import com.garlavo.common.connection.cache.disc.naming.FileNameGenerator;

import java.io.File;

/**
 * 对于文件缓存的文件个数限制的实现. Files number limit of a disk (memory card) cache is realized.
 * When maximum number of files exceeded in cache directory then most old file (by
 * {@linkplain File#lastModified() last modified time}) will be deleted. The extra files are
 * deleted in the calling thread.
 */
public class FileCountLimitedDiscCache extends BaseDiscCache {

    private volatile long mLastCheck;
    private static final long CHECK_FREQUENCY = 900000; // 15 minutes
    private final int mMaxFileCount;

    public FileCountLimitedDiscCache(File cacheDir, int maxFileCount) {
        this(cacheDir, defaultGenerator(), maxFileCount);
    }

    public FileCountLimitedDiscCache(File cacheDir, FileNameGenerator fileNameGenerator,
            int maxFileCount) {
        super(cacheDir, fileNameGenerator);
        mMaxFileCount = maxFileCount;
        if (maxFileCount <= 0) {
            throw new IllegalArgumentException("MaxFileCount must be a positive number.");
        }
    }

    @Override
    public void put(String key, File file) {
        // Touching the timestamp marks the file as recently used, so the trim deletes it after
        // older files.
        file.setLastModified(modifiedTimeMillis());
        requestInvalidate();
    }

    @Override
    public File get(String key) {
        File file = super.get(key);
        file.setLastModified(modifiedTimeMillis());
        requestInvalidate();
        return file;
    }

    private void requestInvalidate() {

        // The scan is skipped only when the last one lies in the past and less than
        // CHECK_FREQUENCY ago; a last scan in the future, as after the clock is set back, forces a
        // rescan, and a fresh instance with lastCheck 0 scans on its first call.
        long lastCheck = mLastCheck;
        long currentCheck = System.currentTimeMillis();

        //避免长时间运行导致系统时间设置，同时避免每次调用下面的代码都会进行扫描。
        if (lastCheck < currentCheck && (lastCheck + CHECK_FREQUENCY) > currentCheck) {
            return;
        }

        // The time is stored before scanning, so calls within the next interval return early even
        // if this scan deletes nothing.
        mLastCheck = currentCheck;

        String[] list = mCacheDir.list();
        if (list == null) {
            return;
        }

        // 1. 建立LinkedFile的链表。
        int size = list.length;

        if (size <= mMaxFileCount) {
            return;
        }

        int count = 0;
        LinkedFile head = null;
        for (int i = 0; i < size; i++) {
            LinkedFile node = new LinkedFile(mCacheDir, list[i]);
            node.next = head;
            head = node;

            count++;
        }

        // 2. 删除最早的文件。
        while (count > mMaxFileCount && head != null) {

            //最早更新的文件。
            LinkedFile node = null;
            // Each pass is a full scan of the list: with 105 files and a limit of 100, five passes
            // each find and delete the current oldest file.
            LinkedFile earliest = null;
            long earliestTime = 0L;

            node = head;
            do {

                long nodeTime = node.lastModified();

                if (earliest == null || nodeTime < earliestTime) {
                    earliest = node;
                    earliestTime = nodeTime;
                }

                node = node.next;
            } while (node != null);

            // The node is unlinked even if deletion fails or is denied, so the loop still ends
            // once count drops to the limit.
            try {
                earliest.delete();
            } catch (SecurityException ignored) {
            }

            // Unlink the chosen node, walking from the head to find its predecessor when it is not
            // first.
            if (earliest == head) {
                head = earliest.next;
            } else {
                node = head;
                while (node.next != earliest) {
                    node = node.next;
                }

                node.next = earliest.next;
            }

            earliest.next = null;
            count--;
        }

    }

    /**
     * A File that also carries the next pointer used by the trim list.
     */
    private static class LinkedFile extends File {

        private static final long serialVersionUID = 243509882811884290L;

        LinkedFile next;

        public LinkedFile(File dir, String name) {
            super(dir, name);
        }
    }
}
