package com.dratetro.workgroup.workflow.common;

import flux.dev.AdapterFactory;

import fluximpl.FlowChartImpl;

public abstract class AbstractFactory implements AdapterFactory
{

	private FlowChartImpl m_flowChart = null;
	/**
	 * public no arg constructor
	 * 
	 */
	public AbstractFactory()
	{

	}
	
	/**
	 * init and setFlowChart both set the same field. The flow chart is null until one of them is
	 * called.
	 */
	public void init(FlowChartImpl flowChart)
	{
		m_flowChart = flowChart;
	}
	
	/**
	 * @return Returns the flowChart.
	 */
	public FlowChartImpl getFlowChart()
	{
		return m_flowChart;
	}
	/**
	 * @param flowChart The flowChart to set.
	 */
	public void setFlowChart(FlowChartImpl flowChart)
	{
		m_flowChart = flowChart;
	}
	
	
}
