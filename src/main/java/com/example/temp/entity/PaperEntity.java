/*
 * Holds a paper's Data items in a list, along with a separate array of classification labels that
 * is set or allocated on its own.
 */
package com.example.temp.entity;

import com.example.entity.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * 试卷实体类
 */
public class PaperEntity {

	private String classifies[];
	private List<Data> datas;

	public PaperEntity() {
		datas = new ArrayList<Data>();
	}

	/**
	 * Replaces any previous array with a new one of the given length whose entries all start as
	 * null.
	 */
	public void addClassifies(int lenth) {
		classifies = new String[lenth];
	}

	public void add(Data data) {
		datas.add(data);
	}

	public void clean() {
		datas.clear();
	}

	public String[] getClassifies() {
		return classifies;
	}

	public void setClassifies(String[] classifies) {
		this.classifies = classifies;
	}

	public List<Data> getDatas() {
		return datas;
	}

	public void setDatas(List<Data> datas) {
		this.datas = datas;
	}

}
