package app.editor.viewmodel;

/** The editor's layouts as the poster panel loads them: the same as viewmodel.PhotoViewModel. */
public class PhotoViewModel extends viewmodel.PhotoViewModel {
}
