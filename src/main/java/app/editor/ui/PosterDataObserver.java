/*
 * Stores poster layouts delivered by a LiveData in PosterFragment and starts a PosterLoadTask to
 * rebuild its list, unless the fragment's loading flag shows that a load has already begun.
 */
package app.editor.ui;

import androidx.lifecycle.Observer;

import app.editor.layout.ArrayHolder;

public final class PosterDataObserver implements Observer {
    public final PosterFragment fragment;

    public PosterDataObserver(PosterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        ArrayHolder arrayHolder = (ArrayHolder) obj;
        if (arrayHolder != null) {
            PosterFragment fragment = this.fragment;
            fragment.layoutsResource = arrayHolder;
            if (!fragment.loading) {
                this.fragment.new PosterLoadTask().execute();
            }
        }
    }
}
