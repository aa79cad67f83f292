/*
 * Empty base class with no members; CommonHttp extends it.
 */
package com.obraro.networks.goldenbluevips188.common;

public class CommonBase {

}
