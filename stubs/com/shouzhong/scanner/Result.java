/*
 * Stand-in for the shouzhong Scanner library (not served): one scan result.
 * type: 0 = a barcode or QR code (data = its text), 1 = ID card front, 2 = ID card back
 * (data = the card's fields as JSON); path: the saved frame, when saving is on.
 */
package com.shouzhong.scanner;

public class Result {
    public int type;
    public String data;
    public String path;

    @Override
    public String toString() {
        return "Result{type=" + type + ", data=" + data + ", path=" + path + "}";
    }
}
