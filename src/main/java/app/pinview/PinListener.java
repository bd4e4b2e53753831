/*
 * Callbacks for PIN entry: each digit, the finished PIN, and a clear.
 */
package app.pinview;

public interface PinListener {

    void onDigitEntered(int num);

    void onPinComplete(String pin);

    void onClear();
}
