/*
 * Barcode module kind that ATModuleBarcode is built with and reports through getType.
 */
package com.ellevio.lib.types;

/**
 * Barcode module.
 */
public enum ModuleBarcodeType {

    None,
    AT2DSE4710
}
