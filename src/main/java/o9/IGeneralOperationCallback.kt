/*
 * Reports whether an operation succeeded or failed.
 */
package o9

interface IGeneralOperationCallback {
    fun onOperationSuccess()
    fun onOperationFailed()
}
