/*
 * Keeps a process-wide list of connected BaseLinkService objects, one per device. init must run
 * before getInstance, which throws otherwise. connect adds each service through addService and
 * release removes it through removeService. addService releases and replaces an older service for
 * the same device, judged by isSameService, and releases every other internet (protocol 4) service
 * when the new one also uses protocol 4.
 */
package zenleren.service;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import app.loader.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 连接设备列表
 */

public class ZenlerenServicePool {

    /**
     * A CopyOnWriteArrayList, so the loops here iterate over a snapshot while entries are removed
     * and don't throw.
     */
    public List<BaseLinkService> services;

    public static ZenlerenServicePool instance;

    public ZenlerenServicePool(Context context) {
        this.services = new CopyOnWriteArrayList<BaseLinkService>();
    }

    /**
     * init service pool, it will init only once.
     */
    public static void init(Context context) {
        // Uses the same class lock as the static synchronized getInstance, so only one instance is
        // created; later calls keep the first one.
        synchronized (ZenlerenServicePool.class) {
            if (instance == null) {
                instance = new ZenlerenServicePool(context);
            }
        }
    }

    /**
     * 获取连接服务池
     *
     * @return 连接服务池
     */
    public static synchronized ZenlerenServicePool getInstance() {
        if (instance == null) {
            throw new NullPointerException("must call after init");
        }
        return instance;
    }

    /**
     * 查找连接设备
     *
     * @param zenlerenService zenlerenService
     * @return BaseLinkService
     */
    public BaseLinkService findService(LelinkServiceInfo zenlerenService) {
        // Returns the first entry whose info matches by isSameService, or null. It takes no lock
        // and depends on the copy-on-write list.
        if (services != null) {
            for (int i = 0; i < services.size(); i++) {
                if (isSameService(services.get(i).getServiceInfo(), zenlerenService, false)) {
                    return services.get(i);
                }
            }
        }
        return null;
    }

    /**
     * 向设备列表 添加或者更新 一个设备
     *
     * @param service service
     */
    public synchronized void addService(BaseLinkService service) {

        //检查当前连接设备列表中已有同一设备的连接信息，有则删除老pid连接列表，添加新的pid 到列表
        Logger.i("ZenlerenServicePool", "setZenlerenService");
        // Services with no info are never stored.
        if (service.getServiceInfo() == null) {
            return;
        }


        // Example: the pool holds a DLNA service for device A, and a Zenleren service for A
        // arrives, so the old one is released and the new one takes its place. If instead an
        // internet service for device B arrives while one for A exists, A's is released and
        // removed, the loop goes on, and B's is appended.
        if (services.size() > 0) {
            boolean findTheSameService = false;
            for (BaseLinkService baseLinkService : services) {
                if (baseLinkService.getServiceInfo() != null && service.getServiceInfo() != null) {
                    if (isSameService(baseLinkService.getServiceInfo(), service.getServiceInfo(), false)) {
                        // release calls removeService on the pool, so that entry may already
                        // be gone before the remove on the next line.
                        baseLinkService.release();
                        services.remove(baseLinkService);
                        services.add(service);
                        findTheSameService = true;
                        break;
                    } else {
                        // Reached only when the two services belong to different devices.
                        if (service.getProtocol() == 4
                                && baseLinkService.getProtocol() == 4) {
                            baseLinkService.release();
                            services.remove(baseLinkService);
                        }
                    }
                }
            }
            if (!findTheSameService) {
                services.add(service);
            }
        } else {
            services.add(service);
        }
    }

    /**
     * Equal non-null t() values mean the same device; otherwise q() and o() must both be equal,
     * and two nulls count as equal. A null argument throws inside the try and gives false.
     */
    public boolean isSameService(LelinkServiceInfo sourceService, LelinkServiceInfo targetService, boolean searchConnected) {
        //如果uid相同，认为是同一设备
        try {
            if (sourceService.t() != null && targetService.t() != null
                    && TextUtils.equals(sourceService.t(), targetService.t())) {
                return true;
            } else { //否则同时对比 q() 与 o()
                if (TextUtils.equals(sourceService.q(), targetService.q())
                        && TextUtils.equals(sourceService.o(), targetService.o())) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            Logger.d("ZenlerenServicePool", e);
            return false;
        }
    }

    /**
     * 移除一个连接
     *
     * @param service service
     */
    public synchronized boolean removeService(BaseLinkService service) {
        // Matches by connectId, removes only the first match and returns true if one was removed.
        if (services != null) {
            for (BaseLinkService baseLinkService : services) {
                if (TextUtils.equals(baseLinkService.getConnectId(), service.getConnectId())) {
                    services.remove(baseLinkService);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes affect the pool.
     */
    public synchronized List<BaseLinkService> getServices() {
        return services;
    }


}
