// Stand-in for libv2ray.CoreCallbackHandler of the native Xray core library (AndroidLibXrayLite, a gomobile AAR
// on no registry): the callbacks the core makes into the app. Only the members the app calls.
package libv2ray

interface CoreCallbackHandler {
    fun startup(): Long
    fun shutdown(): Long
    fun onEmitStatus(status: Long, message: String?): Long
}
