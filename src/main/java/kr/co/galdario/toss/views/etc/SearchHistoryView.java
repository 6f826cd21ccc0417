/*
 * Keeps recent search keywords, newest first, capped at five on add and stored as a JSON array in
 * the app preferences. init loads the saved list and draws it; adding or removing a keyword saves
 * the list and redraws. Each row calls back with its keyword when tapped and removes it through
 * its delete control. The flipper shows child 0 when the list is empty and child 1 otherwise.
 */
package kr.co.galdario.toss.views.etc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.TossApp_;
import kr.co.galdario.toss.views.cells.HistoryCell;
import kr.co.galdario.toss.views.cells.HistoryCell_;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;

/**
 * 검색 기록 보여주는 뷰
 */
@EViewGroup(R.layout.view_search_history)
public class SearchHistoryView extends LinearLayout {

    public interface SearchHistoryCallback {
        void onHistoryKeywordClick(String keyword);
    }

    @ViewById(R.id.historyContainer)
    LinearLayout historyContainer;

    @ViewById(R.id.flipper)
    ViewFlipper flipper;

    SearchHistoryCallback callback;
    List<String> history = new ArrayList<>();
    /**
     * One reusable cell per history slot, matching the five-entry cap that addKeyword keeps; cells
     * are built on first use and rebound on each redraw.
     */
    HistoryCell[] cellPool = new HistoryCell[5];

    public SearchHistoryView(Context context) {
        super(context);
    }

    public SearchHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchHistoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @ItemClick(R.id.listView)
    void onFieldClick(String item) {
        // init must run first, since the callback is only set there.
        callback.onHistoryKeywordClick(item);
    }

    /** 새로운 검색 키워드 추가 */
    public void onNewSearchKeywordKeyword(String keyword) {
        addKeyword(keyword);
    }

    void init(SearchHistoryCallback callback) {
        this.callback = callback;

        load();
        refreshStatus();
        drawHistoryCells();
    }

    void addKeyword(String keyword) {
        // A keyword already present is ignored, not moved to the front. When the list is full, the
        // oldest entry is dropped first: [a,b,c,d,e] plus f gives [f,a,b,c,d].
        if (!history.contains(keyword)) {

            if (history.size() == 5) {
                history.remove(4);
            }
            history.add(0, keyword);
            save();
            refreshStatus();
        }
    }

    /**
     * Saves and redraws even when the keyword was absent.
     */
    void removeKeyword(String keyword) {
        if (history.contains(keyword)) {
            history.remove(keyword);
        }

        save();
        refreshStatus();
    }

    /** 히스토리 상태값 */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void refreshStatus() {
        // Runs directly when already on the UI thread and is posted there otherwise, so callers on
        // other threads can still use it.
        drawHistoryCells();

        if (history.size() == 0) {
            flipper.setDisplayedChild(0);
        } else {
            flipper.setDisplayedChild(1);
        }
    }

    /** 히스토리 불러오기 */
    void load() {
        // Reads the saved JSON array and appends its entries to the in-memory list.
        String json = TossApp_.getInstance().pref.searchHistoryJson().get();
        Gson gson = new GsonBuilder().create();
        List<String> data = gson.fromJson(json, new TypeToken<Collection<String>>() {
        }.getType());

        history.addAll(data);
    }

    /** 히스토리 저장 */
    void save() {
        // apply writes the preference in the background and does not wait for the write.
        String json = new JSONArray(history).toString();
        TossApp_.getInstance().pref.edit().searchHistoryJson().put(json).apply();
    }

    void drawHistoryCells() {

        // Cleared first so each redraw re-adds the cells in list order without duplicates.
        historyContainer.removeAllViews();

        int idx = 0;
        for (final String text : history) {

            if (cellPool[idx] == null) {
                cellPool[idx] = HistoryCell_.build(getContext());
            }

            final HistoryCell cell = cellPool[idx];
            cell.bind(text, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeKeyword(text);
                }
            });

            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onHistoryKeywordClick(text);
                }
            });

            historyContainer.addView(cell, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            idx++;
        }
    }

}
