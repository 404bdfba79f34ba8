package com.aliyun.imageload.cache.disk;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A disk cache whose files together stay within a size limit; when a put goes over it, the least
 * recently used files are deleted. Files found in the dir at start count from the start.
 */
public abstract class LimitedDiscCache implements DiscCacheAware {
    protected final File cacheDir;
    private final int sizeLimit;
    private long cacheSize = 0;
    /** File to its accounted size, in access order (least recently used first). */
    private final Map<File, Integer> files = new LinkedHashMap<File, Integer>(16, 0.75f, true);

    public LimitedDiscCache(File cacheDir, int sizeLimit) {
        this.cacheDir = cacheDir;
        this.sizeLimit = sizeLimit;
        File[] found = cacheDir.listFiles();
        if (found != null) {
            Arrays.sort(found, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            for (File f : found) {
                int size = getSize(f);
                files.put(f, size);
                cacheSize += size;
            }
        }
    }

    @Override
    public synchronized File get(String key) {
        File file = new File(cacheDir, key);
        files.get(file); // marks it used
        return file;
    }

    /** The key is not used: the file itself is accounted, whatever name it was looked up by. */
    @Override
    public synchronized void put(String key, File file) {
        Integer old = files.remove(file);
        if (old != null) {
            cacheSize -= old;
        }
        int size = getSize(file);
        files.put(file, size);
        cacheSize += size;
        while (cacheSize > sizeLimit && files.size() > 1) {
            File oldest = files.keySet().iterator().next();
            cacheSize -= files.remove(oldest);
            oldest.delete();
        }
    }

    @Override
    public synchronized void clear() {
        files.clear();
        cacheSize = 0;
        File[] found = cacheDir.listFiles();
        if (found != null) {
            for (File f : found) {
                f.delete();
            }
        }
    }

    protected abstract int getSize(File file);
}
