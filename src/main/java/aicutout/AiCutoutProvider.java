package aicutout;

/** What the editor cuts a subject out with (the AI cutout). */
public interface AiCutoutProvider {
}
