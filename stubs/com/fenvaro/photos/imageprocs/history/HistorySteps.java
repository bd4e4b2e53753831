package com.fenvaro.photos.imageprocs.history;

import app.pipeline.FilterEdit;
import app.pipeline.HistoryRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the maker's image library (not in the tree): the editor's undo history.
 * historyList holds every step; the first currentIndex of them are in force (activeSteps). Undo
 * and redo move currentIndex; adding a step drops the steps that were undone.
 */
public class HistorySteps {

    public enum HistoryIds {
        ORIGIN, TUNE, FILTER, CURVES, WB, VIGNETTE, BLUR, BLUR_HAND, SMOOTH, SMOOTH_HAND, BEAUTY, CROP,
        CUTOUT, MOSAIC, DOUBLE_EXPOSURE
    }

    public final ArrayList<HistoryRecord> historyList = new ArrayList<>();
    /** The same list as historyList. */
    public final ArrayList<HistoryRecord> allSteps = historyList;
    public final ArrayList<HistoryRecord> steps = historyList;
    public final ArrayList<HistoryRecord> activeSteps = new ArrayList<>();
    public int currentIndex;
    /** The filter edits a panel is working on, for editors that keep them here. */
    public List<FilterEdit> edits = new ArrayList<>();

    /**
     * Adds a step after the ones in force. A step without filterEdits takes a copy of the set in
     * force before it.
     */
    public void add(HistoryRecord record) {
        while (historyList.size() > currentIndex) historyList.remove(historyList.size() - 1);
        if (record.filterEdits == null) {
            record.setEdits(currentIndex > 0 ? historyList.get(currentIndex - 1).filterEdits : null);
        }
        historyList.add(record);
        currentIndex = historyList.size();
        sync();
    }

    public void addStep(HistoryRecord record) {
        add(record);
    }

    public boolean undo() {
        if (currentIndex <= 1) return false;
        currentIndex--;
        sync();
        return true;
    }

    public boolean redo() {
        if (currentIndex >= historyList.size()) return false;
        currentIndex++;
        sync();
        return true;
    }

    private void sync() {
        activeSteps.clear();
        activeSteps.addAll(historyList.subList(0, currentIndex));
    }

    /** The last step in force, or an empty record when there is none. */
    public HistoryRecord getCurrentRecord() {
        if (currentIndex > 0 && currentIndex <= historyList.size()) return historyList.get(currentIndex - 1);
        HistoryRecord empty = new HistoryRecord();
        empty.setEdits(null);
        return empty;
    }

    public HistoryRecord getCurrentStep() {
        return getCurrentRecord();
    }

    public HistoryRecord getCurrent() {
        return getCurrentRecord();
    }

    public HistoryRecord currentRecord() {
        return getCurrentRecord();
    }

    /** The last step in force with that id, or an empty record. */
    public HistoryRecord getRecord(HistoryIds id) {
        for (int i = Math.min(currentIndex, historyList.size()) - 1; i >= 0; i--) {
            if (historyList.get(i).historyId == id) return historyList.get(i);
        }
        HistoryRecord empty = new HistoryRecord();
        empty.historyId = id;
        empty.setEdits(null);
        return empty;
    }

    /** The newest step, in force or undone; null when there is none. */
    public HistoryRecord getLastHistory() {
        return historyList.isEmpty() ? null : historyList.get(historyList.size() - 1);
    }

    /** The last step in force that names the images (the origin or a cutout). */
    public HistoryRecord getRestoreRecord() {
        for (int i = Math.min(currentIndex, historyList.size()) - 1; i >= 0; i--) {
            if (historyList.get(i).uris != null) return historyList.get(i);
        }
        return getCurrentRecord();
    }

    public ArrayList<HistoryRecord> getActiveRecords() {
        return new ArrayList<>(activeSteps);
    }

    public int getStepCount() {
        return historyList.size();
    }

    public int size() {
        return historyList.size();
    }
}
