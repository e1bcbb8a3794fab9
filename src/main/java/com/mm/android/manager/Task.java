package com.mm.android.manager;

/**
 * A unit of work for an ITaskReceiver: a type and its parameter.
 */
public class Task {
	private int type;
	private Object parameter;

	public Task(int type, Object parameter) {
		this.type = type;
		this.parameter = parameter;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Object getParameter() {
		return parameter;
	}
}
