/*
 * Holds the state of one node in a tree-shaped list. That state covers its identity and order
 * within its level, its name, its parent link and depth, and flags for children, expansion,
 * visibility, online and favorite status. It has no behaviour beyond getters, setters and a
 * toString that lists every field.
 */
package com.mm.android.direct.gdmssphoneLite;

public class ListElement {

	private int id;					//唯一标示，表示在同一级中唯一

	private int num;				//在同一级中的顺序

	private String name;            //  名称

	private boolean mhasParent;

	private boolean mhasChild;      //  是否有下级

	private int parent;             //  父ID

	private String parentName;      //  父名称

	private int level;              //  层级

	/**
	 * Not set by the constructor, so a new element starts hidden (false) until setShow is called.
	 */
	private boolean isShow;

	private int isOnline;			//是否在线

	/**
	 * Kept as an int like isOnline rather than a boolean. The class attaches no meaning to
	 * particular values.
	 */
	private int isFavorite;

	private int groupId;

	private boolean expanded;

	/**
	 * Starts at -1. It is public, so callers can write it directly as well as through
	 * setPreviewNum.
	 */
	public int previewNum = -1;

	/**
	 * Null until setFilePath is called, since the constructor does not take it.
	 */
	private String filePath;

	/**
	 * Sets every field except isShow, previewNum and filePath, which keep their defaults of false,
	 * -1 and null.
	 */
	public ListElement(int id, int num, String name, boolean mhasParent,
					   boolean mhasChild, int parent, String parentName, int level,
					   boolean expanded, int isOnline, int isFavorite, int groupId) {
		super();
		this.id = id;
		this.num = num;
		this.name = name;
		this.mhasParent = mhasParent;
		this.mhasChild = mhasChild;
		this.parent = parent;
		this.parentName = parentName;
		this.level = level;
		this.expanded = expanded;
		this.isOnline = isOnline;
		this.isFavorite = isFavorite;
		this.groupId = groupId;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getGroupId() {
		return groupId;
	}

	public int getId() {
		return id;
	}

	public int getIsFavorite() {
		return isFavorite;
	}

	public int getIsOnline() {
		return isOnline;
	}

	public int getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}

	public int getNum() {
		return num;
	}

	public int getParent() {
		return parent;
	}

	public String getParentName() {
		return parentName;
	}

	public int getPreviewNum() {
		return previewNum;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public boolean isMhasChild() {
		return mhasChild;
	}

	public boolean isMhasParent() {
		return mhasParent;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public void setFilePath(String file) {
		this.filePath = file;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}

	public void setIsOnline(int isOnline) {
		this.isOnline = isOnline;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setMhasChild(boolean mhasChild) {
		this.mhasChild = mhasChild;
	}

	public void setMhasParent(boolean mhasParent) {
		this.mhasParent = mhasParent;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setParent(int parent) {
		this.parent = parent;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public void setPreviewNum(int previewNum) {
		this.previewNum = previewNum;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	/**
	 * Prints every field, including the three the constructor leaves at their defaults, in the
	 * form ListElement [id=..., ...].
	 */
	@Override
	public String toString() {
		return "ListElement [id=" + id + ", num=" + num + ", name=" + name
				+ ", mhasParent=" + mhasParent + ", mhasChild=" + mhasChild
				+ ", parent=" + parent + ", parentName=" + parentName
				+ ", level=" + level + ", isShow=" + isShow + ", isOnline="
				+ isOnline + ", isFavorite=" + isFavorite + ", groupId="
				+ groupId + ", expanded=" + expanded + ", previewNum="
				+ previewNum + ", filePath=" + filePath + "]";
	}


}
