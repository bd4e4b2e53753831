package callback;

/** Hears that a step went into the editor's history. */
public interface HistoryListener {
    void onHistoryChanged();
}
