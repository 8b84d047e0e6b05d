package com.garlavo.theme.skin.bean;

/**
 * Resource.
 *
 */
public class Res {

    /** locker */
    private static final Object S_SYNC_OBJ = new Object();

    /** max */
    private static final int S_MAXSIZE = 4;

    /** size */
    private static int sSize = 0;

    /** res */
    private static Res sResourceFile;

    /** next */
    protected Res mNext;

    /** type */
    protected ResType type;

    /** name */
    protected String name;

    /** id */
    protected int id;

    /**
     * @param type ResType
     * @param name String
     * @param id int
     */
    protected Res(ResType type, String name, int id) {
        // Instances come from obtain, which reuses objects from a small shared pool.
        this.type = type;
        this.name = name;
        this.id = id;
    }

    /**
     * @param type ResType
     * @param name String
     * @param id int
     * @return Resource
     */
    protected static Res newInstance(ResType type, String name, int id) {
        return new Res(type, name, id);
    }

    /**
     * @param type ResType
     * @param name String
     * @param id int
     * @return Resource
     */
    public static Res obtain(ResType type, String name, int id) {
        Res res = null;
        // All access to the pool head and its count happens under this lock.
        synchronized (S_SYNC_OBJ) {
            if (sResourceFile == null) {
                res = newInstance(type, name, id);
            } else {
                res = sResourceFile;
                sResourceFile = sResourceFile.mNext;
                // The reused object is unlinked so it holds no reference into the pool.
                res.mNext = null;
                sSize--;
                res.setType(type);
                res.setName(name);
                res.setId(id);
            }
        }
        return res;
    }

    /**
     * DoNotCallMe.
     */
    public void recycle() {
        // Values are cleared outside the lock. After recycle the object may be handed out again by
        // obtain, so the caller must not use it any further.
        cleanValue();
        synchronized (S_SYNC_OBJ) {
            // The check happens before the increment, so pushes succeed at sizes 0 to 4 and the
            // pool holds at most 5 objects. Any further objects are left to the garbage collector.
            if (sSize <= S_MAXSIZE) {
                this.mNext = sResourceFile;
                sResourceFile = this;
                sSize++;
            }
        }
    }

    /**
     * NonApp.
     */
    protected void cleanValue() {
        this.type = null;
        this.name = null;
        this.id = 0;
    }

    /**
     * NonApp.
     *
     * @return ResType
     */
    public ResType getType() {
        return type;
    }

    /**
     * DoNotCallMe.
     *
     * @param type ResType
     */
    public void setType(ResType type) {
        this.type = type;
    }

    /**
     * NonApp.
     *
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * @param name String
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return int
     */
    public int getId() {
        return id;
    }

    /**
     * @param id int
     */
    public void setId(int id) {
        this.id = id;
    }

}
