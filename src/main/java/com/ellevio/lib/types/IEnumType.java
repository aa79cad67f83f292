package com.ellevio.lib.types;

/**
 * An enum whose constants carry the numeric code used on the wire.
 */
public interface IEnumType {

    int getCode();
}
