/*
 * Holds one list's paging and loading state: items loaded, current page, end flag, and load lock.
 */
package kr.co.galdario.toss.api;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 마지막 리스트 상태값을 저장한다.
 */
public class CurrentStatus {
    public int downloadedItemsCount = 0;
    public int currentPage = 1;
    public AtomicBoolean isEnd = new AtomicBoolean(true);
    public AtomicBoolean loadingLock = new AtomicBoolean(false);
}
