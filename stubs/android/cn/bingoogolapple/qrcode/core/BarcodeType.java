/* Stand-in for the BGAQRCode library: the kinds of code a scanner looks for. */
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    ONLY_QR_CODE
}
