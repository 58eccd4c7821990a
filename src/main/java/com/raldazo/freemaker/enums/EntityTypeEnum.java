/*
 * Names the two node kinds, PACKAGE and ENTITY; the service picks tree icons and open state from
 * them.
 */
package com.raldazo.freemaker.enums;

public enum EntityTypeEnum
{
	PACKAGE, ENTITY;
}
