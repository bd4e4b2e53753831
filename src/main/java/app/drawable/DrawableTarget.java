package app.drawable;

/**
 * Declares no members; all behaviour comes from o4.d_2.
 */
public final class DrawableTarget extends o4.d_2 {
}
