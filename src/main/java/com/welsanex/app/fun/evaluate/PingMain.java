/*
 * Defines four int codes, 1 to 4, that pair an origin, the main page or history details, with a
 * blood or stage target.
 */
package com.welsanex.app.fun.evaluate;

public class PingMain 
{
	/** 血糖->首页 **/
	public static final int Ping_from_Main_to_Blood = 1;
	/** 阶段->首页 **/
	public static final int Ping_from_Main_to_Stage = 2;
	
	/** 血糖->详情 **/
	public static final int Ping_from_HisDetails_to_Blood = 3;
	/** 阶段->详情 **/
	public static final int Ping_from_HisDetails_to_Stage = 4;
}
