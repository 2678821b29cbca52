/*
 * Static helpers for the glucose chart fragments. They average BloodBean readings over index
 * windows, reverse a list, and take the integer max and min of a list of doubles. Each reading is
 * parsed from getBloodValue() with Double.valueOf, so a value that does not parse throws out of
 * the averaging methods. Window indexes refer to whichever list is passed: the newest-first list
 * from the database or its reversed, oldest-first copy.
 */
package com.welsanex.app.fun.mainglsdata;

import com.welsanex.app.fun.gls.BloodBean;

import java.util.ArrayList;
import java.util.ListIterator;

public class MainData {

	public static final String urlData = "content://com.welsanex.candylepu.blood.change";

	/**
	 * 计算前num数的平均值
	 *
	 **/
	public static double getAverage(ArrayList<BloodBean> bloods, int num) {
		// Sums entries 0..num-1 of the list as passed. With the reversed, oldest-first list and
		// num 3 it averages the three oldest readings. Callers keep num between 1 and the list
		// size, or get() throws.
		double average = 0;	
		double  sum = 0;
		for(int i=0;i<num;i++){
			sum = sum + Double.valueOf(bloods.get(i).getBloodValue());
		}
		average = sum / num;
		return average;
	}
	
	/**
	 * 计算从start递推的length个数的平均值
	 *
	 **/
	public static double getAverage(ArrayList<BloodBean> bloods, int length , int start) {
		double average = 0;	
		double  sum = 0;
		// Averages the length entries starting at index start. Indexes at or past the end of the
		// list add nothing to the sum.
		for(int i=start;i<start+length;i++){
			if(i<bloods.size()){
				sum = sum + Double.valueOf(bloods.get(i).getBloodValue());
			}
		}
		average = sum / length;
		return average;
	}
	
	/**
	 * Trailing average ending at index, inclusive. With length 10 and index 12 it averages entries
	 * 3..12; with index 4 it averages only entries 0..4 and divides by 5.
	 */
	public static double getTrailingAverage(ArrayList<BloodBean> bloods,int length, int index){
		double  sum = 0;
		double average = 0;
		if(index >= length){
			for(int i=index;i>index-length;i--){
				sum = sum + Double.valueOf(bloods.get(i).getBloodValue());
			}
			average = sum / length;
		}else{
			for(int i=0;i<=index;i++){
				sum = sum + Double.valueOf(bloods.get(i).getBloodValue());
			}
			average = sum / (index+1);
		}
		return average;
		
	}

	public static double getAverageChange(ArrayList<BloodBean> bloods) {
		// Returns the mean of all readings minus the mean of all but the last one. For values 5, 6
		// and 7 that is 6 - 5.5 = 0.5. If parsing or list access throws, the empty catch leaves
		// -1000 as the result.
		double bloodkv = -1000;
		int num1 = bloods.size();
		int num2 = bloods.size() - 1;
		double count1 = 0;
		double count2 = 0;
		try{
		for (int i = 0; i < bloods.size(); i++) {
			count1 = count1 + Double.valueOf(bloods.get(i).getBloodValue());
		}
		count1 = count1/num1;
		for (int i = 0; i < bloods.size()-1; i++) {
			count2 = count2 + Double.valueOf(bloods.get(i).getBloodValue());
		}
		count2 = count2/num2;
		
		
		
			bloodkv = count1 - count2;
		}catch(Exception e){
			
		}
		return bloodkv;
	}
	
	/**
	 * 把列表反转
	 * 
	 * @param list
	 * @return
	 */
	public static ArrayList<BloodBean> getReversed(ArrayList<BloodBean> list) {

		// Runs the iterator to the end, then steps back with previous(), so the new list holds the
		// same elements in reverse order and the input list is left as it was.
		ArrayList<BloodBean> listT = new ArrayList<BloodBean>();
		ListIterator<BloodBean> li = list.listIterator();
		while (li.hasNext())
			li.next();
		while (li.hasPrevious())
			listT.add(li.previous());
		return listT;
	}

	public static int getMaxList(ArrayList<Double> bloodBeans) {
		// Takes the text before the first '.' of each Double's string and parses it, so 7.9 counts
		// as 7. An empty list or any parse failure returns the default 7.
		int maxList = 7;
		try {
			int totalCount = bloodBeans.size();
			if (totalCount >= 1) {
				String maxStr = String.valueOf(bloodBeans.get(0)).toString();
				int max = Integer.parseInt(maxStr.toString().split("\\.")[0]);
				String tempStr;
				for (int i = 0; i < totalCount; i++) {
					tempStr = String.valueOf(bloodBeans.get(i)).toString();
					int temp = Integer.parseInt(tempStr.toString().split("\\.")[0]);
					if (temp > max) {
						max = temp;
					}
				}
				maxList = max;
			}
		} catch (Exception e) {

		}
		return maxList;
	}

	public static int getMinList(ArrayList<Double> bloodBeans) {
		// Uses the same integer-part scheme as getMaxList, so 3.6 counts as 3. An empty list or
		// any parse failure returns the default 2.
		int minList = 2;
		try {
			int totalCount = bloodBeans.size();
			if (totalCount >= 1) {
				String minStr = String.valueOf(bloodBeans.get(0)).toString();
				int min = Integer.parseInt(minStr.toString().split("\\.")[0]);
				String tempStr;
				for (int i = 0; i < totalCount; i++) {
					tempStr = String.valueOf(bloodBeans.get(i)).toString();
					int temp = Integer.parseInt(tempStr.toString().split("\\.")[0]);
					if (min > temp) {
						min = temp;
					}
				}
				minList = min;
			}
		} catch (Exception e) {

		}
		return minList;
	}

}
