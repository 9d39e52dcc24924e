package com.mibezo.app4w.model;

/**工作状态是否*/
public class WorkSate {

	/** 工作状态*/
	public String work_state;
}
