package com.renvivex.libpostil.util;

import com.renvivex.libpostil.model.PathDao;

import java.util.ArrayDeque;

/**
 * Reuses PathDao objects: a pencil takes one when it is made and gives it back when destroyed.
 */
public final class PathDaoPool {

    private static final ArrayDeque<PathDao> POOL = new ArrayDeque<>();

    private PathDaoPool() {
    }

    public static synchronized PathDao obtain() {
        PathDao dao = POOL.poll();
        return dao != null ? dao : new PathDao();
    }

    public static synchronized void recycle(PathDao dao) {
        if (dao != null) {
            dao.clear();
            POOL.push(dao);
        }
    }
}
