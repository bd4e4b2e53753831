package callback;

import state.BlendModeItem;

/**
 * What the double exposure panel tells the editor: blending (mode 0) or erasing (any other mode,
 * eraseType 1 restoring), the picture's alpha and blend mode, the eraser's width, and the OK.
 */
public interface EraseModeListener {
    void onModeChanged(int mode, int eraseType);

    void onCommit(boolean modified);

    void onAlphaChanged(int alpha);

    void onEraseStarted(int eraseType);

    void onBlendModeChanged(BlendModeItem blendModeItem);

    void onEraseWidthChanged(int width);
}
