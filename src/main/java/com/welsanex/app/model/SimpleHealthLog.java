/*
 * Serializable holder of int counters, a subset of HealthLog's fields plus a count, with no logic.
 */
package com.welsanex.app.model;

import java.io.Serializable;

public class SimpleHealthLog implements Serializable{
	private static final long serialVersionUID = -184683878210812968L;
	public int ADI;
	public int stapleFood;
	public int meat;
	public int milk;
	public int fruit;
	public int greenStuff;
	public int count;
}
