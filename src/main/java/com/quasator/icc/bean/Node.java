package com.quasator.icc.bean;

/**
 * 分类树的节点: the tree shows its name.
 */
public class Node {

	private String id;

	private String name;

	public Node(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return name;
	}
}
