/*
 * Holds fixed groups of zxing barcode formats that a decoder can be limited to.
 */
package com.barcode.decode;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.EnumSet;

/**
 * 解码时可选的条码格式组.
 */
public final class DecodeFormatManager {

	/**
	 * Eleven one-dimensional symbologies, grouped so they can be enabled together.
	 */
	public static final Collection<BarcodeFormat> ONE_D_FORMATS = EnumSet.of(BarcodeFormat.UPC_A,
			BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.CODABAR,
			BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
			BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED);
	public static final Collection<BarcodeFormat> QR_CODE_FORMATS = EnumSet.of(BarcodeFormat.QR_CODE);
	public static final Collection<BarcodeFormat> DATA_MATRIX_FORMATS = EnumSet.of(BarcodeFormat.DATA_MATRIX);

	/**
	 * The constructor is private so the class serves only as a holder of constants.
	 */
	private DecodeFormatManager() {
	}
}
