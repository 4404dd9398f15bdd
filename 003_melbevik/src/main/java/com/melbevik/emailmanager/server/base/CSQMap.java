/*
 * Keeps one CSQInfo per CSQ id in a TreeMap, and every method is synchronized on the CSQMap
 * instance, so adds, removals and scans never interleave. Adding a CSQ wraps it in a new CSQInfo
 * and replaces any entry with the same id. Lookups on an unknown id return null or false. csqIds,
 * values and configList return new collections, so callers can iterate them without holding the
 * lock, although the CSQInfo and CSQ objects inside are the same ones the map holds.
 */
package com.melbevik.emailmanager.server.base;

import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.emailmanager.server.base.csq.CSQInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class CSQMap {

    private static final SplkLoggerEEM log = new SplkLoggerEEM(CSQMap.class);

    private Map<String, CSQInfo> csqs;


    public CSQMap() {
        csqs = new TreeMap<>();
    }

    public synchronized void addCSQ(CSQ csq) {
        log.callBegin("Begin. csq=<%s>.", csq);
        CSQInfo info = new CSQInfo(csq);
        // A CSQ whose id is already present replaces the old CSQInfo, so whatever that CSQInfo
        // held is dropped.
        csqs.put(csq.getId(), info);
        log.callEnd();
    }

    public synchronized void addCSQs(Collection<CSQ> csqs) {
        log.callBegin();
        for (CSQ csq: csqs)
            this.csqs.put(csq.getId(), new CSQInfo(csq));
        log.callEnd();
    }

    public synchronized void removeCsq(String csqId) {
        csqs.remove(csqId);
    }

    public synchronized CSQInfo getCsqInfo(String csqId) {
        return csqs.get(csqId);
    }

    public synchronized CSQ getCsq(String csqId) {
        CSQInfo info = csqs.get(csqId);
        if (info != null) return info.csq();
        return null;
    }

    public synchronized boolean isCsq(String csqId) {
        return csqs.containsKey(csqId);
    }

    /**
     * Scans every CSQ in id order and stops at the first match; matching ignores case because
     * hasAddress lower-cases the address.
     */
    public synchronized boolean isCsqAddress(String address) {
        for (CSQInfo queue: csqs.values()) {
            if (queue.csq().hasAddress(address))
                return true;
        }
        return false;
    }

    public synchronized CSQStatistics stats(String csqId) {
        CSQInfo csqInfo = csqs.get(csqId);
        if (csqInfo != null) return csqInfo.stats();
        return null;
    }

    /**
     * Removes the CSQs themselves, whereas clearMessages keeps the CSQs and only calls clear on
     * each CSQInfo.
     */
    public synchronized void clear() {
        csqs.clear();
    }

    public synchronized void clearMessages() {
        for (CSQInfo queue: csqs.values())
            queue.clear();
    }

    public synchronized int size() {
        return csqs.size();
    }

    public synchronized boolean isEmpty() {
        return csqs.isEmpty();
    }

    /**
     * Copied into a TreeSet, so the ids come back sorted and later changes to the map do not
     * affect the returned set.
     */
    public synchronized Set<String> csqIds() {
        return new TreeSet<>(csqs.keySet());
    }

    public synchronized Collection<CSQInfo> values() {
        return new ArrayList<>(csqs.values());
    }

    public synchronized Collection<CSQ> configList() {
        List<CSQ> result = new ArrayList<>();
        for (CSQInfo info: csqs.values()) {
            result.add(info.csq());
        }
        return result;
    }

    public synchronized void dumpLists() {
        Iterator<Map.Entry<String,CSQInfo>> it = csqs.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String,CSQInfo> pairs = it.next();
            String csqId = pairs.getKey();
            CSQInfo csqInfo = pairs.getValue();

            log.debug("id: " + csqId);
            csqInfo.dumpLists(log);
        }
    }
}
