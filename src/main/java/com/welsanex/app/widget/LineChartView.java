/*
 * Plots two series of readings against text labels on a line chart, with optional horizontal
 * reference lines at 3.9 and 6.1. A caller invokes one initView overload, which appends the
 * labels, builds both series, derives the Y range from the data and configures the chart.
 * onSizeChanged sets the drawing area and render draws it. The range helpers getMaxList and
 * getMinList work on the integer part of each value.
 */
package com.welsanex.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.CustomLineData;
import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

public class LineChartView extends DemoView {
	
	/**
	 * Legend names used by the shorter initView overloads for the first and second series.
	 */
	private final String fastingLineName = "空腹血糖";
	private final String kLineName = "k线";
    private LineChart chart = new LineChart();


    /**
     * Starting range, overwritten by setYAxisRange, which caps max at 33 and floors min at 0.
     */
    private int max = 7;// 血糖y轴的最大值
    
    private int min = 2;// 血糖y轴的最小值
        
    /**
     * Labels, series and reference lines accumulate. Each initView call appends rather than
     * replaces, so a second call on the same view adds its labels and two more series.
     */
    private LinkedList<String> labels = new LinkedList<String>();// x轴标签集合
    
    private LinkedList<LineData> chartData = new LinkedList<LineData>();
    private List<CustomLineData> mCustomLineDataset = new LinkedList<CustomLineData>();

    public LineChartView(Context context) {
        super(context);       
    }
        
    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public LineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
            
    public void initView(ArrayList<String> xList, ArrayList<Double> y1List, ArrayList<Double> y2List){    	    
    	// This overload draws no reference lines.
    	initView(xList, fastingLineName, y1List, kLineName, y2List, false);
    }   
    
    public void initView(ArrayList<String> xList, ArrayList<Double> y1List, ArrayList<Double> y2List, Boolean lineFlag){    	    
    	initView(xList, fastingLineName, y1List, kLineName, y2List, lineFlag);
    } 
    
    /**
     * setYAxisRange must run before chartRender, because chartRender copies max and min onto the Y
     * axis.
     */
    public void initView(ArrayList<String> xList, String y1String, ArrayList<Double> y1List, String y2String, ArrayList<Double> y2List, Boolean lineFlag){   	
    	// xList must not be null. Its size is not checked against either series.
    	for(int i = 0; i < xList.size(); i++) {
    		labels.add(xList.get(i));
    	}
    	
		// Reference lines are added before chartRender passes the list to the chart.
		if(lineFlag) {
			chartDesireLines();
		}

    	addLine1(y1String, y1List);       
        addLine2(y2String, y2List);      
        setYAxisRange(y1List, y2List);
        chartRender();
    }   
    
    /**设置线上点的显示样式**/
    private void addLine1(String txt, ArrayList<Double> yList) {       
        // First series, drawn in red with round dots. addLine2 differs only by using green and
        // prismatic dots.
        LinkedList<Double> dataSeries = new LinkedList<Double>();
        for(int i = 0; i < yList.size(); i++) {
        	dataSeries.add(yList.get(i));
        }
        
        LineData lineData = new LineData(txt, dataSeries,
                Color.rgb(234, 83, 71));
        lineData.setDotStyle(XEnum.DotStyle.DOT);
        chartData.add(lineData);
    }
    
    private void addLine2(String txt, ArrayList<Double> yList) {       
        LinkedList<Double> dataSeries = new LinkedList<Double>();
        for(int i = 0; i < yList.size(); i++) {
        	dataSeries.add(yList.get(i));
        }
        
        LineData lineData = new LineData(txt, dataSeries,
                Color.rgb(75, 166, 51));
        lineData.setDotStyle(XEnum.DotStyle.PRISMATIC);
        chartData.add(lineData);
    }
   
    /**设置偏高偏低的点**/
    public void chartDesireLines() {
    	// Lower reference line at 3.9 and upper at 6.1, each in its own colour.
    	mCustomLineDataset.add(new CustomLineData("偏低", 3.9,
                Color.rgb(69, 181, 248), 5));
    	mCustomLineDataset.add(new CustomLineData("偏高", 6.1,
                Color.rgb(251, 79, 128), 6));
    }
            
    
    @Override
    protected int[] getBarLnDefaultSpadding() {  
    	// Padding in dp converted to pixels for the current density: 20 left and right, 15 top and
    	// bottom.
    	int[] ltrb = new int[4];  
        ltrb[0] = DensityUtil.dip2px(getContext(), 20);//left  
        ltrb[1] = DensityUtil.dip2px(getContext(), 15);//top  
        ltrb[2] = DensityUtil.dip2px(getContext(), 20);//right  
        ltrb[3] = DensityUtil.dip2px(getContext(), 15);//bottom  
        return ltrb;  
    }
            
    private void chartRender() {        
        // Any exception during setup is swallowed, so a failing step silently leaves every later
        // setting unapplied.
        try { 
            //设置绘图区默认缩进px值,留置空间显示Axis,Axistitle....    	

        	int[] ltrb = getBarLnDefaultSpadding();        
            chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);            
                               
            chart.disablePanMode();
                                    
            //X轴设置
            chart.setCategories(labels);
            
            //数据源
            chart.setDataSource(chartData);
            
            chart.setCustomLines(mCustomLineDataset);
                          
            //Y轴，不自定义刻度值时,最大最小是自适应的。
            //如果自定义了Y刻度值就得按规则给出最大最小值了   
            chart.getDataAxis().setAxisMax(max);
            chart.getDataAxis().setAxisMin(min);
            // A step of 1 gives one grid line and label per integer. For example, a range of 3..8
            // labels 3, 4, 5, 6, 7 and 8.
            chart.getDataAxis().setAxisSteps(1);
            
            //显示Plot水平线
            chart.getPlotGrid().showHorizontalLines();
            
            //显示Plot垂直线
            chart.getPlotGrid().showVerticalLines();
            
            chart.getDataAxis().hideAxisLine();
            chart.getDataAxis().hideTickMarks();
            chart.getCategoryAxis().hideAxisLine();         
            chart.getCategoryAxis().hideTickMarks();
            
            //轴变粗变细,对应的grid也会变。
            chart.getDataAxis().getAxisPaint().setStrokeWidth(2); 
            chart.getDataAxis().getTickMarksPaint().setStrokeWidth(2);
            
            //显示Y轴文字
            chart.getDataAxis().showAxisLabels();
            
            chart.getCategoryAxis().getAxisPaint().setStrokeWidth(2); 
            chart.getCategoryAxis().hideTickMarks();


		    chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack(){
		    @Override
		    public String textFormatter(String value) {
				// The "#0" pattern drops decimals with DecimalFormat's default half-even rounding,
				// so "6.0" shows as 6, "5.5" as 6 and "4.5" as 4.
				DecimalFormat df = new DecimalFormat("#0");
				return df.format(Double.parseDouble(value));
				}
			});  		    
			
		    //获得数据点提示值
		    chart.setItemLabelFormatter(new IFormatterDoubleCallBack() {
	
				@Override
				public String doubleFormatter(Double value) {
					// Point labels round the same way, so a reading of 5.6 is labelled 6.
					DecimalFormat df = new DecimalFormat("#0");					
					return df.format(value);
				}					
            });
		    
	        chart.setLineAxisIntersectVisible(false);
	                
	        //显示虚拟线
	        chart.showDyLine();
        	
            //设置不封闭  
        	chart.setAxesClosed(false);
            chart.getPlotArea().setBackgroundColor(
                    true,
                    Color.argb(150, 83, 182, 203));            
            
            chart.getPlotArea().setApplayGradient(true);//启用渐变   

            chart.getPlotArea().setGradientDirection(XEnum.Direction.VERTICAL);  

            chart.getPlotArea().setBeginColor(Color.WHITE);
            
            chart.getClipExt().setExtRight(150.f);    //右侧预留空间
    
        } catch (Exception e) {                      
        }
    }
            
    /**
     * Derives the Y range from the integer parts of both series. For example, y1 {5.6, 6.2} and y2
     * {5.9} give max 6 and min 5. The spread of 1 is under 2, so the axis becomes 3..8. When y1 is
     * empty the range is always 2..7, whatever y2 holds; an empty y2 leaves the range to y1.
     */
    private void setYAxisRange(ArrayList<Double> y1List, ArrayList<Double> y2List) {
    	if(y1List != null && y1List.size() == 0) {
    		max = 7;
    		min = 2;
    	} else {
    		int maxY1 = getMaxList(y1List);
        	// An empty y2 borrows y1's extreme, because getMaxList and getMinList return 0 for an
        	// empty list, which would drag the range toward 0.
        	int maxY2 = y2List.size() == 0 ? maxY1 : getMaxList(y2List);
        	
        	max = (maxY1 > maxY2)?maxY1:maxY2;
        	
        	int minY1 = getMinList(y1List);
        	int minY2 = y2List.size() == 0 ? minY1 : getMinList(y2List);
        	
        	min = (minY1 < minY2)?minY1:minY2;
        	
        	// Narrow spreads get a margin of 2 on each side and wider spreads a margin of 1. For
        	// example, max 9 and min 4 give a spread of 5, so the axis becomes 3..10.
        	if(max - min < 2) {
        		max = max + 2;
        		min = min - 2;
        	} else {
        		max = max + 1;
        		min = min - 1;
        	}
        	
        	// Clamping example: max 32 and min 1 become 33 and 0 after the margin, which stay
        	// inside both limits. A max of 40 would be cut to 33.
        	max = max<=33?max:33;
        	min = min<0?0:min;
    	}
    	
    }
            
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {    	
        // Keeps the chart's drawing area equal to the view size after every resize.
        super.onSizeChanged(w, h, oldw, oldh);
        
        //设置图表的绘制范围
        chart.setChartRange(w,h);
    }

    @Override
    public void render(Canvas canvas) {
        // Rendering errors are swallowed, so a failing frame draws nothing instead of crashing the
        // view.
        try {
            chart.render(canvas);
        } catch (Exception e) {                        
        }        
    }
            
    @Override
    public List<XChart> bindChart() {
        // Returns the single chart this view draws, for the base class to use.
        List<XChart> lst = new ArrayList<XChart>();
        lst.add(chart);
        return lst;
    }
       
    @Override
    @SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
        // The event still reaches the base class, but returning false means this view does not
        // claim the gesture. After a false result for ACTION_DOWN, the rest of that gesture is not
        // delivered here.
        super.onTouchEvent(event);
        return false;
    }
    
    // 返回列表中最大值的整数部分
    public static int getMaxList(ArrayList<Double> values) {
		// Takes the text before the decimal point of String.valueOf, truncating toward zero: 6.9
		// gives 6 and -1.5 gives -1. Returns the largest such integer. A null or empty list, or a
		// null element, makes the method return 0.
		int result = 0;
		try {
			int totalCount = values.size();
			if (totalCount >= 1) {
				String maxStr = String.valueOf(values.get(0));
				int max = Integer.parseInt(maxStr.toString().split("\\.")[0]);
				for (int i = 0; i < totalCount; i++) {
					String tempStr = String.valueOf(values.get(i))
							.toString();
					int temp = Integer.parseInt(tempStr.toString().split("\\.")[0]);
					if (temp > max) {
						max = Integer.parseInt(tempStr.toString().split("\\.")[0]);
					}
				}
				result = max;
			}
		} catch (Exception e) {
		}
		return result;
	}
    
    public static int getMinList(ArrayList<Double> values) {
		// Same integer-part rule, but keeps the smallest: {5.6, 3.2, 4.9} gives 3. It returns 0
		// for a null or empty list, or a null element.
		int result = 0;
		try {
			int totalCount = values.size();
			if (totalCount >= 1) {
				String minStr = String.valueOf(values.get(0));
				int min = Integer.parseInt(minStr.toString().split("\\.")[0]);
				for (int i = 0; i < totalCount; i++) {
					String tempStr = String.valueOf(values.get(i))
							.toString();
					int temp = Integer.parseInt(tempStr.toString().split("\\.")[0]);
					if (min > temp) {
						min = Integer.parseInt(tempStr.toString().split("\\.")[0]);
					}
				}
				result = min;
			}
		} catch (Exception e) {
		}
		return result;
	}
}
