package listener

/** The host of the progress screen, told the result file of a finished AI effect. */
interface OnFinishProcessListener {
    fun onFinishAIEffectProcess(resultFilePath: String)
}
