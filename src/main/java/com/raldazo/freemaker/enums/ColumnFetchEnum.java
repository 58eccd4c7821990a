/*
 * Defines two constants, EAGER and LAZY, naming fetch modes.
 */
package com.raldazo.freemaker.enums;

public enum ColumnFetchEnum {

	EAGER, LAZY
}
