package callback;

/** Hears how an ad shown before an action ended: dismissed without effect, or done. */
public interface AdListener {
    void onCancel();

    void onConfirm();
}
