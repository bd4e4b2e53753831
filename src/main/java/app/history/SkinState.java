package app.history;

import com.fenvaro.photos.imageprocs.history.HistorySteps;

/** The rosy and whiten levels of a skin step, kept in its history record. */
public class SkinState {
    public final int index;
    public HistorySteps.HistoryIds historyId;
    public float rosyLevel;
    public float whitenLevel;

    public SkinState(int index) {
        this.index = index;
    }
}
