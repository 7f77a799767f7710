/*
 * Keeps one shared map from thread id to the breadcrumb for that thread's current request. The
 * stream looks entries up, and reporting or failed parsing removes them. Because entries are keyed
 * by thread id, a thread holds at most one breadcrumb, and registering again replaces the old one.
 */
package net.zalvovan.crash.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class BreadcrumbRegistry {

    private Map<Long, NetworkBreadcrumb> threadBreadcrumbs;

    private BreadcrumbRegistry() {
        this.threadBreadcrumbs = new ConcurrentHashMap<>();
    }

    void register(long threadId, NetworkBreadcrumb crumb) {
        this.threadBreadcrumbs.put(threadId, crumb);
    }

    void unregister(long threadId) {
        this.threadBreadcrumbs.remove(threadId);
    }

    /**
     * Returns null when the thread has no entry.
     */
    NetworkBreadcrumb find(long threadId) {
        return this.threadBreadcrumbs.get(threadId);
    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    static BreadcrumbRegistry getInstance(){

        if(InstanceHolder.instance == null){
            InstanceHolder.instance = new BreadcrumbRegistry();
        }

        return InstanceHolder.instance;
    }

    private static class InstanceHolder{

        private static BreadcrumbRegistry instance = null;
    }
}
